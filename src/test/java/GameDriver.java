import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the baseproject MIDlet in MicroEmulator inside the test JVM and drives its Game canvas
 * through the emulator's key events, as a user's keys reach it.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_0 = 48;

    final Game game;

    private GameDriver(Game game) {
        this.game = game;
    }

    /** Starts the MIDlet; a file record store under target/ survives a restart in the same JVM. */
    static GameDriver start(String rms) {
        System.setProperty("user.home", new File("target/home").getAbsolutePath());
        Game old = current();
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "baseproject"});
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Game game = current();
            if (game != null && game != old) {
                return new GameDriver(game);
            }
            sleep(50);
        }
        throw new AssertionError("the MIDlet did not show its Game canvas");
    }

    static GameDriver start() {
        return start("memory");
    }

    /** Ends the game loop as the exit screen does, which destroys the MIDlet. */
    void stop() {
        set("gameLoopRunning", false);
        waitFor("the game loop to end", () -> !((Thread) get("gameThread")).isAlive(), 5000);
    }

    /** From the main menu: moves the cursor down to an entry and opens it. */
    GameDriver open(int entry) {
        while (((Number) get("menuSelection")).intValue() != entry) {
            press(DOWN);
        }
        return press(FIRE);
    }

    static Game current() {
        try {
            return (Game) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Presses and releases a key, and returns once the canvas has handled both: the display's
     * event thread hands them to the canvas in order, so a marker queued after them runs once they
     * are handled. A key that ends the game loop destroys the MIDlet and its queue with it.
     */
    GameDriver press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        AtomicBoolean handled = new AtomicBoolean();
        display().getDisplay().callSerially(() -> handled.set(true));
        Thread loop = (Thread) get("gameThread");
        waitFor("key " + key + " to be handled", () -> handled.get() || !loop.isAlive(), 30000);
        return this;
    }

    /**
     * Taps the direction keys that bring the ship toward (x, y). The game moves the ship one step
     * for a key that is down during a frame, and clears the direction after each frame.
     */
    void steer(int x, int y) {
        int px = (Integer) get("playerX"), py = (Integer) get("playerY");
        int keyX = px < x - 5 ? RIGHT : px > x + 5 ? LEFT : 0;
        int keyY = py < y - 5 ? DOWN : py > y + 5 ? UP : 0;
        for (int key : new int[]{keyX, keyY}) {
            if (key != 0) {
                display().keyPressed(key);
            }
        }
        sleep(90);
        for (int key : new int[]{keyX, keyY}) {
            if (key != 0) {
                display().keyReleased(key);
            }
        }
    }

    /** In level 1, waits for the ship to reach its tutorial spot and skips the tutorial. */
    GameDriver skipTutorial() {
        waitFor("the tutorial", () -> (Integer) get("playerY") == 160, 10000);
        press(SOFT_RIGHT);
        waitFor("the tutorial to end", () -> (Boolean) get("tutorialFinished"), 2000);
        return this;
    }

    /** The first live enemy slot that is on screen, or -1. */
    int enemyOnScreen() {
        boolean[] alive = (boolean[]) get("enemyAlive");
        int[] x = (int[]) get("enemyX"), y = (int[]) get("enemyY");
        for (int i = 0; i < alive.length; i++) {
            if (alive[i] && x[i] > 10 && x[i] < 230 && y[i] > 10 && y[i] < 200) {
                return i;
            }
        }
        return -1;
    }

    int mode() {
        return ((Number) get("mode")).intValue();
    }

    int subState() {
        return ((Number) get("subState")).intValue();
    }

    /** Waits for the logos to end and answers the sound prompt with the given soft key. */
    GameDriver toMainMenu(int soundKey) {
        waitFor("the sound prompt", () -> mode() == 1, 20000);
        press(soundKey);
        waitFor("the title animation", () -> mode() == 3 && (subState() == 2 || subState() == 10), 10000);
        press(FIRE);
        waitFor("the main menu", () -> mode() == 3 && subState() == 3, 5000);
        return this;
    }

    /** From the main menu: new game, confirm, skip the briefing, and wait for play. */
    GameDriver toPlay() {
        open(1);
        waitFor("the new-game screen", () -> mode() == 13, 5000);
        press(FIRE);
        waitFor("the briefing", () -> mode() == 9 && subState() == 1, 5000);
        press(SOFT_RIGHT);
        waitFor("play", () -> mode() == 5, 30000);
        return this;
    }

    /** Saves the game at a level, as clearing the level before it does, and continues it from the menu. */
    GameDriver continueAt(int level) {
        set("phase", (byte) level);
        set("shipType", get("selectedShip"));
        set("continueAvailable", true);
        call("saveGame");
        open(0);
        waitFor("the briefing", () -> mode() == 9 && subState() == 1, 5000);
        press(SOFT_RIGHT);
        waitFor("play", () -> mode() == 5, 30000);
        return this;
    }

    /** The level saved in the "yuzhou" record store. */
    static int savedLevel() throws Exception {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("yuzhou", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        return record[4];
    }

    void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("timed out waiting for " + what + " (mode " + mode() + ", subState " + subState() + ")");
    }

    Object get(String name) {
        try {
            return field(name).get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void set(String name, Object value) {
        try {
            field(name).set(game, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    Object call(String name, Object... args) {
        for (Method m : Game.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    m.setAccessible(true);
                    return m.invoke(game, args);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = Game.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
