import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Boss fights, level clear, the next level and the win screen. */
class BossTest {
    GameDriver driver;

    @AfterEach
    void stop() {
        if (driver != null && ((Thread) driver.get("gameThread")).isAlive()) {
            driver.stop();
        }
    }

    /** Plays the boss that ends the level: it comes in, attacks, loses health to the shots and dies. */
    private Boss fightBoss(int type) {
        Boss boss = (Boss) driver.get("boss");
        assertEquals(type, boss.bossType);
        // The ship keeps blinking, so the fight runs to the boss's death.
        driver.set("invincibleTimer", 1000000);
        driver.waitFor("the boss", () -> (Boolean) driver.get("bossFightActive") && boss.active, 40000);
        driver.waitFor("the boss bar to fill", () -> (Integer) driver.get("barValue") == 203, 20000);
        int health = boss.health;
        int[] parts = boss.partHealth.clone();
        shoot(boss, "shots to hit boss " + type, () -> boss.health < health || !java.util.Arrays.equals(parts, boss.partHealth));
        // Its attacks are bullets, or for type 1 enemies it takes captive.
        driver.waitFor("boss " + type + " to attack", () -> PlayTest.contains((boolean[]) driver.get("bulletAlive"))
                || PlayTest.contains((boolean[]) driver.get("captiveReserved")), 30000);
        // Shortens the fight: every part is left with little health.
        for (int i = 0; i < boss.partHealth.length; i++) {
            boss.partHealth[i] = Math.min(boss.partHealth[i], 30);
        }
        boss.health = Math.min(boss.health, 30);
        shoot(boss, "boss " + type + " to die", () -> !(Boolean) driver.get("bossFightActive"));
        assertTrue(boss.health <= 0);
        return boss;
    }

    /** Keeps the ship under the boss, firing, until the condition holds. */
    private void shoot(Boss boss, String what, BooleanSupplier until) {
        driver.waitFor(what, () -> {
            driver.steer(boss.posX, 280);
            return until.getAsBoolean();
        }, 60000);
    }

    @Test
    void eachBossFightsAndDiesAndTheNextStageLoads() throws Exception {
        int[] levels = {4, 8, 12, 16, 20};
        int[] types = {0, 2, 1, 3, 4};
        for (int i = 0; i < levels.length; i++) {
            if (driver != null) {
                driver.stop();
            }
            driver = GameDriver.start();
            driver.toMainMenu(GameDriver.SOFT_RIGHT).continueAt(levels[i]);
            fightBoss(types[i]);
            driver.waitFor("the level to end", () -> driver.mode() == 7, 20000);
            driver.press(GameDriver.FIRE);
            // A new stage opens with its own briefing, background and map.
            assertEquals((byte) (levels[i] + 1), driver.get("phase"));
            assertEquals(9, driver.mode());
            assertNotNull(((javax.microedition.lcdui.Image[]) driver.get("stageTitleImages"))[levels[i] / 4]);
            assertEquals(levels[i] + 1, GameDriver.savedLevel());
        }
    }

    /** Below 30 % of its health the type-4 boss splits in two, and the halves fight on to its death. */
    @Test
    void theType4BossSplitsAndFightsOnToItsDeath() {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT).continueAt(22);
        Boss boss = (Boss) driver.get("boss");
        assertEquals(4, boss.bossType);
        driver.set("invincibleTimer", 1000000);
        driver.waitFor("the boss bar to fill", () -> boss.active && (Integer) driver.get("barValue") == 203, 60000);
        // A few hits short of 30 %: the shots take it across.
        int split = boss.maxHealth * 30 / 100 + 50;
        shoot(boss, "the split", () -> {
            if (boss.health > split) {
                boss.health = split;
            }
            return boss.phase >= 14;
        });
        driver.waitFor("the halves to fight", () -> boss.phase >= 16, 20000);
        assertTrue(boss.health > 0);
        // Shortens the rest of the fight.
        shoot(boss, "the boss to die", () -> {
            boss.health = Math.min(boss.health, 30);
            return !(Boolean) driver.get("bossFightActive");
        });
        driver.waitFor("the level to end", () -> driver.mode() == 7, 20000);
    }

    /** The type-2 boss vanishes and reappears beside the ship; shots that meet it meanwhile do it no harm. */
    @Test
    void theType2BossTakesNoDamageWhileItTeleports() {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT).continueAt(8);
        Boss boss = (Boss) driver.get("boss");
        assertEquals(2, boss.bossType);
        // Enough health to last until it teleports; only the core lowers health and partHealth[0].
        boss.health = boss.partHealth[0] = boss.maxHealth = 70000;
        driver.set("invincibleTimer", 1000000);
        driver.waitFor("the boss", () -> boss.active, 60000);
        // The vanish layer lies left of the boss's centre, the reappear layer right of it.
        shoot(boss, "a teleport", () -> {
            driver.steer(boss.posX - 44, 280);
            return boss.phase == 4;
        });
        shoot(boss, "the boss to reappear", () -> {
            driver.steer(boss.posX + (boss.phase == 4 ? -44 : 44), 280);
            return boss.phase == 7;
        });
        driver.waitFor("health to follow the core", () -> boss.health == boss.partHealth[0], 2000);
    }

    @Test
    void clearingALevelShowsItsTitleAndStartsTheNext() throws Exception {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT).continueAt(3);
        MapLoader map = (MapLoader) driver.get("background");
        assertNull(driver.get("boss"));
        driver.waitFor("the fly-out", () -> (Boolean) driver.get("stageCleared"), 40000);
        driver.waitFor("the level to end", () -> driver.mode() == 7, 20000);
        assertEquals((byte) 3, driver.get("phase"));
        assertEquals("Level 3 cleared (entry 10)", ((String[]) driver.get("strings"))[7 + 3]);
        driver.press(GameDriver.FIRE);
        assertEquals((byte) 4, driver.get("phase"));
        assertEquals(5, driver.mode());
        assertNotSame(map, driver.get("background"));
        assertEquals(0, ((Boss) driver.get("boss")).bossType);
        assertEquals(4, GameDriver.savedLevel());
    }

    @Test
    void clearingLevel24ShowsTheWinScreen() {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT).continueAt(24);
        fightBoss(5);
        driver.waitFor("the win screen", () -> driver.mode() == 8, 20000);
        driver.press(GameDriver.FIRE);
        assertEquals(3, driver.mode());
        assertEquals(3, driver.subState());
        assertFalse((Boolean) driver.get("loaded"));
    }
}
