/*
 * Tests the in-game menu, the pause that follows hiding the canvas, and a save that outlives a
 * restart, by starting the MIDlet through GameDriver and pressing keys as a user would. Each test
 * reads and writes Game fields by name and waits on them, because the game runs on its own loop
 * thread. The after-each hook stops that loop only while its thread is still alive. The save test
 * uses the file record store, so the second start reads what the first one wrote.
 */
import java.io.File;

import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.*;

/** The in-game menu, the pause when the canvas is hidden, and save and continue. */
class InGameTest {
    GameDriver driver;

    @AfterEach
    void stop() {
        // driver is still null if GameDriver.start failed, so the null check keeps the hook from
        // hiding that failure.
        if (driver != null && ((Thread) driver.get("gameThread")).isAlive()) {
            driver.stop();
        }
    }

    @Test
    void inGameMenuResumesOpensSettingsAndHelpAndQuits() {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_RIGHT).toPlay().skipTutorial();
        // During play, SOFT_LEFT opens the in-game menu, mode 10.
        driver.press(GameDriver.SOFT_LEFT);
        assertEquals(10, driver.mode());
        int x = (Integer) driver.get("playerX");
        // UP from the first entry wraps to the last, 3. DOWN then wraps back to 0, and FIRE on 0
        // resumes play with the ship where it was.
        driver.press(GameDriver.UP);
        assertEquals(3, driver.get("menuSelection"));
        driver.press(GameDriver.DOWN).press(GameDriver.FIRE);
        assertEquals(5, driver.mode());
        assertEquals(x, driver.get("playerX"));
        driver.press(GameDriver.SOFT_LEFT).press(GameDriver.SOFT_RIGHT);
        assertEquals(5, driver.mode());
        // Mode expected for each in-game entry index: 0 resumes play (5), 1 settings (11), 2 help
        // (6), 3 the quit prompt (14).
        int[] modes = {5, 11, 6, 14};
        for (int entry = 1; entry <= 3; entry++) {
            driver.press(GameDriver.SOFT_LEFT).open(entry);
            assertEquals(modes[entry], driver.mode(), "entry " + entry);
            // The first SOFT_RIGHT backs out to the in-game menu. The second resumes play, so each
            // round starts from play.
            driver.press(GameDriver.SOFT_RIGHT);
            assertEquals(10, driver.mode());
            driver.press(GameDriver.SOFT_RIGHT);
        }
        // SOFT_LEFT on the quit prompt confirms it: the main menu shows, the level is unloaded and
        // its map is dropped.
        driver.press(GameDriver.SOFT_LEFT).open(3).press(GameDriver.SOFT_LEFT);
        assertEquals(3, driver.mode());
        assertEquals(3, driver.subState());
        assertFalse((Boolean) driver.get("loaded"));
        assertNull(driver.get("background"));
    }

    @Test
    void hidingTheCanvasPausesAndAKeyResumes() {
        driver = GameDriver.start();
        driver.toMainMenu(GameDriver.SOFT_LEFT).toPlay();
        driver.waitFor("the music", () -> (Boolean) driver.get("musicPlaying"), 3000);
        // Making another Displayable current hides the Game canvas, which should bring mode 2 and
        // stop the music.
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(new Form("another screen"));
        driver.waitFor("the pause", () -> driver.mode() == 2, 2000);
        assertFalse((Boolean) driver.get("musicPlaying"));
        int y = (Integer) driver.get("playerY");
        // playerY stays the same over half a second, which shows that the ship is frozen while
        // paused.
        GameDriver.sleep(500);
        assertEquals(y, driver.get("playerY"));
        MIDletBridge.getMIDletAccess().getDisplayAccess().setCurrent(driver.game);
        driver.waitFor("the pause screen", () -> driver.subState() == 1, 2000);
        driver.press(GameDriver.FIRE);
        assertEquals(5, driver.mode());
        driver.waitFor("the music", () -> (Boolean) driver.get("musicPlaying"), 3000);
    }

    @Test
    void aClearedLevelIsSavedAndContinuedAfterARestart() {
        // Deletes the yuzhou store from each suite folder, so the run starts with no save.
        // listFiles gives null if the folder does not exist yet.
        File[] suites = new File("target/home/.microemulator").listFiles(File::isDirectory);
        for (File suite : suites == null ? new File[0] : suites) {
            new File(suite, "yuzhou.rs").delete();
        }
        driver = GameDriver.start("file");
        driver.toMainMenu(GameDriver.SOFT_RIGHT).toPlay().skipTutorial();
        // Once the level is cleared no shot is left to take upgrades away.
        driver.waitFor("the fly-out", () -> (Boolean) driver.get("stageCleared"), 60000);
        driver.set("straightWeaponLevel", 3);
        driver.waitFor("the level to end", () -> driver.mode() == 7, 20000);
        driver.press(GameDriver.FIRE);
        // FIRE on the level-end screen moves to phase 2, which the restart should find.
        assertEquals((byte) 2, driver.get("phase"));
        driver.stop();

        driver = GameDriver.start("file");
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
        // With a save present, the cursor starts on continue, entry 0.
        assertEquals(0, driver.get("menuSelection"), "continue is offered");
        driver.press(GameDriver.FIRE);
        driver.waitFor("the briefing", () -> driver.mode() == 9, 5000);
        assertEquals((byte) 2, driver.get("phase"));
        // The weapon level set before the clear comes back after the restart.
        assertEquals(3, driver.get("straightWeaponLevel"));
        driver.press(GameDriver.SOFT_RIGHT);
        driver.waitFor("play", () -> driver.mode() == 5, 30000);
    }
}
