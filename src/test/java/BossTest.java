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
        Boss boss = (Boss) driver.get("hero");
        assertEquals(type, boss.bossType);
        // The ship keeps blinking, so the fight runs to the boss's death.
        driver.set("ammo", 1000000);
        driver.waitFor("the boss", () -> (Boolean) driver.get("heroActive") && boss.active, 40000);
        driver.waitFor("the boss bar to fill", () -> (Integer) driver.get("barValue") == 203, 20000);
        int health = boss.health;
        int[] parts = boss.partHealth.clone();
        driver.waitFor("shots to hit boss " + type, () -> {
            driver.steer(boss.posX, 280);
            return boss.health < health || !java.util.Arrays.equals(parts, boss.partHealth);
        }, 60000);
        // Its attacks are bullets, or for type 1 enemies it takes captive.
        driver.waitFor("boss " + type + " to attack", () -> PlayTest.contains((boolean[]) driver.get("particleActive"))
                || PlayTest.contains((boolean[]) driver.get("cleared")), 30000);
        // Shortens the fight: every part is left with little health.
        for (int i = 0; i < boss.partHealth.length; i++) {
            boss.partHealth[i] = Math.min(boss.partHealth[i], 30);
        }
        boss.health = Math.min(boss.health, 30);
        driver.waitFor("boss " + type + " to die", () -> {
            driver.steer(boss.posX, 280);
            return !(Boolean) driver.get("heroActive");
        }, 60000);
        assertTrue(boss.health <= 0);
        return boss;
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
            assertNotNull(((javax.microedition.lcdui.Image[]) driver.get("bgImages2"))[levels[i] / 4]);
            assertEquals(levels[i] + 1, GameDriver.savedLevel());
        }
    }

    @Test
    void clearingALevelShowsItsTitleAndStartsTheNext() throws Exception {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT).continueAt(3);
        MapLoader map = (MapLoader) driver.get("background");
        assertNull(driver.get("hero"));
        driver.waitFor("the fly-out", () -> (Boolean) driver.get("dying"), 40000);
        driver.waitFor("the level to end", () -> driver.mode() == 7, 20000);
        assertEquals((byte) 3, driver.get("phase"));
        assertEquals("Level 3 cleared (entry 10)", ((String[]) driver.get("strings"))[7 + 3]);
        driver.press(GameDriver.FIRE);
        assertEquals((byte) 4, driver.get("phase"));
        assertEquals(5, driver.mode());
        assertNotSame(map, driver.get("background"));
        assertEquals(0, ((Boss) driver.get("hero")).bossType);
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
