/*
 * Paint and reset helpers for a vertically scrolling shooter drawn on a 240x320 canvas.
 * drawGameFrame stacks one battle frame from back to front: scrolling background, sprites, three
 * enemy passes, boss, player, effects, HUD and the game-over banner. Enemies live in parallel
 * arrays of 40 slots, and each pass draws only its own range of type codes. drawLoading is a
 * multi-frame state machine that ends in resetLevel and setState(5), and drawGameOver later hands
 * control to state 3. Several paint methods also clear flags or advance counters, so each should
 * run exactly once per frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Game extends Canvas implements Runnable {
    public byte[] dataBuffer;
    private static String[] texts;
    public boolean soundOn = true;
    public Player musicPlayer;
    String[] hintStrings;
    /**
     * Logical screen size used by every layout calculation; each is static, so all instances share
     * one size.
     */
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    private Boss boss;
    private boolean inGame;
    private int frameCounter;
    private byte subState;
    private static Image arrowImage;
    private static Image[] backgroundImages;
    private static Image hitImage;
    private boolean eventActive;
    private int eventTimer;
    private int score;
    private int bonusScore;
    Sprite mainSprite;
    private int killCount;
    /**
     * Four player-explosion frames; drawGameFrame only indexes them with deathTimer values 1 to 3.
     */
    private static Image[] explosionImages = new Image[4];
    /**
     * Per-frame x and y offsets, indexed by deathTimer, that are subtracted from the player
     * position to place each explosion frame.
     */
    private byte[][] explosionOffsets;
    private boolean explosionDone;
    private short weaponLevel;
    private short weaponTimer;
    private byte shotPhase;
    private byte shotDelay;
    private byte shotCount;
    private static Image[] softKeyImages = new Image[5];
    private int deathTimer;
    /**
     * Held-key flags; resetLevel clears every entry so a key held across a level change does not
     * count as still pressed.
     */
    private boolean[] keyPressed;
    private int playerX;
    private int playerY;
    private int powerMax;
    private int power;
    private int powerUsed;
    private int mode;
    private boolean bonusActive;
    private int bonusX;
    private int bonusY;
    private int bonusTimer;
    private boolean newGame;
    byte[][] mapData;
    byte[][] enemyData;
    short[] enemyTimes;
    private boolean spawning;
    private int spawnIndex;
    private int spawnDelay;
    private int spawnInterval;
    private int hitPoints;
    private int lives;
    private int startMode;
    private int stage;
    private boolean[] enemyMarked;
    private int shotTimer;
    private int shotTotal;
    private int stageTime;
    private int backgroundOffset;
    private int backgroundSpeed;
    private int scrollSpeed;
    /**
     * One row of seven frames per enemy type code, so codes up to 59 fit. The draw passes use
     * column 6 as a shadow drawn 50 px lower, column 0 as the idle pose and column 1 as the
     * attacking or linked pose.
     */
    private static Image[][] enemyImages = new Image[60][7];
    /**
     * The enemy arrays below are parallel and indexed by slot number 0 to 39, which is the bound
     * every loop in this class uses.
     */
    private boolean[] enemyAlive;
    private int[] enemyType;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyTimer;
    /**
     * Death-animation frame per slot. A value of 18 or more makes the draw passes skip the slot,
     * and resetLevel stores 99 so emptied slots never animate.
     */
    private int[] enemyDeathFrame;
    private boolean[] enemyAttacking;
    private boolean[] enemyDamaged;
    private boolean[] enemyLinked;
    /**
     * One-shot hit flag: the draw pass that shows the hit image for a slot clears it in the same
     * frame.
     */
    private boolean[] enemyHit;
    private byte[] enemyMode;
    Sprite[] sprites;
    boolean[] spriteVisible;
    Sprite bulletSprite;
    Sprite enemyBulletSprite;
    Sprite itemSprite;
    Sprite buttonSprite2;
    Sprite confirmButton;
    /**
     * Six title logos, one per group of four levels through the index (level - 1) / 4. drawLoading
     * nulls them all once loading finishes.
     */
    private static Image[] levelLogos = new Image[6];
    private static Image loadingBar;
    private static Image skipImage;
    private static Image cornerImage;
    private boolean[] bulletActive;
    private int bossDelay;
    private int bossStep;
    private boolean[] itemActive;
    /**
     * Frames spent in the current loading step. It is set to -1 on a step change and incremented
     * at the end of drawLoading, so each step starts its count at 0.
     */
    private int loadCounter;
    /**
     * Pixels of the loading bar already revealed. It grows by 2 per frame up to twice the bar
     * image width minus 4.
     */
    private int loadProgress;
    private byte level;
    Sprite tutorialSprite;
    private boolean tutorialDone;
    private byte tutorialStep;
    private boolean stageClear;
    private boolean bossMode;
    /**
     * Frames since hit points reached zero; drawGameOver uses it to time the blinking banner and
     * the switch to state 3.
     */
    private int gameOverTimer;
    private boolean bossWarned;
    /**
     * Trail arrays hold 80 entries each, and resetLevel clears them only when mode is 2.
     */
    private boolean[] trailActive;
    private int[] trailX;
    private int[] trailY;
    private int[] trailSpeed;
    private int[] trailDx;
    private int[] trailDy;
    private int[] trailTarget;
    private int[] trailFrame;
    Sprite shieldSprite;
    Sprite bombSprite;
    Sprite laserSprite;
    Sprite missileSprite;
    Sprite explosionSprite;
    Sprite smokeSprite;
    Sprite sparkSprite;
    Sprite flameSprite;
    Sprite waveSprite;
    Sprite beamSprite;
    Sprite starSprite;
    byte[] bossTypes;
    public boolean musicMuted;
    public byte language;
    MapLoader mapLoader;
    /**
     * Set by drawGameOver: 0 when the run began as a new game at level 1, otherwise 1.
     */
    private int retryOption;
    String m_str;
    int hintScroll;
    /**
     * Besides its other uses, drawLoading stores the font line height here for the scrolling hint
     * text.
     */
    int comboCount;
    /**
     * barValue, barMax and goldCount hold the text width, clip height and clip top of the help and
     * contact screens. itemCount holds the index of the first visible line.
     */
    int barValue;
    int barMax;
    int goldCount;
    int itemCount;
    int backgroundHeight;
    int hudValue;
    int hudTimer;
    int hudLimit;
    private boolean stageEnding;

    /**
     * Draws enemies with type codes 10 to 29, walking slots from 39 down to 0. Lower slots are
     * therefore painted last and appear on top.
     */
    private void drawUnitsLow(Graphics graphics) {
            /*/绘制小怪*/
        for (int i = 39; i >= 0; i--) {
            if (enemyType[i] < 10 || enemyType[i] > 29)
                continue;// 只处理 type 10-29
            if (enemyAlive[i]) {
                switch (enemyType[i]) {
                    case 12:
                    case 13:
                        // Mode 1 hides types 12 and 13 completely. The attacking and damaged flags
                        // are still cleared below.
                        if (enemyMode[i] == 1)
                            break;
                        // Free-standing units get the normal idle or attack pose with a hit flash.
                        // Linked units, or units in mode 2, fall through to the fixed pose and
                        // tether line drawn further down.
                        if (!enemyLinked[i] && enemyMode[i] != 2) {
                            if (!enemyAttacking[i]) {
                                drawImage(graphics, enemyImages[enemyType[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                drawImage(graphics, enemyImages[enemyType[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyImages[enemyType[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            }

                            // The hit image is drawn once and the flag cleared, so a hit flashes
                            // for exactly one frame unless it is set again.
                            if (enemyHit[i]) {
                                enemyHit[i] = false;

                                drawImage(graphics, hitImage, enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        }
                        // Linked or mode-2 units always show frame 1. During a boss fight a cyan
                        // line joins them to the point (boss.per_bridge_height, boss.level_count).
                        drawImage(graphics, enemyImages[enemyType[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                        drawImage(graphics, enemyImages[enemyType[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);

                        if (bossMode) {
                            graphics.setColor(0, 255, 255);
                            graphics.drawLine(enemyX[i], enemyY[i], boss.per_bridge_height, boss.level_count);
                        }
                        break;
                    case 21: // '\025'
                    case 22: // '\026'
                    case 23: // '\027'
                    case 24: // '\030'
                    case 25: // '\031'
                    case 26: // '\032'
                    case 27: // '\033'
                    case 28: // '\034'
                        // Types 21 to 28 use only the idle and attack poses, with no mode or link
                        // handling. Types 10, 11, 14 to 20 and 29 match no case and are not drawn
                        // while alive.
                        if (!enemyAttacking[i]) {
                            drawImage(graphics, enemyImages[enemyType[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                            drawImage(graphics, enemyImages[enemyType[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            drawImage(graphics, enemyImages[enemyType[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                            drawImage(graphics, enemyImages[enemyType[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }

                        if (enemyHit[i]) {
                            enemyHit[i] = false;
                            drawImage(graphics, hitImage, enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    default:
                        break;
                }
                // Both flags are cleared after every drawn frame, so the update logic must set
                // attacking again each frame for the attack pose to persist.
                enemyDamaged[i] = false;
                enemyAttacking[i] = false;
            } else {
                // Dead slots keep playing their death animation through paintEnemy until it
                // reports completion. The frame is then pinned at 18 so the animation is not
                // restarted.
                if (enemyDeathFrame[i] >= 18)
                    continue;
                if (paintEnemy(graphics, enemyX[i], enemyY[i], i)) {
                    enemyDeathFrame[i] = 18;
                }
            }
        }
    }

    /**
     * Draws mid-layer enemies with type codes 30 to 39, walking slots upward from 0. drawGameFrame
     * calls it only while a boss is active, after the boss itself.
     */
    private void drawUnitsMid(Graphics graphics) {
            /*绘制中怪*/
        for (int j = 0; j < 40; j++) {
            if (enemyType[j] < 30 || enemyType[j] > 39)
                continue;// 只处理 type 30-39
            if (enemyAlive[j]) {
                switch (enemyType[j]) {
                    // Types 31 to 38 borrow the image rows of codes 21 to 28 through the minus-10
                    // index; for example, type 35 uses row 25. Types 30 and 39 are not drawn while
                    // alive.
                    case 31: // '\037'
                    case 32: // ' '
                    case 33: // '!'
                    case 34: // '"'
                    case 35: // '#'
                    case 36: // '$'
                    case 37: // '%'
                    case 38: // '&'
                        if (enemyMode[j] == 1)
                            break;
                        if (!enemyLinked[j] && enemyMode[j] != 2) {
                            if (!enemyAttacking[j]) {
                                drawImage(graphics, enemyImages[enemyType[j] - 10][6], enemyX[j], enemyY[j] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyImages[enemyType[j] - 10][0], enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                drawImage(graphics, enemyImages[enemyType[j] - 10][6], enemyX[j], enemyY[j] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyImages[enemyType[j] - 10][1], enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (enemyHit[j]) {
                                enemyHit[j] = false;
                                drawImage(graphics, hitImage, enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        }
                        drawImage(graphics, enemyImages[enemyType[j] - 10][6], enemyX[j], enemyY[j] + 50, Graphics.HCENTER | Graphics.VCENTER);
                        drawImage(graphics, enemyImages[enemyType[j] - 10][1], enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);

                        if (bossMode) {
                            graphics.setColor(0, 255, 255);
                            graphics.drawLine(enemyX[j], enemyY[j], boss.per_bridge_height, boss.level_count);
                        }
                        break;
                    default:
                        break;
                }
                // Flags are reset each frame as in the low pass. The continue skips the
                // death-animation branch for live units.
                enemyAttacking[j] = enemyDamaged[j] = false;
                continue;
            }
            // Same death-animation handling as the low pass: play until paintEnemy returns true,
            // then pin the frame at 18.
            if (enemyDeathFrame[j] >= 18)
                continue;
            if (paintEnemy(graphics, enemyX[j], enemyY[j], j)) {
                enemyDeathFrame[j] = 18;
            }
        }

    }

    /**
     * Draws foreground enemies with type codes 40 and up, from slot 39 down to 0, after the boss
     * and mid layer so they cover them.
     */
    private void drawUnitsHigh(Graphics graphics) {
            /*/绘制大怪*/
        for (int k = 39; k >= 0; k--) {
            if (enemyType[k] < 40)
                continue;// 只处理 type>=40
            if (enemyAlive[k]) {
                switch (enemyType[k]) {
                    // Only codes 40, 42 and 50 to 52 have drawing rules. They index enemyImages
                    // directly, so codes must stay below 60.
                    case 40:
                    case 42:
                    case 50:
                    case 51:
                    case 52:
                        if (enemyMode[k] == 1)
                            break;
                        if (!enemyLinked[k] && enemyMode[k] != 2) {

                            if (!enemyAttacking[k]) {
                                drawImage(graphics, enemyImages[enemyType[k]][6], enemyX[k], enemyY[k] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyImages[enemyType[k]][0], enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                drawImage(graphics, enemyImages[enemyType[k]][6], enemyX[k], enemyY[k] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyImages[enemyType[k]][1], enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);
                            }

                            if (enemyHit[k]) {
                                enemyHit[k] = false;

                                drawImage(graphics, hitImage, enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        }
                        drawImage(graphics, enemyImages[enemyType[k]][6], enemyX[k], enemyY[k] + 50, Graphics.HCENTER | Graphics.VCENTER);
                        drawImage(graphics, enemyImages[enemyType[k]][1], enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);

                        if (bossMode) {
                            graphics.setColor(0, 255, 255);
                            graphics.drawLine(enemyX[k], enemyY[k], boss.per_bridge_height, boss.level_count);
                        }
                        break;
                    default:
                        break;
                }
                // Flags are cleared for every live foreground unit, including codes that match no
                // case.
                enemyDamaged[k] = false;
                enemyAttacking[k] = false;
                continue;
            }
            // Death animation for foreground slots, with the same 18-frame cutoff as the other
            // passes.
            if (enemyDeathFrame[k] >= 18)
                continue;
            if (paintEnemy(graphics, enemyX[k], enemyY[k], k)) {
                enemyDeathFrame[k] = 18;
            }
        }


    }

    /**
     * Back-to-front composition of one battle frame. The call order is the layering order, so
     * moving a call changes what covers what.
     */
    private void drawGameFrame(Graphics graphics) {

        drawScrollingBackground(graphics);
        // The tutorial overlay appears only on level 1 while the tutorial is unfinished, the
        // player sits at the vertical centre, and the step is below 15 or exactly 19.
        if (level == 1 && !tutorialDone && playerY == screenHeight / 2 && (tutorialStep < 15 || tutorialStep == 19))
            tutorialSprite.draw(graphics, (byte) 16);
        // A defeated boss that is still active triggers the flash effect.
        if (bossMode && boss.active && boss.health <= 0)
            paintFlash(graphics);
        // Early in a death sequence the background is repainted on deathTimer values 2, 4, 6, 8
        // and 10, which makes the screen flicker.
        if (deathTimer > 0 && deathTimer < 12 && deathTimer % 2 == 0)
            paintBackground(graphics);
        paintSprites(graphics);
        drawParticles(graphics);
        // Low enemies go under the boss. Mid enemies are drawn only with the boss, and high
        // enemies always come last.
        drawUnitsLow(graphics);
        // Boss 激活时绘制 Boss
        if (bossMode && boss.active) {
            Boss.drawBoss(boss, graphics);
            // 绘制敌人/实体（中怪）
            drawUnitsMid(graphics);
        }
        // 绘制近景（大怪）
        drawUnitsHigh(graphics);
        drawOverlay(graphics);
        paintSlots(graphics);
        paintCharacter(graphics);
        // For deathTimer 1 to 3 the matching explosion frame is drawn at the player position minus
        // its offsets. At 4 explosionDone latches, so the burst plays only once per life.
        if (deathTimer > 0 && deathTimer < 5 && !explosionDone)// 主角爆炸特效
            if (deathTimer >= 4) {
                explosionDone = true;
            } else {
                drawImage(graphics, explosionImages[deathTimer], playerX - explosionOffsets[deathTimer][0], playerY - explosionOffsets[deathTimer][1], Graphics.TOP
                        | Graphics.LEFT);
            }

        // HUD and game-over text come after all game objects so nothing covers them.
        drawFooter(graphics);
        paintHud(graphics);

        drawGameOver(graphics);
        // Runs after everything is drawn, so the per-frame flags stay readable for the whole
        // paint.
        resetFlags();
        // Fixed corner decoration drawn last, 3 px from the left edge and 2 px above the bottom.
        drawImage(graphics, cornerImage, 3, screenHeight - 2, Graphics.BOTTOM
                | Graphics.LEFT);

    }

    /**
     * Loading screen driven by subState: 0 prepares the hint text, 1 scrolls it, 2 issues the
     * first loadStep calls, 3 to 5 run steps 1 to 3 until each returns true, and then the level is
     * reset and state 5 begins. This method never leaves state 1 by itself.
     */
    private void drawLoading(Graphics graphics) {
        fillBackground(graphics);

        // 关卡标题图
        drawImage(graphics, levelLogos[(level - 1) / 4], screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
        // Example for level 5: the logo is levelLogos[1] and the hint is texts[2].
        switch (subState) {
            case 0: // 准备玩法说明
                loadProgress = 0;
                m_str = "";
                hintScroll = 100;
                // Hints are wrapped to 180 px, and each '_' in the text forces a line break.
                hintStrings = wrapText(graphics, texts[1 + (level - 1) / 4], 180);
                comboCount = graphics.getFont().getHeight();
                subState++;
                break;
            case 1: // 滚动显示玩法说明
                // The text scrolls inside a 100 px high band starting at mid-screen. The full clip
                // is restored right after so later drawing is not cut off.
                graphics.setClip(0, screenHeight / 2, screenWidth, 100);
                graphics.setColor(0xffffff);
                for (int i = 0; i < hintStrings.length; i++)
                    graphics.drawString(hintStrings[i], (screenWidth - 180) / 2, hintScroll + screenHeight / 2 + i * comboCount, Graphics.TOP | Graphics.LEFT);

                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Moves up 2 px per frame and restarts 100 px down once the last line has passed
                // the band top. For example, 5 lines of 16 px scroll from 100 to -80, which takes
                // 90 frames per cycle.
                if (hintScroll > -(hintStrings.length * comboCount))
                    hintScroll -= 2;
                else
                    hintScroll = 100;
                drawSoftKeys(graphics, "", "跳过");
                break;
            // All three loading groups are called once with false and 999 before the incremental
            // steps begin. Setting loadCounter to -1 makes the count read 0 after the increment at
            // the bottom.
            case 2: // 开始分步加载
                loadStep(1, false, 999);
                loadStep(2, false, 999);
                loadStep(3, false, 999);

                loadCounter = -1;
                subState++;
                break;
            case 3:
                // Each step is repeated with a growing frame count until it returns true. The
                // counter is then rearmed so the next step also starts at 0.
                if (loadStep(1, true, loadCounter)) {
                    loadCounter = -1;
                    subState++;
                }
                break;

            case 4:
                if (loadStep(2, true, loadCounter)) {
                    loadCounter = -1;
                    subState++;
                }
                break;
            case 5: // 加载完成后进入游戏
                if (loadStep(3, true, loadCounter)) {
                    // The level is reset before the switch to state 5 so play starts with fresh
                    // positions, slots and timers.
                    resetLevel();
                    loadCounter = -1;
                    // Forces the bar to read as full before its image is released.
                    loadProgress = (loadingBar.getWidth() << 1) - 4;
                    for (int i = 0; i < levelLogos.length; i++)
                        levelLogos[i] = null;

                    loadingBar = null;
                    setState(5);
                }
                break;
            default:
                break;
        }
        loadCounter++;
        // From state 2 on the progress widgets are drawn. The dots cycle through zero to three,
        // changing every frame.
        if (subState >= 2) {
            if (m_str.length() < 3)
                m_str += ".";
            else
                m_str = "";

            drawText(graphics, "载入中" + m_str, screenWidth / 2 - graphics.getFont().stringWidth("载入"), screenHeight / 8 * 7 - 10, 0xffffff, Graphics.LEFT | Graphics.BASELINE);
            // The bar is built from two copies of one image meeting at the screen centre: the
            // first is right-aligned to the centre, and the second uses transform 2 and starts at
            // the centre.
            drawImage(graphics, loadingBar, screenWidth >> 1, screenHeight / 8 * 7, Graphics.TOP | Graphics.RIGHT);
            drawImageRegion(graphics, loadingBar, 0, 0, loadingBar.getWidth(), loadingBar.getHeight(), screenWidth >> 1, screenHeight / 8 * 7, 2, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0, 0, 0);
            // A black rectangle hides the unfilled right part while keeping a 2 px border on each
            // end. With an image width of 60 the bar fills at 116 px after 58 frames.
            graphics.fillRect(screenWidth / 2 - loadingBar.getWidth() + 2 + loadProgress, screenHeight / 8 * 7 + 2, (loadingBar.getWidth() << 1) - 4 - loadProgress, 4);
            if (loadProgress < (loadingBar.getWidth() << 1) - 4)
                loadProgress += 2;
        }
    }

    /**
     * Prepares a level for play. Run-wide values are reset only on level 1; everything else is
     * reset on every level.
     */
    private void resetLevel() {
        if (level == 1) {
            newGame = true;
            // A new run begins with 2 lives, stage 1, zero scores and the current mode saved in
            // startMode.
            lives = 2;
            startMode = mode;
            stage = 1;
            score = 0;
            bonusScore = 0;
        }

        resetPlayer();
        hitPoints = 1;
        inGame = true;
        stageTime = 0;
        spawning = true;
        spawnIndex = 0;
        spawnInterval = 30;
        spawnDelay = 20;
        shotTimer = 0;
        shotTotal = 0;
        playerX = screenWidth >> 1;
        // The player starts 20 px below the visible screen, horizontally centred.
        playerY = screenHeight + 20;
        stageClear = false;
        frameCounter = 0;
        backgroundOffset = 0;
        backgroundSpeed = 1;
        scrollSpeed = 1;
        bossMode = false;
        bossWarned = false;
        for (int i = 0; i < keyPressed.length; i++)
            keyPressed[i] = false;

        explosionDone = false;
        deathTimer = 0;
        weaponLevel = 0;
        weaponTimer = 0;
        shotPhase = 0;
        shotDelay = 0;
        shotCount = 0;
        killCount = 0;
        for (int i = 0; i < 40; i++)
            enemyMarked[i] = false;

        for (int i = 0; i < 40; i++) {
            enemyAlive[i] = false;
            enemyLinked[i] = false;
            // Death frame and timer are set to 99 so the draw passes treat emptied slots as
            // finished animations.
            enemyDeathFrame[i] = 99;
            enemyTimer[i] = 99;
            enemyMode[i] = 0;
        }

        for (int i = 0; i < 100; i++)
            bulletActive[i] = false;

        for (int i = 0; i < 10; i++)
            itemActive[i] = false;

        if (mode == 2) {
            for (int i = 0; i < 80; i++) {
                trailX[i] = -100;
                trailY[i] = -100;
                trailDx[i] = 0;
                trailDy[i] = 0;
                trailSpeed[i] = 0;
                trailTarget[i] = -1;
                trailFrame[i] = -1;
                trailActive[i] = false;
            }
        }
        eventActive = false;
        eventTimer = 0;
        stageEnding = false;
        bonusActive = false;
        bonusX = 0;
        bonusY = 0;
        bonusTimer = 0;
        // Even levels get a boss whose type comes from bossTypes[(level - 1) / 4], so level 2 uses
        // entry 0 and level 10 uses entry 2. Level 22 steps back one entry, using 4 instead of 5.
        // On odd levels any existing boss is released.
        if (level % 2 == 0) {
            if (level == 22) {
                boss = new Boss(this, bossTypes[(level - 1) / 4 - 1]);
            } else {
                boss = new Boss(this, bossTypes[(level - 1) / 4]);
            }
        } else if (boss != null) {
            Boss.releaseBoss(boss);
            boss = null;
        }
        bossDelay = 0;
        bossStep = 0;
        // The power gauge starts full at 2500 each level.
        powerMax = 2500;
        power = powerMax;
        powerUsed = 0;
        hudValue = 0;
        hudTimer = 0;
        hudLimit = 203;
        // Saves at levels 1, 5, 9 and so on, the first level of each four-level group that shares
        // a logo.
        if (level % 4 == 1) {
            saveGame();
        }
    }

    /**
     * Draws soft-key icons by label text. The right label "跳过" draws only the skip icon and
     * returns. The left "确定" uses icon 2 and any other left label icon 3. The right "返回" uses icon
     * 3 and any other right label icon 2. Empty labels draw nothing.
     */
    private static void drawSoftKeys(Graphics graphics, String str, String str1) {
        if (str1.equals("跳过")) {
            drawImage(graphics, skipImage, screenWidth - 10, screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if (str.length() != 0) {
            if (str.equals("确定"))
                drawImage(graphics, softKeyImages[2], 15, screenHeight - softKeyImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            else
                drawImage(graphics, softKeyImages[3], 15, screenHeight - softKeyImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        if (str1.length() != 0) {
            if (str1.equals("返回"))
                drawImage(graphics, softKeyImages[3], screenWidth - 15, screenHeight - softKeyImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
            else
                drawImage(graphics, softKeyImages[2], screenWidth - 15, screenHeight - softKeyImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    private static void fillBlackIf(Graphics graphics, boolean flag) {
        if (flag) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }


    /**
     * Sound settings panel. In game it uses confirmButton at screen centre; from the menu it uses
     * buttonSprite2 6 px lower. The frame depends on language, soundOn and musicMuted.
     */
    private void drawResultPanel(Graphics graphics) {
        if (inGame) {
            if (language == 0) {
                // Language 0 uses frames 8 to 11; for example, sound on with music not muted gives
                // 10. Language 1 uses frames 12 to 15. Any other language value draws no panel,
                // only the soft key.
                paintPanel(graphics, confirmButton, soundOn ? musicMuted ? 8 : 10 : musicMuted ? 9 : 11, screenWidth >> 1, screenHeight >> 1);
            } else if (language == 1) {
                paintPanel(graphics, confirmButton, musicMuted ? soundOn ? 12 : 13 : soundOn ? 14 : 15, screenWidth >> 1, screenHeight >> 1);

            }
        } else {
            if (language == 0) {
                // Menu frames are 16 to 19 for language 0 and 20 to 23 for language 1, chosen with
                // the same two flags.
                paintPanel(graphics, buttonSprite2, soundOn ? musicMuted ? 16 : 18 : musicMuted ? 17 : 19, screenWidth >> 1, (screenHeight >> 1) + 6);
            } else if (language == 1) {
                paintPanel(graphics, buttonSprite2, musicMuted ? soundOn ? 20 : 21 : soundOn ? 22 : 23, screenWidth >> 1, (screenHeight >> 1) + 6);
            }

        }
        drawSoftKeys(graphics, "", "返回");
    }

    /**
     * Wraps game text to a width of i pixels, with '_' as the forced line break.
     */
    private String[] wrapText(Graphics graphics, String str, int i) {
        String[] lines = splitTextLines(graphics, str, i, '_');
        return lines;
    }

    /**
     * Splits text into lines at each separator and wherever the next character might not fit.
     * Returns null for an empty string. For example, "ab_cd" gives ["ab","cd"], "_ab" gives
     * ["","ab"], and a trailing separator adds no empty final line.
     */
    private static String[] splitTextLines(Graphics graphics, String str /*原始文本*/, int maxWidth, char separatorChar /*分隔字符*/) {
        String[] lines = null;
        Vector<String> vector = new Vector<String>(10, 5);
        StringBuffer buffer = new StringBuffer();
        int len = str.length();

        int i = 0;
        while (i < len) {
            char current = str.charAt(i);// 获取第i个字符

            if (current == separatorChar) {
                // This test is always true, so every separator flushes the buffer, and two
                // separators in a row produce an empty line.
                if (buffer.toString() != null) {
                    vector.addElement(buffer.toString());
                    buffer.delete(0, buffer.length());
                }
                i++;
                continue;
            }
            // 加上下一个字符会超出宽度时换行
            int j = graphics.getFont().stringWidth(buffer.toString()) + graphics.getFont().stringWidth("A");
            if (j > maxWidth) {
                vector.addElement(buffer.toString());
                buffer.delete(0, buffer.length());
            }
            buffer.append(current);
            i++;
        }

        // Flushes the last partial line; the loop always ends with i equal to len.
        if (i == len && buffer.length() > 0) {
            vector.addElement(buffer.toString());
        }
        int lineCount = vector.size();
        if (lineCount > 0) {
            lines = new String[lineCount];
            for (int l = 0; l < lineCount; l++) {
                lines[l] = vector.elementAt(l);
            }
        }
        return lines;
    }

    /**
     * Scrollable help text. On first entry it fixes the width, clip height and top from whether a
     * game is in progress. The text is drawn inside a clip starting itemCount lines down, with
     * bobbing arrows showing whether more text lies above or below.
     */
    private void drawHelpScreen(Graphics graphics) {
        if (subState == 0) {
            if (inGame) {
                barValue = 150;
                barMax = 140;
                goldCount = 90;
            } else {
                barValue = 150;
                barMax = 160;
                goldCount = 95;
            }
            itemCount = 0;
            hintStrings = wrapText(graphics, texts[0], barValue);
            subState++;
        }

        if (inGame) {
            paintPanel(graphics, confirmButton, 6, screenWidth >> 1, screenHeight >> 1);
        } else {

            paintPanel(graphics, buttonSprite2, 6, screenWidth >> 1, (screenHeight >> 1) + 6);
        }
        graphics.setClip(0, goldCount, screenWidth, barMax);

        for (int line = 0; line < hintStrings.length; line++) {
            // Line positions shift up by itemCount line heights. The clip hides lines outside the
            // panel window.
            drawText(graphics, hintStrings[line], (screenWidth - barValue) / 2 - 4, goldCount + (line - itemCount) * graphics.getFont().getHeight(), 0xCFA972, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The up arrow shows when scrolled past the top. It bobs 2 px, alternating every 4 frames
        // of frameCounter.
        if (itemCount != 0) {
            if (frameCounter % 8 < 4)
                drawImage(graphics, arrowImage, (screenWidth + barValue) / 2 + 2, goldCount - 2, Graphics.TOP | Graphics.LEFT);
            else
                drawImage(graphics, arrowImage, (screenWidth + barValue) / 2 + 2, goldCount, Graphics.TOP | Graphics.LEFT);
        }
        // The down arrow is drawn with transform 3 at the window bottom until itemCount reaches
        // the line count minus 5, which treats the window as five lines tall.
        if (itemCount != hintStrings.length - 5) {
            if (frameCounter % 8 < 4)
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + barValue) / 2 + 2, goldCount + barMax, 3, Graphics.BOTTOM | Graphics.LEFT);
            else
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + barValue) / 2 + 2, goldCount + barMax - 2, 3, Graphics.BOTTOM | Graphics.LEFT);
        }

        drawSoftKeys(graphics, "", "返回");
    }

    //联系方式
    private void drawContactScreen(Graphics graphics) {
        // Same layout as the help screen, but the text is a fixed string split at '|' and drawn on
        // panel frame 7 with no 4 px left shift.
        if (subState == 0) {
            if (inGame) {
                barValue = 150;
                barMax = 140;
                goldCount = 90;
            } else {
                barValue = 150;
                barMax = 160;
                goldCount = 95;
            }
            itemCount = 0;
            hintStrings = splitTextLines(graphics, "公司名称:|示例软件|工作室|客服电话:|000-000-0000|客服邮箱:|support|@mail.example", barValue, '|');
            subState++;
        }
        if (inGame) {
            paintPanel(graphics, confirmButton, 7, screenWidth >> 1, screenHeight >> 1);
        } else {

            paintPanel(graphics, buttonSprite2, 7, screenWidth >> 1, (screenHeight >> 1) + 6);
        }
        graphics.setClip(0, goldCount, screenWidth, barMax);

        for (int line = 0; line < hintStrings.length; line++) {
            drawText(graphics, hintStrings[line], (screenWidth - barValue) / 2, goldCount + (line - itemCount) * graphics.getFont().getHeight(), 0xCFA972, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (itemCount != 0) {
            if (frameCounter % 8 < 4)
                drawImage(graphics, arrowImage, (screenWidth + barValue) / 2 + 2, goldCount - 2, Graphics.TOP | Graphics.LEFT);
            else
                drawImage(graphics, arrowImage, (screenWidth + barValue) / 2 + 2, goldCount, Graphics.TOP | Graphics.LEFT);
        }
        if (itemCount != hintStrings.length - 5) {
            if (frameCounter % 8 < 4)
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + barValue) / 2 + 2, goldCount + barMax, 3, Graphics.BOTTOM | Graphics.LEFT);
            else
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + barValue) / 2 + 2, goldCount + barMax - 2, 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        drawSoftKeys(graphics, "", "返回");
    }

    /**
     * Black screen with a prompt 2 px below centre and the text texts[7 + level] 2 px above it;
     * level 1 reads texts[8].
     */
    private void drawContinuePrompt(Graphics graphics) {
        fillBlackIf(graphics, true);

        drawCenteredText("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 2, 0x00000011, graphics);
        drawCenteredText(texts[7 + level], screenWidth >> 1, (screenHeight >> 1) - 2, 33, graphics);
    }

    private void drawWinScreen(Graphics graphics) {
        fillBlackIf(graphics, true);
        drawCenteredText("胜利完成伟大的征程", screenWidth >> 1, screenHeight >> 1, 33, graphics);
        drawCenteredText("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 20, 33, graphics);
    }


    /**
     * Overfills by 1 px on every side so no border stays uncovered.
     */
    private static void fillBackground(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(-1, -1, screenWidth + 2, screenHeight + 2);
    }

    /**
     * Tiles one background image vertically. Two copies are drawn one image height apart at the
     * offset modulo height plus 1. With a 320 px image and offset 100 they land at 100 and -220.
     */
    private void drawScrollingBackground(Graphics graphics) {
        backgroundHeight = backgroundImages[0].getHeight();
        drawImage(graphics, backgroundImages[0], 0, backgroundOffset % (backgroundHeight + 1), Graphics.TOP | Graphics.LEFT);
        drawImage(graphics, backgroundImages[0], 0, backgroundOffset % (backgroundHeight + 1) - backgroundHeight, Graphics.TOP | Graphics.LEFT);

        // Painting also advances the map loader: pending drops by scrollSpeed per frame and jumps
        // back to version once it falls below -320, so this must run once per frame.
        mapLoader.pending -= scrollSpeed;
        if (mapLoader.pending < -320)
            mapLoader.pending = mapLoader.version;
        paintSprites2(graphics);

    }

    /**
     * Runs every frame but acts only once hit points reach zero, counting gameOverTimer up to 100
     * frames before leaving play.
     */
    private void drawGameOver(Graphics graphics) {
        if (hitPoints > 0)
            return;
        // From frame 40 the banner blinks, shown for 10 frames and hidden for 10 frames.
        if (gameOverTimer >= 40 && gameOverTimer % 20 < 10) {
            graphics.setColor(0, 0, 0);
            // 画文字黑边

            for (byte dx = -1; dx <= 1; dx++) {
                // Nine black copies, offset by -1 to 1 on both axes, form an outline under the
                // white text.
                for (byte dy = -1; dy <= 1; dy++) {
                    graphics.drawString("游戏失败", screenWidth / 2 + dx, screenHeight / 2 + dy, Graphics.TOP | Graphics.HCENTER);
                }
            }

            graphics.setColor(255, 255, 255);
            graphics.drawString("游戏失败", screenWidth / 2, screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        }
        // At 100 frames the timer resets, state 3 is entered, and subState 3 is assigned after
        // setState so it is the value left in place.
        if (gameOverTimer >= 100) {
            gameOverTimer = 0;
            setState(3);
            subState = 3;

            if (newGame) {
                retryOption = 0;
            } else {
                retryOption = 1;
            }
            inGame = false;

            // 加载资源
            loadStep(1, false, 999);
            loadStep(2, false, 999);
            loadStep(3, false, 999);
            loadStep(0, true, 999);
        } else {
            gameOverTimer++;
        }

    }
}
