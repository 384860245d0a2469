/*
 * A full-screen game canvas that runs its own update-and-repaint loop on a background thread,
 * loads its text and binary data from bundled resource archives, plays looping MIDI music and
 * vibrates the phone through the Nokia device API. The constructor fills the fixed tables and
 * per-slot arrays, switches to full screen, starts the loop thread, restores a saved continue flag
 * from a record store, and then loads the string table and the data archive. Each loop pass calls
 * updateFrame, which runs the game logic only in mode 5, then repaints and sleeps out the rest of
 * a fixed frame time. setStateWithSub records the previous mode and sub-state before switching,
 * and pauseGame uses it to leave the playing modes when the canvas is hidden. The archives share
 * one layout: a little-endian 16-bit entry count, then 32-bit start offsets, where each entry ends
 * where the next one starts.
 */
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class Game extends Canvas implements Runnable {
    /**
     * Holds a whole loaded archive only while a loader is working on it. The loaders set it back
     * to null afterwards so the archive bytes can be reclaimed, and only the extracted entries
     * stay in memory.
     */
    public byte[] dataBuffer;
    private static String[] strings;
    /**
     * Static, so it is shared by every loadResource call. That method sets it to null at the start
     * and again at the end, so it refers to a live stream only during a load.
     */
    private static DataInputStream resourceStream;
    /**
     * Filled by loadArrayData with entries 0 to 23 of the data archive, one byte array per entry.
     * A slot stays null if loading stopped before reaching it.
     */
    private byte[][] dataEntries = new byte[24][];
    /**
     * Also serves as the sound switch: toggleSound flips it, playMusic will not start while it is
     * false, and pauseGame stops the music only while it is true.
     */
    public boolean running = true;
    public Player music;
    String[] hintStrings;
    private static short screenWidth = 240;   // 屏幕宽度
    private static short screenHeight = 320;  // 屏幕高度

    private baseproject midlet;
    private Thread gameThread;
    private static Random random = new Random();  // 随机数生成器
    private Boss hero;
    private boolean loaded;
    /**
     * The loop in run keeps going while this is true. Once it is cleared, the loop finishes its
     * current frame, leaves, and calls quitGame.
     */
    boolean ready;
    private int frameTick;
    private int bounceCountdown;

    /**
     * The current top-level mode and its sub-state. They change only through setStateWithSub,
     * which first copies them into prevState and prevSubState.
     */
    private byte mode;
    private byte subState;
    private byte prevState;
    private byte prevSubState;
    private final byte[] cosTable;
    private final byte[] colBuffer;
    private final byte[] hintData;
    private final byte[] mapData;
    private final byte[] dirX;
    private final byte[] dirY;
    private final byte[] bounceTableA;
    private final byte[] bounceTableB;
    public static byte[] ammoTable = {0x6, 0x8};
    private static Image arrowImage;
    private static Image[] bgImages;
    private static Image[] buttonImages = new Image[5];
    private static Image[] digitImages = new Image[3];
    private static Image hudImage;
    private boolean paused;
    private int flashTimer;
    private static Image[] blockImages = new Image[8];
    private static Image[] bonusImages = new Image[5];
    private static Image[] bulletImages = new Image[1];
    private static Image[] bossImages = new Image[2];
    private static Image[] effectImages = new Image[8];
    private int cursorX;
    private int altWeaponLevel;
    Sprite bombSprite;
    Sprite bombZone;
    Sprite ballSprite;
    private int animFrame2;
    private static Image[] effectImages2 = new Image[4];
    private static Image[] frameImages = new Image[7];
    private byte[][] buttonRects;
    private boolean active;
    private short posX;
    private short posY;
    private byte stage;
    private byte bombs;
    private byte bonusC;
    private static Image buttonImage1;
    private static Image buttonImage2;
    private static Image[] buttonImages2 = new Image[5];
    private int countdown;
    private boolean[] flags;
    private int playerX;
    private int playerY;
    private int moveSpeed;
    private int combo;
    private int maxEnergy;
    private int bossTimer;
    private int difficulty2;
    private boolean isBoss;
    private int scoreA;
    private int scoreB;
    private int flashTimer2;
    /**
     * Set in the constructor from the first int of record 1 in the "yuzhou" record store. It stays
     * false when the store is empty or reading fails.
     */
    private boolean continueAvailable;
    byte[][] damageTable;
    byte[][] spawnDelays;
    short[] enemyScores;
    private boolean canSpawn;
    private int comboCount2;
    private int cursorY;
    private int ammo;
    private int introTimer;
    private int bombCount;
    private int stageIndex;
    private int difficulty;
    private boolean[] alive;
    private int[] entityType;
    private int[] entityX;
    private int[] entityY;
    private int[] entityVX;
    private int[] entityVY;
    private int[] entityState;
    private int[] entityFrame;
    private int[] entityTimer;
    private int[] entitySpawnX;
    private int[] entitySpawnY;
    private int[] slotCounts;
    private int missCount1;
    private int cooldown;
    private int missCount;
    private int frameTicks;
    private int scrollSpeedA;
    private int multiplier;
    private boolean moveLeft;
    private boolean moveRight;
    private boolean faceLeft;
    private boolean faceRight;
    private static Image[][] enemyFrames = new Image[60][7];
    private boolean[] enemyAlive;
    private int[] enemyTypes;
    private int[] enemyX;
    private int[] enemyY;
    private int[] entitySpeed;
    private int[] entityFrame2;
    private int[] entityTick;
    private int[] angle;
    private int[] enemyH;
    private int[] age;
    private int[] entityPos;
    private int[] colorIndex;
    private int[] entityCooldown;
    private int[] entityTicks;
    private boolean[] enemyHit;
    private boolean[] entityDying;
    private boolean[] cleared;
    private boolean[] enemyFlag;
    private byte[] archive;
    private byte[] enemyState;
    private boolean[] blink;
    private byte[] enemyTimer;
    Sprite[] sprites;
    boolean[] enabled;
    Sprite buttonSprite;
    Sprite continueButton;
    Sprite backButton;
    Sprite buttonSprite2;
    Sprite confirmButton;
    private static Image[] bgImages2 = new Image[6];
    private static Image bgOverlay;
    private static Image frameImage;
    private static Image iconImage;
    private byte mode2;
    private boolean bombActive;
    private Rect hitBox;
    private Image[][] charImages;
    private boolean[] particleActive;
    private int[] delays;
    private int[] pixelY;
    private int[] pixelW;
    private int[] pixelH;
    private int[] effectDelay;
    private int[] effectLife;
    private int[] effectX;
    private int[] effectY;
    private int[] effectFrame;
    private int[] effectScore;
    private boolean[] effectDone;
    private int[] counters;
    private int loadProgressA;
    private int loadProgressB;
    private int[] effectTimers;
    private int[] effectCounts;
    private int bossPushX;
    private int bossPushY;
    private static Image[] hpImages = new Image[6];
    private boolean[] bulletActive;
    private int[] optionX;
    private int[] optionY;
    private int[] optionW;
    private int[] optionH;
    private int[] optionValues;
    private int[] optionLimits;
    private int cursorIndex;
    private int lastIndex;
    private static Image logoImage = null;
    private byte phase;
    Sprite battleSprite;
    private boolean bossActive;
    private byte animState;
    private byte animTick;
    private boolean flipFlag;
    private byte[] saveData;
    private byte[] bonusScript;
    private boolean heroActive;
    private int gameOverTimer;
    private boolean dying;
    private Image[] dazhaoImages;
    private boolean[] coinCollected;
    private int[] hitX;
    private int[] hitY;
    private int[] hitW;
    private int[] hitH;
    private int[] hitDamage;
    private int[] hitTimer;
    private int[] hitOwner;
    private int[] hitType;
    Sprite bulletSprite2;
    Sprite coinSprite2;
    Sprite dashSprite;
    Sprite ballSprite2;
    Sprite gateSprite;
    Sprite overlay;
    Sprite bulletSprite;
    Sprite coinSprite;
    Sprite footer;
    Sprite spriteD;
    Sprite fireSprite;
    Sprite fireSprite2;
    Sprite dismissPanel;
    Sprite doorSprite;
    Sprite iconSprite;
    byte[] indexOrder;
    byte[] collisionData;
    byte[][] comboTable;
    public boolean musicMuted;
    public byte language;
    /**
     * Prevents playMusic from starting the player twice. It is cleared only when stopMusic
     * actually stops a started player.
     */
    boolean musicPlaying;
    MapLoader background;
    private short[][] hitBoxes;
    byte[] frameDelays;
    long startTime;
    private int coinCount;
    private int keyCount;
    int[] currentSlots;
    int[] jumpHeights;
    int maxLives;
    String message;
    int maxHp;
    int comboCount;
    int elapsed;
    int killCount;
    int goldCount;
    int itemCount;
    int rank;
    byte animFrame;
    byte[][][] attackPatterns;
    byte[] attackDelays;
    int blinkTimer;
    int barValue;
    int barMax;
    private byte[] slotOrder;
    byte[] frameCounts;
    private int clipX;
    private int clipY;
    private int clipBottom;
    private int bossHpBar;
    private int clipHeight;
    private boolean fading;
    private int scriptPos;
    private int scriptIndex;
    int gameLevel;
    byte lastRoll;
    private short[][] spawnTable;
    byte[][] moveOffsets;
    private int randomSeedA;
    private int randomSeedB;
    private int pressedKey;

    static int instanceCount = 0;
    public static int[][] highScores;

    /**
     * Reads a whole classpath resource into memory in 1024-byte chunks and returns the bytes, or
     * null when reading fails. A missing resource also ends up as null, because reading from the
     * null stream throws and the catch leaves data unset.
     */
    private byte[] loadResource(String fileName) {
        byte[] data = null;
        resourceStream = null;
        ByteArrayOutputStream out = null;

        try {
            resourceStream = new DataInputStream(getClass().getResourceAsStream(fileName));
            byte[] buffer = new byte[1024];
            out = new ByteArrayOutputStream(buffer.length);

            int count;
            // read returns -1 only at end of stream. A short chunk is still copied in full,
            // because only the first count bytes are written.
            while ((count = resourceStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

            // data is assigned only after the whole stream has been copied, so a failure partway
            // through returns null rather than a truncated array.
            data = out.toByteArray();
        } catch (Exception ex) {
            try {
                out.close();
            } catch (Exception ex2) {
                // Ignored
            }

            try {
                resourceStream.close();
            } catch (Exception ex2) {
                // Ignored
            }
        }

        try {
            out.close();
        } catch (Exception ex) {
            // Ignored
        }

        try {
            resourceStream.close();
        } catch (Exception ex) {
            // Ignored
        }

        try {
            out.close();
        } catch (Exception ex) {
            // Ignored
        }

        try {
            resourceStream.close();
        } catch (Exception ex) {
            // Ignored
        }

        // Leaves the shared static stream field cleared for the next load.
        resourceStream = null;
        return data;
    }

    // Integer square root: a power-of-two first guess refined by Newton steps
    private static int integerSqrt(int value) {
        // Zero and negative inputs return 0 before the loop, so the Newton steps below never
        // divide by zero.
        if (value <= 0) return 0;
        int msb = 1;
        // Doubles msb while halving a copy of the value, which stops near the square root. For 100
        // the pairs (msb, bits) run (1,100), (2,50), (4,25), (8,12), (16,6), and the loop stops
        // with msb 16.
        for (int bits = value; bits >= msb; msb <<= 1, bits >>= 1) {
            // find the starting guess
        }
        // Each step averages the guess with value / guess. For 100 the guesses go 16 → (6+16)/2 =
        // 11 → (9+11)/2 = 10 → 10, so the fixed five steps settle on 10.
        int x0 = value / msb + msb;
        x0 >>= 1;
        int x1 = value / x0 + x0;
        x1 >>= 1;
        int x2 = value / x1 + x1;
        x2 >>= 1;
        int x3 = value / x2 + x2;
        x3 >>= 1;
        return (value / x3 + x3) >> 1;
    }

    /**
     * Loads /array.dat and splits it into the 24 dataEntries slots. It returns false as soon as
     * one entry cannot be extracted, which also happens when the archive itself failed to load.
     */
    private boolean loadArrayData() {
        boolean ok = true;
        dataBuffer = loadResource("/array.dat");

        // Stops at the first null entry, so the slots after it keep their earlier contents.
        for (int i = 0; i < dataEntries.length; ++i) {
            dataEntries[i] = readEntry(dataBuffer, i);
            if (dataEntries[i] == null) {
                ok = false;
                break;
            }
        }

        // Only the copied entries are kept; the full archive buffer is released here.
        dataBuffer = null;
        return ok;
    }

    private byte[] readEntry(byte[] data, int index) {
        return extractEntry(data, index);
    }

    // Archive layout: 16-bit entry count, then a table of 32-bit start offsets
    private byte[] extractEntry(byte[] data, int index) {
        byte[] entry = null;

        // The first two bytes form the little-endian entry count, for example 0x18 0x00 gives 24.
        // An index at or past that count, or a null archive, yields null.
        if (data != null &&
                ((data[0] & 0xff) | ((data[1] << 8) & 0xff00)) > index) {
            // Start offsets are 4 bytes each and begin at byte 2. Entry i starts at the offset
            // stored at 2 + 4i and ends at the next offset, so entry 3 reads bytes 14 and 18. The
            // table therefore needs one more offset than the count.
            int start = readInt32(data, 2 + (index << 2));
            int end = readInt32(data, 2 + 4 + (index << 2));
            // Copies the entry into its own array, so the caller can drop the whole archive and
            // keep just this piece.
            entry = new byte[end - start];
            System.arraycopy(data, start, entry, 0, end - start);
        }

        return entry;
    }

    // Little-endian 32-bit read
    private static int readInt32(byte[] data, int offset) {
        int value = 0;

        for (int i = offset; i < offset + 4; ++i) {
            // Byte i - offset is shifted left by 8 × (i - offset). The bytes 0x10 0x02 0x00 0x00
            // give 0x10 | 0x0200 = 528.
            value |= (data[i] & 0xff) << ((i - offset) << 3);
        }

        return value;
    }

    /**
     * Pulls one entry out of an archive and decodes it as an image with Image.createImage. Any
     * decode error is logged and gives null, so callers must handle a null image.
     */
    public final Image createImageFromEntry(byte[] data, int index) {
        byte[] entry = extractEntry(data, index);

        if (data == null) {
            return null;
        } else {
            try {
                return Image.createImage(entry, 0, entry.length);
            } catch (Exception ex) {
                System.out.println("create img error.");
                return null;
            }
        }
    }

    /**
     * Loads an image archive into dataBuffer so that createImageFromEntry can then be called on
     * it. It returns false and logs when the resource could not be read.
     */
    private boolean openImageBuffer(String fileName) {
        dataBuffer = loadResource(fileName);
        if (dataBuffer == null) {
            System.out.println("Open Imagebuffer error.");
            return false;
        }
        return true;
    }

    /**
     * Drops the archive that openImageBuffer loaded. Images already created from it are
     * independent of the buffer.
     */
    private boolean closeImageBuffer() {
        dataBuffer = null;

        if (dataBuffer != null) {
            System.out.println("Close ImageBuffer error.");
            return false;
        }

        return true;
    }

    /**
     * Loads /t.dat into the static strings table and then releases the raw bytes. It returns false
     * only when the archive could not be read.
     */
    private boolean loadStringTable() {
        boolean ok = true;
        dataBuffer = loadResource("/t.dat");
        strings = parseStrings(dataBuffer);

        if (strings == null) {
            ok = false;
        }

        dataBuffer = null;
        return ok;
    }

    private String[] parseStrings(byte[] data) {
        return parseStringTable(data);
    }

    private String[] parseStringTable(byte[] data) {
        if (data == null) return null;

        // The table size comes from the same little-endian 16-bit count used by the data archive.
        String[] entries = new String[(data[0] & 0xff) |
                ((data[1] << 8) & 0xff00)];

        for (int i = 0, len = entries.length; i < len; ++i) {
            // The entry bounds come from adjacent 32-bit offsets, as in extractEntry.
            int position = readInt32(data, 2 + (i << 2));
            int length = readInt32(data, 2 + 4 + (i << 2)) - position;

            try {
                // Decodes length - 1 bytes, so the last byte of every entry is left out of the
                // string. If decoding fails, the error is logged and that slot stays null while
                // the rest still load.
                entries[i] = new String(data, position, length - 1, "UTF-8");
            } catch (Exception ex) {
                System.out.println("load string error. " + ex);
            }
        }
        return entries;
    }

    private static void vibrate(int duration) {
        try {
            // The first argument is the vibration level out of 100 and the second is the duration
            // in milliseconds. Devices that reject the call are ignored silently.
            DeviceControl.startVibra(100, duration);
        } catch (Exception ex) {
            // Ignored
        }
    }

    /**
     * Creates the MIDI player for /0.mid and prefetches it so a later start has less delay. If
     * this fails, music stays as it was (null on a fresh instance), and playMusic then does
     * nothing.
     */
    private void loadMidi() {
        try {
            music = Manager.createPlayer(getClass()
                    .getResourceAsStream("/0.mid"), "audio/midi");
            music.prefetch();
            musicPlaying = false;
        } catch (Exception ex) {
            // Ignored
        }
    }

    private void playMusic() {
        if (!musicPlaying && running && music != null) {
            // The player is stopped before restarting, so a call never finds it still in the
            // STARTED state.
            stopMusic();

            try {
                // A loop count of 999 makes the track repeat many times rather than play once.
                music.setLoopCount(999);
                music.start();
                musicPlaying = true;
            } catch (Exception ex) {
                // Ignored
            }
        }
    }

    private void stopMusic() {
        try {
            // Only a player in the STARTED state is stopped, and only then is musicPlaying
            // cleared. Calling this on a stopped or missing player changes nothing.
            if (music != null && music.getState() == Player.STARTED) {
                music.stop();
                musicPlaying = false;
            }
        } catch (Exception ex) {
            // Ignored
        }
    }

    /**
     * Turning sound off stops any playing music right away. Turning it back on does not restart
     * the music; playMusic has to be called for that.
     */
    private void toggleSound() {
        running = !running;
        if (!running) stopMusic();
    }

    /**
     * Clears the whole screen to black, then draws two short labels in the bottom corners and a
     * prompt at the centre.
     */
    private static void drawSoundPrompt(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(13609330);
        // Anchor 36 is BOTTOM | LEFT, 40 below is BOTTOM | RIGHT, and 65 is BASELINE | HCENTER.
        // The labels are placed 4 pixels above the bottom edge.
        graphics.drawString("\u662f", 0, screenHeight - 4, 36);
        graphics.drawString("\u5426", screenWidth, screenHeight - 4, 40);
        graphics.drawString("\u97f3\u6548\u662f\u5426\u5f00\u542f\uff1f", screenWidth / 2, screenHeight / 2, 65);
    }

    /**
     * Builds the fixed tables and per-slot arrays, then starts the loop thread, restores the
     * continue flag, and loads the strings and data. The thread starts before the loads, but
     * updateFrame does nothing in mode 0, which is where setState(0) leaves the game.
     */
    public Game(baseproject midlet) {
        new Vector<>();
        loaded = false;
        ready = true;
        frameTick = 0;
        bounceCountdown = 0;

        mode = 0;
        subState = 0;
        prevState = 0;
        prevSubState = 0;
        cosTable = new byte[]{0xa, 0xa, 0x9, 0x8, 0x7, 0x6, 0x3, 0x2, 0x0,
                ((byte) 0xfe), ((byte) 0xfd), ((byte) 0xfa),
                ((byte) 0xf9), ((byte) 0xf8), ((byte) 0xf7),
                ((byte) 0xf6), ((byte) 0xf6), ((byte) 0xf6),
                ((byte) 0xf7), ((byte) 0xf8), ((byte) 0xf9),
                ((byte) 0xfa), ((byte) 0xfd), ((byte) 0xfe),
                0x0, 0x2, 0x3, 0x6, 0x7, 0x8, 0x9, 0xa,
                0xa
        };
        colBuffer = new byte[]{0x0, ((byte) 0xfe), ((byte) 0xfd)
                , ((byte) 0xfa), ((byte) 0xf9), ((byte) 0xf8), ((byte) 0xf7),
                ((byte) 0xf6), ((byte) 0xf6), ((byte) 0xf6),
                ((byte) 0xf7), ((byte) 0xf8), ((byte) 0xf9),
                ((byte) 0xfa), ((byte) 0xfd), ((byte) 0xfe),
                0x0, 0x2, 0x3, 0x6, 0x7, 0x8, 0x9, 0xa,
                0xa, 0xa, 0x9, 0x8, 0x7, 0x6, 0x3, 0x2,
                0x0
        };
        hintData = new byte[]{0xa, 0x9, 0x7, 0x3, 0x0,
                ((byte) 0xfe), ((byte) 0xfa),
                ((byte) 0xf8), ((byte) 0xf6), ((byte) 0xf6),
                ((byte) 0xf8), ((byte) 0xfa),
                ((byte) 0xfe), 0x0, 0x2, 0x6, 0x8,
                0xa

        };
        mapData = new byte[]{0x0, ((byte) 0xfd),
                ((byte) 0xf9), ((byte) 0xf6),
                ((byte) 0xf6), ((byte) 0xf8),
                ((byte) 0xfa), ((byte) 0xfe), 0x0, 0x2, 0x6,
                0x8, 0xa,
                0xa, 0x8, 0x6, 0x2, 0x0
        };
        dirX = new byte[]{0x0, ((byte) 0xf6), 0xa, 0xa,
                ((byte) 0xf6), 0x0, 0xa,
                ((byte) 0xf6)
        };
        dirY = new byte[]{((byte) 0xf6), 0xa, 0xa,
                ((byte) 0xf6), ((byte) 0xf6), 0xa,
                0x0, 0x0
        };
        bounceTableA = new byte[]{((byte) 0xec),
                ((byte) 0xf1), ((byte) 0xf6), 0xa,
                0xf, 0x14
        };
        bounceTableB = new byte[]{0xa, 0xf, 0x14,
                0x14, 0xf, 0xa
        };
        paused = false;
        flashTimer = 0;
        cursorX = 0;
        altWeaponLevel = 0;
        buttonRects = new byte[][]{{63, 90}, {74, 87},
                {107, 109}, {92, 98}
        };
        countdown = 0;
        flags = new boolean[]{false, false, false};
        moveSpeed = 6;
        difficulty2 = 0x2;
        isBoss = false;
        scoreA = 0;
        scoreB = 0;
        flashTimer2 = 0;
        continueAvailable = false;
        damageTable = new byte[][]{{0, 5, 6, 7, 8},
                {0, 0x23, 0x2d, 0x37, 0x41},
                {0, 0x28, 0x3c, 0x50, 0x64}
        };
        spawnDelays = new byte[][]{{0, 30, 30, 30, 30},
                {0x32}, {0x32},
                {0x32}, {0x32}
        };
        enemyScores = new short[]{0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x2c, 0x31, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x59, 0x3e, 0x46, 0x23,
                0x33, 0x2e, 0x20, 0x27, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0,
                0x11, 0x0, 0x24, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0,
                0x0, 0x32, 0x9c, 0x16, 0x0,
                0x0, 0x0, 0x0, 0x0, 0x0,
                0x0
        };
        canSpawn = true;
        comboCount2 = 0;
        cursorY = 0;
        ammo = 0;
        introTimer = 1;
        bombCount = 2;
        stageIndex = 0;
        difficulty = 1;
        // These arrays are parallel: the same index of 0 to 39 in alive, entityType, entityX and
        // the rest describes one entity slot.
        alive = new boolean[40];
        entityType = new int[40];
        entityX = new int[40];
        entityY = new int[40];
        entityVX = new int[40];
        entityVY = new int[40];
        entityState = new int[40];
        entityFrame = new int[40];
        entityTimer = new int[40];
        entitySpawnX = new int[40];
        entitySpawnY = new int[40];
        slotCounts = new int[10];
        missCount = 0;
        scrollSpeedA = 1;
        multiplier = 1;
        moveLeft = false;
        moveRight = false;
        faceLeft = false;
        faceRight = false;
        // A second set of 40 parallel slots; enemyAlive marks which index is in use across
        // enemyTypes, enemyX, enemyY and the arrays after them.
        enemyAlive = new boolean[40];
        enemyTypes = new int[40];
        enemyX = new int[40];
        enemyY = new int[40];
        entitySpeed = new int[40];
        entityFrame2 = new int[40];
        entityTick = new int[40];
        angle = new int[40];
        enemyH = new int[40];
        age = new int[40];
        entityPos = new int[40];
        colorIndex = new int[40];
        entityCooldown = new int[40];
        entityTicks = new int[40];
        enemyHit = new boolean[40];
        entityDying = new boolean[40];
        cleared = new boolean[40];
        enemyFlag = new boolean[40];
        archive = new byte[40];
        enemyState = new byte[40];
        blink = new boolean[40];
        enemyTimer = new byte[40];
        sprites = new Sprite[40];
        enabled = new boolean[40];
        hitBox = new Rect();
        charImages = new Image[0x17][2];
        // 100 parallel effect slots; particleActive marks which index is live across the arrays
        // that follow.
        particleActive = new boolean[100];
        delays = new int[100];
        pixelY = new int[100];
        pixelW = new int[100];
        pixelH = new int[100];
        effectDelay = new int[100];
        effectLife = new int[100];
        effectX = new int[100];
        effectY = new int[100];
        effectFrame = new int[100];
        effectScore = new int[100];
        effectDone = new boolean[100];
        counters = new int[2];
        effectTimers = new int[40];
        effectCounts = new int[40];
        bulletActive = new boolean[10];
        optionX = new int[10];
        optionY = new int[10];
        optionW = new int[10];
        optionH = new int[10];
        optionValues = new int[10];
        optionLimits = new int[10];
        cursorIndex = 0;
        lastIndex = 0;
        phase = 1;
        bossActive = false;
        animState = 0;
        animTick = 0;
        flipFlag = false;
        saveData = null;
        bonusScript = null;
        heroActive = false;
        gameOverTimer = 0;
        dying = false;
        dazhaoImages = new Image[5];
        // 80 parallel slots; one index ties coinCollected to the matching hitX, hitY, hitW, hitH,
        // hitDamage, hitTimer, hitOwner and hitType values.
        coinCollected = new boolean[80];
        hitX = new int[80];
        hitY = new int[80];
        hitW = new int[80];
        hitH = new int[80];
        hitDamage = new int[80];
        hitTimer = new int[80];
        hitOwner = new int[80];
        hitType = new int[80];
        indexOrder = new byte[]{0x1, 0x2, 0x3, 0x4, 0x5,
                0x6
        };
        collisionData = new byte[]{0x0, 0x2, 0x1, 0x3, 0x4, 0x5
        };
        comboTable = new byte[][]{{0xa, 0xb, 0xc}, {0xa, 0x8,
                0x9}, {0xa, 0xd, 0xe},
                {0xa, 0xf, 0x10}, {0xa},
                {0xa}
        };
        musicMuted = true;
        language = 0;
        musicPlaying = false;
        background = null;
        hitBoxes = new short[][]{{0x14, 0x10, 0x1e, 0x1e}, {0x1e, 0x18, 0x28, 0x1e},
                {0x14, 0x1e, 0x19, 0x1e}, {0x14, 0x1e, 0x19, 0x23},
                {0x14, 0x1e, 0x19, 0x23}, {0x14, 0x1e, 0x19, 0x23}
        };
        frameDelays = new byte[]{0xa, 0x8, 0x8, 0x8,
                0x7, 0x6, 0x5, 0x5,
                0x6, 0x5, 0x5, 0x5,
                0x6, 0x5, 0x5, 0x5,
                0x6, 0x5, 0x5, 0x5,
                0x6, 0x6, 0x5, 0x5
        };
        String[] labels = {"\u8fd4\u56de\u6e38\u620f",
                "\u6e38\u620f\u8bbe\u7f6e",
                "\u6e38\u620f\u5e2e\u52a9",
                "\u56de\u4e3b\u83dc\u5355"
        };
        Runtime.getRuntime()
                .totalMemory();
        startTime = 0L;
        coinCount = 0;
        keyCount = 0;
        currentSlots = new int[4];
        jumpHeights = new int[]{-20, 0x64, 0x78, 0x96
        };
        short[][] rects = {{-138, 0, 0, 0, 4,
                0, -4, 0, -138, 0
        },
                {52, -64, 52, 0, 0,
                        4, 0, -4, 52, -64
                },
                {176, 28, 133, 28, -4,
                        0, 4, 0, 176, 28
                },
                {0, 208, 0, 37, 0,
                        -4, 0, 4, 0, 208
                }
        };
        maxLives = 5;
        message = "";
        maxHp = 100;
        elapsed = 0;
        killCount = 0;
        goldCount = 0;
        itemCount = 0;
        rank = 0;
        animFrame = 0;
        attackPatterns = new byte[][][]{{{-5, 2}, {-2, 5}, {-4, 4}
        },
                {{-4, 1}, {-1, 4}, {-3, 3}
                },
                {{-10, 7}, {-7, 10}, {-9, 9}
                }
        };
        attackDelays = new byte[]{17, 17, 15};
        blinkTimer = 0;
        barValue = 0;
        barMax = 203;
        short[][] sizes = {{41, 20}, {50, 9}, {18, 14},
                {15, 25}
        };
        slotOrder = new byte[]{-1, -1, -1, -1,
                -1
        };
        frameCounts = new byte[]{2, 2, 3, 5, 8};
        clipX = 0;
        clipY = 0;
        clipBottom = 0;
        bossHpBar = 0;
        clipHeight = 0;
        int[] scores = {0x4e20, 0x13880, 0x186a0};
        lastRoll = 0;
        spawnTable = new short[][]{{3, 3}, {3, 3},
                {3, 3}, {2, 9}, {7, 7},
                {3, 3}, {3, 3}, {6, 6},
                {3, 0x140}, {3, 0xf}, {2, 2},
                {2, 2}, {3, 3}, {3, 3},
                {4, 4}, {2, 2}, {2, 2},
                {8, 8}, {20, 10}, {20, 10},
                {2, 2}, {2, 2}, {3, 3},
                {3, 3}, {4, 4}, {3, 3}
        };
        moveOffsets = new byte[][]{{2, -1}, {1, -2}, {-1, -2},
                {-2, -1}
        };
        randomSeedA = -12345;
        randomSeedB = -54321;
        pressedKey = 0x3039;
        this.midlet = midlet;
        enableFullScreen();
        // mode is already 0 at this point, so prevState and prevSubState also end up 0.
        setState(0);
        gameThread = new Thread(this);
        gameThread.start();

        // Restore the saved continue flag, if a record exists
        try {
            // Opening with the create flag set makes an empty store when none exists, which then
            // takes the else branch through a zero record count.
            RecordStore store;
            if (
                    (store
                            = RecordStore.
                            openRecordStore("yuzhou", true))
                            .getNumRecords() > 0) {
                // Only record 1 is read, and the store is closed before the bytes are parsed.
                byte[] record = store.
                        getRecord(1);
                store.closeRecordStore();
                ByteArrayInputStream byteArrayInputStream;
                DataInputStream dataInputStream = new DataInputStream(
                        byteArrayInputStream = new ByteArrayInputStream(record));
                // The continue flag is set only when the first int is exactly 1. A record shorter
                // than 4 bytes throws, and the catch leaves the flag false.
                continueAvailable = dataInputStream.readInt() == 1;
                dataInputStream.close();
                byteArrayInputStream.close();
                System.gc();
            } else {
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            /* do nothing */
        }
        // The string table is loaded first, then the 24-entry data archive. Both return values are
        // ignored here.
        loadStringTable();
        loadArrayData();
    }


    private void enableFullScreen() {
        setFullScreenMode(true);
    }

    private void setState(int state) {
        setStateWithSub(state, 0);
    }

    /**
     * Saving the old pair first lets code restore the previous mode and sub-state later.
     */
    private void setStateWithSub(int state, int subState) {
        prevState = mode;
        prevSubState = this.subState;
        mode = (byte) state;
        this.subState = (byte) subState;
    }

    public final void run() {
        // Frame budget in milliseconds. If a frame's work takes 30 ms the thread sleeps 45 ms; if
        // the work takes 75 ms or more it does not sleep at all.
        long frameTime = 75L;
        while (ready) {
            long start = System.currentTimeMillis();
            Thread.yield();
            updateFrame();
            repaint();
            // Blocks until the pending paint has finished, so the measured frame time covers
            // drawing as well as logic.
            serviceRepaints();
            long frameWork;
            if ((frameWork = System.currentTimeMillis() - start) < frameTime) {
                try {
                    Thread.sleep(frameTime - frameWork);
                } catch (Exception ex) {
                    logError("sleep error in run()");
                }
            }
        }
        // Reached only after ready has been cleared.
        quitGame();
    }

    /**
     * Clears held-direction flags so that a key released while the game was not receiving input
     * does not keep acting.
     */
    private void resetFlags() {
        moveLeft = false;
        moveRight = false;
        faceLeft = false;
        faceRight = false;
    }

    /**
     * Called by the platform when the canvas leaves the screen.
     */
    public final void hideNotify() {
        pauseGame();
    }

    protected final void showNotify() {
    }

    private void pauseGame() {
        if (running) {
            stopMusic();
        }
        // Modes 3 and above switch to mode 2 and clear the movement flags; lower modes keep their
        // state and only lose the music.
        if (mode >= 3) {
            setState(2);
            resetFlags();
        }
    }

    /**
     * Only mode 5 advances the game; every other mode leaves this frame's state unchanged and
     * relies on repainting alone.
     */
    private void updateFrame() {
        switch (mode) {
            case 5 -> {
                // The tick counter grows by scrollSpeedA each frame, which is 1 unless changed
                // elsewhere.
                frameTicks += scrollSpeedA;
                updateLogic();
                updateBoss();
                updateSprites();
                updateEffects();
                // Player hit checks run only while stage is below 1.
                if (stage < 1) {
                    checkPlayerHits();
                }
            }
            default -> {
            }
        }
    }

    /**
     * Runs one loading step chosen by number: 0 loads common data, 1 the stage, 2 the enemies and
     * 3 the map. flag and arg are passed through, and the result reports whether the step
     * succeeded.
     */
    private boolean loadStep(int step, boolean flag, int arg) {
        return switch (step) {
            case 0 -> loadCommon(flag);
            case 1 -> loadStage(flag, arg);
            case 2 -> loadEnemy(flag, arg);
            case 3 -> loadMap(flag);
            // Any other step number is logged together with its value and reported as failure.
            default -> {
                logError("error in loadData(int step,boolean is)");
                logError("step = " + step);
                yield false;
            }
        };
    }

}
