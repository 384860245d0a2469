/*
 * Game is a MIDP canvas that also implements Runnable; the `running` flag and the Player field sit
 * beside the drawing code. The code here draws a "new game" confirmation screen from tiled images,
 * two sprite frames, soft-key labels and a footer string. It also decides which stages are
 * playable, grouping stages four at a time. Most of the class is a set of static accessors: each
 * takes a Game and reads or writes one of its private fields, so other classes can share its
 * state.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Main game canvas.
 */
public final class Game extends Canvas implements Runnable {

    public byte[] dataBuffer;

    public boolean running = true;

    /** Media player */
    public Player music;

    /**
     * Screen size is static and shared by every Game; the drawing code derives centres and bottom
     * edges from it, and getScreenWidth/getScreenHeight expose it.
     */
    private static short screenWidth = 240;
    private static short screenHeight = 320;

    /**
     * One Random shared by all instances and handed out through getRandom.
     */
    private static Random random = new Random();

    private Boss hero;

    boolean ready;

    private byte phase;
    private int frameTick;
    private int bounceCountdown;

    private final byte[] cosTable;
    private final byte[] colBuffer;
    private final byte[] hintData;
    private final byte[] mapData;

    /**
     * Public, static and mutable, so any class can change these two entries for every game.
     */
    public static byte[] ammoTable = { 6, 8 };
    private static Image hudImage;
    Sprite bombSprite;
    Sprite bombZone;
    Sprite ballSprite;
    private boolean active;
    private short posX;
    private short posY;
    private byte stage;
    private byte bombs;
    private static Image[] buttonImages2 = new Image[5];
    private boolean[] flags;
    private int playerX;
    private int playerY;
    private int difficulty2;
    byte[][] damageTable;
    byte[][] spawnDelays;
    short[] enemyScores;
    private int scrollSpeedA;
    private boolean[] enemyAlive;
    private int[] enemyX;
    private int[] enemyY;
    private boolean[] cleared;
    private byte[] archive;
    Sprite[] sprites;
    boolean[] enabled;
    Sprite buttonSprite;
    Sprite continueButton;
    Sprite backButton;
    Sprite buttonSprite2;
    Sprite confirmButton;
    private byte mode2;
    private boolean bombActive;
    private boolean[] particleActive;
    private int[] delays;
    private int[] counters;
    private int bossPushX;
    private int bossPushY;
    Sprite battleSprite;
    private boolean heroActive;
    private boolean dying;
    Sprite bulletSprite2;
    Sprite coinSprite2;
    Sprite dashSprite;
    Sprite ballSprite2;
    Sprite gateSprite;
    Sprite overlay;
    Sprite bulletSprite;
    Sprite coinSprite;
    Sprite footer;
    Sprite dismissPanel;

    /**
     * "New game" confirmation dialog.
     */
    private void drawNewGameConfirm(Graphics graphics) {
        int tileWidth;
        int row;
        int col;

        // Tile the background image over the screen
        for (col = 0; col < 2; col++) {
            // Lays a 2 by 3 grid of image 4 from the top-left corner; with a tile width w, column
            // 1 starts at x = w, and rows step by the tile height.
            for (row = 0; row < 3; row++) {
                tileWidth = buttonImages2[4].getWidth();
                drawImage(graphics, buttonImages2[4], 0 + col * tileWidth, 0 + row * buttonImages2[4].getHeight(), 20);
            }
        }

        // Image 1 is drawn at the top-left and, through drawImageRegion, at x = screenWidth with
        // anchor 24 (TOP|RIGHT in Graphics terms). Image 0 is drawn likewise at the bottom corners
        // with anchors 36 and 40.
        drawImage(graphics, buttonImages2[1], 0, 0, 20);
        drawImageRegion(graphics, buttonImages2[1], 0, 0, buttonImages2[1].getWidth(), buttonImages2[1].getHeight(), screenWidth, 0, 2, 24);
        drawImage(graphics, buttonImages2[0], 0, screenHeight, 36);
        drawImageRegion(graphics, buttonImages2[0], 0, 0, buttonImages2[0].getWidth(), buttonImages2[0].getHeight(), screenWidth, screenHeight, 2, 40);

        // On a 240x320 screen this puts the sprite at (120, 246), a quarter of the height above
        // the bottom, plus 6.
        buttonSprite2.setPosition(screenWidth >> 1, (screenHeight / 4) * 3 + 6);
        // Frames 13, 14 and 15 match difficulty2 values 0, 1 and 2.
        buttonSprite2.setFrame(13 + difficulty2);
        buttonSprite2.setOffset(0, 0);
        buttonSprite2.paint(graphics);

        // The second sprite sits at (120, 166), just below the centre. Its frame counts down as
        // difficulty rises: 0 gives 10, 1 gives 9 and 2 gives 8. Any other difficulty2 value
        // leaves frame 13 + difficulty2 from the call above.
        buttonSprite2.setPosition(screenWidth >> 1, (screenHeight >> 1) + 6);
        if (difficulty2 == 0) {
            buttonSprite2.setFrame(10);
        } else if (difficulty2 == 1) {
            buttonSprite2.setFrame(8 + difficulty2);
        } else if (difficulty2 == 2) {
            buttonSprite2.setFrame(8);
        }
        buttonSprite2.setOffset(0, 0);
        buttonSprite2.paint(graphics);

        // The two soft-key labels are passed as escaped strings.
        drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
        graphics.setColor(13609330);
        // Anchor 33 is BOTTOM|HCENTER. With y = screenHeight + 1 - height of image 0, the text's
        // bottom edge lands one pixel inside the top of the bottom bar.
        graphics.drawString("\u6ce8\u610f:\u5f00\u59cb\u65b0\u5f81\u7a0b\u4f1a\u8986\u76d6\u539f\u5b58\u6863", screenWidth / 2, screenHeight + 1 - buttonImages2[0].getHeight(), 33);
    }

