/*
 * Loads and frees the game canvas's artwork in stages. Each loader either pulls images out of a
 * packed resource file into shared static slots and builds animated sprites, or, when passed
 * false, nulls those slots, releases the sprites and asks the VM to collect garbage. Packs are
 * opened with openImageBuffer, read by entry number through createImageFromEntry(dataBuffer, n)
 * and closed with closeImageBuffer. A pack can stay open from one call to the next, so the
 * step-indexed loaders must be called in rising step order. The stage number phase drives what is
 * loaded: (phase - 1) / 4 picks a group of four stages and (phase - 1) % 4 + 1 picks the stage
 * within that group.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Image tables are static, so every instance shares them and whichever instance loaded last
 * decides their contents; sprites, the map loader and the boss belong to each instance.
 */
public final class Game extends Canvas implements Runnable {

    /**
     * Holds the bytes of the pack most recently opened by openImageBuffer, and every
     * createImageFromEntry call in the loaders reads from it, so a loader step only gets the
     * intended entries while the intended pack is the open one.
     */
    public byte[] dataBuffer;
    public boolean running = true;
    public Player music;

    private Boss hero;
    boolean ready;
    /**
     * Read only by loadCommon here: the back button sprite is built there only while this is 0.
     */
    private byte subState;
    public static byte[] ammoTable = {6, 8};
    private static Image arrowImage;
    private static Image[] bgImages;
    private static Image[] buttonImages = new Image[5];
    private static Image[] digitImages = new Image[3]; // 3个Image
    private static Image hudImage;
    private static Image[] blockImages = new Image[8]; // 8个Image
    private static Image[] bonusImages = new Image[5]; // 5个Image
    private static Image[] bulletImages = new Image[1]; // 1个Image
    private static Image[] bossImages = new Image[2]; // 2个Image
    private static Image[] effectImages = new Image[8]; // 8个Image
    Sprite bombSprite;
    Sprite bombZone;
    Sprite ballSprite;
    private static Image[] effectImages2 = new Image[4]; // 4个Image
    private static Image[] frameImages = new Image[7]; // 7个Image
    private boolean active;
    private static Image buttonImage1;
    private static Image buttonImage2;
    private static Image[] buttonImages2 = new Image[5]; // 5个Image
    private int difficulty2;
    /**
     * First index is the enemy type id and second the frame slot 0 to 6. Slots 4 and 5 of most
     * types hold the same two Image objects as the group's owning type, and slot 6 is filled only
     * when isPlayableStage(phase) holds.
     */
    private static Image[][] enemyFrames = new Image[60][7]; // 60x7 2D数组
    /**
     * Filled in loadStage step 16 with 40 sprites copied from buttonSprite and released together
     * with buttonSprite, so the array must have room for at least 40.
     */
    Sprite[] sprites;
    Sprite buttonSprite;
    Sprite continueButton;
    Sprite backButton;
    Sprite buttonSprite2;
    Sprite confirmButton;
    private static Image[] bgImages2 = new Image[6]; // 6个Image
    private static Image bgOverlay;
    private static Image frameImage;
    private static Image iconImage;
    /**
     * Two images per shot type, first index the type and second 0 or 1; loadStage step 12 fills
     * three consecutive types for the current group plus the extra types listed in comboTable.
     */
    private Image[][] charImages;
    private static Image[] hpImages = new Image[6]; // 6个Image
    /**
     * 1-based stage number, four stages per group: phase 6 gives group index (6 - 1) / 4 = 1 and
     * stage (6 - 1) % 4 + 1 = 2 within that group.
     */
    private byte phase;
    /**
     * Filled from entries 27 onward in loadStage step 9, only when difficulty2 is 2 and ballSprite
     * is still null; it must already be allocated, since both the load and the release loops walk
     * its length.
     */
    private Image[] dazhaoImages;
    /**
     * Indexed by group index (phase - 1) / 4; loadMap splices the value into the map pack and map
     * file names.
     */
    byte[] indexOrder;
    byte[] collisionData;
    /**
     * The row is chosen by collisionData[group index]; each row lists extra shot types whose
     * images loadStage step 12 reads from pack entries 16 + ((type - 8) << 1) + j.
     */
    byte[][] comboTable;
    MapLoader background;
    /**
     * Reset to 0 each time loadMap loads a map, together with a fresh highScores table.
     */
    static int instanceCount = 0;
    /**
     * Replaced by a new zero-filled 300 by 4 table on every map load, so values from the previous
     * map do not carry over.
     */
    public static int[][] highScores;

