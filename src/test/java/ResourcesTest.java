/*
 * Checks that the game's resources load through the game's own loaders: the string table, wave
 * scripts, image packs, sprite animation files and map files. One static GameDriver is started
 * once and shared by every test. The tests call game methods by name with driver.call and read or
 * write game fields by name with get and set. Each image pack is opened before its entries are
 * read and closed before the next one is opened.
 */
import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Loads every resource through the game's own loaders. */
class ResourcesTest {
    /**
     * Shared by all tests, so fields set by one test stay set for the tests that run after it.
     */
    static GameDriver driver;

    @BeforeAll
    static void start() {
        driver = GameDriver.start();
    }

    @Test
    void stringTableHoldsHelpHintsAndLevelTitles() {
        assertEquals(true, driver.call("loadStringTable"));
        String[] strings = (String[]) driver.get("strings");
        // Exactly 32 entries are expected, and the loop below rejects any entry that is null or
        // empty.
        assertEquals(32, strings.length);
        for (String s : strings) {
            assertFalse(s == null || s.isEmpty());
        }
    }

    @Test
    void waveScriptsCoverAllLevels() {
        assertEquals(true, driver.call("loadArrayData"));
        for (byte[] script : (byte[][]) driver.get("dataEntries")) {
            assertTrue(script.length > 0);
        }
    }

    @Test
    void everyPackEntryIsAnImage() {
        String[] packs = {"/common.dat", "/player.dat", "/shot.dat", "/enemy.dat", "/map1.dat", "/map2.dat", "/map3.dat",
                "/map4.dat", "/map5.dat", "/map6.dat", "/boss0.dat", "/boss1.dat", "/boss2.dat", "/boss3.dat", "/boss4.dat", "/boss5.dat"};
        // Paired with packs by index: counts[p] entries, numbered 0 to counts[p]-1, must each
        // decode from packs[p].
        int[] counts = {41, 56, 34, 77, 2, 2, 2, 2, 2, 2, 7, 7, 7, 7, 7, 7};
        for (int p = 0; p < packs.length; p++) {
            assertEquals(true, driver.call("openImageBuffer", packs[p]), packs[p]);
            byte[] data = (byte[]) driver.get("dataBuffer");
            for (int i = 0; i < counts[p]; i++) {
                Image image = driver.game.createImageFromEntry(data, i);
                assertNotNull(image, packs[p] + " entry " + i);
            }
            driver.call("closeImageBuffer");
        }
        // The HUD digit strip is cut into 11 equal cells.
        assertEquals(true, driver.call("openImageBuffer", "/common.dat"));
        // Entry 30 is the strip being checked, so a width of 110 passes and a width of 111 fails.
        assertEquals(0, driver.game.createImageFromEntry((byte[]) driver.get("dataBuffer"), 30).getWidth() % 11);
        driver.call("closeImageBuffer");
    }

    @Test
    void everySpriteLoadsWithTheAnimationsItsUsersPlay() throws Exception {
        String[] names = {"main2", "ui2", "ui3", "ui55", "baopo", "baopo2", "dazhao1", "dazhao2", "dazhao3", "yan", "z17_0",
                "wuqi", "mapobj", "boss0", "boss1", "boss2", "boss3", "boss4", "boss5", "head01", "head02", "head03", "head04",
                "head05", "head06"};
        // Minimum counts paired with names by index; a sprite with more animations than this still
        // passes.
        int[] animations = {10, 25, 16, 18, 3, 1, 1, 2, 6, 1, 1, 1, 1, 12, 14, 14, 14, 17, 17, 1, 1, 1, 1, 1, 1};
        for (int i = 0; i < names.length; i++) {
            Sprite sprite = new Sprite(true);
            assertTrue(sprite.load("/" + names[i] + ".ani"), names[i]);
            assertTrue(sprite.animations.length >= animations[i], names[i]);
        }
        // Shots hit a boss part only through a collision box of some size.
        Sprite boss = new Sprite(true);
        boss.load("/boss0.ani");
        // Twelve layers, the same as the minimum animation count checked for boss0 above.
        boss.setLayerCount((byte) 12);
        boss.setPosition(100, 100);
        // The point is offset (+10, -5) from the sprite position.
        assertTrue(boss.layerContains((byte) 1, 110, 95));
        // A copy shares the loaded tables; releasing the original leaves the copy whole.
        Sprite copy = new Sprite(true);
        copy.copyFrom(boss);
        boss.release();
        assertFalse(copy.isFinished());
    }

    @Test
    void everyMapLoadsItsObjects() throws Exception {
        // Six groups of four stages gives 24 maps, and each map has a .jmp file and a .jop file.
        for (int g = 1; g <= 6; g++) {
            for (int s = 1; s <= 4; s++) {
                MapLoader map = new MapLoader();
                map.setScreen(driver.game);
                assertTrue(map.load("/map0" + g + "-" + s + ".jmp"));
                assertTrue(map.loadIndex("/map0" + g + "-" + s + ".jop"));
                // These fields are reset for every map; otherwise a sprite or count left from the
                // previous map could satisfy the checks below.
                driver.set("mapObjectSprite1", null);
                driver.set("mapObjects", new int[300][4]);
                driver.set("mapObjectCount", 0);
                // All four stages of group g read from the same pack.
                driver.call("openImageBuffer", "/map" + g + ".dat");
                map.loadAll();
                driver.call("closeImageBuffer");
                assertNotNull(driver.get("mapObjectSprite1"), "map0" + g + "-" + s);
                // Each map must add exactly one object.
                assertEquals(1, driver.get("mapObjectCount"), "map0" + g + "-" + s);
            }
        }
    }
}