    /**
     * Checks if a given stage is a playable stage.
     */
    private static boolean isPlayableStage(int stage) {
        boolean playable = true;
        int level;
        // Stages form groups of four: stage 9 gives (8)/4 + 1 = 3, which is not playable, while
        // stage 8 gives 7/4 + 1 = 2, which is playable. Stage 0 gives level 1, because Java
        // integer division truncates -1/4 to 0.
        if ((level = (stage - 1) / 4 + 1) == 3 || level == 4 || level == 6) {
            playable = false;
        }
        return playable;
    }

    /**
     * checkLabel and isReady only forward to openImageBuffer and closeImageBuffer and return their
     * results.
     */
    static boolean checkLabel(Game game, String label) {
        return game.openImageBuffer(label);
    }

    static byte getState(Game game) {
        return game.phase;
    }

    static boolean isReady(Game game) {
        return game.closeImageBuffer();
    }

    /**
     * The game argument is ignored; the result is true when the stage is playable.
     */
    static boolean isStageLocked(Game game, int stage) {
        return isPlayableStage(stage);
    }

    static short getScreenWidth() {
        return screenWidth;
    }

    /**
     * Setters return the value just assigned, so a call can be used inside an expression.
     */
    static byte setMode(Game game, byte mode) {
        game.mode2 = mode;
        return mode;
    }

    static short getScreenHeight() {
        return screenHeight;
    }

    static boolean setPaused(Game game, boolean heroActive) {
        game.heroActive = heroActive;
        return heroActive;
    }

    static boolean setExiting(Game game, boolean dying) {
        game.dying = dying;
        return dying;
    }

    static int setScrollOffset(Game game, int bounceCountdown) {
        game.bounceCountdown = bounceCountdown;
        return bounceCountdown;
    }

    /**
     * The array accessors return the field's own array, so writes through the result change this
     * game's state.
     */
    static boolean[] getUnlocked(Game game) {
        return game.flags;
    }

    static boolean isLocked(Game game) {
        return game.active;
    }

    static byte getStage(Game game) {
        return game.stage;
    }

    static short getPosX(Game game) {
        return game.posX;
    }

    /**
     * getSubStage reads the bombs field, and getTimer and getCounter below read playerX and
     * playerY.
     */
    static byte getSubStage(Game game) {
        return game.bombs;
    }

    static short getPosY(Game game) {
        return game.posY;
    }

    static int getCursor(Game game) {
        return game.frameTick;
    }

    static int getSlotIndex(Game game) {
        return game.scrollSpeedA;
    }

    static Boss getScene(Game game) {
        return game.hero;
    }

    static Random getRandom() {
        return random;
    }

    static int getTimer(Game game) {
        return game.playerX;
    }

    static byte[] getArchive(Game game) {
        return game.archive;
    }

    static boolean[] getCleared(Game game) {
        return game.cleared;
    }

    static void drawPanel(Game game, int x, int y, int width, int height, int columns, int rows) {
        game.drawPanel(x, y, width, height, columns, rows);
    }

    static boolean[] getPressed(Game game) {
        return game.particleActive;
    }

    static byte[] getHintData(Game game) {
        return game.hintData;
    }

    static byte[] getMapData(Game game) {
        return game.mapData;
    }

    static int getProgress(Game game) {
        return game.bossPushX;
    }

    /**
     * The compound assignment returns the updated value: with bossPushX at 10,
     * reduceProgress(game, 3) stores and returns 7. addProgress, reduceElapsed and addElapsed work
     * the same way, with the elapsed ones acting on bossPushY.
     */
    static int reduceProgress(Game game, int amount) {
        return game.bossPushX -= amount;
    }

    static byte getMode(Game game) {
        return game.mode2;
    }

    static int addProgress(Game game, int amount) {
        return game.bossPushX += amount;
    }

    static int getElapsed(Game game) {
        return game.bossPushY;
    }

    static int reduceElapsed(Game game, int amount) {
        return game.bossPushY -= amount;
    }

    static int addElapsed(Game game, int amount) {
        return game.bossPushY += amount;
    }

    static void drawSprite(Game game, int x, int y, int width, int height, int frame, int flip, int anchor, int alpha, int layer) {
        game.drawSprite(x, y, width, height, frame, flip, anchor, alpha, layer);
    }

    static int[] getDelays(Game game) {
        return game.delays;
    }

    /**
     * getRowBuffer returns cosTable.
     */
    static byte[] getRowBuffer(Game game) {
        return game.cosTable;
    }

    static byte[] getColBuffer(Game game) {
        return game.colBuffer;
    }

    /**
     * setScores replaces the counters reference outright; getScores later returns that same array.
     */
    static int[] setScores(Game game, int[] scores) {
        game.counters = scores;
        return scores;
    }

    static int getCounter(Game game) {
        return game.playerY;
    }

    static int[] getScores(Game game) {
        return game.counters;
    }

    /**
     * The confirm-flag pair reads and writes bombActive.
     */
    static boolean isConfirming(Game game) {
        return game.bombActive;
    }

    static boolean setConfirming(Game game, boolean confirming) {
        game.bombActive = confirming;
        return confirming;
    }

    static Image getLogoImage() {
        return hudImage;
    }

    /**
     * getVisited, getXs and getYs hand out the enemyAlive, enemyX and enemyY arrays.
     */
    static boolean[] getVisited(Game game) {
        return game.enemyAlive;
    }

    static int[] getXs(Game game) {
        return game.enemyX;
    }

    static int[] getYs(Game game) {
        return game.enemyY;
    }
}
