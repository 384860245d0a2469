/*
 * Tests the front end of the game from launch to exit, with a fresh MIDlet started before each
 * test and its loop stopped afterwards if it is still running. Tests reach the main menu through
 * toMainMenu: SOFT_LEFT answers the sound prompt with sound on, and SOFT_RIGHT with sound off.
 * They then open entries by index and read mode, subState and other Game fields by reflection.
 * Each entry opens a screen with its own mode number: 13 new game, 11 settings, 6 help, 4 about,
 * 12 the exit prompt. SOFT_RIGHT returns to the main menu, mode 3 with subState 3.
 */
import javax.microedition.lcdui.Font;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Start, sound prompt, main menu, settings, help, about and exit, driven by keys. */
class MenuTest {
    GameDriver driver;

    @BeforeEach
    void start() {
        driver = GameDriver.start();
    }

    @AfterEach
    void stop() {
        // The exit test ends the loop itself, so stop is only called while the thread is alive.
        if (((Thread) driver.get("gameThread")).isAlive()) {
            driver.stop();
        }
    }

    @Test
    void startShowsTheLogosThenTheSoundPrompt() {
        // Right after start the canvas is in mode 0, the logos.
        assertEquals(0, driver.mode());
        String[] strings = (String[]) driver.get("strings");
        // The 32-entry string table and every data script are already loaded before the logos end.
        assertEquals(32, strings.length);
        for (byte[] script : (byte[][]) driver.get("dataEntries")) {
            assertNotNull(script);
        }
        driver.waitFor("the sound prompt", () -> driver.mode() == 1, 20000);
    }

    @Test
    void soundOnLoadsTheMenuAndStartsTheMusic() {
        driver.toMainMenu(GameDriver.SOFT_LEFT);
        assertTrue((Boolean) driver.get("soundEnabled"));
        assertNotNull(driver.get("music"));
        driver.waitFor("the music", () -> (Boolean) driver.get("musicPlaying"), 3000);
    }

    @Test
    void soundOffLoadsTheMenuInSilence() {
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
        assertFalse((Boolean) driver.get("soundEnabled"));
        // With sound off, the menu art still loads, and after half a second no music has started.
        assertNotNull(driver.get("mainMenuSprite"));
        GameDriver.sleep(500);
        assertFalse((Boolean) driver.get("musicPlaying"));
    }

    @Test
    void menuCursorWrapsAndOpensEachEntry() {
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
        // Without a save the cursor starts on new game, and continue is skipped.
        assertEquals(1, driver.get("menuSelection"));
        driver.press(GameDriver.UP);
        // UP from new game wraps past continue to the last entry, 5, and DOWN wraps back to 1.
        assertEquals(5, driver.get("menuSelection"));
        driver.press(GameDriver.DOWN);
        assertEquals(1, driver.get("menuSelection"));
        // Expected mode for each entry index. Index 0 only pads the array, because the loop starts
        // at 1.
        int[] modes = {0, 13, 11, 6, 4, 12};
        for (int entry = 1; entry <= 5; entry++) {
            driver.open(entry);
            assertEquals(modes[entry], driver.mode(), "entry " + entry);
            driver.press(GameDriver.SOFT_RIGHT);
            assertEquals(3, driver.mode());
            assertEquals(3, driver.subState());
        }
    }

    @Test
    void settingsToggleSoundAndVibration() {
        driver.toMainMenu(GameDriver.SOFT_LEFT);
        driver.open(2);
        assertEquals(11, driver.mode());
        driver.waitFor("the music", () -> (Boolean) driver.get("musicPlaying"), 3000);
        // FIRE on the first row turns sound off and stops the music at once. DOWN then FIRE flips
        // vibration, and UP then FIRE turns sound back on.
        driver.press(GameDriver.FIRE);
        assertFalse((Boolean) driver.get("soundEnabled"));
        assertFalse((Boolean) driver.get("musicPlaying"));
        boolean vibration = (Boolean) driver.get("vibrationEnabled");
        driver.press(GameDriver.DOWN).press(GameDriver.FIRE);
        assertEquals(!vibration, driver.get("vibrationEnabled"));
        driver.press(GameDriver.UP).press(GameDriver.FIRE);
        assertTrue((Boolean) driver.get("soundEnabled"));
        driver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, driver.mode());
    }

    @Test
    void helpWrapsTheStringTableTextAndScrolls() {
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
        driver.open(3);
        assertEquals(6, driver.mode());
        // The help text is wrapped on a later frame, so the test waits for hintStrings and a
        // nonzero subState.
        driver.waitFor("the help text", () -> driver.get("hintStrings") != null && driver.subState() > 0, 2000);
        String[] lines = (String[]) driver.get("hintStrings");
        String help = ((String[]) driver.get("strings"))[0];
        // Joined, the wrapped lines must equal string 0 without its underscores, with spaces
        // ignored on both sides. So wrapping drops each underscore and keeps every other character
        // in order.
        assertEquals(help.replace("_", "").replace(" ", ""), String.join("", lines).replace(" ", ""));
        // These MIDP constants select the system face, plain style and small size.
        Font font = Font.getFont(0, 0, 8);
        // A line breaks before a character once the line so far plus one "A" would pass 150 px.
        for (String line : lines) {
            // For example, a line whose text before its last character measures 142 px passes only
            // if "A" is at most 8 px wide.
            assertTrue(font.stringWidth(line.substring(0, line.length() - 1)) + font.stringWidth("A") <= 150, line);
        }
        assertTrue(lines.length > 5);
        // DOWN scrolls by one line. Two UP presses stop at 0 instead of going below it.
        driver.press(GameDriver.DOWN);
        assertEquals(1, driver.get("textScrollLine"));
        driver.press(GameDriver.UP).press(GameDriver.UP);
        assertEquals(0, driver.get("textScrollLine"));
        driver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, driver.mode());
    }

    @Test
    void aboutShowsItsLinesAndScrolls() {
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
        driver.open(4);
        assertEquals(4, driver.mode());
        driver.waitFor("the about text", () -> driver.subState() > 0, 2000);
        assertEquals(8, ((String[]) driver.get("hintStrings")).length);
        for (int i = 0; i < 5; i++) {
            driver.press(GameDriver.DOWN);
        }
        assertEquals(3, driver.get("textScrollLine"));
        driver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, driver.mode());
    }

    @Test
    void exitConfirmEndsTheGameAndBackReturns() {
        driver.toMainMenu(GameDriver.SOFT_RIGHT);
        driver.open(5);
        assertEquals(12, driver.mode());
        // SOFT_RIGHT cancels the exit prompt. Later, SOFT_LEFT confirms it and ends the game loop.
        driver.press(GameDriver.SOFT_RIGHT);
        assertEquals(3, driver.mode());
        driver.open(5).press(GameDriver.SOFT_LEFT);
        driver.waitFor("the game loop to end", () -> !((Thread) driver.get("gameThread")).isAlive(), 5000);
        // Half a second after the loop ends, no Game canvas is current any more.
        GameDriver.sleep(500);
        assertNull(GameDriver.current());
    }
}
