/*
 * Runs the play field of a vertical shooter on a 240x320 canvas. A level's byte script is fed one
 * entry per call into spawnWave, which turns each wave number into a formation of enemies placed
 * by addEnemy into 40 parallel enemy slots. Player shots live in 40 parallel slots indexed the
 * same way across all shot arrays. paintShots draws enemies, then regular shots, chains and the
 * segmented laser, while paintSpecials advances and draws the shield, lightning and missile
 * attacks that share punchActive and specialFlags with the laser. updateWaveScript must first be
 * called once to load the script; after the script runs out it either starts a boss phase or
 * clears the level.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Game extends Canvas implements Runnable {
    public byte[] resourceData;
    /**
     * Per-level wave scripts, read as seeds[level - 1] by updateWaveScript, so level must lie in
     * 1..24; each byte is a wave number handed to spawnWave.
     */
    private byte[][] seeds = new byte[24][];
    public boolean running = true;
    public Player masterPlayer; //Music player
    /**
     * Canvas size used to place spawned enemies and to restore the full clip after the laser is
     * drawn.
     */
    private static short cbW = 240;
    private static short cbH = 320;
    /**
     * One generator shared by all instances; values are reduced with Math.abs(nextInt() % n),
     * which gives 0..n-1.
     */
    private static Random random = new Random();
    private Hero hero;
    boolean ballsStarted;
    /**
     * Frame counter that times the laser's image swap (period 4) and the lightning steps (every
     * third value).
     */
    private int BallCycle;
    private int endDelay;
    public static byte[] defaultValues = {6, 8};
    /**
     * Two images per weapon level: level L uses indexes 2L-2 and 2L-1, so levels 1..4 fill the
     * eight entries.
     */
    private static Image[] laserImages = new Image[8];
    private static Image[] bulletImages = new Image[1];
    private static Image[] shotImages = new Image[2];
    /**
     * Index 0 is the launched chain shot, 1 and the frames from 2 on (picked by shotFrame) are its
     * later phases, and 7 is a horizontal strip of seven link frames.
     */
    private static Image[] chainImages = new Image[8];
    AnimatedSprite shieldSprite;
    AnimatedSprite lightningSprite;
    AnimatedSprite missileSprite;
    /**
     * Index into lightningImages for the second lightning stage; each step draws this image and
     * the next one, so it advances by 2.
     */
    private int lightningFrame;
    private static Image[] lightningImages = new Image[7];
    /**
     * True while a special attack is playing; the lightning and missile branches clear it
     * themselves when they finish.
     */
    private boolean punchActive;
    /**
     * Missile position in pixels; axisYPunch moves up by 140 after the launch animation.
     */
    private short axisXPunch;
    private short axisYPunch;
    /**
     * Mirrors the missile animation stage 0..4 and goes back to 0 when the missile finishes.
     */
    private byte angle;
    private int speed;
    /**
     * While any of the first three entries is set the laser is hidden; lightning clears index 1
     * and the missile index 2 when they end.
     */
    private boolean[] specialFlags;
    /**
     * Hero position in pixels; the laser, shield, lightning and missile are all placed relative to
     * it.
     */
    private int x1;
    private int y1;
    private int ammoCounter;
    short[] enemyHitPoints;
    private boolean barrelRollOut;
    private int weaponType;
    private int weaponLevel;
    /**
     * Shot slots 0..39. shotX and shotY hold tenths of a pixel and are divided by 10 when drawn,
     * while chainTargetX and chainTargetY are already in pixels.
     */
    private boolean[] shotActive;
    private int[] shotType;
    private int[] shotX;
    private int[] shotY;
    private int[] shotPhase;
    private int[] shotFrame;
    private int[] chainLinks;
    private int[] chainTargetX;
    private int[] chainTargetY;
    /**
     * Indexed by enemy type, which must stay below 60; frame 0 supplies the hit box size at spawn.
     */
    private static Image[][] enemyImages = new Image[60][7];
    /**
     * Enemy slots 0..39 share one index across all enemy arrays; addEnemy resets every per-slot
     * field listed here.
     */
    private boolean[] enemyActive;
    private int[] enemyType;
    private int[] enemyX;
    private int[] enemyY;
    private int[] enemyPattern;
    private int[] enemySpeedX;
    private int[] enemySpeedY;
    private int[] enemyWidth;
    private int[] enemyHeight;
    private int[] enemyHp;
    private int[] enemyMaxHp;
    private int[] enemyDrop;
    private int[] enemyFreeTicks;
    private int[] enemyTicks;
    private boolean[] enemyHit;
    private boolean[] enemyDying;
    private boolean[] enemyFlashing;
    private byte[] enemyFlashTicks;
    private boolean[] enemyCharging;
    private byte[] enemyFireStage;
    /**
     * Enemy bullet slots 0..99, cleared all at once when a level or boss fight ends.
     */
    private boolean[] enemyBulletActive;
    private int[] enemyFireTimer;
    private int[] enemyFireCount;
    /**
     * Bonus slots 0..9, cleared together with enemy bullets.
     */
    private boolean[] bonusActive;
    /**
     * One-based level number; it picks the script and, by parity, whether the script ends in a
     * boss or a clear.
     */
    private byte level;
    private boolean scriptLoaded;
    private byte[] script;
    private byte[] bossScript;
    private boolean bossWave;
    private boolean levelCleared;
    AnimatedSprite smokeSprite;
    AnimatedSprite sparkSprite;
    AnimatedSprite blastSprite;
    AnimatedSprite flashSprite;
    AnimatedSprite debrisSprite;
    private int laserClipX;
    private int laserClipY;
    private int laserBottom;
    private int laserClipWidth;
    private int laserClipHeight;
    private boolean laserVisible;
    /**
     * Next script entry to spawn; it passes script.length and keeps growing on every later call.
     */
    private int scriptPos;
    private int bossScriptPos;
    /**
     * Rerolled before every nonzero wave is spawned.
     */
    byte enemyVariant;

    /**
     * Draws enemies and then the hero's shots for one frame, working out the laser's clip
     * rectangle and visibility along the way.
     */
    private void paintShots(Graphics graphics) {
        // Nothing is drawn while the boss phase is still 0 or 1, or once the level is cleared;
        // enemies are skipped too, because paintEnemies is only called inside this block.
        if ((!bossWave || hero.phase > 1) && !levelCleared) {
            if (weaponType == 0) {
                // Example: weaponLevel 3 reads image 4, and the clip starts half that image's
                // width left of x1 so the beam column lines up with the hero.
                laserClipX = x1 - laserImages[(weaponLevel << 1) - 2].getWidth() / 2;
                laserClipY = 0;
            }
            // Enemies are painted before shots so that shots appear on top of them.
            paintEnemies(graphics);
            for (int i = 0; i < 40; i++) {
                // With barrelRollOut and the laser weapon, a type-0 slot is visited even when
                // inactive, so laserVisible is still refreshed.
                if (shotActive[i] || barrelRollOut && shotType[i] == 0 && weaponType == 0) {
                    // laserVisible keeps its previous value whenever no type-0 slot is visited
                    // during this frame.
                    switch (shotType[i]) {
                        case 0:
                            // the laser is hidden while any special attack runs
                            if (!specialFlags[0] && !specialFlags[1] && !specialFlags[2]) {
                                laserVisible = true;
                                break;
                            }
                            laserVisible = false;
                            break;
                        case 1:
                            // The bullet image is drawn 15 pixels below its stored point.
                            drawImage(graphics, bulletImages[0], shotX[i] / 10, shotY[i] / 10 + 15, 3);
                            break;
                        case 2:
                            // The spread grows with weaponLevel: levels 1 and 2 draw one shot
                            // (small, then large), level 3 adds two side shots 10 pixels out and 8
                            // lower, and level 4 adds a further pair 17 out and 13 lower; any
                            // other level draws nothing.
                            if (weaponLevel == 1) {
                                drawImage(graphics, shotImages[0], shotX[i] / 10, shotY[i] / 10, 3);
                                break;
                            }
                            if (weaponLevel == 2) {
                                drawImage(graphics, shotImages[1], shotX[i] / 10, shotY[i] / 10, 3);
                                break;
                            }
                            if (weaponLevel == 3) {
                                drawImage(graphics, shotImages[1], shotX[i] / 10, shotY[i] / 10, 3);
                                drawImage(graphics, shotImages[0], shotX[i] / 10 - 10, shotY[i] / 10 + 8, 3);
                                drawImage(graphics, shotImages[0], shotX[i] / 10 + 10, shotY[i] / 10 + 8, 3);
                                break;
                            }
                            if (weaponLevel == 4) {
                                drawImage(graphics, shotImages[1], shotX[i] / 10, shotY[i] / 10, 3);
                                drawImage(graphics, shotImages[0], shotX[i] / 10 - 10, shotY[i] / 10 + 7, 3);
                                drawImage(graphics, shotImages[0], shotX[i] / 10 + 10, shotY[i] / 10 + 7, 3);
                                drawImage(graphics, shotImages[0], shotX[i] / 10 - 17, shotY[i] / 10 + 13, 3);
                                drawImage(graphics, shotImages[0], shotX[i] / 10 + 17, shotY[i] / 10 + 13, 3);
                            }
                            break;
                        case 10:
                            drawImage(graphics, chainImages[0], shotX[i] / 10, shotY[i] / 10, 3);
                            break;
                        case 11:
                            // Phase picks the head image: 0 a fixed frame, 1 the shotFrame-th
                            // frame, and 2 the same frame drawn through drawRegionTransformed with
                            // transform 2.
                            if (shotPhase[i] == 0) {
                                drawImage(graphics, chainImages[1], shotX[i] / 10, shotY[i] / 10, 3);
                            } else if (shotPhase[i] == 1) {
                                drawImage(graphics, chainImages[2 + shotFrame[i]], shotX[i] / 10, shotY[i] / 10, 3);
                            } else if (shotPhase[i] == 2) {
                                drawRegionTransformed(graphics, chainImages[2 + shotFrame[i]], 0, 0,
                                        chainImages[2 + shotFrame[i]].getWidth(),
                                        chainImages[2 + shotFrame[i]].getHeight(),
                                        shotX[i] / 10, shotY[i] / 10, 2, 3);
                            }
                            // chain links between the shot and its target
                            for (int link = 0; link < chainLinks[i]; link++) {
                                // Link n uses strip frame 6-n and sits n equal steps along the
                                // line to the target. Example: the shot at pixel x 100, target x
                                // 160 and 3 links give steps of 20, so links land at 97, 117 and
                                // 137 after the -3 shift. The loop never runs with zero links,
                                // which keeps the division from seeing 0, and frame 6-n keeps n
                                // within 0..6.
                                drawRegion(graphics, chainImages[7], chainImages[7].getWidth() / 7 * (6 - link), 0,
                                        chainImages[7].getWidth() / 7, chainImages[7].getHeight(),
                                        -3 + shotX[i] / 10 + (chainTargetX[i] - shotX[i] / 10) / chainLinks[i] * link,
                                        shotY[i] / 10 + (chainTargetY[i] - shotY[i] / 10) / chainLinks[i] * link);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The beam is drawn only after the slot loop has settled laserVisible, and only while
            // ammoCounter is 0.
            if (barrelRollOut && ammoCounter == 0 && laserVisible) {
                laserClipWidth = laserImages[(weaponLevel << 1) - 2].getWidth();
                laserBottom = y1;
                // The clip height runs from the top of the screen down to the hero, so segment
                // parts above the screen or below y1 are cut off.
                laserClipHeight = laserBottom - laserClipY;
                graphics.setClip(laserClipX, laserClipY, laserClipWidth, laserClipHeight);
                // alternate the two laser segment images every two frames
                if (BallCycle % 4 / 2 == 0) {
                    // Segments are 58 pixels tall and stacked upward from y1+8. Example: y1 = 200
                    // gives 200/58+1 = 4 segments drawn at y 150, 92, 34 and -24, which is enough
                    // to reach the top.
                    for (int i = 0; i < y1 / 58 + 1; i++) {
                        drawImage(graphics, laserImages[(weaponLevel << 1) - 2 + i % 2], x1, y1 - (i + 1) * 58 + 8, 3);
                    }
                } else {
                    for (int i = 0; i < y1 / 58 + 1; i++) {
                        // The other half of the cycle swaps the pair: for level 2 the first loop
                        // uses images 2,3,2,3 from the bottom and this loop uses 3,2,3,2.
                        drawImage(graphics, laserImages[(weaponLevel << 1) - 1 - i % 2], x1, y1 - (i + 1) * 58 + 8, 3);
                    }
                }
                // Restores the full-canvas clip so later drawing is not confined to the beam
                // column.
                graphics.setClip(0, 0, cbW, cbH);
            }
        }
    }

    /**
     * Advances special-attack state through updateSpecials, then draws every active slot of type 3
     * (shieldSprite), 4 (lightning) or 5 (missileSprite); each draws only while punchActive is
     * set.
     */
    private void paintSpecials(Graphics graphics) {
        updateSpecials();
        for (int i = 0; i < 40; i++) {
            if (shotActive[i]) {
                switch (shotType[i]) {
                    case 3:
                        if (punchActive) {
                            shieldSprite.setPosition(x1, y1 + 5);
                            shieldSprite.setOffset(0, 0);
                            shieldSprite.paint(graphics);
                        }
                        break;
                    case 4:
                        if (punchActive) {
                            // Two stages: while layer 0 of lightningSprite is still animating,
                            // both layers are painted at the hero. Once layer 0 is done,
                            // lightningImages are drawn in pairs, one anchored at the hero and the
                            // next at the top of the screen.
                            if (lightningSprite.isLayerDone((byte) 0)) {
                                // The attack ends only when lightningFrame equals 7; stepping by 2
                                // from 1 gives 1, 3, 5, 7, which shows images 1..6. Both layers
                                // are reset so the next use starts over.
                                if (lightningFrame == 7) {
                                    specialFlags[1] = false;
                                    punchActive = false;
                                    lightningSprite.resetLayer((byte) 0);
                                    lightningSprite.resetLayer((byte) 1);
                                    break;
                                }
                                drawImage(graphics, lightningImages[lightningFrame], x1, y1 + 25, 33);
                                drawImage(graphics, lightningImages[lightningFrame + 1], x1, 0, 17);
                                // Moves on one pair every third BallCycle value.
                                if (BallCycle % 3 == 0) {
                                    lightningFrame += 2;
                                }
                                break;
                            }
                            // From layer frame 4 on, a 52-pixel-wide light column is filled from
                            // the top of the screen to just below the hero, behind the layers
                            // painted next.
                            if (lightningSprite.getLayerFrame((byte) 0) >= 4) {
                                graphics.setColor(248, 248, 248);
                                graphics.fillRect(x1 - 26, 0, 52, y1 + 24);
                            }
                            lightningSprite.setPosition(x1, y1 + 25);
                            lightningSprite.paintLayer(graphics, (byte) 1, 0, 254);
                            lightningSprite.paintLayer(graphics, (byte) 0, 0, 127);
                        }
                        break;
                    case 5:
                        if (punchActive) {
                            // Animations run 0 to 5 in order: 0 waits for its end and then lifts
                            // the missile, 1, 2 and 4 advance when their animation finishes, 3
                            // advances once speed reaches 300, and 5 ends the attack.
                            if (missileSprite.getAnimation() == 0) {
                                if (missileSprite.isAnimationDone()) {
                                    missileSprite.reset();
                                    missileSprite.setAnimation(1);
                                    // Lifts the missile by 140 pixels but no higher than y 10.
                                    // Example: 200 becomes 60, while 100 becomes 10.
                                    if (axisYPunch - 140 < 0) {
                                        axisYPunch = 10;
                                    } else {
                                        axisYPunch -= 140;
                                    }
                                }
                                angle = 0;
                                missileSprite.setPosition(axisXPunch, axisYPunch);
                            } else if (missileSprite.getAnimation() == 1) {
                                angle = 1;
                                missileSprite.setPosition(axisXPunch, axisYPunch);
                                if (missileSprite.isAnimationDone()) {
                                    missileSprite.reset();
                                    missileSprite.setAnimation(2);
                                }
                            } else if (missileSprite.getAnimation() == 2) {
                                angle = 2;
                                missileSprite.setPosition(axisXPunch, axisYPunch);
                                if (missileSprite.isAnimationDone()) {
                                    missileSprite.reset();
                                    missileSprite.setAnimation(3);
                                }
                            } else if (missileSprite.getAnimation() == 3) {
                                angle = 3;
                                missileSprite.setPosition(axisXPunch, axisYPunch);
                                // Unlike the other stages, this one ends on speed reaching 300
                                // rather than on the animation finishing.
                                if (speed >= 300) {
                                    missileSprite.reset();
                                    missileSprite.setAnimation(4);
                                }
                            } else if (missileSprite.getAnimation() == 4) {
                                angle = 4;
                                missileSprite.setPosition(axisXPunch, axisYPunch);
                                if (missileSprite.isAnimationDone()) {
                                    missileSprite.reset();
                                    missileSprite.setAnimation(5);
                                }
                            } else if (missileSprite.getAnimation() == 5) {
                                missileSprite.setPosition(axisXPunch, axisYPunch);
                                // Clearing specialFlags[2] lets the laser show again on the next
                                // paintShots, provided the other two flags are also clear.
                                specialFlags[2] = false;
                                punchActive = false;
                                angle = 0;
                            }
                            // The sprite is still painted on the frame that ends the attack.
                            missileSprite.setOffset(0, 0);
                            missileSprite.paint(graphics);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Leaves the graphics colour set to color after the string is drawn.
     */
    private static void drawColoredString(Graphics graphics, String s, int x, int y, int color, int anchor) {
        graphics.setColor(color);
        graphics.drawString(s, x, y, anchor);
    }

    /**
     * The first call only loads the level script and the boss script. Each following call spawns
     * one script entry, the call after the last entry ends the script, and all later calls either
     * drive the boss loop or sweep the field.
     */
    private void updateWaveScript() {
        if (!scriptLoaded) {
            script = seeds[level - 1];
            if (level != 12) {
                // Outside level 12 the boss script is all zeros, and wave 0 spawns nothing, so the
                // boss fight adds no enemies from it; on level 12 the zeros act as pauses between
                // waves 12, 13, 36, 38 and 52.
                bossScript = new byte[]{0, 0, 0, 0, 0, 0, 0};
            } else {
                bossScript = new byte[]{12, 0, 0, 0, 0, 0, 13, 0, 0, 0, 0, 0, 36, 0, 0, 0, 0, 0, 38, 0, 0, 0, 0, 0, 52, 0, 0, 0,
                        0, 0};
            }
            scriptLoaded = true;
            scriptPos = 0;
            // Returns without spawning, so the first entry is spawned on the next call.
            return;
        }
        if (scriptPos < script.length) {
            spawnWave(script[scriptPos++]);
            return;
        }
        // The post-increment runs on every call that reaches this test, so it matches only once;
        // afterwards scriptPos exceeds script.length and the branch below handles every call.
        if (scriptPos++ == script.length) {
            // even levels end with a boss, odd levels are cleared
            if (level % 2 != 1) {
                // bossScriptPos restarts at 0 for each boss fight.
                bossWave = true;
                hero.bossMode = true;
                bossScriptPos = 0;
                return;
            }
            // endDelay is set to 100, and every active enemy, enemy bullet and bonus is removed.
            levelCleared = true;
            endDelay = 100;
            for (int i = 0; i < 40; i++) {
                if (enemyActive[i]) {
                    destroyEnemy(i);
                }
            }
            for (int i = 99; i >= 0; i--) {
                if (enemyBulletActive[i]) {
                    enemyBulletActive[i] = false;
                }
            }
            for (int i = 9; i >= 0; i--) {
                if (bonusActive[i]) {
                    bonusActive[i] = false;
                }
            }
        } else if (scriptPos >= script.length) {
            if (bossWave && hero.bossMode && hero.bossEnergy > 0) {
                // Wraps to the start so the boss script repeats for as long as the boss has energy
                // left.
                if (bossScriptPos >= bossScript.length) {
                    bossScriptPos = 0;
                }
                // The boss script only advances while hero.attackMode is 1 and hero.phase is at
                // least 4; otherwise the position holds.
                if (hero.attackMode == 1 && hero.phase >= 4) {
                    spawnWave(bossScript[bossScriptPos++]);
                    return;
                }
            } else {
                // Once boss energy is gone or boss mode is off, every call sweeps enemies, enemy
                // bullets and bonuses; this also runs on each call after an odd level is cleared.
                for (int i = 0; i < 40; i++) {
                    if (enemyActive[i]) {
                        destroyEnemy(i);
                    }
                }
                for (int i = 99; i >= 0; i--) {
                    if (enemyBulletActive[i]) {
                        enemyBulletActive[i] = false;
                    }
                }
                for (int i = 9; i >= 0; i--) {
                    if (bonusActive[i]) {
                        bonusActive[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Takes the highest-numbered free slot whose enemyFreeTicks is at least 18 and fills every
     * per-slot field. If no slot qualifies, the enemy is not spawned and nothing reports it.
     */
    private void addEnemy(int type, int x, int y, int pattern, int drop) {
        for (int slot = 39; slot >= 0; slot--) {
            if (!enemyActive[slot] && enemyFreeTicks[slot] >= 18) {
                enemyActive[slot] = true;
                enemyFreeTicks[slot] = 99;
                enemyTicks[slot] = 0;
                enemyHit[slot] = false;
                enemyDying[slot] = false;
                enemyType[slot] = type;
                enemyX[slot] = x;
                enemyY[slot] = y;
                enemyPattern[slot] = pattern;
                enemyDrop[slot] = drop;
                enemySpeedX[slot] = enemySpeedY[slot] = 0;
                // types 31..38 reuse the images of types 21..28
                if (type >= 31 && type <= 38) {
                    enemyWidth[slot] = enemyImages[type - 10][0].getWidth();
                    enemyHeight[slot] = enemyImages[type - 10][0].getHeight();
                } else {
                    enemyWidth[slot] = enemyImages[type][0].getWidth();
                    enemyHeight[slot] = enemyImages[type][0].getHeight();
                }
                // Hit points come from enemyHitPoints using the real type, so types 31..38 can
                // differ in strength from 21..28 even though they share images; enemyMaxHp keeps
                // the starting value.
                enemyHp[slot] = enemyHitPoints[type];
                enemyMaxHp[slot] = enemyHp[slot];
                enemyFlashTicks[slot] = 0;
                enemyFlashing[slot] = false;
                enemyFireTimer[slot] = 0;
                enemyFireCount[slot] = 0;
                enemyCharging[slot] = false;
                enemyFireStage[slot] = 0;
                return;
            }
        }
    }

    /**
     * Passes 99 as the drop, a value outside the 0..9 range that the random drops use.
     */
    private void spawnEnemy(int type, int x, int y, int pattern) {
        addEnemy(type, x, y, pattern, 99);
    }

    private void spawnEnemyWithDrop(int type, int x, int y, int pattern, int drop) {
        addEnemy(type, x, y, pattern, drop);
    }

    /**
     * Maps a wave number to a formation, with positions in pixels relative to cbW; negative values
     * or values beyond cbW start off screen. Unknown numbers spawn nothing, and wave 0 also skips
     * the variant reroll.
     */
    private void spawnWave(int wave) {
        if (wave != 0) {
            // Each branch draws a new number: variant 0 with a 25% chance, then 1 with half of the
            // remaining 75% (37.5%), and 2 otherwise, because Math.abs(nextInt() % 100) is always
            // below 100.
            if (Math.abs(random.nextInt() % 100) < 25) {
                enemyVariant = 0;
            } else if (Math.abs(random.nextInt() % 100) < 50) {
                enemyVariant = 1;
            } else if (Math.abs(random.nextInt() % 100) < 100) {
                enemyVariant = 2;
            }
        }
        switch (wave) {
            case 0:
                return;
            case 12:
                // With cbW 240 the three enemies sit at x 60, 120 and 160; only the middle one
                // carries a random drop 0..9.
                spawnEnemy(12, cbW >> 2, -23, 1);
                spawnEnemyWithDrop(12, cbW >> 1, -50, 2, Math.abs(random.nextInt() % 10));
                spawnEnemy(12, cbW / 3 << 1, -50, 1);
                return;
            case 13:
                spawnEnemy(13, -15, 0, 1);
                spawnEnemy(13, -45, 0, 1);
                spawnEnemy(13, cbW + 15, 0, -1);
                spawnEnemyWithDrop(13, cbW + 45, 0, -1, Math.abs(random.nextInt() % 10));
                return;
            case 14:
                // Cases 14 to 16 each send one type-13 enemy whose pattern equals the wave number.
                // The drop is 3, the weapon after the current one (cycling through 0..2), or the
                // current weapon.
                spawnEnemyWithDrop(13, cbW / 3, -22, 14, 3);
                return;
            case 15:
                spawnEnemyWithDrop(13, cbW >> 1, -22, 15, (weaponType + 1) % 3);
                return;
            case 16:
                spawnEnemyWithDrop(13, cbW / 3 << 1, -22, 16, weaponType);
                return;
            case 17:
                spawnEnemy(11, cbW / 3, -22, 1);
                spawnEnemy(12, cbW >> 1, -80, 3);
                spawnEnemy(11, cbW / 3 << 1, -66, 2);
                spawnEnemy(12, cbW / 3, -22, 2);
                return;
            case 18:
                {
                    // Three to five enemies spread evenly; count 4 gives x 48, 96, 144 and 192.
                    // Math.abs(nextInt() % 70 + 22) ranges over 0..91, so each starts 0..91 pixels
                    // above the top, with a random pattern 1..4.
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        spawnEnemy(12, cbW / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                    }
                    break;
                }
            case 19:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        spawnEnemy(11, cbW / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                    }
                    break;
                }
            case 20:
                {
                    // Four to seven enemies at x 30n, each of type 12 or 11 depending on the sign
                    // of a random int.
                    byte count = (byte) (Math.abs(random.nextInt() % 4) + 4);
                    for (int n = 1; n <= count; n++) {
                        if (random.nextInt() < 0) {
                            spawnEnemy(12, cbW / 8 * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                        } else {
                            spawnEnemy(11, cbW / 8 * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                        }
                    }
                    break;
                }
            case 21:
                // Three enemies on a diagonal off the top-left corner, 20 pixels apart. Case 22
                // mirrors this on the right, and cases 23 and 24 enter from the sides at y 10..50.
                spawnEnemy(21, -50, -50, 0);
                spawnEnemyWithDrop(21, -30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(21, -10, -10, 0);
                return;
            case 22:
                spawnEnemy(22, cbW + 50, -50, 0);
                spawnEnemyWithDrop(22, cbW + 30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(22, cbW + 10, -10, 0);
                return;
            case 23:
                spawnEnemy(23, -50, 50, 0);
                spawnEnemyWithDrop(23, -30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(23, -10, 10, 0);
                return;
            case 24:
                spawnEnemy(24, cbW + 50, 50, 0);
                spawnEnemyWithDrop(24, cbW + 30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(24, cbW + 10, 10, 0);
                return;
            case 25:
                spawnEnemyWithDrop(25, cbW / 2, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 26:
                spawnEnemy(26, cbW / 4, 0, 0);
                spawnEnemyWithDrop(26, cbW / 4 * 3, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 27:
                // Two rows of five at x 40..200 in steps of cbW/6 = 40, with the rows 30 pixels
                // apart vertically.
                spawnEnemy(27, cbW / 6, -40, 0);
                spawnEnemy(27, cbW / 6 << 1, -40, 0);
                spawnEnemyWithDrop(27, cbW / 6 * 3, -40, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(27, cbW / 6 << 2, -40, 0);
                spawnEnemy(27, cbW / 6 * 5, -40, 0);
                spawnEnemy(27, cbW / 6, -10, 0);
                spawnEnemy(27, cbW / 6 << 1, -10, 0);
                spawnEnemy(27, cbW / 6 * 3, -10, 0);
                spawnEnemy(27, cbW / 6 << 2, -10, 0);
                spawnEnemy(27, cbW / 6 * 5, -10, 0);
                return;
            case 28:
                // Rows of 4, 3, 2 and 1 at fifths, quarters, thirds and half of cbW, with the
                // single enemy lowest at y -20; execution then falls through to case 29, which
                // returns.
                spawnEnemy(28, cbW / 5, -80, 0);
                spawnEnemy(28, cbW / 5 << 1, -80, 0);
                spawnEnemyWithDrop(28, cbW / 5 * 3, -80, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(28, cbW / 5 << 2, -80, 0);
                spawnEnemy(28, cbW / 4, -60, 0);
                spawnEnemyWithDrop(28, cbW / 4 << 1, -60, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(28, cbW / 4 * 3, -60, 0);
                spawnEnemy(28, cbW / 3, -40, 0);
                spawnEnemy(28, cbW / 3 << 1, -40, 0);
                spawnEnemy(28, cbW / 2, -20, 0);
            case 29:
                return;
            case 31:
                spawnEnemy(31, -50, -50, 0);
                spawnEnemyWithDrop(31, -30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(31, -10, -10, 0);
                return;
            case 32:
                spawnEnemy(32, cbW + 50, -50, 0);
                spawnEnemyWithDrop(32, cbW + 30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(32, cbW + 10, -10, 0);
                return;
            case 33:
                spawnEnemy(33, -50, 50, 0);
                spawnEnemyWithDrop(33, -30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(33, -10, 10, 0);
                return;
            case 34:
                spawnEnemy(34, cbW + 50, 50, 0);
                spawnEnemyWithDrop(34, cbW + 30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(34, cbW + 10, 10, 0);
                return;
            case 35:
                spawnEnemyWithDrop(35, cbW / 2, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 36:
                spawnEnemy(36, cbW / 4, 0, 0);
                spawnEnemyWithDrop(36, cbW / 4 * 3, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 37:
                spawnEnemy(37, cbW / 6, -40, 0);
                spawnEnemy(37, cbW / 6 << 1, -40, 0);
                spawnEnemy(37, cbW / 6 * 3, -40, 0);
                spawnEnemy(37, cbW / 6 << 2, -40, 0);
                spawnEnemy(37, cbW / 6 * 5, -40, 0);
                spawnEnemy(37, cbW / 6, -10, 0);
                spawnEnemyWithDrop(37, cbW / 6 << 1, -10, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(37, cbW / 6 * 3, -10, 0);
                spawnEnemy(37, cbW / 6 << 2, -10, 0);
                spawnEnemy(37, cbW / 6 * 5, -10, 0);
                return;
            case 38:
                spawnEnemy(38, cbW / 5, -80, 0);
                spawnEnemy(38, cbW / 5 << 1, -80, 0);
                spawnEnemy(38, cbW / 5 * 3, -80, 0);
                spawnEnemy(38, cbW / 5 << 2, -80, 0);
                spawnEnemy(38, cbW / 4, -60, 0);
                spawnEnemyWithDrop(38, cbW / 4 << 1, -60, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(38, cbW / 4 * 3, -60, 0);
                spawnEnemy(38, cbW / 3, -40, 0);
                spawnEnemy(38, cbW / 3 << 1, -40, 0);
                spawnEnemy(38, cbW / 2, -20, 0);
                return;
            case 40:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        // The staggered enemies start 40 pixels higher than in case 44, above a
                        // fixed row of three in which only the last carries a drop.
                        spawnEnemy(40, cbW / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22) - 40,
                                Math.abs(random.nextInt() % 4) + 1);
                    }
                    spawnEnemy(40, cbW >> 2, -20, 0);
                    spawnEnemy(40, cbW >> 1, 0, 0);
                    spawnEnemyWithDrop(40, (cbW >> 2) * 3, -20, 0, Math.abs(random.nextInt() % 10));
                    return;
                }
            case 41:
                {
                    // Two enemies are placed already on screen at y 20, and the random row is
                    // lowered by 20.
                    spawnEnemy(40, cbW / 3, 20, 0);
                    spawnEnemy(40, cbW / 3 << 1, 20, 0);
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        spawnEnemy(40, cbW / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22) + 20,
                                Math.abs(random.nextInt() % 4) + 1);
                    }
                    break;
                }
            case 42:
                // Four enemies from the left edge with pattern 0 and four from the right with
                // pattern 1.
                spawnEnemy(42, 0, 0, 0);
                spawnEnemy(42, -15, -15, 0);
                spawnEnemy(42, -30, 0, 0);
                spawnEnemy(42, -45, 0, 0);
                spawnEnemy(42, cbW, 0, 1);
                spawnEnemy(42, cbW + 15, -15, 1);
                spawnEnemyWithDrop(42, cbW + 30, 0, 1, Math.abs(random.nextInt() % 10));
                spawnEnemy(42, cbW + 45, 0, 1);
                return;
            case 44:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        // Same as case 40 but without the extra 40-pixel lift or any drop;
                        // execution falls through to the return of case 45.
                        spawnEnemy(40, cbW / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                    }
                    spawnEnemy(40, cbW >> 2, -20, 0);
                    spawnEnemy(40, cbW >> 1, 0, 0);
                    spawnEnemy(40, (cbW >> 2) * 3, -20, 0);
                }
            case 45:
                return;
            case 47:
                // Cases 47 and 48 each send one type-46 enemy; case 48 falls through to the return
                // of case 49.
                spawnEnemyWithDrop(46, cbW / 3 << 1, 0, 0, (weaponType + 1) % 3);
                return;
            case 48:
                spawnEnemyWithDrop(46, cbW >> 1, 0, 0, 3);
            case 49:
                return;
            case 50:
                spawnEnemy(50, cbW >> 2, -36, 2);
                spawnEnemyWithDrop(50, cbW >> 1, -18, 1, Math.abs(random.nextInt() % 10));
                spawnEnemy(50, cbW / 4 * 3, -25, 2);
                return;
            case 51:
                spawnEnemy(51, cbW / 5, -10, 0);
                spawnEnemyWithDrop(51, cbW / 5 * 3, -10, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(51, cbW / 5 << 1, -80, 0);
                spawnEnemy(51, cbW / 5 << 2, -80, 0);
                return;
            case 52:
                // Fixed x positions 35, 85 and 133 that are not scaled by cbW.
                spawnEnemy(52, 35, -22, 1);
                spawnEnemy(52, 85, -69, 1);
                spawnEnemyWithDrop(52, 133, -40, 1, Math.abs(random.nextInt() % 10));
                return;
            case 53:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        // The random pattern here is 1..3 rather than 1..4.
                        spawnEnemy(50, cbW / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
                    }
                    break;
                }
            case 54:
                return;
            case 58:
                // Cases 58 to 60 mirror cases 14 to 16 with type 50: the drops are 3, the current
                // weapon and the next weapon.
                spawnEnemyWithDrop(50, cbW / 3, -18, 58, 3);
                return;
            case 59:
                spawnEnemyWithDrop(50, cbW >> 1, -18, 59, weaponType);
                return;
            case 60:
                spawnEnemyWithDrop(50, cbW / 3 << 1, -18, 60, (weaponType + 1) % 3);
                break;
            default:
                break;
        }
    }
}
