/*
 * Tests play that starts from a new game: choosing the ship, moving to the screen edges, firing, a
 * weapon pickup, contact vibration, each ship's special power, a scripted enemy with a delayed
 * aimed shot, and game over. Each test starts a fresh MIDlet, answers the sound prompt with sound
 * off, and stops the loop afterwards if it is still alive. The ship is steered by calling
 * GameDriver.steer inside waitFor conditions, so each poll both moves the ship and checks the
 * goal. Arrays fetched by reflection are the game's own array objects, so the tests read and
 * change enemy, pickup and bullet state in place while the loop runs. The helpers at the end are
 * also used by BossTest.
 */
import com.nokia.mid.ui.DeviceControl;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** New game, playing level 1, the three special powers and game over. */
class PlayTest {
    GameDriver driver;

    @BeforeEach
    void start() {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
    }

    @AfterEach
    void stop() {
        if (((Thread) driver.get("gameThread")).isAlive()) {
            driver.stop();
        }
    }

    @Test
    void newGameChoosesTheShipAndLoadsLevelOne() {
        driver.open(1);
        assertEquals(13, driver.mode());
        int ship = (Integer) driver.get("selectedShip");
        // LEFT moves the choice forward by one and RIGHT moves it back, modulo 3. For example,
        // from 0, LEFT gives 1, then RIGHT gives 0 and RIGHT again gives 2.
        driver.press(GameDriver.LEFT);
        assertEquals((ship + 1) % 3, driver.get("selectedShip"));
        driver.press(GameDriver.RIGHT).press(GameDriver.RIGHT);
        assertEquals((ship + 2) % 3, driver.get("selectedShip"));
        // SOFT_RIGHT returns to the main menu, and the choice is kept for toPlay, which becomes
        // shipType.
        driver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, driver.mode());
        driver.toPlay();
        assertEquals((byte) 1, driver.get("phase"));
        assertEquals((ship + 2) % 3, driver.get("shipType"));
        // Level 1 should have loaded its map, background images, map sprites and enemy art.
        assertNotNull(driver.get("background"));
        assertNotNull(driver.get("bgImages"));
        assertNotNull(driver.get("mapObjectSprite1"));
        assertNotNull(((javax.microedition.lcdui.Image[][]) driver.get("enemyFrames"))[40][0]);
    }

    @Test
    void playingMovesFiresSpawnsHitsAndPicksUp() {
        driver.toPlay().skipTutorial();
        // The ship keeps blinking, so enemy fire cannot end the run before the pickup.
        driver.set("invincibleTimer", 1000000);
        // Steering far past an edge stops the ship at the limit: playerX 7 on the left and playerY
        // 310 at the bottom.
        driver.waitFor("the left edge", () -> {
            driver.steer(-100, 160);
            return (Integer) driver.get("playerX") == 7;
        }, 10000);
        driver.waitFor("the bottom edge", () -> {
            driver.steer(7, 400);
            return (Integer) driver.get("playerY") == 310;
        }, 10000);
        // Shots appear with no FIRE press, because steer only taps the direction keys.
        driver.waitFor("shots", () -> contains((boolean[]) driver.get("alive")), 2000);
        int startY = ((MapLoader) driver.get("background")).scrollY;
        driver.waitFor("the map to scroll", () -> ((MapLoader) driver.get("background")).scrollY != startY, 2000);
        driver.waitFor("a wave", () -> driver.enemyOnScreen() >= 0, 15000);
        // A marked enemy drops a main-weapon pickup when the shots bring it down, and no other
        // enemy drops one; one that leaves the screen or rams the ship is passed over for the next.
        boolean[] alive = (boolean[]) driver.get("enemyAlive"), pickups = (boolean[]) driver.get("pickupActive");
        int[] x = (int[]) driver.get("enemyX"), health = (int[]) driver.get("enemyHealth"), drop = (int[]) driver.get("enemyDropKind");
        byte[] rammed = (byte[]) driver.get("enemyKnockbackStrength");
        int[] marked = {-1, 0}; // the enemy, and the main weapon's level when it was marked
        // On each poll, other enemies are blocked from dropping. While the marked enemy lives the
        // ship stays under it. The poll succeeds once the marked enemy is dead with no health left
        // and knockback 0, meaning it was shot and not rammed. Otherwise it marks the next
        // on-screen enemy.
        driver.waitFor("an enemy to be shot down", () -> {
            int enemy = marked[0];
            onlyDrops(drop, enemy);
            if (enemy >= 0 && alive[enemy]) {
                driver.steer(x[enemy], 280);
                return false;
            }
            if (enemy >= 0 && health[enemy] <= 0 && rammed[enemy] == 0) {
                return true;
            }
            enemy = driver.enemyOnScreen();
            if (enemy >= 0) {
                // Clearing every pickup first means that any kind-1 pickup found later came from
                // this enemy.
                java.util.Arrays.fill(pickups, false);
                marked[1] = (Integer) driver.get("straightWeaponLevel");
                drop[enemy] = 1;
                // An enemy that already died in this poll is not marked, so the next poll looks
                // for another one.
                marked[0] = alive[enemy] ? enemy : -1;
            }
            return false;
        }, 60000);
        int[] kind = (int[]) driver.get("pickupKind"), px = (int[]) driver.get("pickupX"), py = (int[]) driver.get("pickupY");
        // The level after one pickup is capped at 4. From 3 it becomes 4, and at 4 it stays 4.
        int pickup = index(pickups, kind, 1), weapon = Math.min(marked[1] + 1, 4);
        // The ship may already have flown through it.
        assertTrue(pickup >= 0 || (Integer) driver.get("straightWeaponLevel") == weapon, "a pickup drops");
        if (pickup >= 0) {
            driver.waitFor("the pickup", () -> {
                // Passing -1 keeps every enemy from dropping while the ship chases the pickup.
                onlyDrops(drop, -1);
                driver.steer(px[pickup], py[pickup]);
                return !pickups[pickup];
            }, 20000);
        }
        assertEquals(weapon, driver.get("straightWeaponLevel"));
        // Touching an enemy with vibration on shakes the phone.
        DeviceControl.lastDuration = 0;
        driver.waitFor("contact with an enemy", () -> {
            int other = driver.enemyOnScreen();
            if (other >= 0) {
                driver.steer(x[other], ((int[]) driver.get("enemyY"))[other]);
            }
            return DeviceControl.lastDuration == 100;
        }, 20000);
    }

    @Test
    void eachShipsSpecialPowerRunsHitsAndEnds() {
        for (int ship = 0; ship < 3; ship++) {
            if (ship > 0) {
                // For the second and third ships, the run is quit through in-game menu entry 3,
                // confirmed with FIRE.
                driver.press(GameDriver.SOFT_LEFT).open(3).press(GameDriver.FIRE);
                driver.waitFor("the main menu", () -> driver.mode() == 3 && driver.subState() == 3, 5000);
            }
            driver.open(1);
            // LEFT cycles the choice until the wanted ship is selected.
            while ((Integer) driver.get("selectedShip") != ship) {
                driver.press(GameDriver.LEFT);
            }
            driver.press(GameDriver.FIRE);
            driver.waitFor("the briefing", () -> driver.mode() == 9 && driver.subState() == 1, 5000);
            driver.press(GameDriver.SOFT_RIGHT);
            driver.waitFor("play", () -> driver.mode() == 5, 30000);
            driver.skipTutorial();
            driver.set("invincibleTimer", 1000000);
            driver.waitFor("a wave", () -> driver.enemyOnScreen() >= 0, 15000);
            int bombs = (Integer) driver.get("bombCount");
            boolean[] flags = (boolean[]) driver.get("specialActive");
            // KEY_0 starts the special of the current ship: its flag in specialActive turns on and
            // one bomb is spent.
            driver.press(GameDriver.KEY_0);
            assertTrue(flags[ship], "special " + ship + " runs");
            assertEquals(bombs - 1, driver.get("bombCount"));
            // Shots already in flight leave the screen; then only the special touches the enemies.
            GameDriver.sleep(1000);
            // A copy of health taken before the wait, so it can be compared with the live array
            // now. A special counts as a hit once any enemy has less health or knockback strength
            // 2.
            int[] health = ((int[]) driver.get("enemyHealth")).clone();
            int[] x = (int[]) driver.get("enemyX"), y = (int[]) driver.get("enemyY"), now = (int[]) driver.get("enemyHealth");
            byte[] knockback = (byte[]) driver.get("enemyKnockbackStrength");
            driver.waitFor("special " + ship + " to hit", () -> {
                int enemy = driver.enemyOnScreen();
                if (enemy >= 0) {
                    driver.steer(x[enemy], y[enemy] + 40);
                }
                for (int i = 0; i < health.length; i++) {
                    if (now[i] < health[i] || knockback[i] == 2) {
                        return true;
                    }
                }
                return false;
            }, 15000);
            // An effectively final copy of the loop variable, which the lambda needs.
            final int special = ship;
            driver.waitFor("special " + ship + " to end", () -> !flags[special], 30000);
        }
    }

    @Test
    void aType35EnemyClimbsBackAndADelayedShotAimsAtTheShip() {
        // Level 13 has the art of type 25, which type 35 shares.
        driver.continueAt(13);
        driver.set("invincibleTimer", 1000000);
        driver.waitFor("the ship to fly in", () -> (Integer) driver.get("flyInTimer") == 0, 10000);
        // A type 35 enemy on its leg down to the bottom of the screen, from where it climbs back.
        driver.call("spawnEnemy", 35, 120, 300, 1);
        boolean[] alive = (boolean[]) driver.get("enemyAlive");
        // The first live enemy slot whose type is 35.
        int enemy = index(alive, (int[]) driver.get("enemyTypes"), 35);
        ((int[]) driver.get("enemyHealth"))[enemy] = 1000000;
        // A kind 15 shot waits 5 frames, then heads for the ship.
        Game.spawnBulletEx(driver.game, 15, 30, 40, 0, 0, 999, 5, 0, 0);
        // The first live bullet of kind 15, the one just spawned.
        int shot = index((boolean[]) driver.get("bulletAlive"), (int[]) driver.get("bulletTypes"), 15);
        int[] vx = (int[]) driver.get("bulletVelocityX"), vy = (int[]) driver.get("bulletVelocityY");
        // Both velocity parts stay zero while the shot waits, so both nonzero means it has aimed.
        driver.waitFor("the shot to aim", () -> vx[shot] != 0 && vy[shot] != 0, 5000);
        int dx = (Integer) driver.get("playerX") - 30, dy = (Integer) driver.get("playerY") - 40;
        // The velocity ratio must match the direction from the spawn point (30, 40) to the ship,
        // within 0.1. For example, a ship at (120, 280) gives dx 90 and dy 240, a ratio of 0.375.
        assertEquals((double) dx / dy, (double) vx[shot] / vy[shot], 0.1);
        int[] leg = (int[]) driver.get("enemyPhase");
        // The ship waits in the top left corner, out of the enemy's way.
        driver.waitFor("the climb past mid-screen", () -> {
            driver.steer(7, 10);
            // The enemy must live through the whole climb. Its health was raised to a million for
            // that.
            assertTrue(alive[enemy]);
            return leg[enemy] == 3;
        }, 60000);
    }

    @Test
    void healthAtZeroEndsInGameOverAndTheMenu() {
        driver.toPlay().skipTutorial();
        // With energy at 1, a single hit empties it.
        driver.set("energy", 1);
        boolean[] alive = (boolean[]) driver.get("enemyAlive");
        int[] x = (int[]) driver.get("enemyX"), y = (int[]) driver.get("enemyY");
        driver.waitFor("a hit", () -> {
            int enemy = driver.enemyOnScreen();
            if (enemy >= 0 && alive[enemy]) {
                driver.steer(x[enemy], y[enemy]);
            }
            return !(Boolean) driver.get("playerAlive");
        }, 40000);
        assertEquals(0, driver.get("energy"));
        // The banner runs while the mode is still play, 5. The test expects the return to the menu
        // to come only afterwards.
        driver.waitFor("the game-over banner", () -> (Integer) driver.get("gameOverTimer") >= 40, 10000);
        assertEquals(5, driver.mode());
        driver.waitFor("the main menu", () -> driver.mode() == 3 && driver.subState() == 3, 10000);
        // After game over, the level counts as unloaded.
        assertFalse((Boolean) driver.get("loaded"));
        // The menu shows before the level's art is freed.
        driver.waitFor("the map to be freed", () -> driver.get("background") == null && driver.get("bgImages") == null, 10000);
    }

    /**
     * True if any flag is set, false for an empty array.
     */
    static boolean contains(boolean[] flags) {
        for (boolean f : flags) {
            if (f) {
                return true;
            }
        }
        return false;
    }

    /** Lets no enemy but the given one drop a pickup. */
    static void onlyDrops(int[] drop, int enemy) {
        for (int i = 0; i < drop.length; i++) {
            if (i != enemy) {
                drop[i] = 99;
            }
        }
    }

    /**
     * Index of the first active slot whose kind equals wanted, or -1. kind must be at least as
     * long as active.
     */
    static int index(boolean[] active, int[] kind, int wanted) {
        for (int i = 0; i < active.length; i++) {
            if (active[i] && kind[i] == wanted) {
                return i;
            }
        }
        return -1;
    }
}