    /**
     * Loads (load true) or frees (load false) the shared interface art from /common.dat in a
     * single call, and always returns true. Loading keeps one background from bgImages2 chosen by
     * group, sets the overlay, the five button images, the frame and arrow images, and builds the
     * back button and second button sprites if they do not exist yet. Freeing drops all of these
     * again.
     */
    private boolean loadCommon(boolean load) {
        String packName;
        if (load) {
            packName = "/common.dat";

            // The pack is opened and closed within this one call, so unlike loadStage no pack is
            // left open for a later call.
            openImageBuffer(packName);
            // The back button is built only once and kept while it exists; if building it throws,
            // the half-built sprite is released and dropped.
            if (this.subState == 0) {
                try {
                    if (this.backButton == null) {
                        this.backButton = new Sprite(true);
                        this.backButton.loadAnimation("/main2.ani");
                        this.backButton.setImage(createImageFromEntry(dataBuffer, 21), 0);
                        this.backButton.setMode((byte) 10);
                    }
                } catch (Exception e) {
                    this.backButton.release();
                    this.backButton = null;
                }
            }
            // Only the background for the current group is kept and the other five slots are
            // nulled; with phase 7, (7 - 1) / 4 = 1, so only bgImages2[1] is set, from entry 23 +
            // 1 = 24.
            for (int k = 0; k < bgImages2.length; k++) {
                if (k == (phase - 1) / 4) {
                    bgImages2[k] = createImageFromEntry(dataBuffer, 23 + k);
                } else {
                    bgImages2[k] = null;
                }
            }
            bgOverlay = createImageFromEntry(dataBuffer, 22);
            // Entries do not follow slot order: entry 33 goes to slot 4, and entries 34 and 35 go
            // to slots 2 and 3.
            buttonImages2[0] = createImageFromEntry(dataBuffer, 31);
            buttonImages2[1] = createImageFromEntry(dataBuffer, 32);
            buttonImages2[4] = createImageFromEntry(dataBuffer, 33);
            buttonImages2[2] = createImageFromEntry(dataBuffer, 34);
            buttonImages2[3] = createImageFromEntry(dataBuffer, 35);
            frameImage = createImageFromEntry(dataBuffer, 36);
            arrowImage = createImageFromEntry(dataBuffer, 20);
            // Any exception while building this sprite is swallowed, so buttonSprite2 may be left
            // null or not fully set up.
            try {
                if (this.buttonSprite2 == null) {
                    this.buttonSprite2 = new Sprite(true);
                    this.buttonSprite2.loadAnimation("/ui2.ani");
                    this.buttonSprite2.setImage(createImageFromEntry(dataBuffer, 38), 0);
                }
            } catch (Exception e) {
            }
            closeImageBuffer();
        } else {
            if (this.backButton != null) {
                this.backButton.release();
                this.backButton = null;
            }
            for (int k = 0; k < bgImages2.length; k++) {
                bgImages2[k] = null;
            }
            bgOverlay = null;
            for (int k = 0; k < buttonImages2.length; k++) {
                buttonImages2[k] = null;
            }
            frameImage = null;
            arrowImage = null;
            if (this.buttonSprite2 != null) {
                this.buttonSprite2.release();
                this.buttonSprite2 = null;
            }
            // Hints the VM to reclaim the images and sprites whose last references were just
            // dropped.
            System.gc();
        }
        boolean done = true;
        return done;
    }

    /**
     * Performs one numbered step of loading the player, effect and shot art, or with load false
     * frees everything any step can create. Steps share open packs: step 0 opens /player.dat,
     * steps 1 to 9 read it and step 9 closes it; step 12 opens and closes /shot.dat; step 14 opens
     * /common.dat, steps 15 to 17 read it and step 17 closes it. Returns true only for step 50, so
     * a caller stepping through numbers can stop there; numbers with no case do nothing and return
     * false.
     */
    private boolean loadStage(boolean load, int stageIdx) {
        boolean result = false;
        String packName;
        // A negative step is logged and answered with false before anything is loaded or freed,
        // even when load is false.
        if (stageIdx < 0) {
            logError("error in loadData_1 guage < 0");
            return result;
        }
        if (load) {
            switch (stageIdx) {
                case 0:
                    packName = "/player.dat";
                    openImageBuffer(packName);
                    // Five player images per difficulty2 value: with difficulty2 1 they come from
                    // entries 5 to 9. The last slot is filled only on playable stages and is left
                    // null otherwise.
                    for (int k = 0; k < buttonImages.length; k++) {
                        buttonImages[k] = null;
                        if (k != buttonImages.length - 1 || isPlayableStage(this.phase)) {
                            buttonImages[k] = createImageFromEntry(dataBuffer, (0 + difficulty2 * 5 + k));
                        }
                    }
                    digitImages[0] = createImageFromEntry(dataBuffer, 15);
                    digitImages[1] = createImageFromEntry(dataBuffer, 16);
                    break;
                case 1:
                    // Relies on step 0 having opened /player.dat earlier in the chain.
                    for (int k = 0; k < effectImages.length; k++) {
                        effectImages[k] = createImageFromEntry(dataBuffer, 48 + k);
                    }
                    break;
                case 2:
                    // Steps 2 to 4 each load art only for one difficulty2 value: 0 loads
                    // blockImages and bonusImages, 1 the single bulletImages entry, 2 the two
                    // bossImages.
                    if (difficulty2 == 0) {
                        for (int k = 0; k < blockImages.length; k++) {
                            blockImages[k] = createImageFromEntry(dataBuffer, 37 + k);
                        }
                        for (int k = 0; k < bonusImages.length; k++) {
                            bonusImages[k] = createImageFromEntry(dataBuffer, 32 + k);
                        }
                    }
                    break;
                case 3:
                    if (difficulty2 == 1) {
                        bulletImages[0] = createImageFromEntry(dataBuffer, 45);
                    }
                    break;
                case 4:
                    if (difficulty2 == 2) {
                        for (int k = 0; k < bossImages.length; k++) {
                            bossImages[k] = createImageFromEntry(dataBuffer, 46 + k);
                        }
                    }
                    break;
                // Steps 7 to 9 each build one sprite, chosen by difficulty2 0, 1 or 2, and only if
                // it is still null; the frameImages of step 8 and the dazhaoImages of step 9 are
                // loaded only in that same first-time branch, and exceptions are swallowed.
                case 7:
                    if (difficulty2 == 0) {
                        try {
                            if (this.bombSprite == null) {
                                this.bombSprite = new Sprite(true);
                                this.bombSprite.loadAnimation("/dazhao1.ani");
                                this.bombSprite.setImage(createImageFromEntry(dataBuffer, 17), 0);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 8:
                    if (difficulty2 == 1) {
                        try {
                            if (this.bombZone == null) {
                                this.bombZone = new Sprite(true);
                                this.bombZone.loadAnimation("/dazhao2.ani");
                                this.bombZone.setImage(createImageFromEntry(dataBuffer, 18), 0);
                                this.bombZone.setMode((byte) 2);
                                for (int k = 0; k < frameImages.length; k++) {
                                    frameImages[k] = createImageFromEntry(dataBuffer, 19 + k);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 9:
                    if (difficulty2 == 2) {
                        try {
                            if (this.ballSprite == null) {
                                this.ballSprite = new Sprite(true);
                                this.ballSprite.loadAnimation("/dazhao3.ani");
                                this.ballSprite.setImage(createImageFromEntry(dataBuffer, 26), 0);
                                for (int k = 0; k < dazhaoImages.length; k++) {
                                    dazhaoImages[k] = createImageFromEntry(dataBuffer, 27 + k);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Closes /player.dat whatever difficulty2 is, so step 9 has to run even when
                    // ballSprite is not built.
                    closeImageBuffer();
                    break;
                case 12:
                    packName = "/shot.dat";
                    openImageBuffer(packName);
                    // Loads three consecutive shot types starting at the group index, two images
                    // each from entries type * 2 + j; with phase 5 the types are 1, 2 and 3 and
                    // the entries 2 to 7.
                    int k = (phase - 1) / 4;
                    for (; k < (phase - 1) / 4 + 3; k++) {
                        for (int j = 0; j < 2; j++) {
                            charImages[k][j] = createImageFromEntry(dataBuffer, 0 + (k << 1) + j);
                        }
                    }
                    // Adds the extra types listed for this group. Because - binds tighter than <<,
                    // type 9 maps to entries 16 + ((9 - 8) << 1) + j, that is 18 and 19.
                    for (k = 0; k < comboTable[collisionData[(phase - 1) / 4]].length; k++) {
                        for (int j = 0; j < 2; j++) {
                            charImages[comboTable[collisionData[(phase - 1) / 4]][k]][j] = createImageFromEntry(dataBuffer, 16 + (comboTable[collisionData[(phase - 1) / 4]][k] - 8 << 1) + j);
                        }
                    }
                    closeImageBuffer();
                    break;
                // Opens /common.dat and leaves it open for steps 15 to 17, then loads the icon
                // from entry 37 and hpImages from entries 3 to 8.
                case 14:
                    packName = "/common.dat";
                    openImageBuffer(packName);
                    iconImage = createImageFromEntry(dataBuffer, 37);
                    for (k = 0; k < hpImages.length; k++) {
                        hpImages[k] = createImageFromEntry(dataBuffer, 3 + k);
                    }
                    break;
                case 15:
                    // confirmButton is built only once, and exceptions are swallowed; entries 29,
                    // 30, 2 and 19 are read afterwards whether or not the sprite was built.
                    try {
                        if (this.confirmButton == null) {
                            this.confirmButton = new Sprite(true);
                            this.confirmButton.loadAnimation("/ui3.ani");
                            this.confirmButton.setImage(createImageFromEntry(dataBuffer, 39), 0);
                        }
                    } catch (Exception e) {
                    }
                    buttonImage1 = createImageFromEntry(dataBuffer,29);
                    buttonImage2 = createImageFromEntry(dataBuffer, 30);
                    hudImage = createImageFromEntry(dataBuffer, 2);
                    digitImages[2] = createImageFromEntry(dataBuffer, 19);
                    break;
                case 16:
                    // These two sprites are created anew every time step 16 runs. Each of the 40
                    // pooled sprites takes its animation from buttonSprite through copyFrom, so
                    // buttonSprite must be set up before the loop.
                    try {
                        this.continueButton = new Sprite(true);
                        this.continueButton.loadAnimation("/baopo2.ani");
                        this.continueButton.setImage(createImageFromEntry(dataBuffer, 1), 0);
                        this.buttonSprite = new Sprite(true);
                        this.buttonSprite.loadAnimation("/baopo.ani");
                        this.buttonSprite.setImage(createImageFromEntry(dataBuffer, 0), 0);
                        for (k = 0; k < 40; k++) {
                            this.sprites[k] = new Sprite(true);
                            this.sprites[k].copyFrom(this.buttonSprite);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 17:
                    for (k = 0; k < effectImages2.length; k++) {
                        effectImages2[k] = createImageFromEntry(dataBuffer, 15 + k);
                    }
                    // Clears active, then closes /common.dat, which ends the chain begun by step
                    // 14.
                    this.active = false;
                    closeImageBuffer();
                    break;
                // Loads nothing; its true result is the only signal that the step chain has
                // finished.
                case 50:
                    result = true;
                    break;
            }
        } else {
            // Apart from the negative check, freeing ignores stageIdx and drops every image and
            // sprite that any step could have made, whether or not it was loaded.
            for (int k = 0; k < buttonImages.length; k++) {
                buttonImages[k] = null;
            }
            for (int k = 0; k < digitImages.length; k++) {
                digitImages[k] = null;
            }
            for (int k = 0; k < effectImages.length; k++) {
                effectImages[k] = null;
            }
            for (int k = 0; k < blockImages.length; k++) {
                blockImages[k] = null;
            }
            for (int k = 0; k < bonusImages.length; k++) {
                bonusImages[k] = null;
            }
            bulletImages[0] = null;
            for (int k = 0; k < bossImages.length; k++) {
                bossImages[k] = null;
            }
            if (this.bombSprite != null) {
                this.bombSprite.release();
                this.bombSprite = null;
            }
            if (this.bombZone != null) {
                this.bombZone.release();
                this.bombZone = null;
            }
            for (int k = 0; k < frameImages.length; k++) {
                frameImages[k] = null;
            }
            if (this.ballSprite != null) {
                this.ballSprite.release();
                this.ballSprite = null;
            }
            for (int k = 0; k < dazhaoImages.length; k++) {
                dazhaoImages[k] = null;
            }
            for (int k = 0; k < charImages.length; k++) {
                for (int j = 0; j < charImages[k].length; j++) {
                    charImages[k][j] = null;
                }
            }
            iconImage = null;
            for (int k = 0; k < hpImages.length; k++) {
                hpImages[k] = null;
            }
            if (this.confirmButton != null) {
                this.confirmButton.release();
                this.confirmButton = null;
            }
            buttonImage1 = null;
            buttonImage2 = null;
            hudImage = null;
            // The pooled sprites are released only when buttonSprite exists, because step 16
            // creates them together; every slot of sprites must then be non-null, or release would
            // throw.
            if (this.buttonSprite != null) {
                this.buttonSprite.release();
                this.buttonSprite = null;
                for (int k = 0; k < this.sprites.length; k++) {
                    this.sprites[k].release();
                    this.sprites[k] = null;
                }
            }
            if (this.continueButton != null) {
                this.continueButton.release();
                this.continueButton = null;
            }
            for (int k = 0; k < effectImages2.length; k++) {
                effectImages2[k] = null;
            }
            System.gc();
        }
        return result;
    }

    /**
     * Performs one numbered step of loading enemy frames from /enemy.dat, or with load false nulls
     * every frame and releases the boss. Step 5 opens the pack, and step 55 closes it and is the
     * only step that returns true. Each step in between loads, for the current group, the frames
     * of at most one enemy type, so the caller advances the step number until true comes back.
     */
    private boolean loadEnemy(boolean load, int enemyIdx) {
        boolean result = false;
        String packName;
        if (enemyIdx < 0) {
            logError("error in loadData_2 guage < 0");
            return result;
        }
        if (load) {
            switch (enemyIdx) {
                case 5:
                    packName = "/enemy.dat";
                    // Only opens the pack; the group switch below also runs for step 5, but no
                    // group has a case 5, so nothing more is loaded.
                    openImageBuffer(packName);
                    break;
            }
            // 按大关(每4小关一组)载入对应的敌人图片
            switch ((phase - 1) / 4 + 1) {
                // In each group the first type loaded reads slots 4 and 5 from entries 60 and 61,
                // and the other types point at those same images. In every group that owning type
                // has the lowest step number, so steps must run in rising order or the others copy
                // nulls.
                case 1:
                    switch (enemyIdx) {
                        case 11:
                            // In group 1, step 11 fills both type 40 and type 42, so here the step
                            // number is not the slot that gets filled.
                            enemyFrames[40][0] = createImageFromEntry(dataBuffer, 8);
                            enemyFrames[40][1] = createImageFromEntry(dataBuffer, 23);
                            enemyFrames[40][2] = createImageFromEntry(dataBuffer, 38);
                            enemyFrames[40][3] = createImageFromEntry(dataBuffer, 53);
                            enemyFrames[40][4] = createImageFromEntry(dataBuffer, 60);
                            enemyFrames[40][5] = createImageFromEntry(dataBuffer, 61);
                            if (isPlayableStage(phase)) {
                                enemyFrames[40][6] = createImageFromEntry(dataBuffer, 70);
                            }
                            enemyFrames[42][0] = createImageFromEntry(dataBuffer, 9);
                            enemyFrames[42][1] = createImageFromEntry(dataBuffer, 24);
                            enemyFrames[42][2] = createImageFromEntry(dataBuffer, 39);
                            enemyFrames[42][3] = createImageFromEntry(dataBuffer, 54);
                            // These are shared references rather than new images, so slots 4 and 5
                            // of types 40 and 42 are the same objects.
                            enemyFrames[42][4] = enemyFrames[40][4];
                            enemyFrames[42][5] = enemyFrames[40][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[42][6] = createImageFromEntry(dataBuffer, 71);
                                break;
                            }
                            break;
                        case 24:
                        case 27:
                        case 28:
                            // Layout shared by types 21 to 28: frames come from entries type - 21,
                            // type - 6, type + 9 and type + 24, and slot 6 from type + 41; for
                            // type 24 that gives entries 3, 18, 33, 48 and 65.
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            enemyFrames[enemyIdx][4] = enemyFrames[40][4];
                            enemyFrames[enemyIdx][5] = enemyFrames[40][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                    }
                    break;
                case 2:
                    switch (enemyIdx) {
                        // In group 2, type 42 owns slots 4 and 5 and loads them again from the
                        // pack, instead of reusing what group 1 stored.
                        case 10:
                            enemyFrames[42][0] = createImageFromEntry(dataBuffer, 9);
                            enemyFrames[42][1] = createImageFromEntry(dataBuffer, 24);
                            enemyFrames[42][2] = createImageFromEntry(dataBuffer, 39);
                            enemyFrames[42][3] = createImageFromEntry(dataBuffer, 54);
                            enemyFrames[42][4] = createImageFromEntry(dataBuffer, 60);
                            enemyFrames[42][5] = createImageFromEntry(dataBuffer, 61);
                            if (isPlayableStage(phase)) {
                                enemyFrames[42][6] = createImageFromEntry(dataBuffer, 71);
                                break;
                            }
                            break;
                        case 11:
                            enemyFrames[12][0] = createImageFromEntry(dataBuffer, 10);
                            enemyFrames[12][1] = createImageFromEntry(dataBuffer, 25);
                            enemyFrames[12][2] = createImageFromEntry(dataBuffer, 40);
                            enemyFrames[12][3] = createImageFromEntry(dataBuffer, 55);
                            enemyFrames[12][4] = enemyFrames[42][4];
                            enemyFrames[12][5] = enemyFrames[42][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[12][6] = createImageFromEntry(dataBuffer, 72);
                                break;
                            }
                            break;
                        case 12:
                            enemyFrames[52][0] = createImageFromEntry(dataBuffer, 14);
                            enemyFrames[52][1] = createImageFromEntry(dataBuffer, 29);
                            enemyFrames[52][2] = createImageFromEntry(dataBuffer, 44);
                            enemyFrames[52][3] = createImageFromEntry(dataBuffer, 59);
                            enemyFrames[52][4] = enemyFrames[42][4];
                            enemyFrames[52][5] = enemyFrames[42][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[52][6] = createImageFromEntry(dataBuffer, 76);
                                break;
                            }
                            break;
                        case 24:
                        case 28:
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            enemyFrames[enemyIdx][4] = enemyFrames[42][4];
                            enemyFrames[enemyIdx][5] = enemyFrames[42][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (enemyIdx) {
                        case 12:
                            // In groups 3 and 4, type 12 owns slots 4 and 5, and types 13, 25, 26,
                            // 28, 50 and 52 share them.
                            enemyFrames[12][0] = createImageFromEntry(dataBuffer, 10);
                            enemyFrames[12][1] = createImageFromEntry(dataBuffer, 25);
                            enemyFrames[12][2] = createImageFromEntry(dataBuffer, 40);
                            enemyFrames[12][3] = createImageFromEntry(dataBuffer, 55);
                            enemyFrames[12][4] = createImageFromEntry(dataBuffer, 60);
                            enemyFrames[12][5] = createImageFromEntry(dataBuffer, 61);
                            if (isPlayableStage(phase)) {
                                enemyFrames[12][6] = createImageFromEntry(dataBuffer, 72);
                                break;
                            }
                            break;
                        case 13:
                            enemyFrames[13][0] = createImageFromEntry(dataBuffer, 11);
                            enemyFrames[13][1] = createImageFromEntry(dataBuffer, 26);
                            enemyFrames[13][2] = createImageFromEntry(dataBuffer, 41);
                            enemyFrames[13][3] = createImageFromEntry(dataBuffer, 56);
                            enemyFrames[13][4] = enemyFrames[12][4];
                            enemyFrames[13][5] = enemyFrames[12][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[13][6] = createImageFromEntry(dataBuffer, 73);
                                break;
                            }
                            break;
                        case 26:
                        case 28:
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            enemyFrames[enemyIdx][4] = enemyFrames[12][4];
                            enemyFrames[enemyIdx][5] = enemyFrames[12][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                        case 52:
                            enemyFrames[52][0] = createImageFromEntry(dataBuffer, 14);
                            enemyFrames[52][1] = createImageFromEntry(dataBuffer, 29);
                            enemyFrames[52][2] = createImageFromEntry(dataBuffer, 44);
                            enemyFrames[52][3] = createImageFromEntry(dataBuffer, 59);
                            enemyFrames[52][4] = enemyFrames[12][4];
                            enemyFrames[52][5] = enemyFrames[12][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[52][6] = createImageFromEntry(dataBuffer, 76);
                                break;
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (enemyIdx) {
                        case 12:
                            enemyFrames[12][0] = createImageFromEntry(dataBuffer, 10);
                            enemyFrames[12][1] = createImageFromEntry(dataBuffer, 25);
                            enemyFrames[12][2] = createImageFromEntry(dataBuffer, 40);
                            enemyFrames[12][3] = createImageFromEntry(dataBuffer, 55);
                            enemyFrames[12][4] = createImageFromEntry(dataBuffer, 60);
                            enemyFrames[12][5] = createImageFromEntry(dataBuffer, 61);
                            if (isPlayableStage(phase)) {
                                enemyFrames[12][6] = createImageFromEntry(dataBuffer, 72);
                                break;
                            }
                            break;
                        case 13:
                            enemyFrames[13][0] = createImageFromEntry(dataBuffer, 11);
                            enemyFrames[13][1] = createImageFromEntry(dataBuffer, 26);
                            enemyFrames[13][2] = createImageFromEntry(dataBuffer, 41);
                            enemyFrames[13][3] = createImageFromEntry(dataBuffer, 56);
                            enemyFrames[13][4] = enemyFrames[12][4];
                            enemyFrames[13][5] = enemyFrames[12][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[13][6] = createImageFromEntry(dataBuffer, 73);
                                break;
                            }
                            break;
                        case 25:
                        case 26:
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            enemyFrames[enemyIdx][4] = enemyFrames[12][4];
                            enemyFrames[enemyIdx][5] = enemyFrames[12][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                        case 50:
                            enemyFrames[50][0] = createImageFromEntry(dataBuffer, 12);
                            enemyFrames[50][1] = createImageFromEntry(dataBuffer, 27);
                            enemyFrames[50][2] = createImageFromEntry(dataBuffer, 42);
                            enemyFrames[50][3] = createImageFromEntry(dataBuffer, 57);
                            enemyFrames[50][4] = enemyFrames[12][4];
                            enemyFrames[50][5] = enemyFrames[12][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[50][6] = createImageFromEntry(dataBuffer, 74);
                                break;
                            }
                            break;
                    }
                    break;
                case 5:
                    switch (enemyIdx) {
                        case 13:
                            // In group 5, type 13 owns slots 4 and 5 instead of type 12.
                            enemyFrames[13][0] = createImageFromEntry(dataBuffer, 11);
                            enemyFrames[13][1] = createImageFromEntry(dataBuffer, 26);
                            enemyFrames[13][2] = createImageFromEntry(dataBuffer, 41);
                            enemyFrames[13][3] = createImageFromEntry(dataBuffer, 56);
                            enemyFrames[13][4] = createImageFromEntry(dataBuffer, 60);
                            enemyFrames[13][5] = createImageFromEntry(dataBuffer, 61);
                            if (isPlayableStage(phase)) {
                                enemyFrames[13][6] = createImageFromEntry(dataBuffer, 73);
                                break;
                            }
                            break;
                        case 22:
                        case 23:
                        case 25:
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            enemyFrames[enemyIdx][4] = enemyFrames[13][4];
                            enemyFrames[enemyIdx][5] = enemyFrames[13][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                        case 50:
                            enemyFrames[50][0] = createImageFromEntry(dataBuffer, 12);
                            enemyFrames[50][1] = createImageFromEntry(dataBuffer, 27);
                            enemyFrames[50][2] = createImageFromEntry(dataBuffer, 42);
                            enemyFrames[50][3] = createImageFromEntry(dataBuffer, 57);
                            enemyFrames[50][4] = enemyFrames[13][4];
                            enemyFrames[50][5] = enemyFrames[13][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[50][6] = createImageFromEntry(dataBuffer, 74);
                                break;
                            }
                            break;
                    }
                    break;
                case 6:
                    switch (enemyIdx) {
                        case 21:
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            // In group 6, type 21 from the shared layout owns slots 4 and 5,
                            // loading entries 60 and 61; its slot 6 comes from entry 62, and types
                            // 22, 23, 25 and 51 share its slots 4 and 5.
                            enemyFrames[enemyIdx][4] = createImageFromEntry(dataBuffer, 60);
                            enemyFrames[enemyIdx][5] = createImageFromEntry(dataBuffer, 61);
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                        case 22:
                        case 23:
                        case 25:
                            enemyFrames[enemyIdx][0] = createImageFromEntry(dataBuffer, -1 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][1] = createImageFromEntry(dataBuffer, 14 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][2] = createImageFromEntry(dataBuffer, 29 + (enemyIdx - 20));
                            enemyFrames[enemyIdx][3] = createImageFromEntry(dataBuffer, 43 + (enemyIdx - 20) + 1);
                            enemyFrames[enemyIdx][4] = enemyFrames[21][4];
                            enemyFrames[enemyIdx][5] = enemyFrames[21][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[enemyIdx][6] = createImageFromEntry(dataBuffer, 61 + (enemyIdx - 20));
                                break;
                            }
                            break;
                        case 51:
                            enemyFrames[51][0] = createImageFromEntry(dataBuffer, 13);
                            enemyFrames[51][1] = createImageFromEntry(dataBuffer, 28);
                            enemyFrames[51][2] = createImageFromEntry(dataBuffer, 43);
                            enemyFrames[51][3] = createImageFromEntry(dataBuffer, 58);
                            enemyFrames[51][4] = enemyFrames[21][4];
                            enemyFrames[51][5] = enemyFrames[21][5];
                            if (isPlayableStage(phase)) {
                                enemyFrames[51][6] = createImageFromEntry(dataBuffer, 75);
                                break;
                            }
                            break;
                    }
                    break;
            }
            // Every step other than 55 returns false even if it loaded frames; step 55 closes the
            // pack whatever the group.
            if (enemyIdx == 55) {
                result = true;
                closeImageBuffer();
            } else {
                result = false;
            }
        } else {
            // Freeing nulls all 60 by 7 slots regardless of group, which also drops the shared
            // slot 4 and 5 references.
            for (int k = 0; k < enemyFrames.length; k++) {
                for (int j = 0; j < enemyFrames[k].length; j++) {
                    enemyFrames[k][j] = null;
                }
            }
            // The boss goes through Boss.releaseBoss and is then dropped, so a later load starts
            // without one.
            if (this.hero != null) {
                Boss.releaseBoss(this.hero);
                this.hero = null;
            }
            System.gc();
        }
        return result;
    }

    /**
     * Loads or frees the current stage's map in one call and always returns true, even when
     * reading the map files threw.
     */
    private boolean loadMap(boolean load) {
        boolean done = false;
        String sRow0;
        String map;
        if (load) {
            // Names come from indexOrder for the group and from the stage within it: with phase 6
            // and indexOrder[1] equal to 3, the pack is /map3.dat and the map files are
            // /map03-2.jmp and /map03-2.jop.
            map = "/map" + indexOrder[(phase - 1) / 4] + ".dat";
            openImageBuffer(map);
            // A fresh one-slot array whose only image is pack entry 0.
            bgImages = new Image[1];
            for (int j = 0; j < bgImages.length; j++) {
                bgImages[j] = createImageFromEntry(dataBuffer, 0);
            }
            instanceCount = 0;
            highScores = (int[][]) null;
            highScores = new int[300][4];
            background = null;
            // A new MapLoader is made for every map load and given this canvas through setScreen
            // before any file is read.
            background = new MapLoader();
            background.setScreen(this);
            String jmpPath = "/map0" + indexOrder[(phase - 1) / 4] + "-" + ((phase - 1) % 4 + 1) + ".jmp";
            try {
                // Order inside the try: release, the jump file, the index file, then loadAll; the
                // counters below are set only if all of these succeed.
                background.release();
                background.load(jmpPath);
                sRow0 = "/map0" + indexOrder[(phase - 1) / 4] + "-" + ((phase - 1) % 4 + 1) + ".jop";
                background.loadIndex(sRow0);
                background.loadAll();
                // After loading, frameCount is set to 48 and pending is copied from version.
                background.frameCount = 48;
                background.pending = background.version;
            } catch (Exception err) {
                logError("load map error.");
            }
            closeImageBuffer();
        } else {
            if (background != null) {
                background.release();
                background = null;
            }
            if (bgImages != null) {
                for (int j = 0; j < bgImages.length; j++) {
                    bgImages[j] = null;
                }
                bgImages = null;
            }
            System.gc();
        }
        done = true;
        return done;
    }

    /**
     * Creates an image from a resource path with Image.createImage. The passed image is dropped
     * first, so a new image is always created from path and src itself is never returned; if
     * creation throws, the error is logged and null comes back.
     */
    private static Image loadImage(Image src, String path) {
        if (src != null) {
            src = null;
        }
        if (src == null) {
            try {
                return Image.createImage(path);
            } catch (Exception e) {
                logError("create Image" + path + " error");
                return src;
            }
        }
        return src;
    }
}
