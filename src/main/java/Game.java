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
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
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
     * The sound switch: toggleSound flips it, playMusic will not start while it is
     * false, and pauseGame stops the music only while it is true.
     */
    public boolean soundEnabled = true;
    public Player masterPlayer; //Music player
    public Player music;
    String[] hintStrings;
    /**
     * Fixed logical screen size; every centred layout below uses these values halved by a shift,
     * e.g. 240 >> 1 = 120.
     */
    private static short screenWidth = 240;   // 屏幕宽度
    private static short screenHeight = 320;  // 屏幕高度

    private baseproject midlet;
    private Thread gameThread;
    /**
     * Shared source of jitter for boss hit effects; nextInt() % n can be negative, so an offset
     * ranges from -(n-1) to n-1.
     */
    private static Random random = new Random();  // 随机数生成器
    /**
     * Its posX and posY are the target of the boss pull, and its stage counter rises once for each
     * enemy that reaches it.
     */
    private Boss boss;
    private boolean loaded;
    /**
     * The loop in run keeps going while this is true. Once it is cleared, the loop finishes its
     * current frame, leaves, and calls quitGame.
     */
    boolean gameLoopRunning;
    /**
     * Frame counter that times the laser's image swap (period 4) and the lightning steps (every
     * third value).
     */
    private int frameTick;
    private int flyOutTimer;

    /**
     * The current top-level mode and its sub-state. They change only through setStateWithSub,
     * which first copies them into prevState and prevSubState.
     */
    private byte mode;
    /**
     * Read only by loadCommon here: the title sprite is built there only while this is 0.
     */
    private byte subState;
    private byte prevState;
    private byte prevSubState;
    /**
     * Four paired direction tables for the kind 20 burst, (circleDirX, circleDirY), (coarseCircleDirX,
     * coarseCircleDirY), (dirX, dirY) and (fanDirX, fanDirY); the loop runs over the first table's
     * length, so each partner must be at least as long.
     */
    private final byte[] circleDirX;
    private final byte[] circleDirY;
    private final byte[] coarseCircleDirX;
    private final byte[] coarseCircleDirY;
    private final byte[] dirX;
    private final byte[] dirY;
    private final byte[] fanDirX;
    private final byte[] fanDirY;
    /**
     * Padding added to every contact test, index 0 on the x axis and index 1 on y. An enemy 20 wide
     * touches the player when the x gap is at most 10 + 6 = 16.
     */
    public static byte[] contactPadding = {0x6, 0x8};
    private static Image arrowImage;
    private static Image[] bgImages;
    /**
     * Ship images by index: 0 level, 1 banked (mirrored for right), 2 and 3 hit poses, 4 drawn 50
     * px below the body before it.
     */
    private static Image[] shipImages = new Image[5];
    private static Image[] shipOverlayImages = new Image[3]; // 3个Image
    private static Image hitMarkImage;
    private boolean contactFlash;
    private int contactFlashTimer;
    private static Image[] beamImages = new Image[8]; // 8个Image
    private static Image[] beamMuzzleImages = new Image[5]; // 5个Image
    private static Image[] bulletImages = new Image[1]; // 1个Image
    private static Image[] shotType2Images = new Image[2]; // 2个Image
    private static Image[] sideShotImages = new Image[8]; // 8个Image
    /**
     * Row index into sideWeaponDamage, which supplies the damage for shot types 10–12.
     */
    private int straightWeaponLevel;
    /**
     * Column index into sideWeaponDamage, used together with straightWeaponLevel.
     */
    private int homingWeaponLevel;
    /**
     * Overlap shape for weapon type 3, tested with intersects against enemy and boss boxes.
     */
    Sprite bombSprite;
    /**
     * Area for weapon type 4; a target counts as hit if checkHit reports a hit for index 0 or index
     * 1.
     */
    Sprite bombZone;
    /**
     * Overlap shape for weapon type 5.
     */
    Sprite ballSprite;
    /**
     * Index into frameImages for the second lightning stage; each step draws this image and
     * the next one, so it advances by 2.
     */
    private int lightningFrame;
    private static Image[] specialLaunchImages = new Image[4]; // 4个Image
    private static Image[] frameImages = new Image[7]; // 7个Image
    /**
     * Per-frame x and y offsets, indexed by specialTicks, that are subtracted from the player
     * position to place each explosion frame.
     */
    private byte[][] specialLaunchOffsets;
    /**
     * Must be true for area weapons 3–5 to touch enemies or the boss.
     */
    private boolean specialLaunched;
    /**
     * Ball position in pixels, the target of the ball pull; ballY moves up by 140 after the launch animation.
     */
    private short ballX;
    private short ballY;
    /**
     * Mirrors the ball animation stage 0..4 and goes back to 0 when the ball finishes.
     */
    private byte ballStage;
    /**
     * Step size of that pull in pixels per axis per update.
     */
    private byte pullSpeed;
    private byte unclampedPullSpeed;
    /**
     * HUD sheet that drawClippedImage cuts regions from: bar frame, bar fills, bonus icons and the
     * boss bar frame.
     */
    private static Image hudSheetImage;
    /**
     * Horizontal strip of 11 equal cells: cells 0 to 9 are digits, and cell 10 is drawn after the
     * number.
     */
    private static Image digitStripImage;
    private static Image[] menuFrameImages = new Image[5]; // 5个Image
    /**
     * Counts ticks while a skill is being advanced; skill 0 ends once this reaches 200.
     */
    private int specialTicks;
    /**
     * One flag per special power (skill 0 to 2), set while it runs; resetLevel clears every entry so
     * no power carries over a level change.
     */
    private boolean[] specialActive;
    /**
     * Player x in pixels; beams aim from it, and knockback directions compare against it.
     */
    private int playerX;
    private int playerY;
    private int moveSpeed;
    /**
     * Player health, drawn as the bar fill. applyPickup(3) adds 500 up to maxEnergy and takeDamage
     * subtracts from it.
     */
    private int energy;
    private int maxEnergy;
    /**
     * Damage taken by the last hit. It is drawn as a trailing segment past energy and shrinks by 5
     * on each HUD paint.
     */
    private int lastDamage;
    private int selectedShip;
    /**
     * Hit flash: while set, the hit pose and enemyExplosionSprite are drawn, and playerHitFlashTimer counts the frames
     * down to clear it.
     */
    private boolean playerHitFlash;
    private int playerHitFlashTimer;
    private int playerHitFlashX;
    private int playerHitFlashY;
    /**
     * Set in the constructor from the first int of record 1 in the "yuzhou" record store. It stays
     * false when the store is empty or reading fails.
     */
    private boolean continueAvailable;
    /**
     * Damage per hit for shot types 0–2, indexed by shipType and then by mainWeaponLevel.
     */
    byte[][] damageTable;
    /**
     * Read as the damage for shot types 10–12, indexed by straightWeaponLevel and homingWeaponLevel.
     */
    byte[][] sideWeaponDamage;
    short[] enemyHealthByType;
    /**
     * False once health reaches 0. paintCharacter then plays the death animation, and input and
     * power activation are ignored.
     */
    private boolean playerAlive;
    private int deathExplosionDone;
    private int flyInTimer;
    /**
     * While positive the ship is drawn only when invincibleTimer % 3 == 0, giving a blink, and takeDamage
     * does nothing.
     */
    private int invincibleTimer;
    private int livesLeft;
    private int bombCount;
    private int shipType;
    /**
     * Level-0 overlay step, 0 to 4. applyPickup(0) raises it by one, and death resets it to 1.
     */
    private int mainWeaponLevel;
    /**
     * Shot pool of 40 slots. It is cleared on every frame while the ship is dead.
     */
    private boolean[] alive;
    private int[] entityType;
    /**
     * X in tenths of a pixel; divide by 10 to get screen coordinates.
     */
    private int[] entityX;
    private int[] entityY;
    /**
     * Velocity in tenths of a pixel per update; a negative y velocity moves the shot up the screen.
     */
    private int[] entityVX;
    private int[] entityVY;
    /**
     * Used only by type 11: 0 while rising, then 1 or 2 for leftward or rightward travel.
     */
    private int[] entityState;
    private int[] entityFrame;
    /**
     * Type 11 tick counter, capped at 7.
     */
    private int[] entityTimer;
    /**
     * Spawn point in whole pixels, unlike entityX.
     */
    private int[] entitySpawnX;
    private int[] entitySpawnY;
    /**
     * Per-shot homing targets. Entry k is reused as the start and fallback for shot k+1, so a
     * volley can hold up to 8.
     */
    private int[] homingTargets;
    private int sideWeaponCooldown;
    /**
     * Set by firePrimaryWeapon to 2, 3 or 4, depending on the pattern fired.
     */
    private int cooldown;
    private int bulletHitCount;
    private int frameTicks;
    /**
     * Added to the fall speed of several enemy types (10, 11, 12, 13, 46, 50, 52), so raising it
     * speeds up their descent.
     */
    private int scrollSpeed;
    private int mapScrollSpeed;
    private boolean upKeyHeld;
    private boolean downKeyHeld;
    private boolean leftKeyHeld;
    private boolean rightKeyHeld;
    /**
     * First index is the enemy type id and second the frame slot 0 to 6. Slots 4 and 5 of most
     * types hold the same two Image objects as the group's owning type, and slot 6 is filled only
     * when stageHasShadows(phase) holds.
     */
    private static Image[][] enemyFrames = new Image[60][7]; // 60x7 2D数组
    /**
     * Per-enemy slots. checkPlayerHits scans indices 0..39, so this and the other enemy arrays need
     * at least 40 entries.
     */
    private boolean[] enemyAlive;
    private int[] enemyTypes;
    private int[] enemyX;
    private int[] enemyY;
    /**
     * Phase counter of each enemy's state machine. Types use it differently: some as a step index
     * 0..3, some with offsets such as 100/101 or 10..12, some as a plain update counter.
     * updateEnemyFiring keys volleys to particular values of it.
     */
    private int[] enemyPhase;
    /**
     * Horizontal velocity in pixels per update, added to enemyX unless the enemy is cleared.
     */
    private int[] enemyVelocityX;
    /**
     * Vertical velocity in pixels per update; positive moves down the screen.
     */
    private int[] enemyVelocityY;
    /**
     * Used as the enemy's full width in hit tests; half of it (>> 1) is the horizontal reach from
     * the centre.
     */
    private int[] enemyWidth;
    /**
     * Full enemy height; half of it is the vertical reach from the centre.
     */
    private int[] enemyH;
    /**
     * Acts as remaining health: every hit subtracts damage, and a value at or below zero leads to
     * killEnemy or releaseEnemy.
     */
    private int[] enemyHealth;
    private int[] enemyMaxHealth;
    /**
     * Values below 5 make removal spawn a death effect at the enemy's position; 5 or more removes
     * it with no effect.
     */
    private int[] enemyDropKind;
    /**
     * Death-animation frame per slot. A value of 18 or more makes the draw passes skip the slot,
     * and resetLevel stores 99 so emptied slots never animate.
     */
    private int[] enemyDeathAnimationState;
    private int[] enemyUpdateCount;
    private boolean[] enemyHit;
    /**
     * Set for the owner slot whenever spawnEnemyBulletFull takes a pool slot for that enemy, and by
     * type 52 in phase 3; type 52 fires aimed shots while it is true.
     */
    private boolean[] enemyFiring;
    /**
     * With captiveStates it drives the boss pull: captiveReserved true and captiveStates 0 means the enemy is being
     * pulled. Reserved enemies don't apply their own velocity.
     */
    private boolean[] captiveReserved;
    /**
     * One-shot hit flag: the draw pass that shows the hit image for a slot clears it in the same
     * frame.
     */
    private boolean[] enemyHitMarkShown;
    /**
     * An enemy can be hit only while this is 0.
     */
    private byte[] captiveStates;
    /**
     * Multiplier for knockback and shake, at 5 px per unit. A positive value also lets the enemy
     * be removed once both effect timers reach zero.
     */
    private byte[] enemyKnockbackStrength;
    /**
     * Set together with enemyExplosionFrame = 0 when weapon type 4 kills an enemy.
     */
    private boolean[] enemyExploding;
    private byte[] enemyExplosionFrame;
    /**
     * Filled in loadStage step 16 with 40 sprites copied from enemyExplosionSprite and released together
     * with enemyExplosionSprite, so the array must have room for at least 40.
     */
    Sprite[] enemyExplosionSprites;
    /**
     * Marks which hit sprites to paint at the end of resolvePlayerShotHits; the flag is cleared after
     * painting, so an effect shows only in frames where a hit happened.
     */
    boolean[] enemyExplosionShown;
    Sprite enemyExplosionSprite;
    Sprite playerExplosionSprite;
    Sprite titleSprite;
    Sprite mainMenuSprite;
    Sprite gameMenuSprite;
    private static Image[] stageTitleImages = new Image[6]; // 6个Image
    private static Image loadingBarImage;
    private static Image skipIconImage;
    private static Image iconImage;
    private byte bossPushStrength;
    private boolean bossHitMarkShown;
    /**
     * Scratch rectangle reused for every enemy and boss test, so its contents matter only right
     * after set.
     */
    private Rect hitBox;
    /**
     * Two images per shot type, first index the type and second 0 or 1; loadStage step 12 fills
     * three consecutive types for the current group plus the extra types listed in extraBulletTypes.
     */
    private Image[][] enemyBulletImages;
    /**
     * Enemy bullet slots 0..99, cleared all at once when a level or boss fight ends.
     */
    private boolean[] bulletAlive;
    /**
     * Receives the effect type given to spawnEnemyBulletFull.
     */
    private int[] bulletTypes;
    /**
     * Receives the spawn x coordinate multiplied by ten.
     */
    private int[] bulletX;
    /**
     * Receives the spawn y coordinate multiplied by ten.
     */
    private int[] bulletY;
    /**
     * Receives the x velocity, doubled unless the effect type is 17.
     */
    private int[] bulletVelocityX;
    /**
     * Receives the y velocity, doubled unless the effect type is 17.
     */
    private int[] bulletVelocityY;
    /**
     * Lowered by one each frame in checkEnemyBulletHits.
     */
    private int[] effectLife;
    /**
     * Frames to wait before a kind 15, 17, 18, 19 or 20 projectile acts.
     */
    private int[] bulletWaitFrames;
    /**
     * For kind 17 the bounces left before the slot is freed; for kinds 18 and 19 the horizontal step
     * per frame during the wait.
     */
    private int[] effectY;
    private int[] bulletSideStepFrames;
    /**
     * Column index for kinds 18 and 19: when bulletSideStepFrames reaches 0 the horizontal position snaps to
     * bulletColumn * 40 + 20 pixels.
     */
    private int[] bulletColumn;
    /**
     * Set once a kind 18 or 19 projectile passes 15 pixels above the bottom edge; after that it
     * moves back along its path.
     */
    private boolean[] bulletReturning;
    /**
     * Holds the pair returned by computeAim for the latest aimed shot, elements 0 and 1 used as x
     * and y velocity; each aimed volley replaces it.
     */
    private int[] aimVelocity;
    /**
     * Remaining steps of a dodge. The sign gives the direction, and while either is non-zero
     * direction input is ignored.
     */
    private int playerKnockbackX;
    private int playerKnockbackY;
    /**
     * Per-enemy horizontal push of ±3, set by weapon type 3 and pointing away from the player.
     */
    private int[] enemyPushX;
    /**
     * Per-enemy vertical push of ±3, set by weapon type 3 and pointing away from the player.
     */
    private int[] enemyPushY;
    /**
     * Boss push of ±5 away from the player on each axis after a type 3 hit; an axis where the
     * coordinates are equal is left unchanged.
     */
    private int bossPushX;
    private int bossPushY;
    private static Image[] pickupImages = new Image[6]; // 6个Image
    /**
     * Bonus slots 0..9, cleared together with enemy bullets.
     */
    private boolean[] pickupActive;
    /**
     * Pickup kind, passed to applyPickup when collected.
     */
    private int[] pickupKind;
    /**
     * Horizontal and vertical pickup positions in pixels.
     */
    private int[] pickupX;
    private int[] pickupY;
    /**
     * Per-frame pickup movement in pixels, negated on each bounce.
     */
    private int[] pickupVelocityX;
    private int[] pickupVelocityY;
    /**
     * Frames of bouncing left; at 0 the pickup drifts off screen.
     */
    private int[] pickupBounceFrames;
    /**
     * Frames spent in the current loading step. It is set to -1 on a step change and incremented
     * at the end of drawLoading, so each step starts its count at 0.
     */
    private int loadStepFrames;
    /**
     * Pixels of the loading bar already revealed. It grows by 2 per frame up to twice the bar
     * image width minus 4.
     */
    private int loadingBarProgress;
    private static Image logoImage = null;
    /**
     * 1-based stage number, four stages per group: phase 6 gives group index (6 - 1) / 4 = 1 and
     * stage (6 - 1) % 4 + 1 = 2 within that group.
     */
    private byte phase;
    Sprite tutorialSprite;
    private boolean tutorialFinished;
    private byte tutorialStep;
    private byte tutorialRepeatCount;
    private boolean scriptLoaded;
    private byte[] levelScript;
    private byte[] bossScript;
    /**
     * The boss is considered for hits only when this flag, boss.active and a positive boss.health
     * all hold.
     */
    private boolean bossFightActive;
    /**
     * Frames since hit points reached zero; drawGameOver uses it to time the blinking banner and
     * the switch to state 3.
     */
    private int gameOverTimer;
    private boolean stageCleared;
    /**
     * Filled from entries 27 onward in loadStage step 9, only when selectedShip is 2 and ballSprite
     * is still null; it must already be allocated, since both the load and the release loops walk
     * its length.
     */
    private Image[] skillParticleImages;
    /**
     * Per-particle slots; drawParticles scans 80 of them.
     */
    private boolean[] skillParticleAlive;
    private int[] skillParticleX;
    private int[] skillParticleY;
    private int[] skillParticleImageIndex;
    private int[] skillParticleDirectionX;
    private int[] skillParticleDirectionY;
    private int[] skillParticleDistance;
    private int[] hitOwner;
    private int[] hitType;
    Sprite mapObjectSprite1;
    Sprite mapObjectSprite2;
    Sprite mapObjectSprite3;
    Sprite mapObjectSprite4;
    Sprite mapObjectSprite5;
    Sprite mapObjectSprite6;
    Sprite mapObjectSprite7;
    Sprite mapObjectSprite8;
    Sprite mapObjectSprite9;
    Sprite mapObjectSprite10;
    Sprite mapObjectSprite11;
    Sprite mapObjectSprite12;
    Sprite mapObjectSprite13;
    Sprite mapObjectSprite14;
    Sprite mapObjectSprite15;
    /**
     * Indexed by group index (phase - 1) / 4; loadMap splices the value into the map pack and map
     * file names.
     */
    byte[] groupMapNumbers;
    byte[] groupBossTypes;
    /**
     * The row is chosen by groupBossTypes[group index]; each row lists extra shot types whose
     * images loadStage step 12 reads from pack entries 16 + ((type - 8) << 1) + j.
     */
    byte[][] extraBulletTypes;
    public boolean vibrationEnabled;
    public byte soundMenuCursor;
    /**
     * Prevents playMusic from starting the player twice. It is cleared only when stopMusic
     * actually stops a started player.
     */
    boolean musicPlaying;
    MapLoader background;
    /**
     * Rows are indexed by boss type; columns 0/1 and 2/3 are two pairs of half-width and half-height
     * used for different boss phases.
     */
    private short[][] hitBoxes;
    byte[] scriptStepIntervals;
    long startTime;
    /**
     * Cursor entry of the current menu. drawGameOver sets it to 0 when the run began as a new game
     * at level 1, otherwise 1.
     */
    private int menuSelection;
    private int titleScrollOffset;
    /**
     * The four x offsets drawn for intro slots 3 to 6, each taken from introColumnPositions.
     */
    int[] introColumnOffsets;
    int[] introColumnPositions;
    int ringRadius;
    String loadingDots;
    int hintScrollY;
    /**
     * drawLoading stores the font line height here for the scrolling hint
     * text.
     */
    int hintLineHeight;
    /**
     * textPanelWidth, textPanelHeight and textPanelTop hold the text width, clip height and clip top of the help and
     * contact screens. textScrollLine holds the index of the first visible line.
     */
    int textPanelWidth;
    int textPanelHeight;
    int textPanelTop;
    int textScrollLine;
    int backgroundHeight;
    byte animFrame;
    /**
     * Engine flame x offsets as [selectedShip][pose][flame], where pose 0 is left bank, 1 is right
     * bank and 2 is level.
     */
    byte[][][] flameOffsetsX;
    /**
     * Engine flame y offset for each selectedShip, shared by both flames and all poses.
     */
    byte[] flameOffsetY;
    /**
     * Frames spent blinking the empty boss bar. After 12, barValue fills toward barMax.
     */
    int blinkTimer;
    int barValue;
    int barMax;
    /**
     * Candidate enemy indices for the beam, with -1 marking an empty slot.
     */
    private byte[] beamTargets;
    /**
     * Extra horizontal beam reach per mainWeaponLevel, added to half the enemy width.
     */
    byte[] beamReach;
    private int beamLeft;
    /**
     * Y of the latest beam impact, either on an enemy or at the centre of a boss part.
     */
    private int beamTop;
    private int beamBottom;
    private int beamWidth;
    private int beamHeight;
    private boolean beamVisible;
    /**
     * Next script entry to spawn; it passes script.length and keeps growing on every later call.
     */
    private int scriptPos;
    private int bossScriptIndex;
    /**
     * Advanced once per update by each live enemy whose captiveStates entry is 2, so several such enemies make
     * it climb faster; it wraps to 0 after passing 8.
     */
    int captiveReleaseTimer;
    /**
     * Rerolled before every nonzero wave is spawned.
     */
    byte waveAttackKind;
    /**
     * Half width and half height of each projectile kind's hit box, indexed by kind and added to
     * contactPadding in the overlap test.
     */
    private short[][] bulletHitSizes;
    /**
     * At least four rows of (dx, dy); spawnPickup mirrors them to give eight directions.
     */
    byte[][] pickupDirections;
    private int softLeftKeyCode;
    private int softRightKeyCode;
    /**
     * Set in keyPressed to the value of softLeftKeyCode (key -6) or softRightKeyCode (keys -22, -11, -7, 22),
     * and set to 9999 by keyReleased; other keys leave it unchanged.
     */
    private int pressedKey;

    /**
     * Reset to 0 each time loadMap loads a map, together with a fresh mapObjects table.
     */
    static int mapObjectCount = 0;
    /**
     * Replaced by a new zero-filled 300 by 4 table on every map load, so values from the previous
     * map do not carry over.
     */
    public static int[][] mapObjects;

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

    /**
     * Opens a resource for Sprite. The class Sprite passes may not see the game's resources (a
     * system class finds none on Java 9+), so the game's own class is asked next.
     */
    static java.io.InputStream openResource(Class<?> owner, String name) {
        java.io.InputStream in = owner.getResourceAsStream(name);
        return in != null ? in : Game.class.getResourceAsStream(name);
    }

    /**
     * Sprite asks these before it advances a frame or changes an animation or collision state.
     * The game never holds either back.
     */
    static boolean shouldSkipFrameUpdate() {
        return false;
    }

    static boolean shouldSkipStateUpdate() {
        return false;
    }

    /**
     * Image index of the map pack that loadMap holds open in dataBuffer while MapLoader builds the
     * map's layers; entry 0 is the scrolling background that loadMap reads itself.
     */
    Image loadTileImage(int level, int index) {
        return createImageFromEntry(dataBuffer, index);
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
        if (!musicPlaying && soundEnabled && music != null) {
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
        soundEnabled = !soundEnabled;
        if (!soundEnabled) stopMusic();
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
        gameLoopRunning = true;
        frameTick = 0;
        flyOutTimer = 0;

        mode = 0;
        subState = 0;
        prevState = 0;
        prevSubState = 0;
        circleDirX = new byte[]{0xa, 0xa, 0x9, 0x8, 0x7, 0x6, 0x3, 0x2, 0x0,
                ((byte) 0xfe), ((byte) 0xfd), ((byte) 0xfa),
                ((byte) 0xf9), ((byte) 0xf8), ((byte) 0xf7),
                ((byte) 0xf6), ((byte) 0xf6), ((byte) 0xf6),
                ((byte) 0xf7), ((byte) 0xf8), ((byte) 0xf9),
                ((byte) 0xfa), ((byte) 0xfd), ((byte) 0xfe),
                0x0, 0x2, 0x3, 0x6, 0x7, 0x8, 0x9, 0xa,
                0xa
        };
        circleDirY = new byte[]{0x0, ((byte) 0xfe), ((byte) 0xfd)
                , ((byte) 0xfa), ((byte) 0xf9), ((byte) 0xf8), ((byte) 0xf7),
                ((byte) 0xf6), ((byte) 0xf6), ((byte) 0xf6),
                ((byte) 0xf7), ((byte) 0xf8), ((byte) 0xf9),
                ((byte) 0xfa), ((byte) 0xfd), ((byte) 0xfe),
                0x0, 0x2, 0x3, 0x6, 0x7, 0x8, 0x9, 0xa,
                0xa, 0xa, 0x9, 0x8, 0x7, 0x6, 0x3, 0x2,
                0x0
        };
        coarseCircleDirX = new byte[]{0xa, 0x9, 0x7, 0x3, 0x0,
                ((byte) 0xfe), ((byte) 0xfa),
                ((byte) 0xf8), ((byte) 0xf6), ((byte) 0xf6),
                ((byte) 0xf8), ((byte) 0xfa),
                ((byte) 0xfe), 0x0, 0x2, 0x6, 0x8,
                0xa

        };
        coarseCircleDirY = new byte[]{0x0, ((byte) 0xfd),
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
        fanDirX = new byte[]{((byte) 0xec),
                ((byte) 0xf1), ((byte) 0xf6), 0xa,
                0xf, 0x14
        };
        fanDirY = new byte[]{0xa, 0xf, 0x14,
                0x14, 0xf, 0xa
        };
        contactFlash = false;
        contactFlashTimer = 0;
        straightWeaponLevel = 0;
        homingWeaponLevel = 0;
        specialLaunchOffsets = new byte[][]{{63, 90}, {74, 87},
                {107, 109}, {92, 98}
        };
        specialTicks = 0;
        specialActive = new boolean[]{false, false, false};
        moveSpeed = 6;
        selectedShip = 0x2;
        playerHitFlash = false;
        playerHitFlashTimer = 0;
        playerHitFlashX = 0;
        playerHitFlashY = 0;
        continueAvailable = false;
        damageTable = new byte[][]{{0, 5, 6, 7, 8},
                {0, 0x23, 0x2d, 0x37, 0x41},
                {0, 0x28, 0x3c, 0x50, 0x64}
        };
        sideWeaponDamage = new byte[][]{{0, 30, 30, 30, 30},
                {0x32}, {0x32},
                {0x32}, {0x32}
        };
        enemyHealthByType = new short[]{0x0, 0x0, 0x0, 0x0, 0x0,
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
        playerAlive = true;
        deathExplosionDone = 0;
        flyInTimer = 0;
        invincibleTimer = 0;
        livesLeft = 1;
        bombCount = 2;
        shipType = 0;
        mainWeaponLevel = 1;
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
        homingTargets = new int[10];
        bulletHitCount = 0;
        scrollSpeed = 1;
        mapScrollSpeed = 1;
        upKeyHeld = false;
        downKeyHeld = false;
        leftKeyHeld = false;
        rightKeyHeld = false;
        // A second set of 40 parallel slots; enemyAlive marks which index is in use across
        // enemyTypes, enemyX, enemyY and the arrays after them.
        enemyAlive = new boolean[40];
        enemyTypes = new int[40];
        enemyX = new int[40];
        enemyY = new int[40];
        enemyPhase = new int[40];
        enemyVelocityX = new int[40];
        enemyVelocityY = new int[40];
        enemyWidth = new int[40];
        enemyH = new int[40];
        enemyHealth = new int[40];
        enemyMaxHealth = new int[40];
        enemyDropKind = new int[40];
        enemyDeathAnimationState = new int[40];
        enemyUpdateCount = new int[40];
        enemyHit = new boolean[40];
        enemyFiring = new boolean[40];
        captiveReserved = new boolean[40];
        enemyHitMarkShown = new boolean[40];
        captiveStates = new byte[40];
        enemyKnockbackStrength = new byte[40];
        enemyExploding = new boolean[40];
        enemyExplosionFrame = new byte[40];
        enemyExplosionSprites = new Sprite[40];
        enemyExplosionShown = new boolean[40];
        hitBox = new Rect();
        enemyBulletImages = new Image[0x17][2];
        // 100 parallel effect slots; bulletAlive marks which index is live across the arrays
        // that follow.
        bulletAlive = new boolean[100];
        bulletTypes = new int[100];
        bulletX = new int[100];
        bulletY = new int[100];
        bulletVelocityX = new int[100];
        bulletVelocityY = new int[100];
        effectLife = new int[100];
        bulletWaitFrames = new int[100];
        effectY = new int[100];
        bulletSideStepFrames = new int[100];
        bulletColumn = new int[100];
        bulletReturning = new boolean[100];
        aimVelocity = new int[2];
        enemyPushX = new int[40];
        enemyPushY = new int[40];
        pickupActive = new boolean[10];
        pickupKind = new int[10];
        pickupX = new int[10];
        pickupY = new int[10];
        pickupVelocityX = new int[10];
        pickupVelocityY = new int[10];
        pickupBounceFrames = new int[10];
        loadStepFrames = 0;
        loadingBarProgress = 0;
        phase = 1;
        tutorialFinished = false;
        tutorialStep = 0;
        tutorialRepeatCount = 0;
        scriptLoaded = false;
        levelScript = null;
        bossScript = null;
        bossFightActive = false;
        gameOverTimer = 0;
        stageCleared = false;
        skillParticleImages = new Image[5];
        // 80 parallel slots; one index ties skillParticleAlive to the matching skillParticleX, skillParticleY, skillParticleImageIndex, skillParticleDirectionX,
        // skillParticleDirectionY, skillParticleDistance, hitOwner and hitType values.
        skillParticleAlive = new boolean[80];
        skillParticleX = new int[80];
        skillParticleY = new int[80];
        skillParticleImageIndex = new int[80];
        skillParticleDirectionX = new int[80];
        skillParticleDirectionY = new int[80];
        skillParticleDistance = new int[80];
        hitOwner = new int[80];
        hitType = new int[80];
        groupMapNumbers = new byte[]{0x1, 0x2, 0x3, 0x4, 0x5,
                0x6
        };
        groupBossTypes = new byte[]{0x0, 0x2, 0x1, 0x3, 0x4, 0x5
        };
        extraBulletTypes = new byte[][]{{0xa, 0xb, 0xc}, {0xa, 0x8,
                0x9}, {0xa, 0xd, 0xe},
                {0xa, 0xf, 0x10}, {0xa},
                {0xa}
        };
        vibrationEnabled = true;
        soundMenuCursor = 0;
        musicPlaying = false;
        background = null;
        hitBoxes = new short[][]{{0x14, 0x10, 0x1e, 0x1e}, {0x1e, 0x18, 0x28, 0x1e},
                {0x14, 0x1e, 0x19, 0x1e}, {0x14, 0x1e, 0x19, 0x23},
                {0x14, 0x1e, 0x19, 0x23}, {0x14, 0x1e, 0x19, 0x23}
        };
        scriptStepIntervals = new byte[]{0xa, 0x8, 0x8, 0x8,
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
        menuSelection = 0;
        titleScrollOffset = 0;
        introColumnOffsets = new int[4];
        introColumnPositions = new int[]{-20, 0x64, 0x78, 0x96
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
        ringRadius = 5;
        loadingDots = "";
        hintScrollY = 100;
        textPanelWidth = 0;
        textPanelHeight = 0;
        textPanelTop = 0;
        textScrollLine = 0;
        backgroundHeight = 0;
        animFrame = 0;
        flameOffsetsX = new byte[][][]{{{-5, 2}, {-2, 5}, {-4, 4}
        },
                {{-4, 1}, {-1, 4}, {-3, 3}
                },
                {{-10, 7}, {-7, 10}, {-9, 9}
                }
        };
        flameOffsetY = new byte[]{17, 17, 15};
        blinkTimer = 0;
        barValue = 0;
        barMax = 203;
        short[][] sizes = {{41, 20}, {50, 9}, {18, 14},
                {15, 25}
        };
        beamTargets = new byte[]{-1, -1, -1, -1,
                -1
        };
        beamReach = new byte[]{2, 2, 3, 5, 8};
        beamLeft = 0;
        beamTop = 0;
        beamBottom = 0;
        beamWidth = 0;
        beamHeight = 0;
        int[] scores = {0x4e20, 0x13880, 0x186a0};
        waveAttackKind = 0;
        bulletHitSizes = new short[][]{{3, 3}, {3, 3},
                {3, 3}, {2, 9}, {7, 7},
                {3, 3}, {3, 3}, {6, 6},
                {3, 0x140}, {3, 0xf}, {2, 2},
                {2, 2}, {3, 3}, {3, 3},
                {4, 4}, {2, 2}, {2, 2},
                {8, 8}, {20, 10}, {20, 10},
                {2, 2}, {2, 2}, {3, 3},
                {3, 3}, {4, 4}, {3, 3}
        };
        pickupDirections = new byte[][]{{2, -1}, {1, -2}, {-1, -2},
                {-2, -1}
        };
        softLeftKeyCode = -12345;
        softRightKeyCode = -54321;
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
        while (gameLoopRunning) {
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
        // Reached only after gameLoopRunning has been cleared.
        quitGame();
    }

    /**
     * Clears held-direction flags so that a key released while the game was not receiving input
     * does not keep acting.
     */
    private void resetFlags() {
        upKeyHeld = false;
        downKeyHeld = false;
        leftKeyHeld = false;
        rightKeyHeld = false;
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
        if (soundEnabled) {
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
                // The tick counter grows by scrollSpeed each frame, which is 1 unless changed
                // elsewhere.
                frameTicks += scrollSpeed;
                updateLogic();
                updateBoss();
                updateEnemiesAndPickups();
                updateEnemyBullets();
                // Player hit checks run only while stage is below 1.
                if (ballStage < 1) {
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
    /**
     * Loads (load true) or frees (load false) the shared interface art from /common.dat in a
     * single call, and always returns true. Loading keeps one image of stageTitleImages chosen by
     * group, sets the loading bar, the five menu frame images, the skip icon and arrow images, and builds the
     * title and main menu sprites if they do not exist yet. Freeing drops all of these
     * again.
     */
    private boolean loadCommon(boolean load) {
        String packName;
        if (load) {
            packName = "/common.dat";

            // The pack is opened and closed within this one call, so unlike loadStage no pack is
            // left open for a later call.
            openImageBuffer(packName);
            // The title sprite is built only once and kept while it exists; if building it throws,
            // the half-built sprite is released and dropped.
            if (this.subState == 0) {
                try {
                    if (this.titleSprite == null) {
                        this.titleSprite = new Sprite(true);
                        this.titleSprite.load("/main2.ani");
                        this.titleSprite.setImage(createImageFromEntry(dataBuffer, 21), 0);
                        this.titleSprite.setLayerCount((byte) 10);
                    }
                } catch (Exception e) {
                    this.titleSprite.release();
                    this.titleSprite = null;
                }
            }
            // Only the background for the current group is kept and the other five slots are
            // nulled; with phase 7, (7 - 1) / 4 = 1, so only stageTitleImages[1] is set, from entry 23 +
            // 1 = 24.
            for (int k = 0; k < stageTitleImages.length; k++) {
                if (k == (phase - 1) / 4) {
                    stageTitleImages[k] = createImageFromEntry(dataBuffer, 23 + k);
                } else {
                    stageTitleImages[k] = null;
                }
            }
            loadingBarImage = createImageFromEntry(dataBuffer, 22);
            // Entries do not follow slot order: entry 33 goes to slot 4, and entries 34 and 35 go
            // to slots 2 and 3.
            menuFrameImages[0] = createImageFromEntry(dataBuffer, 31);
            menuFrameImages[1] = createImageFromEntry(dataBuffer, 32);
            menuFrameImages[4] = createImageFromEntry(dataBuffer, 33);
            menuFrameImages[2] = createImageFromEntry(dataBuffer, 34);
            menuFrameImages[3] = createImageFromEntry(dataBuffer, 35);
            skipIconImage = createImageFromEntry(dataBuffer, 36);
            arrowImage = createImageFromEntry(dataBuffer, 20);
            // Any exception while building this sprite is swallowed, so mainMenuSprite may be left
            // null or not fully set up.
            try {
                if (this.mainMenuSprite == null) {
                    this.mainMenuSprite = new Sprite(true);
                    this.mainMenuSprite.load("/ui2.ani");
                    this.mainMenuSprite.setImage(createImageFromEntry(dataBuffer, 38), 0);
                }
            } catch (Exception e) {
            }
            closeImageBuffer();
        } else {
            if (this.titleSprite != null) {
                this.titleSprite.release();
                this.titleSprite = null;
            }
            for (int k = 0; k < stageTitleImages.length; k++) {
                stageTitleImages[k] = null;
            }
            loadingBarImage = null;
            for (int k = 0; k < menuFrameImages.length; k++) {
                menuFrameImages[k] = null;
            }
            skipIconImage = null;
            arrowImage = null;
            if (this.mainMenuSprite != null) {
                this.mainMenuSprite.release();
                this.mainMenuSprite = null;
            }
            // Hints the VM to reclaim the images and sprites whose last references were just
            // dropped.
            System.gc();
        }
        return true;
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
                    // Five player images per selectedShip value: with selectedShip 1 they come from
                    // entries 5 to 9. The last slot is filled only on playable stages and is left
                    // null otherwise.
                    for (int k = 0; k < shipImages.length; k++) {
                        shipImages[k] = null;
                        if (k != shipImages.length - 1 || stageHasShadows(this.phase)) {
                            shipImages[k] = createImageFromEntry(dataBuffer, (0 + selectedShip * 5 + k));
                        }
                    }
                    shipOverlayImages[0] = createImageFromEntry(dataBuffer, 15);
                    shipOverlayImages[1] = createImageFromEntry(dataBuffer, 16);
                    break;
                case 1:
                    // Relies on step 0 having opened /player.dat earlier in the chain.
                    for (int k = 0; k < sideShotImages.length; k++) {
                        sideShotImages[k] = createImageFromEntry(dataBuffer, 48 + k);
                    }
                    break;
                case 2:
                    // Steps 2 to 4 each load art only for one selectedShip value: 0 loads
                    // beamImages and beamMuzzleImages, 1 the single bulletImages entry, 2 the two
                    // shotType2Images.
                    if (selectedShip == 0) {
                        for (int k = 0; k < beamImages.length; k++) {
                            beamImages[k] = createImageFromEntry(dataBuffer, 37 + k);
                        }
                        for (int k = 0; k < beamMuzzleImages.length; k++) {
                            beamMuzzleImages[k] = createImageFromEntry(dataBuffer, 32 + k);
                        }
                    }
                    break;
                case 3:
                    if (selectedShip == 1) {
                        bulletImages[0] = createImageFromEntry(dataBuffer, 45);
                    }
                    break;
                case 4:
                    if (selectedShip == 2) {
                        for (int k = 0; k < shotType2Images.length; k++) {
                            shotType2Images[k] = createImageFromEntry(dataBuffer, 46 + k);
                        }
                    }
                    break;
                // Steps 7 to 9 each build one sprite, chosen by selectedShip 0, 1 or 2, and only if
                // it is still null; the frameImages of step 8 and the skillParticleImages of step 9 are
                // loaded only in that same first-time branch, and exceptions are swallowed.
                case 7:
                    if (selectedShip == 0) {
                        try {
                            if (this.bombSprite == null) {
                                this.bombSprite = new Sprite(true);
                                this.bombSprite.load("/dazhao1.ani");
                                this.bombSprite.setImage(createImageFromEntry(dataBuffer, 17), 0);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 8:
                    if (selectedShip == 1) {
                        try {
                            if (this.bombZone == null) {
                                this.bombZone = new Sprite(true);
                                this.bombZone.load("/dazhao2.ani");
                                this.bombZone.setImage(createImageFromEntry(dataBuffer, 18), 0);
                                this.bombZone.setLayerCount((byte) 2);
                                for (int k = 0; k < frameImages.length; k++) {
                                    frameImages[k] = createImageFromEntry(dataBuffer, 19 + k);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 9:
                    if (selectedShip == 2) {
                        try {
                            if (this.ballSprite == null) {
                                this.ballSprite = new Sprite(true);
                                this.ballSprite.load("/dazhao3.ani");
                                this.ballSprite.setImage(createImageFromEntry(dataBuffer, 26), 0);
                                for (int k = 0; k < skillParticleImages.length; k++) {
                                    skillParticleImages[k] = createImageFromEntry(dataBuffer, 27 + k);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Closes /player.dat whatever selectedShip is, so step 9 has to run even when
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
                            enemyBulletImages[k][j] = createImageFromEntry(dataBuffer, 0 + (k << 1) + j);
                        }
                    }
                    // Adds the extra types listed for this group. Because - binds tighter than <<,
                    // type 9 maps to entries 16 + ((9 - 8) << 1) + j, that is 18 and 19.
                    for (k = 0; k < extraBulletTypes[groupBossTypes[(phase - 1) / 4]].length; k++) {
                        for (int j = 0; j < 2; j++) {
                            enemyBulletImages[extraBulletTypes[groupBossTypes[(phase - 1) / 4]][k]][j] = createImageFromEntry(dataBuffer, 16 + (extraBulletTypes[groupBossTypes[(phase - 1) / 4]][k] - 8 << 1) + j);
                        }
                    }
                    closeImageBuffer();
                    break;
                // Opens /common.dat and leaves it open for steps 15 to 17, then loads the icon
                // from entry 37 and pickupImages from entries 3 to 8.
                case 14:
                    packName = "/common.dat";
                    openImageBuffer(packName);
                    iconImage = createImageFromEntry(dataBuffer, 37);
                    for (k = 0; k < pickupImages.length; k++) {
                        pickupImages[k] = createImageFromEntry(dataBuffer, 3 + k);
                    }
                    break;
                case 15:
                    // gameMenuSprite is built only once, and exceptions are swallowed; entries 29,
                    // 30, 2 and 19 are read afterwards whether or not the sprite was built.
                    try {
                        if (this.gameMenuSprite == null) {
                            this.gameMenuSprite = new Sprite(true);
                            this.gameMenuSprite.load("/ui3.ani");
                            this.gameMenuSprite.setImage(createImageFromEntry(dataBuffer, 39), 0);
                        }
                    } catch (Exception e) {
                    }
                    hudSheetImage = createImageFromEntry(dataBuffer,29);
                    digitStripImage = createImageFromEntry(dataBuffer, 30);
                    hitMarkImage = createImageFromEntry(dataBuffer, 2);
                    shipOverlayImages[2] = createImageFromEntry(dataBuffer, 19);
                    break;
                case 16:
                    // These two sprites are created anew every time step 16 runs. Each of the 40
                    // pooled sprites takes its animation from enemyExplosionSprite through copyFrom, so
                    // enemyExplosionSprite must be set up before the loop.
                    try {
                        this.playerExplosionSprite = new Sprite(true);
                        this.playerExplosionSprite.load("/baopo2.ani");
                        this.playerExplosionSprite.setImage(createImageFromEntry(dataBuffer, 1), 0);
                        this.enemyExplosionSprite = new Sprite(true);
                        this.enemyExplosionSprite.load("/baopo.ani");
                        this.enemyExplosionSprite.setImage(createImageFromEntry(dataBuffer, 0), 0);
                        for (k = 0; k < 40; k++) {
                            this.enemyExplosionSprites[k] = new Sprite(true);
                            this.enemyExplosionSprites[k].copyFrom(this.enemyExplosionSprite);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case 17:
                    for (k = 0; k < specialLaunchImages.length; k++) {
                        specialLaunchImages[k] = createImageFromEntry(dataBuffer, 15 + k);
                    }
                    // Clears specialLaunched, then closes /common.dat, which ends the chain begun by step
                    // 14.
                    this.specialLaunched = false;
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
            for (int k = 0; k < shipImages.length; k++) {
                shipImages[k] = null;
            }
            for (int k = 0; k < shipOverlayImages.length; k++) {
                shipOverlayImages[k] = null;
            }
            for (int k = 0; k < sideShotImages.length; k++) {
                sideShotImages[k] = null;
            }
            for (int k = 0; k < beamImages.length; k++) {
                beamImages[k] = null;
            }
            for (int k = 0; k < beamMuzzleImages.length; k++) {
                beamMuzzleImages[k] = null;
            }
            bulletImages[0] = null;
            for (int k = 0; k < shotType2Images.length; k++) {
                shotType2Images[k] = null;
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
            for (int k = 0; k < skillParticleImages.length; k++) {
                skillParticleImages[k] = null;
            }
            for (int k = 0; k < enemyBulletImages.length; k++) {
                for (int j = 0; j < enemyBulletImages[k].length; j++) {
                    enemyBulletImages[k][j] = null;
                }
            }
            iconImage = null;
            for (int k = 0; k < pickupImages.length; k++) {
                pickupImages[k] = null;
            }
            if (this.gameMenuSprite != null) {
                this.gameMenuSprite.release();
                this.gameMenuSprite = null;
            }
            hudSheetImage = null;
            digitStripImage = null;
            hitMarkImage = null;
            // The pooled sprites are released only when enemyExplosionSprite exists, because step 16
            // creates them together; every slot of sprites must then be non-null, or release would
            // throw.
            if (this.enemyExplosionSprite != null) {
                this.enemyExplosionSprite.release();
                this.enemyExplosionSprite = null;
                for (int k = 0; k < this.enemyExplosionSprites.length; k++) {
                    this.enemyExplosionSprites[k].release();
                    this.enemyExplosionSprites[k] = null;
                }
            }
            if (this.playerExplosionSprite != null) {
                this.playerExplosionSprite.release();
                this.playerExplosionSprite = null;
            }
            for (int k = 0; k < specialLaunchImages.length; k++) {
                specialLaunchImages[k] = null;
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
                            if (stageHasShadows(phase)) {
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
            if (this.boss != null) {
                Boss.releaseBoss(this.boss);
                this.boss = null;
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
            // Names come from groupMapNumbers for the group and from the stage within it: with phase 6
            // and groupMapNumbers[1] equal to 3, the pack is /map3.dat and the map files are
            // /map03-2.jmp and /map03-2.jop.
            map = "/map" + groupMapNumbers[(phase - 1) / 4] + ".dat";
            openImageBuffer(map);
            // A fresh one-slot array whose only image is pack entry 0.
            bgImages = new Image[1];
            for (int j = 0; j < bgImages.length; j++) {
                bgImages[j] = createImageFromEntry(dataBuffer, 0);
            }
            mapObjectCount = 0;
            mapObjects = null;
            mapObjects = new int[300][4];
            background = null;
            // A new MapLoader is made for every map load and given this canvas through setScreen
            // before any file is read.
            background = new MapLoader();
            background.setScreen(this);
            String jmpPath = "/map0" + groupMapNumbers[(phase - 1) / 4] + "-" + ((phase - 1) % 4 + 1) + ".jmp";
            try {
                // Order inside the try: release, the jump file, the index file, then loadAll; the
                // counters below are set only if all of these succeed.
                background.release();
                background.load(jmpPath);
                sRow0 = "/map0" + groupMapNumbers[(phase - 1) / 4] + "-" + ((phase - 1) % 4 + 1) + ".jop";
                background.loadIndex(sRow0);
                background.loadAll();
                // After loading, scrollX is set to 48 and scrollY is copied from startScrollY.
                background.scrollX = 48;
                background.scrollY = background.startScrollY;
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

    /*
     * Runs a MIDP canvas game. paint advances a frame counter, hands the Graphics to one
     * screen-drawing routine chosen by mode, and starts music from mode 3 upward. Each gameplay tick
     * is split into stages. updateLogic covers player timers, the scripted battle intro in phase 1,
     * wave spawning, weapon fire, skill timing and energy refill. updateEnemiesAndPickups, updateBoss and
     * updateEnemyBullets advance the world, and checkPlayerHits resolves contact between the player and the
     * enemies or the boss. Per-enemy state lives in parallel arrays scanned over slots 0..39 and
     * particle state in arrays scanned over 0..79, so all of them must be allocated before these
     * methods run.
     */
    private void checkPlayerHits() {
        int i;
        // All contact is skipped while any skill is active, so skills make the player immune to both
        // enemies and the boss.
        if (!specialActive[0] && !specialActive[1] && !specialActive[2]) {
            for (i = 0; i < 40; i++) {
                if (enemyAlive[i]) {
                    // Only enemies in state 0 can hit, and only while playerAlive is set. Overlap means the
                    // centre gaps are within half the enemy size plus the contactPadding padding.
                    if (playerAlive && captiveStates[i] == 0 && Math.abs(enemyX[i] - playerX) <= enemyWidth[i] / 2 + contactPadding[0] && Math.abs(enemyY[i] - playerY) <= enemyH[i] / 2 + contactPadding[1]) {
                        // The player is charged half the enemy's power, e.g. 30 gives 15. The enemy is then
                        // flagged so it does not hit again.
                        takeDamage((short) (enemyMaxHealth[i] / 2));
                        contactFlash = true;
                        contactFlashTimer = 10;
                        if (vibrationEnabled) {
                            vibrate(100);
                        }
                        enemyHit[i] = true;
                        enemyHitMarkShown[i] = true;
                        enemyKnockbackStrength[i] = 1;
                        // Knockback pushes the player 5 away from the enemy and the enemy 3 the other way, one
                        // axis at a time. If the positions are equal on an axis, that axis's knock value is
                        // left as it was.
                        if (playerY > enemyY[i]) {
                            playerKnockbackY = 5;
                            enemyPushY[i] = -3;
                        }
                        if (playerY < enemyY[i]) {
                            playerKnockbackY = -5;
                            enemyPushY[i] = 3;
                        }
                        if (playerX > enemyX[i]) {
                            playerKnockbackX = 5;
                            enemyPushX[i] = -3;
                        }
                        if (playerX < enemyX[i]) {
                            playerKnockbackX = -5;
                            enemyPushX[i] = 3;
                        }
                    }
                }
            }
            // The boss check runs only after the enemy scan; a boss at zero health never hurts the
            // player.
            if (bossFightActive && boss.health > 0) {
                if (boss.bossType == 0 || boss.bossType == 2 || boss.bossType == 3 || boss.bossType == 4 || boss.bossType == 5) {
                    // Uses this class's phase field, not boss.phase, to pick columns: 2/3 when phase % 4 ==
                    // 0, else 0/1. Any failed condition returns at once, so no other boss handling follows.
                    if (boss.phase < 1 || !playerAlive || !boss.active || Math.abs(boss.posX - playerX) > hitBoxes[boss.bossType][phase % 4 == 0 ? 2 : 0] + contactPadding[0] || Math.abs(boss.posY - playerY) > hitBoxes[boss.bossType][phase % 4 == 0 ? 3 : 1] + contactPadding[1]) {
                        return;
                    }
                    if (vibrationEnabled) {
                        vibrate(100);
                    }
                    // Boss contact costs the player a fixed 200. The boss takes 32 with lastHitLayer set to
                    // 99 for that call only, then reset to -1.
                    takeDamage((short) 200);
                    contactFlash = true;
                    contactFlashTimer = 10;
                    boss.lastHitLayer = 99;
                    Boss.applyDamage(boss, (byte) 32);
                    boss.lastHitLayer = -1;
                    // Contact with the boss also starts the bomb sequence at stage 1.
                    bossHitMarkShown = true;
                    bossPushStrength = 1;
                    if (playerY > boss.posY) {
                        playerKnockbackY = 5;
                        bossPushY = -5;
                    }
                    if (playerY < boss.posY) {
                        playerKnockbackY = -5;
                        bossPushY = 5;
                    }
                    if (playerX > boss.posX) {
                        playerKnockbackX = 5;
                        bossPushX = -5;
                    }
                    if (playerX < boss.posX) {
                        playerKnockbackX = -5;
                        bossPushX = 5;
                    }
                } else {
                    if (boss.bossType == 1) {
                        // Type 1 uses columns 0/1 during phases 1 to 5 and columns 2/3 during phases 6 to 9;
                        // other phases never collide.
                        if (boss.phase >= 1 && boss.phase <= 5) {
                            if (playerAlive && boss.active && Math.abs(boss.posX - playerX) <= hitBoxes[boss.bossType][0] + contactPadding[0] && Math.abs(boss.posY - playerY) <= hitBoxes[boss.bossType][1] + contactPadding[1]) {
                                if (vibrationEnabled) {
                                    vibrate(100);
                                }
                                takeDamage((short) 200);
                                contactFlash = true;
                                contactFlashTimer = 10;
                                boss.lastHitLayer = 99;
                                Boss.applyDamage(boss, (byte) 32);
                                boss.lastHitLayer = -1;
                                bossHitMarkShown = true;
                                bossPushStrength = 1;
                                if (playerY > boss.posY) {
                                    playerKnockbackY = 5;
                                    bossPushY = -5;
                                }
                                if (playerY < boss.posY) {
                                    playerKnockbackY = -5;
                                    bossPushY = 5;
                                }
                                if (playerX > boss.posX) {
                                    playerKnockbackX = 5;
                                    bossPushX = -5;
                                }
                                if (playerX < boss.posX) {
                                    playerKnockbackX = -5;
                                    bossPushX = 5;
                                }
                            }
                        } else if (boss.phase >= 6 && boss.phase <= 9 && playerAlive && boss.active && Math.abs(boss.posX - playerX) <= hitBoxes[boss.bossType][2] + contactPadding[0] && Math.abs(boss.posY - playerY) <= hitBoxes[boss.bossType][3] + contactPadding[1]) {
                            if (vibrationEnabled) {
                                vibrate(100);
                            }
                            takeDamage((short) 200);
                            contactFlash = true;
                            contactFlashTimer = 10;
                            boss.lastHitLayer = 99;
                            Boss.applyDamage(boss, (byte) 32);
                            boss.lastHitLayer = -1;
                            // Integer percent threshold, e.g. maxHealth 1000 triggers below 400.
                            if (boss.health < boss.maxHealth * 40 / 100) {
                                // below 40% health: merge all part health into the first part
                                boss.phase = 3;
                                Boss.resetBoss(boss);
                                i = 0;
                                // With part healths 100, 50 and 30, part 0 ends with 180 and the rest with 0.
                                for (int k = 0; k < boss.partHealth.length; k++) {
                                    i += boss.partHealth[k];
                                    boss.partHealth[k] = 0;
                                }
                                boss.partHealth[0] = i;
                                boss.bodySprite.setLayerVisible((byte) 0, true);
                                boss.bodySprite.setLayerVisible((byte) 1, true);
                                boss.partAlive[0] = true;
                            }
                            if (playerY > boss.posY) {
                                playerKnockbackY = 5;
                                bossPushY = -5;
                            }
                            if (playerY < boss.posY) {
                                playerKnockbackY = -5;
                                bossPushY = 5;
                            }
                            if (playerX > boss.posX) {
                                playerKnockbackX = 5;
                                bossPushX = -5;
                            }
                            if (playerX < boss.posX) {
                                playerKnockbackX = -5;
                                bossPushX = 5;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the player for a new run; playerAlive enables contact checks and energy refill.
     */
    private void resetPlayer() {
        playerAlive = true;
        deathExplosionDone = 0;
        bombCount = 2;
        invincibleTimer = 30;
        flyInTimer = 20;
        // Half the starting invincibility: 20 >> 1 = 10 ticks before the first wave can spawn.
        cooldown = flyInTimer >> 1;
        sideWeaponCooldown = 0;
        playerX = screenWidth / 2;
        // Starts horizontally centred and 20 px below the bottom edge (y = 340).
        playerY = screenHeight + 20;
    }

    private void updateLogic() {
        int i;
        updateMovement();
        updateStageClearFlyOut();
        // In phase 1 the invincibility and side-weapon counters only count down once tutorialFinished is set; until
        // then the battle intro script runs instead.
        if (phase == 1) {
            if (tutorialFinished) {
                if (flyInTimer > 0) {
                    flyInTimer--;
                }
                if (invincibleTimer > 0) {
                    invincibleTimer--;
                }
            } else {
                tutorialSprite.setPosition(screenWidth >> 1, screenHeight >> 1);
                // State 19 holds until no skill is active, then falls back to 17.
                if (tutorialStep == 19) {
                    if (!specialActive[0] && !specialActive[1] && !specialActive[2]) {
                        tutorialStep = 17;
                    }
                } else if (tutorialSprite.isLayerFinished(tutorialStep)) {
                    // States 1, 4, 7 and 10 each replay their animation 10 times before advancing. State 4
                    // sets mainWeaponLevel to 4, state 7 gives straight weapon level 4, and state 10 swaps that
                    // for homing weapon level 4.
                    if (tutorialStep == 1) {
                        tutorialRepeatCount++;
                        tutorialSprite.resetLayer((byte) 1);
                        if (tutorialRepeatCount >= 10) {
                            tutorialRepeatCount = 0;
                            tutorialStep++;
                        }
                    } else if (tutorialStep == 4) {
                        mainWeaponLevel = 4;
                        tutorialRepeatCount++;
                        tutorialSprite.resetLayer((byte) 4);
                        if (tutorialRepeatCount >= 10) {
                            tutorialRepeatCount = 0;
                            tutorialStep++;
                        }
                    } else if (tutorialStep == 7) {
                        mainWeaponLevel = 1;
                        straightWeaponLevel = 4;
                        tutorialRepeatCount++;
                        tutorialSprite.resetLayer((byte) 7);
                        if (tutorialRepeatCount >= 10) {
                            tutorialRepeatCount = 0;
                            tutorialStep++;
                        }
                    } else if (tutorialStep == 10) {
                        straightWeaponLevel = 0;
                        homingWeaponLevel = 4;
                        tutorialRepeatCount++;
                        tutorialSprite.resetLayer((byte) 10);
                        if (tutorialRepeatCount >= 10) {
                            tutorialRepeatCount = 0;
                            tutorialStep++;
                        }
                    } else if (tutorialStep == 13) {
                        homingWeaponLevel = 0;
                        if (bombCount <= 1 && (specialActive[0] || specialActive[1] || specialActive[2])) {
                            tutorialStep++;
                        }
                    } else if (tutorialStep == 14) {
                        tutorialStep = 19;
                    } else if (tutorialStep == 16) {
                        tutorialStep = 0;
                    } else {
                        // Leaving state 12 grants one bomb.
                        if (tutorialStep == 12) {
                            bombCount++;
                        }
                        tutorialStep++;
                    }
                    // Reaching 18 ends the intro. tutorialFinished is set and the sprite released, so the non-boss
                    // branch, which would dereference tutorialSprite, is not entered again.
                    if (tutorialStep == 18) {
                        tutorialFinished = true;
                        if (tutorialSprite != null) {
                            tutorialSprite.release();
                            tutorialSprite = null;
                        }
                    }
                }
            }
        } else {
            if (flyInTimer > 0) {
                flyInTimer--;
            }
            if (invincibleTimer > 0) {
                invincibleTimer--;
            }
        }
        // While a skill is active, no waves spawn, no shots fire and cooldown stops counting.
        if (!specialActive[0] && !specialActive[1] && !specialActive[2]) {
            cooldown--;
            // Waves spawn once cooldown drops below zero, if there is no boss or the boss is past
            // phase 1.
            if (cooldown < 0 && (!bossFightActive || boss.phase > 1)) {
                firePrimaryWeapon();
            }
            if (straightWeaponLevel > 0 || homingWeaponLevel > 0) {
                if (sideWeaponCooldown > 0) {
                    sideWeaponCooldown--;
                }
                // Fires only when sideWeaponCooldown is 0 and a weapon level is above zero, under the same
                // boss-phase condition as spawning.
                if (sideWeaponCooldown == 0 && (!bossFightActive || boss.phase > 1)) {
                    fireWeapons();
                }
            }
        }
        updateEntities();
        // only the first active skill is advanced each tick
        for (i = 0; i < specialActive.length; i++) {
            if (specialActive[i]) {
                // Balls are cleared every tick unless skill 2 is the one running.
                if (i != 2) {
                    for (int k = 0; k < bulletAlive.length; k++) {
                        bulletAlive[k] = false;
                    }
                }
                switch (i) {
                    case 0:
                        // Skill 0 lasts 200 ticks and then also turns off the particle effect flag.
                        if (specialTicks >= 200) {
                            specialActive[0] = false;
                            specialLaunched = false;
                        }
                        break;
                    case 1:
                        if (specialTicks >= 200) {
                        }
                        break;
                    case 2:
                        // With power at least 1, skill 2 raises particle speed by 1 every 30 ticks, capped at
                        // 8. Ticks 0, 30, ..., 210 bring it to 8, though unclampedPullSpeed keeps counting.
                        if (ballStage >= 1) {
                            if (specialTicks % 30 == 0) {
                                unclampedPullSpeed++;
                                pullSpeed = unclampedPullSpeed;
                            }
                            if (pullSpeed >= 8) {
                                pullSpeed = 8;
                            }
                        }
                        break;
                }
                specialTicks++;
                break;
            }
        }
        // Energy refills by 9 every 25 frames up to maxEnergy, e.g. frames 0 to 99 add 4 x 9 = 36.
        if (playerAlive && frameTick % 25 == 0) {
            energy += 9;
            if (energy >= maxEnergy) {
                energy = maxEnergy;
            }
        }
    }

    /**
     * The level script steps once every scriptStepIntervals[phase - 1] ticks, so phase must be at least 1
     * and within that table. In phase 1 it waits until the intro has finished.
     */
    private void updateEnemiesAndPickups() {
        if (phase == 1) {
            if (tutorialFinished && frameTicks % scriptStepIntervals[phase - 1] == 0) {
                stepScript();
            }
        } else if (frameTicks % scriptStepIntervals[phase - 1] == 0) {
            stepScript();
        }
        updateEnemies();
        // Hazards are updated only while no boss is present.
        if (!bossFightActive) {
            updateEnemyFiring();
        }
        movePickups();
        collectPickups();
    }

    private void updateBoss() {
        if (bossFightActive && boss.active) {
            Boss.updateBoss(boss);
            Boss.updateAttackTickOf(boss);
        }
    }

    private void updateEnemyBullets() {
        moveEnemyBullets();
        checkEnemyBulletHits();
    }

    private void drawInGameMenu(Graphics g) {
        paintPanel(g, gameMenuSprite, menuSelection, screenWidth >> 1, screenHeight >> 1);
        drawSoftKeys(g, "确定", "返回");
    }

    private void drawQuitConfirm(Graphics g) {
        paintPanel(g, gameMenuSprite, 7, screenWidth >> 1, screenHeight >> 1);
        drawText(g, "确定终止游戏？", screenWidth / 2, screenHeight / 2, 13609330, 65);
        drawSoftKeys(g, "确定", "返回");
    }

    private void drawExitConfirm(Graphics g) {
        paintPanel(g, mainMenuSprite, 24, screenWidth >> 1, screenHeight >> 1);
        drawText(g, "确定退出游戏？", screenWidth / 2, screenHeight / 2, 13609330, 65);
        drawSoftKeys(g, "确定", "返回");
    }

    protected final void paint(Graphics g) {
        // Wraps before Integer.MAX_VALUE so frameTick stays non-negative and the % checks elsewhere
        // never see negative values.
        frameTick = (frameTick + 1) % 2147483646;
        drawScreen(g);
        if (mode >= 3) {
            playMusic();
        }
    }

    private void drawScreen(Graphics g) {
        // System face, plain style, small size.
        g.setFont(Font.getFont(0, 0, 8));
        switch (mode) {
            case 0:
                drawLogoScreen(g);
                return;
            case 1:
                drawSoundPrompt(g);
                return;
            case 2:
                drawPauseScreen(g);
                return;
            case 3:
                drawIntroScreen(g);
                return;
            case 4:
                drawContactScreen(g);
                return;
            case 5:
                drawGameFrame(g);
                return;
            case 6:
                drawHelpScreen(g);
                return;
            case 7:
                drawStageClearScreen(g);
                return;
            case 8:
                drawWinScreen(g);
                return;
            case 9:
                drawLoading(g);
                return;
            case 10:
                drawInGameMenu(g);
                return;
            case 11:
                drawSettingsScreen(g);
                return;
            case 12:
                drawExitConfirm(g);
                return;
            case 13:
                drawNewGameConfirm(g);
                break;
            case 14:
                drawQuitConfirm(g);
                return;
            default:
                break;
        }
    }

    private void drawPauseScreen(Graphics g) {
        // The first call only advances sub, so the pause text is drawn from the next paint onward.
        if (subState == 0) {
            subState++;
            return;
        }
        if (subState == 1) {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(255, 255, 255);
            // Anchor 33 (bottom and horizontal centre) and anchor 17 (top and horizontal centre) place
            // the two lines on either side of the screen centre, 20 px apart.
            g.drawString("游戏暂停中", screenWidth >> 1, (screenHeight >> 1) - 10, 33);
            g.drawString("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 10, 17);
        }
    }

    private void drawLogoScreen(Graphics g) {
        try {
            // sub is post-incremented, so even values draw or wait and odd values are empty passes. Each
            // logo stays up at least 1500 ms: if 400 ms have passed since startTime, the next step
            // sleeps 1100 ms.
            switch (subState++) {
                case 0:
                    logoImage = loadImage(logoImage, "/logo1.png");
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(g, logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                    startTime = System.currentTimeMillis();
                    return;
                case 2:
                    logoImage = null;
                    System.gc();
                    if (1500L - (System.currentTimeMillis() - startTime) > 0L) {
                        Thread.sleep(1500L - (System.currentTimeMillis() - startTime));
                    }
                    logoImage = loadImage(logoImage, "/logo2.png");
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(16777215);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(g, logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                    startTime = System.currentTimeMillis();
                    System.gc();
                    return;
                case 4:
                    logoImage = null;
                    System.gc();
                    if (1500L - (System.currentTimeMillis() - startTime) > 0L) {
                        Thread.sleep(1500L - (System.currentTimeMillis() - startTime));
                    }
                    logoImage = loadImage(logoImage, "/logo3.png");
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    drawImage(g, logoImage, screenWidth >> 1, screenHeight >> 1, 3);
                    startTime = System.currentTimeMillis();
                    System.gc();
                    return;
                case 6:
                    logoImage = null;
                    System.gc();
                    if (1500L - (System.currentTimeMillis() - startTime) > 0L) {
                        Thread.sleep(1500L - (System.currentTimeMillis() - startTime));
                    }
                    // After the third logo has been shown long enough, the game moves to state 1.
                    setState(1);
                    break;
                default:
                    break;
            }
            return;
        } catch (Exception ex) {
            return;
        }
    }

    private void drawIntroScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (subState) {
            case 0:
                titleSprite.setPosition(screenWidth >> 1, screenHeight >> 1);
                titleScrollOffset = 0;
                titleSprite.resetLayer((byte) 0);
                titleSprite.resetLayer((byte) 9);
                subState++;
                return;
            case 1:
                // The background is drawn twice, 392 px apart, and shifted by titleScrollOffset from 0 to 392 and
                // back to 0, so it scrolls without a gap.
                titleSprite.drawLayerOffset(g, (byte) 0, titleScrollOffset, 0);
                titleSprite.drawLayerOffset(g, (byte) 0, -392 + titleScrollOffset, 0);
                if (titleScrollOffset < 392) {
                    titleScrollOffset++;
                } else {
                    titleScrollOffset = 0;
                }
                titleSprite.drawLayer(g, (byte) 9);
                if (titleSprite.isLayerFinished((byte) 9)) {
                    titleSprite.resetLayer((byte) 1);
                    titleSprite.resetLayer((byte) 8);
                    subState++;
                    return;
                }
                return;
            case 2:
                titleSprite.drawLayerOffset(g, (byte) 0, titleScrollOffset, 0);
                titleSprite.drawLayerOffset(g, (byte) 0, -392 + titleScrollOffset, 0);
                if (titleScrollOffset < 392) {
                    titleScrollOffset++;
                } else {
                    titleScrollOffset = 0;
                }
                titleSprite.drawLayerOffset(g, (byte) 1, 70, 140);
                titleSprite.drawLayer(g, (byte) 8);
                // When slot 1 finishes, slots 2 to 7 start, the four columns take introColumnPositions 0 to 3 in
                // order, and the intro jumps to sub 10.
                if (titleSprite.isLayerFinished((byte) 1)) {
                    titleSprite.resetLayer((byte) 2);
                    titleSprite.resetLayer((byte) 3);
                    introColumnOffsets[0] = introColumnPositions[0];
                    titleSprite.resetLayer((byte) 4);
                    introColumnOffsets[1] = introColumnPositions[1];
                    titleSprite.resetLayer((byte) 5);
                    introColumnOffsets[2] = introColumnPositions[2];
                    titleSprite.resetLayer((byte) 6);
                    introColumnOffsets[3] = introColumnPositions[3];
                    titleSprite.resetLayer((byte) 7);
                    subState = 10;
                }
                // The prompt blinks: shown during the first 6 of every 12 frames.
                if (frameTick % 12 < 6) {
                    drawText(g, "按确定键继续", (screenWidth - g.getFont().stringWidth("按确定键继续")) / 2, screenHeight - 25, 16777215, 20);
                    return;
                }
                return;
            case 3:
                paintPanel(g, mainMenuSprite, menuSelection, screenWidth >> 1, (screenHeight >> 1) + 6);
                drawSoftKeys(g, "确定", "");
                return;
            case 10:
                titleSprite.drawLayerOffset(g, (byte) 0, titleScrollOffset, 0);
                titleSprite.drawLayerOffset(g, (byte) 0, -392 + titleScrollOffset, 0);
                if (titleScrollOffset < 392) {
                    titleScrollOffset++;
                } else {
                    titleScrollOffset = 0;
                }
                titleSprite.drawLayerOffset(g, (byte) 3, introColumnOffsets[0], 0);
                titleSprite.drawLayerOffset(g, (byte) 4, introColumnOffsets[1], 0);
                titleSprite.drawLayerOffset(g, (byte) 5, introColumnOffsets[2], 0);
                titleSprite.drawLayerOffset(g, (byte) 6, introColumnOffsets[3], 0);
                titleSprite.drawLayer(g, (byte) 2);
                titleSprite.drawLayerOffset(g, (byte) 7, 85, 80);
                titleSprite.drawLayer(g, (byte) 8);
                if (titleSprite.isLayerFinished((byte) 3)) {
                    // Each column that finishes its animation picks a new offset. Math.abs(nextInt() % 4) is
                    // always 0 to 3, so the index stays inside introColumnPositions.
                    introColumnOffsets[0] = introColumnPositions[Math.abs(random.nextInt() % 4)];
                    titleSprite.resetLayer((byte) 3);
                }
                if (titleSprite.isLayerFinished((byte) 4)) {
                    introColumnOffsets[1] = introColumnPositions[Math.abs(random.nextInt() % 4)];
                    titleSprite.resetLayer((byte) 4);
                }
                if (titleSprite.isLayerFinished((byte) 5)) {
                    introColumnOffsets[2] = introColumnPositions[Math.abs(random.nextInt() % 4)];
                    titleSprite.resetLayer((byte) 5);
                }
                if (titleSprite.isLayerFinished((byte) 6)) {
                    introColumnOffsets[3] = introColumnPositions[Math.abs(random.nextInt() % 4)];
                    titleSprite.resetLayer((byte) 6);
                }
                // Slot 7 restarts with roughly even odds each frame after it finishes, since about half of
                // nextInt values are negative.
                if (titleSprite.isLayerFinished((byte) 7) && random.nextInt() < 0) {
                    titleSprite.resetLayer((byte) 7);
                }
                if (frameTick % 12 < 6) {
                    drawText(g, "按确定键继续", (screenWidth - g.getFont().stringWidth("按确定键继续")) / 2, screenHeight - 25, 16777215, 20);
                    return;
                }
                return;
        }
    }

    // particles spawn off screen and home in on the target point while skill 2 runs
    private void drawParticles(Graphics g) {
        if (specialActive[2] && specialLaunched) {
            for (int i = 0; i < 80; i++) {
                // A dead slot respawns with x anywhere from -width to 2 x width - 1. If x lands on screen,
                // y goes up to 200 px above or below the screen; otherwise y lies between -200 and height
                // - 1.
                if (!skillParticleAlive[i]) {
                    skillParticleAlive[i] = true;
                    skillParticleX[i] = -screenWidth + Math.abs(random.nextInt() % (screenWidth * 3));
                    if (skillParticleX[i] > 0 && skillParticleX[i] < screenWidth) {
                        int offsetY = Math.abs(random.nextInt() % 200);
                        skillParticleY[i] = Math.abs(random.nextInt() % 2) == 0 ? -offsetY : screenHeight + offsetY;
                    } else {
                        skillParticleY[i] = -200 + Math.abs(random.nextInt() % (screenHeight + 200));
                    }
                    skillParticleImageIndex[i] = Math.abs(random.nextInt() % 5);
                    // Distance is the integer square root of the squared gaps. Each direction component is
                    // scaled by 10000, e.g. gaps 30 and 40 give distance 50 and directions 6000 and 8000.
                    skillParticleDistance[i] = integerSqrt(Math.abs(Math.abs(skillParticleY[i]) - ballY) * Math.abs(Math.abs(skillParticleY[i]) - ballY) + Math.abs(Math.abs(skillParticleX[i]) - ballX) * Math.abs(Math.abs(skillParticleX[i]) - ballX));
                    skillParticleDirectionX[i] = (10000 * Math.abs(Math.abs(skillParticleX[i]) - ballX)) / skillParticleDistance[i];
                    skillParticleDirectionY[i] = (10000 * Math.abs(Math.abs(skillParticleY[i]) - ballY)) / skillParticleDistance[i];
                } else {
                    // A particle touching the ball sprite is removed and respawns on a later pass.
                    hitBox.setCentered(skillParticleX[i], skillParticleY[i], 5, 5);
                    if (ballSprite.intersects(hitBox)) {
                        skillParticleAlive[i] = false;
                    } else if (ballStage >= 1) {
                        skillParticleDistance[i] = integerSqrt(Math.abs(Math.abs(skillParticleY[i]) - ballY) * Math.abs(Math.abs(skillParticleY[i]) - ballY) + Math.abs(Math.abs(skillParticleX[i]) - ballX) * Math.abs(Math.abs(skillParticleX[i]) - ballX));
                        // Adding 1 keeps the divisor positive when a particle sits on the target.
                        skillParticleDirectionX[i] = (10000 * Math.abs(Math.abs(skillParticleX[i]) - ballX)) / (skillParticleDistance[i] + 1);
                        skillParticleDirectionY[i] = (10000 * Math.abs(Math.abs(skillParticleY[i]) - ballY)) / (skillParticleDistance[i] + 1);
                        // Within 5 px of the target on an axis, the particle stops moving on that axis. At
                        // speed 8 with direction 6000, a step moves 8 x 6000 / 10000 = 4 px.
                        if (skillParticleX[i] < ballX - 5 || skillParticleX[i] >= ballX + 5) {
                            if (skillParticleX[i] > ballX) {
                                skillParticleX[i] -= (pullSpeed * skillParticleDirectionX[i]) / 10000;
                            } else {
                                skillParticleX[i] += (pullSpeed * skillParticleDirectionX[i]) / 10000;
                            }
                        }
                        if (skillParticleY[i] < ballY - 5 || skillParticleY[i] >= ballY + 5) {
                            if (skillParticleY[i] > ballY) {
                                skillParticleY[i] -= (pullSpeed * skillParticleDirectionY[i]) / 10000;
                            } else {
                                skillParticleY[i] += (pullSpeed * skillParticleDirectionY[i]) / 10000;
                            }
                        }
                        // Only surviving particles are drawn, and only while power is at least 1; a slot that
                        // respawned this pass is drawn from the next pass.
                        drawImage(g, skillParticleImages[skillParticleImageIndex[i]], skillParticleX[i], skillParticleY[i], 20);
                    }
                }
            }
        }
    }

    /*
     * Paint and reset helpers for a vertically scrolling shooter drawn on a 240x320 canvas.
     * drawGameFrame stacks one battle frame from back to front: scrolling background, sprites, three
     * enemy passes, boss, player, effects, HUD and the game-over banner. Enemies live in parallel
     * arrays of 40 slots, and each pass draws only its own range of type codes. drawLoading is a
     * multi-frame state machine that ends in resetLevel and setState(5), and drawGameOver later hands
     * control to state 3. Several paint methods also clear flags or advance counters, so each should
     * run exactly once per frame.
     */
    /**
     * Draws enemies with type codes 10 to 29, walking slots from 39 down to 0. Lower slots are
     * therefore painted last and appear on top.
     */
    private void drawUnitsLow(Graphics graphics) {
            /*/绘制小怪*/
        for (int i = 39; i >= 0; i--) {
            if (enemyTypes[i] < 10 || enemyTypes[i] > 29)
                continue;// 只处理 type 10-29
            if (enemyAlive[i]) {
                switch (enemyTypes[i]) {
                    case 12:
                    case 13:
                        // Mode 1 hides types 12 and 13 completely. The attacking and damaged flags
                        // are still cleared below.
                        if (captiveStates[i] == 1)
                            break;
                        // Free-standing units get the normal idle or attack pose with a hit flash.
                        // Linked units, or units in mode 2, fall through to the fixed pose and
                        // tether line drawn further down.
                        if (!captiveReserved[i] && captiveStates[i] != 2) {
                            if (!enemyHit[i]) {
                                drawImage(graphics, enemyFrames[enemyTypes[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyFrames[enemyTypes[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                drawImage(graphics, enemyFrames[enemyTypes[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyFrames[enemyTypes[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            }

                            // The hit image is drawn once and the flag cleared, so a hit flashes
                            // for exactly one frame unless it is set again.
                            if (enemyHitMarkShown[i]) {
                                enemyHitMarkShown[i] = false;

                                drawImage(graphics, hitMarkImage, enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        }
                        // Linked or mode-2 units always show frame 1. During a boss fight a cyan
                        // line joins them to the point (boss.per_bridge_height, boss.level_count).
                        drawImage(graphics, enemyFrames[enemyTypes[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                        drawImage(graphics, enemyFrames[enemyTypes[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);

                        if (bossFightActive) {
                            graphics.setColor(0, 255, 255);
                            graphics.drawLine(enemyX[i], enemyY[i], boss.posX, boss.posY);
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
                        if (!enemyHit[i]) {
                            drawImage(graphics, enemyFrames[enemyTypes[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                            drawImage(graphics, enemyFrames[enemyTypes[i]][0], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            drawImage(graphics, enemyFrames[enemyTypes[i]][6], enemyX[i], enemyY[i] + 50, Graphics.HCENTER | Graphics.VCENTER);
                            drawImage(graphics, enemyFrames[enemyTypes[i]][1], enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }

                        if (enemyHitMarkShown[i]) {
                            enemyHitMarkShown[i] = false;
                            drawImage(graphics, hitMarkImage, enemyX[i], enemyY[i], Graphics.HCENTER | Graphics.VCENTER);
                        }
                        break;
                    default:
                        break;
                }
                // Both flags are cleared after every drawn frame, so the update logic must set
                // attacking again each frame for the attack pose to persist.
                enemyFiring[i] = false;
                enemyHit[i] = false;
            } else {
                // Dead slots keep playing their death animation through drawEnemyExplosion until it
                // reports completion. The frame is then pinned at 18 so the animation is not
                // restarted.
                if (enemyDeathAnimationState[i] >= 18)
                    continue;
                if (drawEnemyExplosion(graphics, enemyX[i], enemyY[i], i)) {
                    enemyDeathAnimationState[i] = 18;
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
            if (enemyTypes[j] < 30 || enemyTypes[j] > 39)
                continue;// 只处理 type 30-39
            if (enemyAlive[j]) {
                switch (enemyTypes[j]) {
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
                        if (captiveStates[j] == 1)
                            break;
                        if (!captiveReserved[j] && captiveStates[j] != 2) {
                            if (!enemyHit[j]) {
                                drawImage(graphics, enemyFrames[enemyTypes[j] - 10][6], enemyX[j], enemyY[j] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyFrames[enemyTypes[j] - 10][0], enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                drawImage(graphics, enemyFrames[enemyTypes[j] - 10][6], enemyX[j], enemyY[j] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyFrames[enemyTypes[j] - 10][1], enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            if (enemyHitMarkShown[j]) {
                                enemyHitMarkShown[j] = false;
                                drawImage(graphics, hitMarkImage, enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        }
                        drawImage(graphics, enemyFrames[enemyTypes[j] - 10][6], enemyX[j], enemyY[j] + 50, Graphics.HCENTER | Graphics.VCENTER);
                        drawImage(graphics, enemyFrames[enemyTypes[j] - 10][1], enemyX[j], enemyY[j], Graphics.HCENTER | Graphics.VCENTER);

                        if (bossFightActive) {
                            graphics.setColor(0, 255, 255);
                            graphics.drawLine(enemyX[j], enemyY[j], boss.posX, boss.posY);
                        }
                        break;
                    default:
                        break;
                }
                // Flags are reset each frame as in the low pass. The continue skips the
                // death-animation branch for live units.
                enemyHit[j] = enemyFiring[j] = false;
                continue;
            }
            // Same death-animation handling as the low pass: play until drawEnemyExplosion returns true,
            // then pin the frame at 18.
            if (enemyDeathAnimationState[j] >= 18)
                continue;
            if (drawEnemyExplosion(graphics, enemyX[j], enemyY[j], j)) {
                enemyDeathAnimationState[j] = 18;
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
            if (enemyTypes[k] < 40)
                continue;// 只处理 type>=40
            if (enemyAlive[k]) {
                switch (enemyTypes[k]) {
                    // Only codes 40, 42 and 50 to 52 have drawing rules. They index enemyFrames
                    // directly, so codes must stay below 60.
                    case 40:
                    case 42:
                    case 50:
                    case 51:
                    case 52:
                        if (captiveStates[k] == 1)
                            break;
                        if (!captiveReserved[k] && captiveStates[k] != 2) {

                            if (!enemyHit[k]) {
                                drawImage(graphics, enemyFrames[enemyTypes[k]][6], enemyX[k], enemyY[k] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyFrames[enemyTypes[k]][0], enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);
                            } else {
                                drawImage(graphics, enemyFrames[enemyTypes[k]][6], enemyX[k], enemyY[k] + 50, Graphics.HCENTER | Graphics.VCENTER);
                                drawImage(graphics, enemyFrames[enemyTypes[k]][1], enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);
                            }

                            if (enemyHitMarkShown[k]) {
                                enemyHitMarkShown[k] = false;

                                drawImage(graphics, hitMarkImage, enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);
                            }
                            break;
                        }
                        drawImage(graphics, enemyFrames[enemyTypes[k]][6], enemyX[k], enemyY[k] + 50, Graphics.HCENTER | Graphics.VCENTER);
                        drawImage(graphics, enemyFrames[enemyTypes[k]][1], enemyX[k], enemyY[k], Graphics.HCENTER | Graphics.VCENTER);

                        if (bossFightActive) {
                            graphics.setColor(0, 255, 255);
                            graphics.drawLine(enemyX[k], enemyY[k], boss.posX, boss.posY);
                        }
                        break;
                    default:
                        break;
                }
                // Flags are cleared for every live foreground unit, including codes that match no
                // case.
                enemyFiring[k] = false;
                enemyHit[k] = false;
                continue;
            }
            // Death animation for foreground slots, with the same 18-frame cutoff as the other
            // passes.
            if (enemyDeathAnimationState[k] >= 18)
                continue;
            if (drawEnemyExplosion(graphics, enemyX[k], enemyY[k], k)) {
                enemyDeathAnimationState[k] = 18;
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
        if (phase == 1 && !tutorialFinished && playerY == screenHeight / 2 && (tutorialStep < 15 || tutorialStep == 19))
            tutorialSprite.drawLayer(graphics, (byte) 16);
        // A defeated boss that is still active triggers the flash effect.
        if (bossFightActive && boss.active && boss.health <= 0)
            paintFlash(graphics);
        // Early in a death sequence the background is repainted on specialTicks values 2, 4, 6, 8
        // and 10, which makes the screen flicker.
        if (specialTicks > 0 && specialTicks < 12 && specialTicks % 2 == 0)
            paintBackground(graphics);
        drawSpecialAttacks(graphics);
        drawParticles(graphics);
        // Low enemies go under the boss. Mid enemies are drawn only with the boss, and high
        // enemies always come last.
        drawUnitsLow(graphics);
        // Boss 激活时绘制 Boss
        if (bossFightActive && boss.active) {
            Boss.drawBoss(boss, graphics);
            // 绘制敌人/实体（中怪）
            drawUnitsMid(graphics);
        }
        // 绘制近景（大怪）
        drawUnitsHigh(graphics);
        drawPlayerShots(graphics);
        drawPickups(graphics);
        paintCharacter(graphics);
        // For specialTicks 1 to 3 the matching explosion frame is drawn at the player position minus
        // its offsets. At 4 specialLaunched latches, so the burst plays only once per special.
        if (specialTicks > 0 && specialTicks < 5 && !specialLaunched)// 主角爆炸特效
            if (specialTicks >= 4) {
                specialLaunched = true;
            } else {
                drawImage(graphics, specialLaunchImages[specialTicks], playerX - specialLaunchOffsets[specialTicks][0], playerY - specialLaunchOffsets[specialTicks][1], Graphics.TOP
                        | Graphics.LEFT);
            }

        // HUD and game-over text come after all game objects so nothing covers them.
        drawEnemyBullets(graphics);
        paintHud(graphics);

        drawGameOver(graphics);
        // Runs after everything is drawn, so the per-frame flags stay readable for the whole
        // paint.
        resetFlags();
        // Fixed corner decoration drawn last, 3 px from the left edge and 2 px above the bottom.
        drawImage(graphics, iconImage, 3, screenHeight - 2, Graphics.BOTTOM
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
        drawImage(graphics, stageTitleImages[(phase - 1) / 4], screenWidth >> 1, 10, Graphics.TOP | Graphics.HCENTER);
        // Example for level 5: the logo is stageTitleImages[1] and the hint is texts[2].
        switch (subState) {
            case 0: // 准备玩法说明
                loadingBarProgress = 0;
                loadingDots = "";
                hintScrollY = 100;
                // Hints are wrapped to 180 px, and each '_' in the text forces a line break.
                hintStrings = wrapText(graphics, strings[1 + (phase - 1) / 4], 180);
                hintLineHeight = graphics.getFont().getHeight();
                subState++;
                break;
            case 1: // 滚动显示玩法说明
                // The text scrolls inside a 100 px high band starting at mid-screen. The full clip
                // is restored right after so later drawing is not cut off.
                graphics.setClip(0, screenHeight / 2, screenWidth, 100);
                graphics.setColor(0xffffff);
                for (int i = 0; i < hintStrings.length; i++)
                    graphics.drawString(hintStrings[i], (screenWidth - 180) / 2, hintScrollY + screenHeight / 2 + i * hintLineHeight, Graphics.TOP | Graphics.LEFT);

                graphics.setClip(0, 0, screenWidth, screenHeight);
                // Moves up 2 px per frame and restarts 100 px down once the last line has passed
                // the band top. For example, 5 lines of 16 px scroll from 100 to -80, which takes
                // 90 frames per cycle.
                if (hintScrollY > -(hintStrings.length * hintLineHeight))
                    hintScrollY -= 2;
                else
                    hintScrollY = 100;
                drawSoftKeys(graphics, "", "跳过");
                break;
            // All three loading groups are called once with false and 999 before the incremental
            // steps begin. Setting loadStepFrames to -1 makes the count read 0 after the increment at
            // the bottom.
            case 2: // 开始分步加载
                loadStep(1, false, 999);
                loadStep(2, false, 999);
                loadStep(3, false, 999);

                loadStepFrames = -1;
                subState++;
                break;
            case 3:
                // Each step is repeated with a growing frame count until it returns true. The
                // counter is then rearmed so the next step also starts at 0.
                if (loadStep(1, true, loadStepFrames)) {
                    loadStepFrames = -1;
                    subState++;
                }
                break;

            case 4:
                if (loadStep(2, true, loadStepFrames)) {
                    loadStepFrames = -1;
                    subState++;
                }
                break;
            case 5: // 加载完成后进入游戏
                if (loadStep(3, true, loadStepFrames)) {
                    // The level is reset before the switch to state 5 so play starts with fresh
                    // positions, slots and timers.
                    resetLevel();
                    loadStepFrames = -1;
                    // Forces the bar to read as full before its image is released.
                    loadingBarProgress = (loadingBarImage.getWidth() << 1) - 4;
                    for (int i = 0; i < stageTitleImages.length; i++)
                        stageTitleImages[i] = null;

                    loadingBarImage = null;
                    setState(5);
                }
                break;
            default:
                break;
        }
        loadStepFrames++;
        // From state 2 on the progress widgets are drawn. The dots cycle through zero to three,
        // changing every frame.
        if (subState >= 2) {
            if (loadingDots.length() < 3)
                loadingDots += ".";
            else
                loadingDots = "";

            drawText(graphics, "载入中" + loadingDots, screenWidth / 2 - graphics.getFont().stringWidth("载入"), screenHeight / 8 * 7 - 10, 0xffffff, Graphics.LEFT | Graphics.BASELINE);
            // The bar is built from two copies of one image meeting at the screen centre: the
            // first is right-aligned to the centre, and the second uses transform 2 and starts at
            // the centre.
            drawImage(graphics, loadingBarImage, screenWidth >> 1, screenHeight / 8 * 7, Graphics.TOP | Graphics.RIGHT);
            drawImageRegion(graphics, loadingBarImage, 0, 0, loadingBarImage.getWidth(), loadingBarImage.getHeight(), screenWidth >> 1, screenHeight / 8 * 7, 2, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0, 0, 0);
            // A black rectangle hides the unfilled right part while keeping a 2 px border on each
            // end. With an image width of 60 the bar fills at 116 px after 58 frames.
            graphics.fillRect(screenWidth / 2 - loadingBarImage.getWidth() + 2 + loadingBarProgress, screenHeight / 8 * 7 + 2, (loadingBarImage.getWidth() << 1) - 4 - loadingBarProgress, 4);
            if (loadingBarProgress < (loadingBarImage.getWidth() << 1) - 4)
                loadingBarProgress += 2;
        }
    }

    /**
     * Prepares a level for play. Run-wide values are reset only on level 1; everything else is
     * reset on every level.
     */
    private void resetLevel() {
        if (phase == 1) {
            continueAvailable = true;
            // A new run begins with 2 lives, stage 1, zero scores and the current mode saved in
            // shipType.
            bombCount = 2;
            shipType = selectedShip;
            mainWeaponLevel = 1;
            straightWeaponLevel = 0;
            homingWeaponLevel = 0;
        }

        resetPlayer();
        livesLeft = 1;
        loaded = true;
        bulletHitCount = 0;
        playerAlive = true;
        deathExplosionDone = 0;
        invincibleTimer = 30;
        flyInTimer = 20;
        sideWeaponCooldown = 0;
        cooldown = 0;
        playerX = screenWidth >> 1;
        // The player starts 20 px below the visible screen, horizontally centred.
        playerY = screenHeight + 20;
        scriptLoaded = false;
        frameTick = 0;
        frameTicks = 0;
        scrollSpeed = 1;
        mapScrollSpeed = 1;
        bossFightActive = false;
        stageCleared = false;
        for (int i = 0; i < specialActive.length; i++)
            specialActive[i] = false;

        specialLaunched = false;
        specialTicks = 0;
        ballX = 0;
        ballY = 0;
        ballStage = 0;
        pullSpeed = 0;
        unclampedPullSpeed = 0;
        lightningFrame = 0;
        for (int i = 0; i < 40; i++)
            alive[i] = false;

        for (int i = 0; i < 40; i++) {
            enemyAlive[i] = false;
            captiveReserved[i] = false;
            // Death frame and timer are set to 99 so the draw passes treat emptied slots as
            // finished animations.
            enemyDeathAnimationState[i] = 99;
            enemyDropKind[i] = 99;
            captiveStates[i] = 0;
        }

        for (int i = 0; i < 100; i++)
            bulletAlive[i] = false;

        for (int i = 0; i < 10; i++)
            pickupActive[i] = false;

        if (selectedShip == 2) {
            for (int i = 0; i < 80; i++) {
                skillParticleX[i] = -100;
                skillParticleY[i] = -100;
                skillParticleDirectionX[i] = 0;
                skillParticleDirectionY[i] = 0;
                skillParticleImageIndex[i] = 0;
                skillParticleDistance[i] = -1;
                hitOwner[i] = -1;
                skillParticleAlive[i] = false;
            }
        }
        contactFlash = false;
        contactFlashTimer = 0;
        beamVisible = false;
        playerHitFlash = false;
        playerHitFlashTimer = 0;
        playerHitFlashX = 0;
        playerHitFlashY = 0;
        // Even levels get a boss whose type comes from groupBossTypes[(level - 1) / 4], so level 2 uses
        // entry 0 and level 10 uses entry 2. Level 22 steps back one entry, using 4 instead of 5.
        // On odd levels any existing boss is released.
        if (phase % 2 == 0) {
            if (phase == 22) {
                boss = new Boss(this, groupBossTypes[(phase - 1) / 4 - 1]);
            } else {
                boss = new Boss(this, groupBossTypes[(phase - 1) / 4]);
            }
        } else if (boss != null) {
            Boss.releaseBoss(boss);
            boss = null;
        }
        playerKnockbackX = 0;
        playerKnockbackY = 0;
        // The power gauge starts full at 2500 each level.
        energy = 2500;
        maxEnergy = energy;
        lastDamage = 0;
        blinkTimer = 0;
        barValue = 0;
        barMax = 203;
        // Saves at levels 1, 5, 9 and so on, the first level of each four-level group that shares
        // a logo.
        if (phase % 4 == 1) {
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
            drawImage(graphics, skipIconImage, screenWidth - 10, screenHeight - 10, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        if (str.length() != 0) {
            if (str.equals("确定"))
                drawImage(graphics, menuFrameImages[2], 15, screenHeight - menuFrameImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            else
                drawImage(graphics, menuFrameImages[3], 15, screenHeight - menuFrameImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
        }
        if (str1.length() != 0) {
            if (str1.equals("返回"))
                drawImage(graphics, menuFrameImages[3], screenWidth - 15, screenHeight - menuFrameImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
            else
                drawImage(graphics, menuFrameImages[2], screenWidth - 15, screenHeight - menuFrameImages[0].getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
        }
    }

    private static void fillBlackIf(Graphics graphics, boolean flag) {
        if (flag) {
            graphics.setColor(0x000000);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Sound settings panel. In game it uses gameMenuSprite at screen centre; from the menu it uses
     * mainMenuSprite 6 px lower. The frame depends on soundMenuCursor, soundEnabled and vibrationEnabled.
     */
    private void drawSettingsScreen(Graphics graphics) {
        if (loaded) {
            if (soundMenuCursor == 0) {
                // Language 0 uses frames 8 to 11; for example, sound on with music not muted gives
                // 10. Cursor 1 uses frames 12 to 15. Any other cursor value draws no panel,
                // only the soft key.
                paintPanel(graphics, gameMenuSprite, soundEnabled ? vibrationEnabled ? 8 : 10 : vibrationEnabled ? 9 : 11, screenWidth >> 1, screenHeight >> 1);
            } else if (soundMenuCursor == 1) {
                paintPanel(graphics, gameMenuSprite, vibrationEnabled ? soundEnabled ? 12 : 13 : soundEnabled ? 14 : 15, screenWidth >> 1, screenHeight >> 1);

            }
        } else {
            if (soundMenuCursor == 0) {
                // Menu frames are 16 to 19 for cursor 0 and 20 to 23 for cursor 1, chosen with
                // the same two flags.
                paintPanel(graphics, mainMenuSprite, soundEnabled ? vibrationEnabled ? 16 : 18 : vibrationEnabled ? 17 : 19, screenWidth >> 1, (screenHeight >> 1) + 6);
            } else if (soundMenuCursor == 1) {
                paintPanel(graphics, mainMenuSprite, vibrationEnabled ? soundEnabled ? 20 : 21 : soundEnabled ? 22 : 23, screenWidth >> 1, (screenHeight >> 1) + 6);
            }

        }
        drawSoftKeys(graphics, "", "返回");
    }

    /**
     * Wraps game text to a width of i pixels, with '_' as the forced line break.
     */
    private String[] wrapText(Graphics graphics, String str, int i) {
        return splitTextLines(graphics, str, i, '_');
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
     * game is in progress. The text is drawn inside a clip starting textScrollLine lines down, with
     * bobbing arrows showing whether more text lies above or below.
     */
    private void drawHelpScreen(Graphics graphics) {
        if (subState == 0) {
            if (loaded) {
                textPanelWidth = 150;
                textPanelHeight = 140;
                textPanelTop = 90;
            } else {
                textPanelWidth = 150;
                textPanelHeight = 160;
                textPanelTop = 95;
            }
            textScrollLine = 0;
            hintStrings = wrapText(graphics, strings[0], textPanelWidth);
            subState++;
        }

        if (loaded) {
            paintPanel(graphics, gameMenuSprite, 6, screenWidth >> 1, screenHeight >> 1);
        } else {

            paintPanel(graphics, mainMenuSprite, 6, screenWidth >> 1, (screenHeight >> 1) + 6);
        }
        graphics.setClip(0, textPanelTop, screenWidth, textPanelHeight);

        for (int line = 0; line < hintStrings.length; line++) {
            // Line positions shift up by textScrollLine line heights. The clip hides lines outside the
            // panel window.
            drawText(graphics, hintStrings[line], (screenWidth - textPanelWidth) / 2 - 4, textPanelTop + (line - textScrollLine) * graphics.getFont().getHeight(), 0xCFA972, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The up arrow shows when scrolled past the top. It bobs 2 px, alternating every 4 frames
        // of frameTick.
        if (textScrollLine != 0) {
            if (frameTick % 8 < 4)
                drawImage(graphics, arrowImage, (screenWidth + textPanelWidth) / 2 + 2, textPanelTop - 2, Graphics.TOP | Graphics.LEFT);
            else
                drawImage(graphics, arrowImage, (screenWidth + textPanelWidth) / 2 + 2, textPanelTop, Graphics.TOP | Graphics.LEFT);
        }
        // The down arrow is drawn with transform 3 at the window bottom until textScrollLine reaches
        // the line count minus 5, which treats the window as five lines tall.
        if (textScrollLine != hintStrings.length - 5) {
            if (frameTick % 8 < 4)
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + textPanelWidth) / 2 + 2, textPanelTop + textPanelHeight, 3, Graphics.BOTTOM | Graphics.LEFT);
            else
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + textPanelWidth) / 2 + 2, textPanelTop + textPanelHeight - 2, 3, Graphics.BOTTOM | Graphics.LEFT);
        }

        drawSoftKeys(graphics, "", "返回");
    }

    //联系方式
    private void drawContactScreen(Graphics graphics) {
        // Same layout as the help screen, but the text is a fixed string split at '|' and drawn on
        // panel frame 7 with no 4 px left shift.
        if (subState == 0) {
            if (loaded) {
                textPanelWidth = 150;
                textPanelHeight = 140;
                textPanelTop = 90;
            } else {
                textPanelWidth = 150;
                textPanelHeight = 160;
                textPanelTop = 95;
            }
            textScrollLine = 0;
            hintStrings = splitTextLines(graphics, "公司名称:|示例软件|工作室|客服电话:|000-000-0000|客服邮箱:|support|@mail.example", textPanelWidth, '|');
            subState++;
        }
        if (loaded) {
            paintPanel(graphics, gameMenuSprite, 7, screenWidth >> 1, screenHeight >> 1);
        } else {

            paintPanel(graphics, mainMenuSprite, 7, screenWidth >> 1, (screenHeight >> 1) + 6);
        }
        graphics.setClip(0, textPanelTop, screenWidth, textPanelHeight);

        for (int line = 0; line < hintStrings.length; line++) {
            drawText(graphics, hintStrings[line], (screenWidth - textPanelWidth) / 2, textPanelTop + (line - textScrollLine) * graphics.getFont().getHeight(), 0xCFA972, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (textScrollLine != 0) {
            if (frameTick % 8 < 4)
                drawImage(graphics, arrowImage, (screenWidth + textPanelWidth) / 2 + 2, textPanelTop - 2, Graphics.TOP | Graphics.LEFT);
            else
                drawImage(graphics, arrowImage, (screenWidth + textPanelWidth) / 2 + 2, textPanelTop, Graphics.TOP | Graphics.LEFT);
        }
        if (textScrollLine != hintStrings.length - 5) {
            if (frameTick % 8 < 4)
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + textPanelWidth) / 2 + 2, textPanelTop + textPanelHeight, 3, Graphics.BOTTOM | Graphics.LEFT);
            else
                drawImageRegion(graphics, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), (screenWidth + textPanelWidth) / 2 + 2, textPanelTop + textPanelHeight - 2, 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        drawSoftKeys(graphics, "", "返回");
    }

    /**
     * Black screen with a prompt 2 px below centre and the text texts[7 + level] 2 px above it;
     * level 1 reads texts[8].
     */
    private void drawStageClearScreen(Graphics graphics) {
        fillBlackIf(graphics, true);

        drawCenteredText("按任意键继续", screenWidth >> 1, (screenHeight >> 1) + 2, 0x00000011, graphics);
        drawCenteredText(strings[7 + phase], screenWidth >> 1, (screenHeight >> 1) - 2, 33, graphics);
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
        backgroundHeight = bgImages[0].getHeight();
        drawImage(graphics, bgImages[0], 0, frameTicks % (backgroundHeight + 1), Graphics.TOP | Graphics.LEFT);
        drawImage(graphics, bgImages[0], 0, frameTicks % (backgroundHeight + 1) - backgroundHeight, Graphics.TOP | Graphics.LEFT);

        // Painting also advances the map loader: scrollY drops by mapScrollSpeed per frame and jumps
        // back to startScrollY once it falls below -320, so this must run once per frame.
        background.scrollY -= mapScrollSpeed;
        if (background.scrollY < -320)
            background.scrollY = background.startScrollY;
        drawMapObjects(graphics);

    }

    /**
     * Runs every frame but acts only once hit points reach zero, counting gameOverTimer up to 100
     * frames before leaving play.
     */
    private void drawGameOver(Graphics graphics) {
        if (livesLeft > 0)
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

            if (continueAvailable) {
                menuSelection = 0;
            } else {
                menuSelection = 1;
            }
            loaded = false;

            // 加载资源
            loadStep(1, false, 999);
            loadStep(2, false, 999);
            loadStep(3, false, 999);
            loadStep(0, true, 999);
        } else {
            gameOverTimer++;
        }

    }

    /*
     * Runs a vertical shooter on an MIDP Canvas. It moves, animates and draws the player ship, and
     * draws the HUD health bar and the boss bar. It plays enemy explosions, applies pickups and bombs,
     * fires straight and homing volleys, and takes damage. All methods share the instance state: x and
     * y for the ship, energy as health up to maxEnergy, and score as the size of the last hit. invincibleTimer gives a
     * blinking period in which the ship can't be hurt. playerAlive is false once the ship is dead. stageCleared
     * starts the fly-out that ends in setState. Drawing uses the Graphics anchor values 3
     * (HCENTER|VCENTER) and 17 (HCENTER|TOP).
     */
    // 更新角色状态
    private void updateStageClearFlyOut() {
        if (!this.stageCleared) {
            return;
        }
        // The timer drops 2 per call. For example, from 60 the ship sinks for 5 calls, then climbs
        // for 25.
        if (this.flyOutTimer > 0) {
            this.flyOutTimer -= 2;
        }
        // Sinks toward the bottom by a tenth of the gap. At y 300 that is 2 px; the gap stays at
        // least 10 until the clamp at 310, so each step is at least 1 px.
        if (this.flyOutTimer >= 50) {
            if (this.playerY >= screenHeight - 10) {
                this.playerY = screenHeight - 10;
            } else {
                this.playerY += (screenHeight - this.playerY) / 10;
            }
        }
        // Climbs faster as the timer falls: 48 gives 2 px, 46 gives 4 px, and 0 would give 50 px.
        if (this.flyOutTimer < 50 && this.playerY + 10 > 0) {
            this.playerY -= 50 - this.flyOutTimer;
        }
        // Ends the fly-out when the timer runs out or the ship is fully above the top edge. The
        // next state depends on whether song is below 24.
        if (this.flyOutTimer <= 0 || this.playerY + 10 < 0) {
            if (this.phase < 24) {
                setState(7);
            } else {
                setState(8);
            }
        }
    }

    // 绘制主角信息
    private void paintCharacter(Graphics graphics) {
        // Dead: no shots may stay alive. Stage 0 plays playerExplosionSprite; once it finishes, deathExplosionDone
        // moves on and the next frames go to respawn.
        if (!this.playerAlive) {
            for (int i = 0; i < 40; i++) {
                this.alive[i] = false;
            }
            if (this.deathExplosionDone >= 1) {
                if (this.livesLeft > 0) {
                    resetPlayer();
                }
                return;
            }
            // Only the first explosion frame has the ship drawn beneath it, so the ship vanishes
            // once the explosion has started.
            if (this.playerExplosionSprite.getStep() < 1) {
                drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                drawImage(graphics, shipImages[0], this.playerX, this.playerY, 3);
            }
            this.playerExplosionSprite.setPosition(this.playerX, this.playerY);
            this.playerExplosionSprite.playAnimation(0);
            this.playerExplosionSprite.step(0, 0);
            this.playerExplosionSprite.draw(graphics);
            if (this.playerExplosionSprite.isFinished()) {
                this.deathExplosionDone++;
            }
            return;
        }
        // The intro overlay shows only in song 1, before tutorialFinished is set, and once
        // updateMovement has parked the ship at exactly half the height (160 at 320).
        if (this.phase == 1 && !this.tutorialFinished && this.playerY == screenHeight / 2) {
            if (this.tutorialStep < 18) {
                this.tutorialSprite.drawLayer(graphics, this.tutorialStep);
            }
            drawSoftKeys(graphics, "", "跳过");
        }
        // The level-0 overlay is hidden while any power is in use or the ship is flying out.
        // During a boss warning it shows only after boss.phase passes 1.
        if (this.shipType == 0 && !this.specialActive[0] && !this.specialActive[1] && !this.specialActive[2] && !this.stageCleared
                && (!(this.bossFightActive) || (this.bossFightActive && this.boss.phase > 1))) {
            switch (this.mainWeaponLevel) {
                case 1:
                    drawImage(graphics, beamMuzzleImages[0 + this.frameTick % 4 / 2], this.playerX + 4, this.playerY - 30, 3);
                    break;
                case 2:
                    drawImage(graphics, beamMuzzleImages[2], this.playerX, this.playerY - 22 + 3, 3);
                    break;
                case 3:
                    drawImage(graphics, beamMuzzleImages[3], this.playerX, this.playerY - 25 + 10, 3);
                    break;
                case 4:
                    drawImage(graphics, beamMuzzleImages[4], this.playerX, this.playerY - 28 + 16, 3);
                    break;
                default:
                    break;
            }
        }
        // This power replaces the ship sprite entirely for the frame, with no flames or shadow.
        if (this.specialLaunched && this.specialActive[1]) {
            drawImage(graphics, frameImages[0], this.playerX, this.playerY, 3);
            return;
        }
        // Blink branch. When invincibleTimer > 0 and not a multiple of 3, nothing is drawn and animFrame does
        // not advance.
        if (this.invincibleTimer > 0 && this.invincibleTimer % 3 == 0) {
            if (this.leftKeyHeld) {
                drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                drawImage(graphics, shipImages[1], this.playerX, this.playerY, 3);
                // Flames change every two animFrame ticks: values 0 and 1 use frame 0, and 2 and 3
                // use frame 1.
                if (this.animFrame % 4 <= 1) {
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][0][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][0][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                } else {
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][0][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][0][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                }
            } else if (this.rightKeyHeld) {
                drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                // 需要进行镜像再传入drawImage进行绘制
                drawImageRegion(graphics, shipImages[1], 0, 0,
                        shipImages[1].getWidth(), shipImages[1].getHeight(), this.playerX, this.playerY, 2, 3);
                if (this.animFrame % 4 <= 1) {
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][1][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][1][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                } else {
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][1][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][1][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                }
            } else {
                drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                drawImage(graphics, shipImages[0], this.playerX, this.playerY, 3);
                if (this.animFrame % 4 <= 1) {
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][2][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][2][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                } else {
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][2][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][2][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                }
            }
            // animFrame wraps from 99 to 0. Since 100 is a multiple of 4, the flame rhythm has no
            // jump at the wrap.
            this.animFrame++;
            if (this.animFrame > 99) {
                this.animFrame = 0;
            }
        } else if (this.invincibleTimer <= 0) {
            if (this.leftKeyHeld) {
                // The flash lasts playerHitFlashTimer frames, counted down here while it is drawn. enemyExplosionSprite
                // is drawn at the stored hit point, not at the ship.
                if (this.playerHitFlash) {
                    drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                    drawImage(graphics, shipImages[2], this.playerX, this.playerY, 3);
                    this.playerHitFlashTimer--;
                    if (this.playerHitFlashTimer <= 0) {
                        this.playerHitFlash = false;
                    }
                    this.enemyExplosionSprite.setPosition(this.playerHitFlashX, this.playerHitFlashY);
                    this.enemyExplosionSprite.playAnimation(2);
                    this.enemyExplosionSprite.step(0, 0);
                    this.enemyExplosionSprite.draw(graphics);
                } else {
                    drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                    drawImage(graphics, shipImages[1], this.playerX, this.playerY, 3);
                }
                if (this.animFrame % 4 <= 1) {
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][0][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][0][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                } else {
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][0][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][0][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                }
            } else if (this.rightKeyHeld) {
                if (this.playerHitFlash) {
                    drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                    // 需要进行镜像再传入drawImage进行绘制
                    drawImageRegion(graphics, shipImages[2], 0, 0,
                            shipImages[2].getWidth(), shipImages[2].getHeight(), this.playerX, this.playerY, 2, 3);
                    this.playerHitFlashTimer--;
                    if (this.playerHitFlashTimer <= 0) {
                        this.playerHitFlash = false;
                    }
                    this.enemyExplosionSprite.setPosition(this.playerHitFlashX, this.playerHitFlashY);
                    this.enemyExplosionSprite.playAnimation(2);
                    this.enemyExplosionSprite.step(0, 0);
                    this.enemyExplosionSprite.draw(graphics);
                } else {
                    drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                    // 需要进行镜像再传入drawImage进行绘制
                    drawImageRegion(graphics, shipImages[1], 0, 0,
                            shipImages[1].getWidth(), shipImages[1].getHeight(), this.playerX, this.playerY, 2, 3);
                }

                if (this.animFrame % 4 <= 1) {
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][1][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][1][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                } else {
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][1][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][1][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                }
            } else {
                if (this.playerHitFlash) {
                    drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                    drawImage(graphics, shipImages[3], this.playerX, this.playerY, 3);
                    this.playerHitFlashTimer--;
                    if (this.playerHitFlashTimer <= 0) {
                        this.playerHitFlash = false;
                    }
                    this.enemyExplosionSprite.setPosition(this.playerHitFlashX, this.playerHitFlashY);
                    this.enemyExplosionSprite.playAnimation(2);
                    this.enemyExplosionSprite.step(0, 0);
                    this.enemyExplosionSprite.draw(graphics);
                } else {
                    drawImage(graphics, shipImages[4], this.playerX, this.playerY + 50, 3);
                    drawImage(graphics, shipImages[0], this.playerX, this.playerY, 3);
                }
                if (this.animFrame % 4 <= 1) {
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][2][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[0], this.playerX + this.flameOffsetsX[this.selectedShip][2][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                } else {
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][2][0], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                    drawImage(graphics, shipOverlayImages[1], this.playerX + this.flameOffsetsX[this.selectedShip][2][1], this.playerY + this.flameOffsetY[this.selectedShip], 17);
                }
            }
            // The overlay stays for contactFlashTimer frames, counted down only while this branch is
            // drawn.
            if (this.contactFlash) {
                drawImage(graphics, shipOverlayImages[2], this.playerX, this.playerY + 6, 3);
                this.contactFlashTimer--;
                if (this.contactFlashTimer <= 0) {
                    this.contactFlash = false;
                }
            }
            this.animFrame++;

            if (this.animFrame > 99) {
                this.animFrame = 0;
            }
        }
    }

    // 更新移动
    private void updateMovement() {
        //向上滚屏
        if (this.flyInTimer > 0) {
            // Scripted move while speed > 0; input is skipped by the return below. In song 1 the
            // ship hovers around three quarters height during the intro, then settles at
            // mid-height. Other songs just fly it up 4 px per frame.
            if (this.phase == 1) {
                if (this.tutorialFinished) {
                    if (this.playerY > screenHeight / 4 * 3) {
                        this.playerY -= 4;
                    } else {
                        this.playerY += 4;
                    }
                } else {
                    if (this.playerY > screenHeight / 2) {
                        this.playerY -= 4;
                    } else {
                        this.playerY = (screenHeight / 2);
                    }
                }
            } else {
                this.playerY -= 4;
            }
            return;
        }

        // Dead or flying out: player input has no effect.
        if (!this.playerAlive || this.flyInTimer > 0 || this.stageCleared) {
            return;
        }
        //上下左右
        if (this.playerKnockbackX == 0 && this.playerKnockbackY == 0) {
            if (this.upKeyHeld) {
                if (this.playerY <= 10) {
                    this.playerY = 10;
                } else {
                    this.playerY -= this.moveSpeed;
                }
            }
            if (this.downKeyHeld) {
                if (this.playerY >= screenHeight - 10) {
                    this.playerY = screenHeight - 10;
                } else {
                    this.playerY += this.moveSpeed;
                }
            }
            if (this.leftKeyHeld) {
                if (this.playerX <= 7) {
                    this.playerX = 7;
                } else {
                    this.playerX -= this.moveSpeed;
                }
            }
            if (this.rightKeyHeld) {
                if (this.playerX >= screenWidth - 7) {
                    this.playerX = screenWidth - 7;
                } else {
                    this.playerX += this.moveSpeed;
                }
            }
        }
        //左右横移动画
        if (this.playerKnockbackX != 0) {
            //向右横移
            if (this.playerKnockbackX > 0) {
                this.playerKnockbackX--;
                this.playerX += 6;
                if (this.playerX >= screenWidth - 7) {
                    this.playerX = screenWidth - 7;
                }
            }
            //向左横移
            if (this.playerKnockbackX < 0) {
                this.playerKnockbackX++;
                this.playerX -= 6;
                if (this.playerX <= 7) {
                    this.playerX = 7;
                }
            }
        }
        //上下横移动画
        if (this.playerKnockbackY != 0) {
            // A bob, not a straight slide. From playerKnockbackY 8 the remaining counts 4 and 0 move up 6
            // and the other six move down 6, for a net 24 px down.
            if (this.playerKnockbackY > 0) {
                this.playerKnockbackY--;
                if (this.playerKnockbackY % 4 == 0) {
                    this.playerY = this.playerY - 6;
                } else {
                    this.playerY = this.playerY + 6;
                }

                if (this.playerY >= screenHeight - 10) {
                    this.playerY = screenHeight - 10;
                }

            }
            // Mirror of the case above: with playerKnockbackY at -8 the ship ends 24 px higher, clamped at
            // 10.
            if (this.playerKnockbackY < 0) {
                this.playerKnockbackY++;
                if (-this.playerKnockbackY % 4 == 0) {
                    this.playerY = this.playerY + 6;
                } else {
                    this.playerY = this.playerY - 6;
                }

                if (this.playerY <= 10) {
                    this.playerY = 10;
                }

            }
        }
    }

    private void paintHud(Graphics graphics) {
        int offset = screenWidth - 240;
        //血条头尾
        this.drawClippedImage(graphics, hudSheetImage, 0, 16, 125, 32, 0, 0);
        //血条
        this.drawClippedImage(graphics, hudSheetImage, 105, 0, ((this.energy + this.lastDamage) * 105) / this.maxEnergy, 16, 10, 3);
        this.drawClippedImage(graphics, hudSheetImage, 0, 0, (this.energy * 105) / this.maxEnergy, 16, 10, 3);
        // The numeric readout is health divided by 25, so 600 shows as 24.
        paintNumber(graphics, this.energy / 25, 20, 8);
        // The decay means the trailing segment closes in on the fill over a few frames after each
        // hit.
        this.lastDamage -= 5;
        if (this.lastDamage <= 0) {
            this.lastDamage = 0;
        }
        // One icon per stored bomb, 10 px apart from x 52. applyPickup caps the count at 5.
        for (int i = 0; i < this.bombCount; i++) {
            this.drawClippedImage(graphics, hudSheetImage, 187, 16, 9, 9, 52 + i * 10, 13);
        }
        if (this.bossFightActive) {
            this.boss.headSprite.setPosition(screenWidth - 36, screenHeight - 34);
            this.boss.headSprite.playAnimation(0);
            this.boss.headSprite.step(0, 0);
            this.boss.headSprite.draw(graphics);

            // The boss bar blinks empty for 12 paints, then fills by 4 per paint. Width is barValue *
            // 203 / barMax, so it reaches 203 px.
            if (this.boss.phase <= 1) {
                if (this.blinkTimer < 12) {
                    if (this.frameTick % 4 < 2) {
                        drawClippedImage(graphics, hudSheetImage, 5, 48, 205, 5, 35 + offset, screenHeight - 7);
                    }
                    this.blinkTimer++;
                } else {
                    drawClippedImage(graphics, hudSheetImage, 5, 48, 205, 5, 35 + offset, screenHeight - 7);
                    if (this.barValue < this.barMax) {
                        this.barValue += 4;
                    } else {
                        this.barValue = this.barMax;
                    }
                    graphics.setColor(255, 228, 0);    //star fill    yellow
                    graphics.fillRect(36 + offset, screenHeight - 6, this.barValue * 203 / this.barMax, 2);
                    //水平黄线上白色
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(36 + offset, screenHeight - 6, this.barValue * 203 / this.barMax, 1);
                }
            } else {
                drawClippedImage(graphics, hudSheetImage, 5, 48, 205, 5, 35 + offset, screenHeight - 7);
                // In song 20 the drawn boss bar never drops below a 1/40 share. With hintScrollY 4000
                // the floor is 100 HP, or 5 px.
                if (this.phase == 20) {
                    if (this.boss.health < this.boss.maxHealth / 40) {
                        graphics.setColor(255, 228, 0);    //star fill    yellow
                        graphics.fillRect(36 + offset, screenHeight - 6, this.boss.maxHealth / 40 * 203 / this.boss.maxHealth, 2);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(36 + offset, screenHeight - 6, this.boss.maxHealth / 40 * 203 / this.boss.maxHealth, 1);
                    } else {
                        graphics.setColor(255, 228, 0);    //star fill    yellow
                        graphics.fillRect(36 + offset, screenHeight - 6, this.boss.health * 203 / this.boss.maxHealth, 2);
                        graphics.setColor(255, 255, 255);
                        graphics.fillRect(36 + offset, screenHeight - 6, this.boss.health * 203 / this.boss.maxHealth, 1);
                    }
                } else {
                    graphics.setColor(255, 228, 0);    //star fill    yellow
                    graphics.fillRect(36 + offset, screenHeight - 6, this.boss.health * 203 / this.boss.maxHealth, 2);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(36 + offset, screenHeight - 6, this.boss.health * 203 / this.boss.maxHealth, 1);
                }
            }
        }
    }

    /**
     * Draws digits from right to left, each one cell width to the left of the previous. For
     * example, 347 puts 7 at x, 4 one cell left and 3 two cells left. Zero still draws one 0,
     * because the loop body runs before the num == 0 check.
     */
    private static void paintNumber(Graphics graphics, int num, int x, int y) {
        int dig;
        int length = 0;
        while ((dig = num % 10) >= 0) {
            drawClippedImage(graphics, digitStripImage, digitStripImage.getWidth() * dig / 11, 0, digitStripImage.getWidth() / 11, digitStripImage.getHeight(), x - (digitStripImage.getWidth() / 11) * length, y);
            length++;
            num /= 10;
            if (num == 0) {
                break;
            }
        }
        // Cell 10 is always drawn 8 px right of the ones digit.
        drawClippedImage(graphics, digitStripImage, digitStripImage.getWidth() * 10 / 11, 0, digitStripImage.getWidth() / 11, digitStripImage.getHeight(), x + 8, y);
    }

    /**
     * Returns true on the frame when an enemy's explosion ends or its sprite animation completes;
     * the sprite is reset in that case.
     */
    private boolean drawEnemyExplosion(Graphics graphics, int offsetX, int offsetY, int index) {
        boolean touched = false;
        if (this.enemyExploding[index]) {
            // Types 31 to 38 reuse the image rows of types 21 to 28.
            if (this.enemyTypes[index] >= 31 && this.enemyTypes[index] <= 38) {
                // 绘制敌机图片
                drawImage(graphics, enemyFrames[this.enemyTypes[index] - 10][2 + this.enemyExplosionFrame[index]], offsetX, offsetY, 3);
            } else {
                // 绘制敌机图片
                drawImage(graphics, enemyFrames[this.enemyTypes[index]][2 + this.enemyExplosionFrame[index]], offsetX, offsetY, 3);
            }

            //change explosion image
            if (this.enemyExplosionFrame[index] == 0) {
                // The first explosion frame is held until frameTick is a multiple of 6. Later
                // frames advance every 3 ticks, and reaching 4 ends the explosion, so columns 2 to
                // 5 are shown.
                if (this.frameTick % 6 == 0) {
                    this.enemyExplosionFrame[index]++;
                }
            } else if (this.frameTick % 3 == 0) {
                this.enemyExplosionFrame[index]++;
                if (this.enemyExplosionFrame[index] == 4) {
                    this.enemyExploding[index] = false;
                    this.enemyExplosionFrame[index] = 0;
                    touched = true;
                }
            }
        } else {
            this.enemyExplosionSprites[index].setPosition(offsetX, offsetY);
            this.enemyExplosionSprites[index].playAnimation(0);
            this.enemyExplosionSprites[index].step(0, 0);
            this.enemyExplosionSprites[index].draw(graphics);
            if (this.enemyExplosionSprites[index].isFinished()) {
                this.enemyExplosionSprites[index].rewind();
                touched = true;
            }
        }
        return touched;
    }

    /**
     * Applies pickup kind 0 to 4. Kinds 1 and 2 are exclusive weapon lines: taking one resets the
     * other to 0, so switching lines starts again at level 1.
     */
    private void applyPickup(int index) {
        switch (index) {
            case 0:
                if (this.mainWeaponLevel < 4) {
                    this.mainWeaponLevel++;
                }
                break;
            case 1:
                this.homingWeaponLevel = 0;
                if (this.straightWeaponLevel < 4) {
                    this.straightWeaponLevel++;
                }
                break;
            case 2:
                this.straightWeaponLevel = 0;
                if (this.homingWeaponLevel < 4) {
                    this.homingWeaponLevel++;
                }
                break;
            case 3:
                this.energy += 500;
                // A heal of 500 is capped at maxEnergy, so at 800 of 1000 the result is 1000.
                if (this.energy >= this.maxEnergy) {
                    this.energy = this.maxEnergy;
                }
                break;
            case 4:
                if (this.bombCount < 5) {
                    this.bombCount++;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Levels outside 0 to 2 keep whatever colour the Graphics already holds for the fill.
     */
    private void paintBackground(Graphics graphics) {
        switch (this.shipType) {
            case 0:
                graphics.setColor(205, 243, 250);    //BG blue    LIGHT CYAN
                break;
            case 1:
                graphics.setColor(207, 255, 172);    //BG green
                break;
            case 2:
                graphics.setColor(252, 241, 143);    //BG yellow
                break;
            default:
                break;
        }

        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(0xffffff);    //restore
    }

    /**
     * The power is chosen by level. It needs a stored bomb, a live ship and no power in use, and
     * it spends one bomb.
     */
    private void activatePower() {
        if (this.bombCount > 0 && this.playerAlive && !this.specialActive[0] && !this.specialActive[1] && !this.specialActive[2] && !this.specialLaunched) {
            this.specialTicks = 0;
            this.specialLaunched = false;
            this.bombCount--;
            this.specialActive[this.shipType] = true;
            switch (this.shipType) {
                case 0:
                    spawnEntity(3, 0, -3, this.playerX, this.playerY - 90);
                    // Removes every active shot of type 0 from the pool.
                    for (int i = 0; i < 40; i++) {
                        if (this.entityType[i] == 0 && this.alive[i]) {
                            this.alive[i] = false;
                        }
                    }
                    this.bombSprite.rewind();
                    this.bombSprite.setPosition(this.playerX, this.playerY + 5);
                    break;
                case 1:
                    this.lightningFrame = 1;
                    spawnEntity(4, 0, 0, this.playerX, this.playerY - 90);
                    this.bombZone.resetLayer((byte) 0);
                    this.bombZone.resetLayer((byte) 1);
                    this.bombZone.setPosition(this.playerX, this.playerY + 25);
                    break;
                case 2:
                    this.ballSprite.playAnimation(0);
                    this.ballSprite.rewind();
                    this.ballX = (short) this.playerX;
                    this.ballY = (short) this.playerY;
                    this.lightningFrame = 0;
                    this.ballStage = 0;
                    this.pullSpeed = 0;
                    // Clears hit flags for 80 slots so the power can strike each target once
                    // again.
                    for (int i = 0; i < 80; i++) {
                        this.skillParticleAlive[i] = false;
                    }
                    // Spawns at two fifths of the width (96 at 240), 150 px below the bottom edge.
                    spawnEntity(5, 0, 0, screenWidth / 5 * 2, screenHeight + 150);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One volley per call. straightWeaponLevel adds 2 to 5 straight shots of type 10 in a V, and homingWeaponLevel adds
     * 2, 4, 6 or 8 homing shots of type 11. Both lines can fire in one call, though applyPickup keeps
     * only one above 0.
     */
    private void fireWeapons() {
        if (this.straightWeaponLevel > 0) {
            switch (this.straightWeaponLevel) {
                case 1:
                    spawnEntity(10, 0, -30, this.playerX - 10, this.playerY + 30);
                    spawnEntity(10, 0, -30, this.playerX + 10, this.playerY + 30);
                    this.sideWeaponCooldown = 10;
                    break;
                case 2:
                    spawnEntity(10, 0, -30, this.playerX - 15, this.playerY + 30);
                    spawnEntity(10, 0, -30, this.playerX, this.playerY + 20);
                    spawnEntity(10, 0, -30, this.playerX + 15, this.playerY + 30);
                    this.sideWeaponCooldown = 10;
                    break;
                case 3:
                    spawnEntity(10, 0, -30, this.playerX - 20, this.playerY + 30);
                    spawnEntity(10, 0, -30, this.playerX - 10, this.playerY + 20);
                    spawnEntity(10, 0, -30, this.playerX + 10, this.playerY + 20);
                    spawnEntity(10, 0, -30, this.playerX + 20, this.playerY + 30);
                    this.sideWeaponCooldown = 10;
                    break;
                case 4:
                    spawnEntity(10, 0, -30, this.playerX - 30, this.playerY + 30);
                    spawnEntity(10, 0, -30, this.playerX - 15, this.playerY + 20);
                    spawnEntity(10, 0, -30, this.playerX, this.playerY + 10);
                    spawnEntity(10, 0, -30, this.playerX + 15, this.playerY + 20);
                    spawnEntity(10, 0, -30, this.playerX + 30, this.playerY + 30);
                    this.sideWeaponCooldown = 10;
                    break;
                default:
                    break;
            }
        }

        if (this.homingWeaponLevel > 0) {
            switch (this.homingWeaponLevel) {
                case 1:
                    // Each homing shot scans from just after the previous shot's target and falls
                    // back to that target. With visible enemies at 3 and 7, the first three shots
                    // aim at 3, 7 and 7. The first shot's fallback is -1.
                    shootAt(0, 0, -1, 11, 0, -30, this.playerX - 10, this.playerY, 20);
                    shootAt(homingTargets[0] + 1, 1, homingTargets[0], 11, 0, -30, this.playerX + 10, this.playerY, 20);
                    this.sideWeaponCooldown = 10;
                    break;
                case 2:
                    shootAt(0, 0, -1, 11, 0, -30, this.playerX - 15, this.playerY + 10, 20);
                    shootAt(homingTargets[0] + 1, 1, homingTargets[0], 11, 0, -30, this.playerX - 10, this.playerY, 20);
                    shootAt(homingTargets[1] + 1, 2, homingTargets[1], 11, 0, -30, this.playerX + 10, this.playerY, 20);
                    shootAt(homingTargets[2] + 1, 3, homingTargets[2], 11, 0, -30, this.playerX + 15, this.playerY + 10, 20);
                    this.sideWeaponCooldown = 10;
                    break;
                case 3:
                    shootAt(0, 0, -1, 11, 0, -30, this.playerX - 20, this.playerY + 20, 20);
                    shootAt(homingTargets[0] + 1, 1, homingTargets[0], 11, 0, -30, this.playerX - 15, this.playerY + 10, 20);
                    shootAt(homingTargets[1] + 1, 2, homingTargets[1], 11, 0, -30, this.playerX - 10, this.playerY, 20);
                    shootAt(homingTargets[2] + 1, 3, homingTargets[2], 11, 0, -30, this.playerX + 10, this.playerY, 20);
                    shootAt(homingTargets[3] + 1, 4, homingTargets[3], 11, 0, -30, this.playerX + 15, this.playerY + 10, 20);
                    shootAt(homingTargets[4] + 1, 5, homingTargets[4], 11, 0, -30, this.playerX + 20, this.playerY + 20, 20);
                    this.sideWeaponCooldown = 10;
                    break;
                case 4:
                    shootAt(0, 0, -1, 11, 0, -30, this.playerX - 25, this.playerY + 30, 20);
                    shootAt(homingTargets[0] + 1, 1, homingTargets[0], 11, 0, -30, this.playerX - 20, this.playerY + 20, 20);
                    shootAt(homingTargets[1] + 1, 2, homingTargets[1], 11, 0, -30, this.playerX - 15, this.playerY + 10, 20);
                    shootAt(homingTargets[2] + 1, 3, homingTargets[2], 11, 0, -30, this.playerX - 10, this.playerY, 20);
                    shootAt(homingTargets[3] + 1, 4, homingTargets[3], 11, 0, -30, this.playerX + 10, this.playerY, 20);
                    shootAt(homingTargets[4] + 1, 5, homingTargets[4], 11, 0, -30, this.playerX + 15, this.playerY + 10, 20);
                    shootAt(homingTargets[5] + 1, 6, homingTargets[5], 11, 0, -30, this.playerX + 20, this.playerY + 20, 20);
                    shootAt(homingTargets[6] + 1, 7, homingTargets[6], 11, 0, -30, this.playerX + 25, this.playerY + 30, 20);
                    this.sideWeaponCooldown = 10;
                    break;
                default:
                    break;
            }
        }
    }

    // 瞄准最近的可见敌机，没有时瞄准首领，否则按给定速度直射
    private void shootAt(int start, int index, int value, int type, int speedX, int speedY, int offsetX, int offsetY, int delta) {
        // Valid targets are alive, inside the screen width and above the ship. The first match
        // from start wins; otherwise the slot keeps the fallback value.
        for (int i = start; i < 40; i++) {
            if (this.enemyAlive[i] && this.enemyX[i] > 0 && this.enemyX[i] < screenWidth && this.enemyY[i] > 0 && this.enemyY[i] < this.playerY) {
                homingTargets[index] = i;
                break;
            }
            homingTargets[index] = value;
        }
        if (homingTargets[index] != -1) {
            // computeAim returns the velocity pair for a shot from the muzzle toward the target at the
            // given delta.
            aimVelocity = computeAim(offsetX, offsetY, this.enemyX[homingTargets[index]], this.enemyY[homingTargets[index]], delta);
            spawnEntity(type, aimVelocity[0], aimVelocity[1], offsetX, offsetY);
        } else if (this.bossFightActive) {
            if (this.boss.active && this.boss.health > 0) {
                aimVelocity = computeAim(offsetX, offsetY, this.boss.posX, this.boss.posY, delta);
                spawnEntity(type, aimVelocity[0], aimVelocity[1], offsetX, offsetY);
            } else {
                spawnEntity(type, speedX, speedY, offsetX, offsetY);
            }
        } else {
            spawnEntity(type, speedX, speedY, offsetX, offsetY);
        }
    }

    private void takeDamage(short damage) {
        // Hits are ignored during the blink period. Negative damage counts as 0, so a hit can
        // never heal.
        if (this.invincibleTimer <= 0) {
            if (damage < 0) {
                damage = 0;
            }
            this.energy -= damage;
            // Health at 0 kills the ship: respawns are cleared, playerAlive goes false and the overlay
            // step resets to 1.
            if (this.energy <= 0) {
                this.energy = 0;
                this.livesLeft = 0;
                this.playerAlive = false;
                this.mainWeaponLevel = 1;
            }
            // Recorded even on the killing hit, so the HUD shows the lost amount as a trailing
            // segment.
            this.lastDamage = damage;
        }
    }

    /*
     * Spawns, moves and resolves hits for the player's shots against a pool of 40 enemies and a single
     * Boss, and draws the hit effects as it goes. firePrimaryWeapon picks a pattern from shipType and
     * mainWeaponLevel and places the shots through spawnEntity into 40 parallel entity slots.
     * updateEntities advances those shots each tick, in tenths of a pixel. resolvePlayerShotHits handles shot
     * types 0–2 and 10–12: it culls off-screen shots, applies damage from damageTable or sideWeaponDamage,
     * and then paints the per-enemy hit sprites flagged in enemyExplosionShown. updateSpecials handles
     * area weapons 3–5, whose lifetime follows specialActive, and tests sprite overlaps against enemy boxes
     * and a boss box taken from hitBoxes.
     */
    // Positions are kept in tenths of a pixel.
    private void spawnEntity(int type, int vx, int vy, int x, int y)
    {
        // Takes the first free slot of 40; if every slot is in use or spawning is off, the shot is
        // dropped without notice.
        if (playerAlive)
            for (int i = 0; i < 40; ++i)
                if (!alive[i])
                {
                    alive[i] = true;
                    entityType[i] = type;
                    entityVX[i] = vx;
                    // Adds an extra upward 10 to every shot, so -80 from firePrimaryWeapon becomes -90 and the shot
                    // moves 9 pixels up per update.
                    entityVY[i] = vy - 10;
                    entityX[i] = x * 10;
                    entityY[i] = y * 10;
                    entityState[i] = 0;
                    entityFrame[i] = 0;
                    entityTimer[i] = 0;
                    // Keeps the unscaled pixel position alongside the scaled one.
                    entitySpawnX[i] = x;
                    entitySpawnY[i] = y;
                    return;
                }
    }

    /**
     * Places one pattern of shots for the current shipType and mainWeaponLevel, then sets cooldown. Ship 0
     * fires one type 0 beam shot, ship 1 fans out up to five type 1 bullets, and stage 2 fires one
     * fast type 2 shot. A mainWeaponLevel outside 1..4 or a shipType outside 0..2 spawns nothing and leaves
     * cooldown unchanged.
     */
    private void firePrimaryWeapon()
    {
        switch (shipType)
        {
        case 0:
            switch (mainWeaponLevel)
            {
            case 1:
                // The start point is at half the player's y; for example, playerY 280 gives a start at y
                // 140.
                spawnEntity(0, 0, -80, playerX, playerY / 2);
                cooldown = 3;
                break;
            case 2:
                spawnEntity(0, 0, -80, playerX, playerY / 2);
                cooldown = 3;
                break;
            case 3:
                spawnEntity(0, 0, -80, playerX, playerY / 2);
                cooldown = 3;
                break;
            case 4:
                spawnEntity(0, 0, -80, playerX, playerY / 2);
                cooldown = 3;
                break;
            }
            break;
        case 1:
            switch (mainWeaponLevel)
            {
            case 1:
                spawnEntity(1, 0, -90, playerX, playerY - 10);
                cooldown = 3;
                break;
            case 2:
                spawnEntity(1, 0, -100, playerX - 5, playerY - 10);
                spawnEntity(1, 0, -100, playerX + 5, playerY - 10);
                cooldown = 3;
                break;
            case 3:
                // The side shots start 5 px out and also drift by ±15 tenths per update, so the fan widens
                // by 1.5 px each tick.
                spawnEntity(1, -15, -100, playerX - 5, playerY - 10);
                spawnEntity(1, 0, -100, playerX, playerY - 10);
                spawnEntity(1, 15, -100, playerX + 5, playerY - 10);
                cooldown = 3;
                break;
            case 4:
                spawnEntity(1, 0, -120, playerX, playerY - 10);
                spawnEntity(1, -15, -120, playerX - 7, playerY - 8);
                spawnEntity(1, 15, -120, playerX + 7, playerY - 8);
                // The outer pair starts 14 px out and 4 px lower than the centre shot, and climbs more
                // slowly at -110.
                spawnEntity(1, -25, -110, playerX - 14, playerY - 6);
                spawnEntity(1, 25, -110, playerX + 14, playerY - 6);
                cooldown = 4;
                break;
            }
            break;
        case 2:
            switch (mainWeaponLevel)
            {
            case 1:
                spawnEntity(2, 0, -120, playerX, playerY);
                cooldown = 2;
                break;
            case 2:
                // From mainWeaponLevel 2 on, the speed is -160, which spawnEntity turns into 17 px up per
                // update.
                spawnEntity(2, 0, -160, playerX, playerY);
                cooldown = 2;
                break;
            case 3:
                spawnEntity(2, 0, -160, playerX, playerY);
                cooldown = 2;
                break;
            case 4:
                spawnEntity(2, 0, -160, playerX, playerY);
                cooldown = 2;
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Advances every live shot by its velocity; each slot is independent, so the order of the loop
     * does not change the result.
     */
    private void updateEntities()
    {
        for (int i = 39; i >= 0; --i)
        {
            if (alive[i])
            {
                // Types 10 and 12 accelerate upward by 0.4 px per update on every update.
                if (entityType[i] == 10 || entityType[i] == 12)
                    entityVY[i] -= 4;
                else if (entityType[i] == 11)
                {
                    if (entityState[i] == 0)
                    {
                        entityVY[i] -= 4;
                        // After two ticks of rising, a type 11 shot locks into a direction state by the sign
                        // of vx; with vx 0 it stays in state 0 and keeps accelerating.
                        if (entityTimer[i] >= 2)
                            if (entityVX[i] < 0)
                                entityState[i] = 1;
                            else if (entityVX[i] > 0)
                                entityState[i] = 2;
                    }
                    else if (entityState[i] == 1)
                    {
                        // The frame follows the slope by integer division of vertical over horizontal speed.
                        // For example, vy -110 and vx -15 give 7, so frame 0; vy -40 and vx -25 give 1, so
                        // frame 2. If no test matches, the previous frame stays.
                        if ((-entityVY[i]) / (-entityVX[i]) >= 3)
                            entityFrame[i] = 0;
                        else if ((-entityVY[i]) / (-entityVX[i]) >= 2)
                            entityFrame[i] = 1;
                        else if ((-entityVY[i]) / (-entityVX[i]) >= 1)
                            entityFrame[i] = 2;
                        else if ((-entityVX[i]) / (-entityVY[i]) >= 3)
                            entityFrame[i] = 4;
                        else if ((-entityVX[i]) / (-entityVY[i]) >= 2)
                            entityFrame[i] = 3;
                    }
                    else if (entityState[i] == 2)
                    {
                        // Mirrors state 1 for rightward travel, using vx with its own positive sign.
                        if ((-entityVY[i]) / (entityVX[i]) >= 3)
                            entityFrame[i] = 0;
                        else if ((-entityVY[i]) / (entityVX[i]) >= 2)
                            entityFrame[i] = 1;
                        else if ((-entityVY[i]) / (entityVX[i]) >= 1)
                            entityFrame[i] = 2;
                        else if (entityVX[i] / (-entityVY[i]) >= 3)
                            entityFrame[i] = 4;
                        else if (entityVX[i] / (-entityVY[i]) >= 2)
                            entityFrame[i] = 3;
                    }
                    if (entityTimer[i] < 7)
                        entityTimer[i] += 1;
                }
                // Once a shot is in state 1 or 2 its velocity stays constant, since only state 0 changes
                // vy.
                entityX[i] += entityVX[i];
                entityY[i] += entityVY[i];
            }
        }
    }

    /**
     * Empties the beam candidate list before each type 0 scan.
     */
    private void clearBeamCandidates()
    {
        for (int i = 0; i < beamTargets.length; ++i)
            beamTargets[i] = -1;
    }

    // Puts the enemy into the first free slot unless it is already listed.
    private void addBeamCandidate(byte value)
    {
        int i = 0;
        while (i < beamTargets.length)
        {
            // An existing entry blocks a new one only if its enemy is alive; otherwise the value is
            // added again. When no slot is free, the value is dropped.
            if (beamTargets[i] == value && enemyAlive[beamTargets[i]])
                return;
            ++i;
        }
        for (int j = 0; j < beamTargets.length; ++j)
            if (beamTargets[j] == -1)
            {
                beamTargets[j] = value;
                return;
            }
    }

    // Sorts the listed enemies by descending y and returns the first living one.
    private byte selectTarget()
    {
        byte selected = -1;
        // Exchange sort on y, larger y first, so the enemy nearest above the player comes first; the
        // comparisons skip -1 entries, so those entries stay where they are.
        for (int i = 0; i < beamTargets.length; ++i)
            for (int j = i + 1; j < beamTargets.length; ++j)
                if (beamTargets[i] != -1 && beamTargets[j] != -1 && enemyY[beamTargets[i]] < enemyY[beamTargets[j]])
                {
                    byte temp = beamTargets[i];
                    beamTargets[i] = beamTargets[j];
                    beamTargets[j] = temp;
                }
        // Returns -1 when no listed enemy is alive.
        for (int i = 0; i < beamTargets.length; ++i)
            if (beamTargets[i] != -1 && enemyAlive[beamTargets[i]])
            {
                selected = beamTargets[i];
                break;
            }
        return selected;
    }

    /**
     * Resolves hits for shot types 0–2 and 10–12 during painting, then draws the hit sprites of the
     * enemies struck this frame. Each shot is culled first, once its pixel y is below -10 or its x
     * leaves 0..screenWidth. Enemy tests use the enemy centre, with half of enemyWidth and half of enemyH
     * as reach, and require captiveStates to be 0.
     */
    private void resolvePlayerShotHits(Graphics graphics)
    {
        for (int i = 0; i < 40; ++i)
        {
            if (alive[i])
            {
                switch (entityType[i])
                {
                case 0:
                    if (entityY[i] / 10 < -10 || entityX[i] / 10 < 0 || entityX[i] / 10 > screenWidth)
                        alive[i] = false;
                    else
                    {
                        // A type 0 shot is never freed on a hit, so it damages its target once per paint call
                        // until it leaves the screen.
                        clearBeamCandidates();
                        // A candidate must be alive, on screen (y > 0) and above the player, and within half
                        // its width plus beamReach[mainWeaponLevel] of the player's x; for example, width 20 and
                        // reach 4 give 14 px.
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && Math.abs(playerX - enemyX[j]) <= (enemyWidth[j] >> 1) + beamReach[mainWeaponLevel] && enemyY[j] < playerY
                                    && enemyY[j] > 0)
                                addBeamCandidate((byte) j);
                        // Only the lowest candidate, the one closest above the player, takes damage.
                        byte target = selectTarget();
                        if (target != -1)
                        {
                            beamTop = enemyY[target];
                            enemyHit[target] = true;
                            enemyHealth[target] -= damageTable[shipType][mainWeaponLevel];
                            enemyExplosionSprites[target].setPosition(enemyX[target], enemyY[target]);
                            enemyExplosionSprites[target].playAnimation(2);
                            enemyExplosionShown[target] = true;
                            if (enemyHealth[target] <= 0)
                                killEnemy(target);
                        }
                        if (bossFightActive && boss.active && boss.health > 0)
                        {
                            // The boss test runs along the player's column; on a hit, beamTop moves to the
                            // vertical centre of the struck part.
                            boss.lastHitLayer = boss.hitTestColumn(playerX, playerY);
                            if (boss.lastHitLayer != -1)
                            {
                                beamTop = boss.posY + boss.bodySprite.objectBounds[boss.lastHitLayer].y + boss.bodySprite.objectBounds[boss.lastHitLayer].height / 2;
                                Boss.applyDamage(boss, damageTable[shipType][mainWeaponLevel]);
                                // Boss type 4 draws frame 12 of its body sprite directly instead of using sparks;
                                // in phases 16–18 with a non-zero moveDir, x shifts left by half the screen width.
                                // The y term reduces to 100 minus a jitter of up to ±9. mainWeaponLevel must be
                                // non-zero here, since 7 * mainWeaponLevel is used as a modulus.
                                if (boss.bossType == 4)
                                {
                                    if (boss.phase >= 16 && boss.phase <= 18)
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX + screenWidth / 2 * (boss.moveDir == 0 ? 0 : -1) - (playerX + random.nextInt()
                                                % (7 * mainWeaponLevel)), boss.posY + 100 - (boss.posY + random.nextInt() % 10));
                                    else
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX - (playerX + random.nextInt() % (7 * mainWeaponLevel)),
                                                boss.posY + 100 - (boss.posY + random.nextInt() % 10));
                                }
                                else
                                    for (int j = 0; j < boss.sparkSprites.length; ++j)
                                        if (!boss.sparkActive[j])
                                        {
                                            boss.sparkActive[j] = true;
                                            boss.sparkSprites[j].setPosition(playerX + random.nextInt() % (5 * mainWeaponLevel), beamTop + random.nextInt() % 5);
                                            boss.sparkSprites[j].playAnimation(2);
                                        }
                            }
                        }
                    }
                    break;
                case 1:
                    if (entityY[i] / 10 < -10 || entityX[i] / 10 < 0 || entityX[i] / 10 > screenWidth)
                        alive[i] = false;
                    else
                    {
                        // The loop does not break, so a bullet overlapping several enemies in one frame
                        // damages all of them before it is freed.
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && Math.abs(entityX[i] / 10 - enemyX[j]) <= enemyWidth[j] >> 1 && Math.abs(entityY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1)
                            {
                                alive[i] = false;
                                enemyHit[j] = true;
                                enemyHealth[j] -= damageTable[shipType][mainWeaponLevel];
                                enemyExplosionSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                                enemyExplosionSprites[j].playAnimation(2);
                                enemyExplosionShown[j] = true;
                                if (enemyHealth[j] <= 0)
                                    killEnemy(j);
                            }
                        if (bossFightActive && boss.active && boss.health > 0)
                        {
                            // Point test at the bullet's pixel position; a boss hit also frees the bullet.
                            boss.lastHitLayer = boss.hitTestPoint(entityX[i] / 10, entityY[i] / 10);
                            if (boss.lastHitLayer != -1)
                            {
                                alive[i] = false;
                                Boss.applyDamage(boss, damageTable[shipType][mainWeaponLevel]);
                                if (boss.bossType == 4)
                                {
                                    if (boss.phase >= 16 && boss.phase <= 18)
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX + screenWidth / 2 * (boss.moveDir == 0 ? 0 : -1) - entityX[i] / 10, boss.posY + 100 - entityY[i]
                                                / 10);
                                    else
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX - entityX[i] / 10, boss.posY + 100 - entityY[i] / 10);
                                }
                                else
                                    for (int j = 0; j < boss.sparkSprites.length; ++j)
                                        if (!boss.sparkActive[j])
                                        {
                                            boss.sparkActive[j] = true;
                                            boss.sparkSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                                            boss.sparkSprites[j].playAnimation(2);
                                        }
                            }
                        }
                    }
                    break;
                case 2:
                    // Type 2 widens its horizontal reach by 7 px at mainWeaponLevel 3 and by 14 px at mainWeaponLevel
                    // 4; for example, width 20 at level 4 reaches 10 + 14 = 24 px from the centre.
                    int spread = 0;
                    if (mainWeaponLevel == 3)
                        spread = 7;
                    if (mainWeaponLevel == 4)
                        spread = 14;
                    if (entityY[i] / 10 < -10 || entityX[i] / 10 < 0 || entityX[i] / 10 > screenWidth)
                        alive[i] = false;
                    else
                    {
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && Math.abs(entityX[i] / 10 - enemyX[j]) <= (enemyWidth[j] >> 1) + spread && Math.abs(entityY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1)
                            {
                                alive[i] = false;
                                enemyHit[j] = true;
                                enemyHealth[j] -= damageTable[shipType][mainWeaponLevel];
                                enemyExplosionSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                                enemyExplosionSprites[j].playAnimation(2);
                                enemyExplosionShown[j] = true;
                                if (enemyHealth[j] <= 0)
                                    killEnemy(j);
                            }
                        if (bossFightActive && boss.active && boss.health > 0)
                        {
                            boss.lastHitLayer = boss.hitTestPoint(entityX[i] / 10, entityY[i] / 10);
                            if (boss.lastHitLayer != -1)
                            {
                                alive[i] = false;
                                Boss.applyDamage(boss, damageTable[shipType][mainWeaponLevel]);
                                if (boss.bossType == 4)
                                {
                                    if (boss.phase >= 16 && boss.phase <= 18)
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX + screenWidth / 2 * (boss.moveDir == 0 ? 0 : -1) - entityX[i] / 10, boss.posY + 100 - entityY[i]
                                                / 10);
                                    else
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX - entityX[i] / 10, boss.posY + 100 - entityY[i] / 10);
                                }
                                else
                                    for (int j = 0; j < boss.sparkSprites.length; ++j)
                                        if (!boss.sparkActive[j])
                                        {
                                            boss.sparkActive[j] = true;
                                            boss.sparkSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                                            boss.sparkSprites[j].playAnimation(2);
                                        }
                            }
                        }
                    }
                    break;
                case 10:
                case 11:
                case 12:
                    if (entityY[i] / 10 < -10 || entityX[i] / 10 < 0 || entityX[i] / 10 > screenWidth)
                        alive[i] = false;
                    else
                    {
                        // Types 10–12 take their damage from sideWeaponDamage[straightWeaponLevel][homingWeaponLevel] and use
                        // animation 1 instead of 2.
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && Math.abs(entityX[i] / 10 - enemyX[j]) <= enemyWidth[j] >> 1 && Math.abs(entityY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1)
                            {
                                alive[i] = false;
                                enemyHit[j] = true;
                                enemyHealth[j] -= sideWeaponDamage[straightWeaponLevel][homingWeaponLevel];
                                enemyExplosionSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                                enemyExplosionSprites[j].playAnimation(1);
                                enemyExplosionShown[j] = true;
                                if (enemyHealth[j] <= 0)
                                    killEnemy(j);
                            }
                        if (bossFightActive && boss.active && boss.health > 0)
                        {
                            boss.lastHitLayer = boss.hitTestPoint(entityX[i] / 10, entityY[i] / 10);
                            if (boss.lastHitLayer != -1)
                            {
                                alive[i] = false;
                                Boss.applyDamage(boss, sideWeaponDamage[straightWeaponLevel][homingWeaponLevel]);
                                if (boss.bossType == 4)
                                {
                                    if (boss.phase >= 16 && boss.phase <= 18)
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX + screenWidth / 2 * (boss.moveDir == 0 ? 0 : -1) - entityX[i] / 10, boss.posY + 100 - entityY[i]
                                                / 10);
                                    else
                                        boss.bodySprite.drawLayerOffset(graphics, (byte) 12, boss.posX - entityX[i] / 10, boss.posY + 100 - entityY[i] / 10);
                                }
                                else
                                    for (int j = 0; j < boss.sparkSprites.length; ++j)
                                        if (!boss.sparkActive[j])
                                        {
                                            boss.sparkActive[j] = true;
                                            boss.sparkSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                                            boss.sparkSprites[j].playAnimation(1);
                                        }
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Paints each flagged hit sprite once with zero offset, then clears its flag.
        for (int i = 0; i < enemyExplosionShown.length; ++i)
            if (enemyExplosionShown[i])
            {
                enemyExplosionShown[i] = false;
                enemyExplosionSprites[i].step(0, 0);
                enemyExplosionSprites[i].draw(graphics);
            }
    }

    /**
     * Applies area weapons 3–5, each gated by specialActive[type - 3] and by specialLaunched. Unlike shots, these
     * entries stay alive while their flag is set, so they hit every overlapping target on every
     * call. Enemy boxes are built into the shared hitBox from position, enemyWidth and enemyH; the boss
     * box comes from hitBoxes by bossType and phase.
     */
    private void updateSpecials()
    {
        for (int i = 0; i < 40; ++i)
            if (alive[i])
                switch (entityType[i])
                {
                case 3:
                    // A cleared flag frees the entry; nothing else ends its life here.
                    if (!specialActive[entityType[i] - 3])
                        alive[i] = false;
                    else
                    {
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && specialLaunched)
                            {
                                hitBox.set(enemyX[j], enemyY[j], enemyWidth[j], enemyH[j]);
                                if (bombSprite.intersects(hitBox))
                                {
                                    // Type 3 causes no health loss to enemies: it marks them and sets a ±3 push away
                                    // from the player on each axis. For example, a player below and to the left of
                                    // the enemy gives enemyPushY -3 and enemyPushX 3.
                                    enemyHit[j] = true;
                                    enemyHitMarkShown[j] = true;
                                    enemyKnockbackStrength[j] = 2;
                                    if (playerY > enemyY[j])
                                        enemyPushY[j] = -3;
                                    if (playerY < enemyY[j])
                                        enemyPushY[j] = 3;
                                    if (playerX > enemyX[j])
                                        enemyPushX[j] = -3;
                                    if (playerX < enemyX[j])
                                        enemyPushX[j] = 3;
                                }
                            }
                        if (bossFightActive && boss.active && boss.health > 0 && specialLaunched)
                        {
                            // For boss types 0 and 2–5, the box size follows Game.phase: multiples of 4 use
                            // indices 2–3, and other even values use indices 0–1. Boss type 1 picks by
                            // boss.phase instead: 1–5 use indices 0–1, and 6–9 use indices 2–3.
                            if (boss.bossType == 0 || boss.bossType == 2 || boss.bossType == 3 || boss.bossType == 4 || boss.bossType == 5)
                            {
                                if (boss.phase >= 1)
                                {
                                    if ((phase % 4) == 0)
                                        hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][2], hitBoxes[boss.bossType][3]);
                                    else if ((phase % 2) == 0)
                                        hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][0], hitBoxes[boss.bossType][1]);
                                }
                            }
                            else if (boss.bossType == 1)
                                if (boss.phase >= 1 && boss.phase <= 5)
                                    hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][0], hitBoxes[boss.bossType][1]);
                                else if (boss.phase >= 6 && boss.phase <= 9)
                                    hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][2], hitBoxes[boss.bossType][3]);
                            if (bombSprite.intersects(hitBox))
                            {
                                // Setting lastHitLayer to 99 only around applyDamage limits that value to the call;
                                // afterwards the field reads -1.
                                boss.lastHitLayer = 99;
                                Boss.applyDamage(boss, (byte) 40);
                                boss.lastHitLayer = -1;
                                bossHitMarkShown = true;
                                bossPushStrength = 3;
                                // Pushes the boss away from the player: a player below the boss (playerY > boss.posY)
                                // gives bossPushY -5 and playerKnockbackY 5.
                                if (playerY > boss.posY)
                                {
                                    playerKnockbackY = 5;
                                    bossPushY = -5;
                                }
                                if (playerY < boss.posY)
                                {
                                    playerKnockbackY = -5;
                                    bossPushY = 5;
                                }
                                if (playerX > boss.posX)
                                {
                                    playerKnockbackX = 5;
                                    bossPushX = -5;
                                }
                                if (playerX < boss.posX)
                                {
                                    playerKnockbackX = -5;
                                    bossPushX = 5;
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    if (!specialActive[entityType[i] - 3])
                        alive[i] = false;
                    else
                    {
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && specialLaunched)
                            {
                                hitBox.set(enemyX[j], enemyY[j], enemyWidth[j], enemyH[j]);
                                boolean value1 = bombZone.checkHit(hitBox, (byte) 0);
                                boolean value2 = bombZone.checkHit(hitBox, (byte) 1);
                                if (value1 || value2)
                                    if (enemyHealth[j] <= 0)
                                    {
                                        killEnemy(j);
                                        enemyExploding[j] = true;
                                        enemyExplosionFrame[j] = 0;
                                    }
                                    else
                                    {
                                        enemyHit[j] = true;
                                        enemyHealth[j] -= 10;
                                    }
                            }
                        if (bossFightActive && boss.active && boss.health > 0 && specialLaunched)
                        {
                            if (boss.bossType == 0 || boss.bossType == 2 || boss.bossType == 3 || boss.bossType == 4 || boss.bossType == 5)
                            {
                                if (boss.phase >= 1)
                                {
                                    if ((phase % 4) == 0)
                                        hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][2], hitBoxes[boss.bossType][3]);
                                    else if ((phase % 2) == 0)
                                        hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][0], hitBoxes[boss.bossType][1]);
                                }
                            }
                            else if (boss.bossType == 1)
                                if (boss.phase >= 1 && boss.phase <= 5)
                                    hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][0], hitBoxes[boss.bossType][1]);
                                else if (boss.phase >= 6 && boss.phase <= 9)
                                    hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][2], hitBoxes[boss.bossType][3]);
                            boolean value1 = bombZone.checkHit(hitBox, (byte) 0);
                            boolean value2 = bombZone.checkHit(hitBox, (byte) 1);
                            if (value1 || value2)
                            {
                                // Deals 25 damage and sets hitFlash; for boss types other than 4, all active
                                // sparks are switched off.
                                boss.lastHitLayer = 99;
                                Boss.applyDamage(boss, (byte) 25);
                                boss.lastHitLayer = -1;
                                boss.hitFlash = true;
                                if (boss.bossType != 4)
                                    for (int j = 0; j < boss.sparkSprites.length; ++j)
                                        if (boss.sparkActive[j])
                                            boss.sparkActive[j] = false;
                            }
                        }
                    }
                    break;
                case 5:
                    if (!specialActive[entityType[i] - 3])
                        alive[i] = false;
                    else
                    {
                        for (int j = 0; j < 40; ++j)
                            if (enemyAlive[j] && captiveStates[j] == 0 && specialLaunched)
                            {
                                hitBox.set(enemyX[j], enemyY[j], enemyWidth[j], enemyH[j]);
                                // Follows the same pattern as type 4, but a spent enemy is passed to
                                // releaseEnemy(j, false) instead of being killed.
                                if (ballSprite.intersects(hitBox))
                                    if (enemyHealth[j] <= 0)
                                        releaseEnemy(j, false);
                                    else
                                    {
                                        enemyHit[j] = true;
                                        enemyHealth[j] -= 10;
                                    }
                            }
                        if (bossFightActive && boss.active && boss.health > 0 && specialLaunched)
                        {
                            if (boss.bossType == 0 || boss.bossType == 2 || boss.bossType == 3 || boss.bossType == 4 || boss.bossType == 5)
                            {
                                if (boss.phase >= 1)
                                {
                                    if ((phase % 4) == 0)
                                        hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][2], hitBoxes[boss.bossType][3]);
                                    else if ((phase % 2) == 0)
                                        hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][0], hitBoxes[boss.bossType][1]);
                                }
                            }
                            else if (boss.bossType == 1)
                                if (boss.phase >= 1 && boss.phase <= 5)
                                    hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][0], hitBoxes[boss.bossType][1]);
                                else if (boss.phase >= 6 && boss.phase <= 9)
                                    hitBox.set(boss.posX, boss.posY, hitBoxes[boss.bossType][2], hitBoxes[boss.bossType][3]);
                            if (ballSprite.intersects(hitBox))
                            {
                                boss.lastHitLayer = 99;
                                // Deals 8 damage and sets hitFlash; sparks are cleared for every boss type,
                                // including type 4.
                                Boss.applyDamage(boss, (byte) 8);
                                boss.lastHitLayer = -1;
                                boss.hitFlash = true;
                                for (int j = 0; j < boss.sparkSprites.length; ++j)
                                    if (boss.sparkActive[j])
                                        boss.sparkActive[j] = false;
                            }
                        }
                    }
                    break;
                }
    }

    /*
     * Runs the play field of a vertical shooter on a 240x320 canvas. A level's byte script is fed one
     * entry per call into spawnWave, which turns each wave number into a formation of enemies placed
     * by addEnemy into 40 parallel enemy slots. Player shots live in 40 parallel slots indexed the
     * same way across all shot arrays. drawPlayerShots resolves their hits, then draws regular shots, chains and the
     * segmented laser, while drawSpecialAttacks advances and draws the shield, lightning and ball
     * attacks that share specialLaunched and specialActive with the laser. stepScript must first be
     * called once to load the script; after the script runs out it either starts a boss phase or
     * clears the level.
     */
    /**
     * Resolves the hits on enemies and then draws the hero's shots for one frame, working out the laser's clip
     * rectangle and visibility along the way.
     */
    private void drawPlayerShots(Graphics graphics) {
        // Nothing is drawn while the boss phase is still 0 or 1, or once the level is cleared;
        // no hits are resolved either, because resolvePlayerShotHits is only called inside this block.
        if ((!bossFightActive || boss.phase > 1) && !stageCleared) {
            if (shipType == 0) {
                // Example: mainWeaponLevel 3 reads image 4, and the clip starts half that image's
                // width left of playerX so the beam column lines up with the hero.
                beamLeft = playerX - beamImages[(mainWeaponLevel << 1) - 2].getWidth() / 2;
                beamTop = 0;
            }
            // Enemies are painted before shots so that shots appear on top of them.
            resolvePlayerShotHits(graphics);
            for (int i = 0; i < 40; i++) {
                // With playerAlive and the laser weapon, a type-0 slot is visited even when
                // inactive, so beamVisible is still refreshed.
                if (alive[i] || playerAlive && entityType[i] == 0 && shipType == 0) {
                    // beamVisible keeps its previous value whenever no type-0 slot is visited
                    // during this frame.
                    switch (entityType[i]) {
                        case 0:
                            // the laser is hidden while any special attack runs
                            if (!specialActive[0] && !specialActive[1] && !specialActive[2]) {
                                beamVisible = true;
                                break;
                            }
                            beamVisible = false;
                            break;
                        case 1:
                            // The bullet image is drawn 15 pixels below its stored point.
                            drawImage(graphics, bulletImages[0], entityX[i] / 10, entityY[i] / 10 + 15, 3);
                            break;
                        case 2:
                            // The spread grows with mainWeaponLevel: levels 1 and 2 draw one shot
                            // (small, then large), level 3 adds two side shots 10 pixels out and 8
                            // lower, and level 4 adds a further pair 17 out and 13 lower; any
                            // other level draws nothing.
                            if (mainWeaponLevel == 1) {
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10, entityY[i] / 10, 3);
                                break;
                            }
                            if (mainWeaponLevel == 2) {
                                drawImage(graphics, shotType2Images[1], entityX[i] / 10, entityY[i] / 10, 3);
                                break;
                            }
                            if (mainWeaponLevel == 3) {
                                drawImage(graphics, shotType2Images[1], entityX[i] / 10, entityY[i] / 10, 3);
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10 - 10, entityY[i] / 10 + 8, 3);
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10 + 10, entityY[i] / 10 + 8, 3);
                                break;
                            }
                            if (mainWeaponLevel == 4) {
                                drawImage(graphics, shotType2Images[1], entityX[i] / 10, entityY[i] / 10, 3);
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10 - 10, entityY[i] / 10 + 7, 3);
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10 + 10, entityY[i] / 10 + 7, 3);
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10 - 17, entityY[i] / 10 + 13, 3);
                                drawImage(graphics, shotType2Images[0], entityX[i] / 10 + 17, entityY[i] / 10 + 13, 3);
                            }
                            break;
                        case 10:
                            drawImage(graphics, sideShotImages[0], entityX[i] / 10, entityY[i] / 10, 3);
                            break;
                        case 11:
                            // Phase picks the head image: 0 a fixed frame, 1 the entityFrame-th
                            // frame, and 2 the same frame drawn through drawImageRegion with
                            // transform 2.
                            if (entityState[i] == 0) {
                                drawImage(graphics, sideShotImages[1], entityX[i] / 10, entityY[i] / 10, 3);
                            } else if (entityState[i] == 1) {
                                drawImage(graphics, sideShotImages[2 + entityFrame[i]], entityX[i] / 10, entityY[i] / 10, 3);
                            } else if (entityState[i] == 2) {
                                drawImageRegion(graphics, sideShotImages[2 + entityFrame[i]], 0, 0,
                                        sideShotImages[2 + entityFrame[i]].getWidth(),
                                        sideShotImages[2 + entityFrame[i]].getHeight(),
                                        entityX[i] / 10, entityY[i] / 10, 2, 3);
                            }
                            // chain links between the shot and its target
                            for (int link = 0; link < entityTimer[i]; link++) {
                                // Link n uses strip frame 6-n and sits n equal steps along the
                                // line to the target. Example: the shot at pixel x 100, target x
                                // 160 and 3 links give steps of 20, so links land at 97, 117 and
                                // 137 after the -3 shift. The loop never runs with zero links,
                                // which keeps the division from seeing 0, and frame 6-n keeps n
                                // within 0..6.
                                drawClippedImage(graphics, sideShotImages[7], sideShotImages[7].getWidth() / 7 * (6 - link), 0,
                                        sideShotImages[7].getWidth() / 7, sideShotImages[7].getHeight(),
                                        -3 + entityX[i] / 10 + (entitySpawnX[i] - entityX[i] / 10) / entityTimer[i] * link,
                                        entityY[i] / 10 + (entitySpawnY[i] - entityY[i] / 10) / entityTimer[i] * link);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // The beam is drawn only after the slot loop has settled beamVisible, and only while
            // playerHitFlashTimer is 0.
            if (playerAlive && playerHitFlashTimer == 0 && beamVisible) {
                beamWidth = beamImages[(mainWeaponLevel << 1) - 2].getWidth();
                beamBottom = playerY;
                // The clip height runs from the top of the screen down to the hero, so segment
                // parts above the screen or below playerY are cut off.
                beamHeight = beamBottom - beamTop;
                graphics.setClip(beamLeft, beamTop, beamWidth, beamHeight);
                // alternate the two laser segment images every two frames
                if (frameTick % 4 / 2 == 0) {
                    // Segments are 58 pixels tall and stacked upward from playerY+8. Example: playerY = 200
                    // gives 200/58+1 = 4 segments drawn at y 150, 92, 34 and -24, which is enough
                    // to reach the top.
                    for (int i = 0; i < playerY / 58 + 1; i++) {
                        drawImage(graphics, beamImages[(mainWeaponLevel << 1) - 2 + i % 2], playerX, playerY - (i + 1) * 58 + 8, 3);
                    }
                } else {
                    for (int i = 0; i < playerY / 58 + 1; i++) {
                        // The other half of the cycle swaps the pair: for level 2 the first loop
                        // uses images 2,3,2,3 from the bottom and this loop uses 3,2,3,2.
                        drawImage(graphics, beamImages[(mainWeaponLevel << 1) - 1 - i % 2], playerX, playerY - (i + 1) * 58 + 8, 3);
                    }
                }
                // Restores the full-canvas clip so later drawing is not confined to the beam
                // column.
                graphics.setClip(0, 0, screenWidth, screenHeight);
            }
        }
    }

    /**
     * Advances special-attack state through updateSpecials, then draws every active slot of type 3
     * (bombSprite), 4 (lightning) or 5 (ballSprite); each draws only while specialLaunched is
     * set.
     */
    private void drawSpecialAttacks(Graphics graphics) {
        updateSpecials();
        for (int i = 0; i < 40; i++) {
            if (alive[i]) {
                switch (entityType[i]) {
                    case 3:
                        if (specialLaunched) {
                            bombSprite.setPosition(playerX, playerY + 5);
                            bombSprite.step(0, 0);
                            bombSprite.draw(graphics);
                        }
                        break;
                    case 4:
                        if (specialLaunched) {
                            // Two stages: while layer 0 of bombZone is still animating,
                            // both layers are painted at the hero. Once layer 0 is done,
                            // frameImages are drawn in pairs, one anchored at the hero and the
                            // next at the top of the screen.
                            if (bombZone.isLayerFinished((byte) 0)) {
                                // The attack ends only when lightningFrame equals 7; stepping by 2
                                // from 1 gives 1, 3, 5, 7, which shows images 1..6. Both layers
                                // are reset so the next use starts over.
                                if (lightningFrame == 7) {
                                    specialActive[1] = false;
                                    specialLaunched = false;
                                    bombZone.resetLayer((byte) 0);
                                    bombZone.resetLayer((byte) 1);
                                    break;
                                }
                                drawImage(graphics, frameImages[lightningFrame], playerX, playerY + 25, 33);
                                drawImage(graphics, frameImages[lightningFrame + 1], playerX, 0, 17);
                                // Moves on one pair every third frameTick value.
                                if (frameTick % 3 == 0) {
                                    lightningFrame += 2;
                                }
                                break;
                            }
                            // From layer frame 4 on, a 52-pixel-wide light column is filled from
                            // the top of the screen to just below the hero, behind the layers
                            // painted next.
                            if (bombZone.getLayerFrame((byte) 0) >= 4) {
                                graphics.setColor(248, 248, 248);
                                graphics.fillRect(playerX - 26, 0, 52, playerY + 24);
                            }
                            bombZone.setPosition(playerX, playerY + 25);
                            bombZone.drawLayerOffset(graphics, (byte) 1, 0, 254);
                            bombZone.drawLayerOffset(graphics, (byte) 0, 0, 127);
                        }
                        break;
                    case 5:
                        if (specialLaunched) {
                            // Animations run 0 to 5 in order: 0 waits for its end and then lifts
                            // the ball, 1, 2 and 4 advance when their animation finishes, 3
                            // advances once speed reaches 300, and 5 ends the attack.
                            if (ballSprite.getAnimation() == 0) {
                                if (ballSprite.isFinished()) {
                                    ballSprite.rewind();
                                    ballSprite.playAnimation(1);
                                    // Lifts the ball by 140 pixels but no higher than y 10.
                                    // Example: 200 becomes 60, while 100 becomes 10.
                                    if (ballY - 140 < 0) {
                                        ballY = 10;
                                    } else {
                                        ballY -= 140;
                                    }
                                }
                                ballStage = 0;
                                ballSprite.setPosition(ballX, ballY);
                            } else if (ballSprite.getAnimation() == 1) {
                                ballStage = 1;
                                ballSprite.setPosition(ballX, ballY);
                                if (ballSprite.isFinished()) {
                                    ballSprite.rewind();
                                    ballSprite.playAnimation(2);
                                }
                            } else if (ballSprite.getAnimation() == 2) {
                                ballStage = 2;
                                ballSprite.setPosition(ballX, ballY);
                                if (ballSprite.isFinished()) {
                                    ballSprite.rewind();
                                    ballSprite.playAnimation(3);
                                }
                            } else if (ballSprite.getAnimation() == 3) {
                                ballStage = 3;
                                ballSprite.setPosition(ballX, ballY);
                                // Unlike the other stages, this one ends on speed reaching 300
                                // rather than on the animation finishing.
                                if (specialTicks >= 300) {
                                    ballSprite.rewind();
                                    ballSprite.playAnimation(4);
                                }
                            } else if (ballSprite.getAnimation() == 4) {
                                ballStage = 4;
                                ballSprite.setPosition(ballX, ballY);
                                if (ballSprite.isFinished()) {
                                    ballSprite.rewind();
                                    ballSprite.playAnimation(5);
                                }
                            } else if (ballSprite.getAnimation() == 5) {
                                ballSprite.setPosition(ballX, ballY);
                                // Clearing specialActive[2] lets the laser show again on the next
                                // drawPlayerShots, provided the other two flags are also clear.
                                specialActive[2] = false;
                                specialLaunched = false;
                                ballStage = 0;
                            }
                            // The sprite is still painted on the frame that ends the attack.
                            ballSprite.step(0, 0);
                            ballSprite.draw(graphics);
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
    private static void drawText(Graphics graphics, String s, int x, int y, int color, int anchor) {
        graphics.setColor(color);
        graphics.drawString(s, x, y, anchor);
    }

    /**
     * The first call only loads the level script and the boss script. Each following call spawns
     * one script entry, the call after the last entry ends the script, and all later calls either
     * drive the boss loop or sweep the field.
     */
    private void stepScript() {
        if (!scriptLoaded) {
            levelScript = dataEntries[phase - 1];
            if (phase != 12) {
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
        if (scriptPos < levelScript.length) {
            spawnWave(levelScript[scriptPos++]);
            return;
        }
        // The post-increment runs on every call that reaches this test, so it matches only once;
        // afterwards scriptPos exceeds script.length and the branch below handles every call.
        if (scriptPos++ == levelScript.length) {
            // even levels end with a boss, odd levels are cleared
            if (phase % 2 != 1) {
                // bossScriptIndex restarts at 0 for each boss fight.
                bossFightActive = true;
                boss.active = true;
                bossScriptIndex = 0;
                return;
            }
            // flyOutTimer is set to 100, and every active enemy, enemy bullet and bonus is removed.
            stageCleared = true;
            flyOutTimer = 100;
            for (int i = 0; i < 40; i++) {
                if (enemyAlive[i]) {
                    killEnemy(i);
                }
            }
            for (int i = 99; i >= 0; i--) {
                if (bulletAlive[i]) {
                    bulletAlive[i] = false;
                }
            }
            for (int i = 9; i >= 0; i--) {
                if (pickupActive[i]) {
                    pickupActive[i] = false;
                }
            }
        } else if (scriptPos >= levelScript.length) {
            if (bossFightActive && boss.active && boss.health > 0) {
                // Wraps to the start so the boss script repeats for as long as the boss has energy
                // left.
                if (bossScriptIndex >= bossScript.length) {
                    bossScriptIndex = 0;
                }
                // The boss script only advances while boss.attackMode is 1 and boss.phase is at
                // least 4; otherwise the position holds.
                if (boss.bossType == 1 && boss.phase >= 4) {
                    spawnWave(bossScript[bossScriptIndex++]);
                    return;
                }
            } else {
                // Once boss energy is gone or boss mode is off, every call sweeps enemies, enemy
                // bullets and bonuses; this also runs on each call after an odd level is cleared.
                for (int i = 0; i < 40; i++) {
                    if (enemyAlive[i]) {
                        killEnemy(i);
                    }
                }
                for (int i = 99; i >= 0; i--) {
                    if (bulletAlive[i]) {
                        bulletAlive[i] = false;
                    }
                }
                for (int i = 9; i >= 0; i--) {
                    if (pickupActive[i]) {
                        pickupActive[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Takes the highest-numbered free slot whose enemyDeathAnimationState is at least 18 and fills every
     * per-slot field. If no slot qualifies, the enemy is not spawned and nothing reports it.
     */
    private void addEnemy(int type, int x, int y, int pattern, int drop) {
        for (int slot = 39; slot >= 0; slot--) {
            if (!enemyAlive[slot] && enemyDeathAnimationState[slot] >= 18) {
                enemyAlive[slot] = true;
                enemyDeathAnimationState[slot] = 99;
                enemyUpdateCount[slot] = 0;
                enemyHit[slot] = false;
                enemyFiring[slot] = false;
                enemyTypes[slot] = type;
                enemyX[slot] = x;
                enemyY[slot] = y;
                enemyPhase[slot] = pattern;
                enemyDropKind[slot] = drop;
                enemyVelocityX[slot] = enemyVelocityY[slot] = 0;
                // types 31..38 reuse the images of types 21..28
                if (type >= 31 && type <= 38) {
                    enemyWidth[slot] = enemyFrames[type - 10][0].getWidth();
                    enemyH[slot] = enemyFrames[type - 10][0].getHeight();
                } else {
                    enemyWidth[slot] = enemyFrames[type][0].getWidth();
                    enemyH[slot] = enemyFrames[type][0].getHeight();
                }
                // Hit points come from enemyHealthByType using the real type, so types 31..38 can
                // differ in strength from 21..28 even though they share images; enemyMaxHealth keeps
                // the starting value.
                enemyHealth[slot] = enemyHealthByType[type];
                enemyMaxHealth[slot] = enemyHealth[slot];
                enemyKnockbackStrength[slot] = 0;
                enemyHitMarkShown[slot] = false;
                enemyPushX[slot] = 0;
                enemyPushY[slot] = 0;
                enemyExploding[slot] = false;
                enemyExplosionFrame[slot] = 0;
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
     * Maps a wave number to a formation, with positions in pixels relative to screenWidth; negative values
     * or values beyond screenWidth start off screen. Unknown numbers spawn nothing, and wave 0 also skips
     * the variant reroll.
     */
    private void spawnWave(int wave) {
        if (wave != 0) {
            // Each branch draws a new number: variant 0 with a 25% chance, then 1 with half of the
            // remaining 75% (37.5%), and 2 otherwise, because Math.abs(nextInt() % 100) is always
            // below 100.
            if (Math.abs(random.nextInt() % 100) < 25) {
                waveAttackKind = 0;
            } else if (Math.abs(random.nextInt() % 100) < 50) {
                waveAttackKind = 1;
            } else if (Math.abs(random.nextInt() % 100) < 100) {
                waveAttackKind = 2;
            }
        }
        switch (wave) {
            case 0:
                return;
            case 12:
                // With screenWidth 240 the three enemies sit at x 60, 120 and 160; only the middle one
                // carries a random drop 0..9.
                spawnEnemy(12, screenWidth >> 2, -23, 1);
                spawnEnemyWithDrop(12, screenWidth >> 1, -50, 2, Math.abs(random.nextInt() % 10));
                spawnEnemy(12, screenWidth / 3 << 1, -50, 1);
                return;
            case 13:
                spawnEnemy(13, -15, 0, 1);
                spawnEnemy(13, -45, 0, 1);
                spawnEnemy(13, screenWidth + 15, 0, -1);
                spawnEnemyWithDrop(13, screenWidth + 45, 0, -1, Math.abs(random.nextInt() % 10));
                return;
            case 14:
                // Cases 14 to 16 each send one type-13 enemy whose pattern equals the wave number.
                // The drop is 3, the weapon after the current one (cycling through 0..2), or the
                // current weapon.
                spawnEnemyWithDrop(13, screenWidth / 3, -22, 14, 3);
                return;
            case 15:
                spawnEnemyWithDrop(13, screenWidth >> 1, -22, 15, (shipType + 1) % 3);
                return;
            case 16:
                spawnEnemyWithDrop(13, screenWidth / 3 << 1, -22, 16, shipType);
                return;
            case 17:
                spawnEnemy(11, screenWidth / 3, -22, 1);
                spawnEnemy(12, screenWidth >> 1, -80, 3);
                spawnEnemy(11, screenWidth / 3 << 1, -66, 2);
                spawnEnemy(12, screenWidth / 3, -22, 2);
                return;
            case 18:
                {
                    // Three to five enemies spread evenly; count 4 gives x 48, 96, 144 and 192.
                    // Math.abs(nextInt() % 70 + 22) ranges over 0..91, so each starts 0..91 pixels
                    // above the top, with a random pattern 1..4.
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        spawnEnemy(12, screenWidth / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                    }
                    break;
                }
            case 19:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        spawnEnemy(11, screenWidth / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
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
                            spawnEnemy(12, screenWidth / 8 * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                        } else {
                            spawnEnemy(11, screenWidth / 8 * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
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
                spawnEnemy(22, screenWidth + 50, -50, 0);
                spawnEnemyWithDrop(22, screenWidth + 30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(22, screenWidth + 10, -10, 0);
                return;
            case 23:
                spawnEnemy(23, -50, 50, 0);
                spawnEnemyWithDrop(23, -30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(23, -10, 10, 0);
                return;
            case 24:
                spawnEnemy(24, screenWidth + 50, 50, 0);
                spawnEnemyWithDrop(24, screenWidth + 30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(24, screenWidth + 10, 10, 0);
                return;
            case 25:
                spawnEnemyWithDrop(25, screenWidth / 2, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 26:
                spawnEnemy(26, screenWidth / 4, 0, 0);
                spawnEnemyWithDrop(26, screenWidth / 4 * 3, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 27:
                // Two rows of five at x 40..200 in steps of screenWidth/6 = 40, with the rows 30 pixels
                // apart vertically.
                spawnEnemy(27, screenWidth / 6, -40, 0);
                spawnEnemy(27, screenWidth / 6 << 1, -40, 0);
                spawnEnemyWithDrop(27, screenWidth / 6 * 3, -40, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(27, screenWidth / 6 << 2, -40, 0);
                spawnEnemy(27, screenWidth / 6 * 5, -40, 0);
                spawnEnemy(27, screenWidth / 6, -10, 0);
                spawnEnemy(27, screenWidth / 6 << 1, -10, 0);
                spawnEnemy(27, screenWidth / 6 * 3, -10, 0);
                spawnEnemy(27, screenWidth / 6 << 2, -10, 0);
                spawnEnemy(27, screenWidth / 6 * 5, -10, 0);
                return;
            case 28:
                // Rows of 4, 3, 2 and 1 at fifths, quarters, thirds and half of screenWidth, with the
                // single enemy lowest at y -20; execution then falls through to case 29, which
                // returns.
                spawnEnemy(28, screenWidth / 5, -80, 0);
                spawnEnemy(28, screenWidth / 5 << 1, -80, 0);
                spawnEnemyWithDrop(28, screenWidth / 5 * 3, -80, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(28, screenWidth / 5 << 2, -80, 0);
                spawnEnemy(28, screenWidth / 4, -60, 0);
                spawnEnemyWithDrop(28, screenWidth / 4 << 1, -60, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(28, screenWidth / 4 * 3, -60, 0);
                spawnEnemy(28, screenWidth / 3, -40, 0);
                spawnEnemy(28, screenWidth / 3 << 1, -40, 0);
                spawnEnemy(28, screenWidth / 2, -20, 0);
            case 29:
                return;
            case 31:
                spawnEnemy(31, -50, -50, 0);
                spawnEnemyWithDrop(31, -30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(31, -10, -10, 0);
                return;
            case 32:
                spawnEnemy(32, screenWidth + 50, -50, 0);
                spawnEnemyWithDrop(32, screenWidth + 30, -30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(32, screenWidth + 10, -10, 0);
                return;
            case 33:
                spawnEnemy(33, -50, 50, 0);
                spawnEnemyWithDrop(33, -30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(33, -10, 10, 0);
                return;
            case 34:
                spawnEnemy(34, screenWidth + 50, 50, 0);
                spawnEnemyWithDrop(34, screenWidth + 30, 30, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(34, screenWidth + 10, 10, 0);
                return;
            case 35:
                spawnEnemyWithDrop(35, screenWidth / 2, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 36:
                spawnEnemy(36, screenWidth / 4, 0, 0);
                spawnEnemyWithDrop(36, screenWidth / 4 * 3, 0, 0, Math.abs(random.nextInt() % 10));
                return;
            case 37:
                spawnEnemy(37, screenWidth / 6, -40, 0);
                spawnEnemy(37, screenWidth / 6 << 1, -40, 0);
                spawnEnemy(37, screenWidth / 6 * 3, -40, 0);
                spawnEnemy(37, screenWidth / 6 << 2, -40, 0);
                spawnEnemy(37, screenWidth / 6 * 5, -40, 0);
                spawnEnemy(37, screenWidth / 6, -10, 0);
                spawnEnemyWithDrop(37, screenWidth / 6 << 1, -10, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(37, screenWidth / 6 * 3, -10, 0);
                spawnEnemy(37, screenWidth / 6 << 2, -10, 0);
                spawnEnemy(37, screenWidth / 6 * 5, -10, 0);
                return;
            case 38:
                spawnEnemy(38, screenWidth / 5, -80, 0);
                spawnEnemy(38, screenWidth / 5 << 1, -80, 0);
                spawnEnemy(38, screenWidth / 5 * 3, -80, 0);
                spawnEnemy(38, screenWidth / 5 << 2, -80, 0);
                spawnEnemy(38, screenWidth / 4, -60, 0);
                spawnEnemyWithDrop(38, screenWidth / 4 << 1, -60, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(38, screenWidth / 4 * 3, -60, 0);
                spawnEnemy(38, screenWidth / 3, -40, 0);
                spawnEnemy(38, screenWidth / 3 << 1, -40, 0);
                spawnEnemy(38, screenWidth / 2, -20, 0);
                return;
            case 40:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        // The staggered enemies start 40 pixels higher than in case 44, above a
                        // fixed row of three in which only the last carries a drop.
                        spawnEnemy(40, screenWidth / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22) - 40,
                                Math.abs(random.nextInt() % 4) + 1);
                    }
                    spawnEnemy(40, screenWidth >> 2, -20, 0);
                    spawnEnemy(40, screenWidth >> 1, 0, 0);
                    spawnEnemyWithDrop(40, (screenWidth >> 2) * 3, -20, 0, Math.abs(random.nextInt() % 10));
                    return;
                }
            case 41:
                {
                    // Two enemies are placed already on screen at y 20, and the random row is
                    // lowered by 20.
                    spawnEnemy(40, screenWidth / 3, 20, 0);
                    spawnEnemy(40, screenWidth / 3 << 1, 20, 0);
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        spawnEnemy(40, screenWidth / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22) + 20,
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
                spawnEnemy(42, screenWidth, 0, 1);
                spawnEnemy(42, screenWidth + 15, -15, 1);
                spawnEnemyWithDrop(42, screenWidth + 30, 0, 1, Math.abs(random.nextInt() % 10));
                spawnEnemy(42, screenWidth + 45, 0, 1);
                return;
            case 44:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        // Same as case 40 but without the extra 40-pixel lift or any drop;
                        // execution falls through to the return of case 45.
                        spawnEnemy(40, screenWidth / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 4) + 1);
                    }
                    spawnEnemy(40, screenWidth >> 2, -20, 0);
                    spawnEnemy(40, screenWidth >> 1, 0, 0);
                    spawnEnemy(40, (screenWidth >> 2) * 3, -20, 0);
                }
            case 45:
                return;
            case 47:
                // Cases 47 and 48 each send one type-46 enemy; case 48 falls through to the return
                // of case 49.
                spawnEnemyWithDrop(46, screenWidth / 3 << 1, 0, 0, (shipType + 1) % 3);
                return;
            case 48:
                spawnEnemyWithDrop(46, screenWidth >> 1, 0, 0, 3);
            case 49:
                return;
            case 50:
                spawnEnemy(50, screenWidth >> 2, -36, 2);
                spawnEnemyWithDrop(50, screenWidth >> 1, -18, 1, Math.abs(random.nextInt() % 10));
                spawnEnemy(50, screenWidth / 4 * 3, -25, 2);
                return;
            case 51:
                spawnEnemy(51, screenWidth / 5, -10, 0);
                spawnEnemyWithDrop(51, screenWidth / 5 * 3, -10, 0, Math.abs(random.nextInt() % 10));
                spawnEnemy(51, screenWidth / 5 << 1, -80, 0);
                spawnEnemy(51, screenWidth / 5 << 2, -80, 0);
                return;
            case 52:
                // Fixed x positions 35, 85 and 133 that are not scaled by screenWidth.
                spawnEnemy(52, 35, -22, 1);
                spawnEnemy(52, 85, -69, 1);
                spawnEnemyWithDrop(52, 133, -40, 1, Math.abs(random.nextInt() % 10));
                return;
            case 53:
                {
                    byte count = (byte) (Math.abs(random.nextInt() % 3) + 3);
                    for (int n = 1; n <= count; n++) {
                        // The random pattern here is 1..3 rather than 1..4.
                        spawnEnemy(50, screenWidth / (count + 1) * n, -Math.abs(random.nextInt() % 70 + 22), Math.abs(random.nextInt() % 3) + 1);
                    }
                    break;
                }
            case 54:
                return;
            case 58:
                // Cases 58 to 60 mirror cases 14 to 16 with type 50: the drops are 3, the current
                // weapon and the next weapon.
                spawnEnemyWithDrop(50, screenWidth / 3, -18, 58, 3);
                return;
            case 59:
                spawnEnemyWithDrop(50, screenWidth >> 1, -18, 59, shipType);
                return;
            case 60:
                spawnEnemyWithDrop(50, screenWidth / 3 << 1, -18, 60, (shipType + 1) % 3);
                break;
            default:
                break;
        }
    }

    /*
     * Advances up to 40 enemies by one update each, fires their volleys and retires them, with
     * projectiles placed in a shared pool of 100 effects. Enemies live as parallel arrays indexed by
     * slot. updateEnemies drops off-screen slots and applies the boss pull and the ball pull toward
     * ballX/ballY. It then lets each enemy type set its x velocity (enemyVelocityX) and y velocity
     * (enemyVelocityY) and step its phase counter (enemyPhase). updateEnemyFiring reads those same phase
     * values to decide when fireAttack emits a volley through spawnEnemyBullet, which fills the effect
     * pool. killEnemy clears a slot and may spawn a death effect. Many trigger phases last a single
     * update, so whether a volley fires depends on how the two update methods are ordered within a
     * frame.
     */
    /**
     * Runs one update for every slot in a fixed order: cull, boss pull, ball pull toward ballX/ballY,
     * per-type behaviour, velocity, removal check, then knockback and shake. A slot that stops
     * being alive partway through still runs the steps after its removal this update.
     */
    private void updateEnemies() {
        for (int i = 0; i < 40; i++) {
            // Enemies too far outside the screen are dropped
            if ((enemyX[i] < -100) || (enemyX[i] > (screenWidth + 100)) || (enemyY[i] < -100) || (enemyY[i] > (screenHeight + 50))) {
                // Culling only clears enemyAlive, captiveReserved and captiveStates. It spawns no death effect and
                // leaves the sprite, cooldown and timers as they are, unlike killEnemy. Dead
                // slots are tested too; e.g. y = 371 is past 320 + 50 and is dropped.
                enemyAlive[i] = false;
                captiveReserved[i] = false;
                captiveStates[i] = 0;
            } else {
                // Everything below applies only to live enemies.
                if (enemyAlive[i]) {
                    if (bossFightActive) {
                        // Pulled towards the boss until close enough
                        if (captiveReserved[i] && captiveStates[i] == 0) {
                            // Each axis moves 8 px per update. The arrival test allows 20 px of
                            // slack, so overshooting by a partial step still counts, e.g. a gap of
                            // 12 becomes 4.
                            if (enemyX[i] != boss.posX) {
                                if (enemyX[i] > boss.posX) {
                                    enemyX[i] -= 8;
                                } else {
                                    enemyX[i] += 8;
                                }
                            }
                            if (enemyY[i] != boss.posY) {
                                if (enemyY[i] > boss.posY) {
                                    enemyY[i] -= 8;
                                } else {
                                    enemyY[i] += 8;
                                }
                            }
                            // On arrival the boss's stage counter rises once and captiveStates becomes
                            // 1. That ends the pull for this enemy, because the branch above needs
                            // captiveStates 0.
                            if (Math.abs(enemyX[i] - boss.posX) <= 20 && Math.abs(enemyY[i] - boss.posY) <= 20) {
                                boss.stage++;
                                captiveReserved[i] = true;
                                captiveStates[i] = 1;
                            }
                        } else if (captiveStates[i] == 2) {
                            // Once the shared counter passes 8 it wraps to 0 and this enemy's
                            // captiveStates falls to 0, which restarts the boss pull if captiveReserved is set.
                            captiveReleaseTimer++;
                            if (captiveReleaseTimer > 8) {
                                captiveStates[i] = 0;
                                captiveReleaseTimer = 0;
                            }
                        }
                    }
                    // Axes already inside the window ballX - 5 <= x < ballX + 5 are left alone; the
                    // others move pullSpeed pixels toward the target, e.g. ballX 100, pullSpeed 3, x 120
                    // becomes 117.
                    if (specialActive[2] && specialLaunched) {
                        if (ballStage >= 1) {
                            if (enemyX[i] < ballX - 5 || enemyX[i] >= ballX + 5) {
                                if (enemyX[i] > ballX) {
                                    enemyX[i] -= pullSpeed;
                                } else {
                                    enemyX[i] += pullSpeed;
                                }
                            }
                            if (enemyY[i] < ballY - 5 || enemyY[i] >= ballY + 5) {
                                if (enemyY[i] > ballY) {
                                    enemyY[i] -= pullSpeed;
                                } else {
                                    enemyY[i] += pullSpeed;
                                }
                            }
                        }
                        if (ballStage >= 1) {
                            // While stage is at least 1, skipping the rest of the loop body means
                            // the enemy moves only by the pull this update. Its type behaviour,
                            // velocity, removal check, knockback and shake all wait.
                            continue;
                        }
                    }
                    // Each case sets enemyVelocityX and enemyVelocityY and steps enemyPhase as its
                    // phase. A type without a case, or a phase a case doesn't handle, keeps
                    // whatever velocity it had last.
                    switch (enemyTypes[i]) {
                        case 10: {
                            // Falls at 1 + scrollSpeed. Phase 0 holds until y reaches 106, phase
                            // 1 lasts a single update, and phase 2 onward changes nothing.
                            enemyVelocityY[i] = 1 + scrollSpeed;
                            switch (enemyPhase[i]) {
                                case 0: {
                                    if (enemyY[i] >= screenHeight / 3) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    enemyPhase[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 11:
                        case 12: {
                            // On the first update any phase from 0 to 99 acts as extra speed, e.g.
                            // enemyPhase 3 with scrollSpeed 1 gives a fall of 6. The jump to 100
                            // keeps this setup from running again.
                            if ((enemyPhase[i] < 100) && (enemyPhase[i] >= 0)) {
                                enemyVelocityY[i] = scrollSpeed + enemyPhase[i] + 2;
                                enemyPhase[i] = 100;
                            }
                            switch (enemyPhase[i]) {
                                case 100: {
                                    // Type 11 moves to phase 101 at y >= 106 and type 12 at y >=
                                    // 160. Phase 101 lasts one update, the window in which
                                    // updateEnemyFiring fires, then 102 keeps the speed unchanged.
                                    if (enemyTypes[i] == 11 && enemyY[i] >= screenHeight / 3) {
                                        enemyPhase[i]++;
                                    }
                                    if (enemyTypes[i] == 12 && enemyY[i] >= screenHeight >> 1) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 101: {
                                    enemyPhase[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 13: {
                            // Entry value 1 or -1 becomes a horizontal speed of 2 or -2 (the value
                            // shifted left once) and then phase 0. Entry 14..16 becomes a straight
                            // fall at 2 + scrollSpeed parked at phase 99.
                            switch (enemyPhase[i]) {
                                case 1:
                                case -1: {
                                    enemyVelocityY[i] = 1 + scrollSpeed;
                                    enemyVelocityX[i] = enemyPhase[i] << 1;
                                    enemyPhase[i] = 0;
                                    break;
                                }
                                case 14:
                                case 15:
                                case 16: {
                                    enemyVelocityY[i] = 2 + scrollSpeed;
                                    enemyPhase[i] = 99;
                                    break;
                                }
                            }
                            break;
                        }
                        case 21: {
                            // Types 21..24 move on a fixed diagonal, and enemyPhase merely counts
                            // updates; updateEnemyFiring uses that count as a timer, e.g. types
                            // 21..23 fire at 2 and 50.
                            enemyVelocityX[i] = 2;
                            enemyVelocityY[i] = 4;
                            enemyPhase[i]++;
                            break;
                        }
                        case 22: {
                            enemyVelocityX[i] = -2;
                            enemyVelocityY[i] = 4;
                            enemyPhase[i]++;
                            break;
                        }
                        case 23: {
                            enemyVelocityX[i] = 2;
                            enemyVelocityY[i] = 2;
                            enemyPhase[i]++;
                            break;
                        }
                        case 24: {
                            enemyVelocityX[i] = -3;
                            enemyVelocityY[i] = 3;
                            enemyPhase[i]++;
                            break;
                        }
                        case 25: {
                            // Four-leg loop: down-left to mid-screen, down-right to the bottom,
                            // up-right back to mid-screen, up-left to the top, then back to phase
                            // 0. Type 26 follows the same path with vertical speed 5 and 4.
                            switch (enemyPhase[i]) {
                                case 0: {
                                    enemyVelocityX[i] = -2;
                                    enemyVelocityY[i] = 4;
                                    if (enemyY[i] >= screenHeight / 2) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    enemyVelocityX[i] = 2;
                                    enemyVelocityY[i] = 4;
                                    // The bottom leg stops at y >= 320, inside the 50 px cull
                                    // margin below, so a step of 4 or 5 can't carry the enemy past
                                    // 370 before it turns.
                                    if (enemyY[i] >= screenHeight) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 2: {
                                    enemyVelocityX[i] = 2;
                                    enemyVelocityY[i] = -2;
                                    if (enemyY[i] <= screenHeight / 2) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    enemyVelocityX[i] = -2;
                                    enemyVelocityY[i] = -2;
                                    if (enemyY[i] <= 0) {
                                        enemyPhase[i] = 0;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 26: {
                            switch (enemyPhase[i]) {
                                case 0: {
                                    enemyVelocityX[i] = -2;
                                    enemyVelocityY[i] = 5;
                                    if (enemyY[i] >= screenHeight / 2) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    enemyVelocityX[i] = 2;
                                    enemyVelocityY[i] = 5;
                                    if (enemyY[i] >= screenHeight) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 2: {
                                    enemyVelocityX[i] = 2;
                                    enemyVelocityY[i] = -4;
                                    if (enemyY[i] <= screenHeight / 2) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    enemyVelocityX[i] = -2;
                                    enemyVelocityY[i] = -4;
                                    if (enemyY[i] <= 0) {
                                        enemyPhase[i] = 0;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 27: {
                            enemyVelocityY[i] = 4;
                            enemyPhase[i]++;
                            break;
                        }
                        case 28: {
                            enemyVelocityY[i] = 4;
                            enemyPhase[i]++;
                            break;
                        }
                        case 31: {
                            // Motion changes only while captiveStates is 0 or below; otherwise the last
                            // velocity carries on. The enemy swings between the top and mid-screen
                            // at 3 px, drifting right on the first two legs and left on the next
                            // two; type 32 mirrors the sideways direction.
                            if (captiveStates[i] <= 0) {
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            enemyPhase[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 32: {
                            if (captiveStates[i] <= 0) {
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            enemyPhase[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 33: {
                            if (captiveStates[i] <= 0) {
                                // Falls 2 px per update while sweeping right at 2 until x >= 240,
                                // then left until x <= 0; type 34 starts leftward instead.
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = 2;
                                        if (enemyX[i] >= screenWidth) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = 2;
                                        if (enemyX[i] <= 0) {
                                            enemyPhase[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 34: {
                            if (captiveStates[i] <= 0) {
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = 2;
                                        if (enemyX[i] <= 0) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = 2;
                                        if (enemyX[i] >= screenWidth) {
                                            enemyPhase[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 35: {
                            // Uses the same phase tests as type 25, with a sideways speed of 1, a
                            // fall of 2 on the first two legs and a climb of 1 on the last two.
                            if (captiveStates[i] <= 0) {
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityX[i] = -1;
                                        enemyVelocityY[i] = 2;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = 1;
                                        enemyVelocityY[i] = 2;
                                        if (enemyY[i] >= screenHeight) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        enemyVelocityX[i] = 1;
                                        enemyVelocityY[i] = -1;
                                        if (enemyY[i] <= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        enemyVelocityX[i] = -1;
                                        enemyVelocityY[i] = -1;
                                        if (enemyY[i] <= 0) {
                                            enemyPhase[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 36: {
                            if (captiveStates[i] <= 0) {
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityX[i] = -1;
                                        enemyVelocityY[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = 1;
                                        enemyVelocityY[i] = 3;
                                        if (enemyY[i] >= screenHeight) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        enemyVelocityX[i] = 1;
                                        enemyVelocityY[i] = -1;
                                        if (enemyY[i] <= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        enemyVelocityX[i] = -1;
                                        enemyVelocityY[i] = -1;
                                        if (enemyY[i] <= 0) {
                                            enemyPhase[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 37: {
                            if (captiveStates[i] <= 0) {
                                // Falls at 4 to a third of the screen, then bounces between the
                                // side edges: phase 1 moves left with no fall, phase 2 moves right
                                // while falling 2. Reaching the right edge returns to phase 1, not
                                // 0. Phase 0 leaves enemyVelocityX as it was, so any earlier
                                // sideways speed continues during the drop.
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityY[i] = 4;
                                        if (enemyY[i] >= screenHeight / 3) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = 0;
                                        if (enemyX[i] <= 0) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = 2;
                                        if (enemyX[i] >= screenWidth) {
                                            enemyPhase[i] = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 38: {
                            if (captiveStates[i] <= 0) {
                                // Like type 37, but the drop ends at mid-screen, the leftward leg
                                // falls 2 and the rightward leg stays level.
                                switch (enemyPhase[i]) {
                                    case 0: {
                                        enemyVelocityY[i] = 4;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        enemyVelocityX[i] = -2;
                                        enemyVelocityY[i] = 2;
                                        if (enemyX[i] <= 0) {
                                            enemyPhase[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        enemyVelocityX[i] = 2;
                                        enemyVelocityY[i] = 0;
                                        if (enemyX[i] >= screenWidth) {
                                            enemyPhase[i] = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 40: {
                            // Falls at 3. Phase 1 (y >= 80) and phase 3 (y >= (320 / 5) * 3 = 192)
                            // each last one update, when updateEnemyFiring fires a fan volley.
                            enemyVelocityY[i] = 3;
                            switch (enemyPhase[i]) {
                                case 0: {
                                    if (enemyY[i] >= screenHeight >> 2) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    enemyPhase[i]++;
                                    break;
                                }
                                case 2: {
                                    if (enemyY[i] >= (screenHeight / 5) * 3) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    enemyPhase[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 41:
                        case 42: {
                            // Phase 0 moves right 3 while falling 5 until x >= 80; phase 1 moves
                            // left 3 while falling 3 until x <= 160. Both jump to phase 2, a
                            // single-update firing window (aimed for 41, fan for 42), and phase 3
                            // keeps the heading.
                            switch (enemyPhase[i]) {
                                case 0: {
                                    enemyVelocityX[i] = 3;
                                    enemyVelocityY[i] = 5;
                                    if (enemyX[i] >= screenWidth / 3) {
                                        enemyPhase[i] = 2;
                                    }
                                    break;
                                }
                                case 1: {
                                    enemyVelocityX[i] = -3;
                                    enemyVelocityY[i] = 3;
                                    if (enemyX[i] <= (screenWidth / 3) << 1) {
                                        enemyPhase[i] = 2;
                                    }
                                    break;
                                }
                                case 2: {
                                    enemyPhase[i]++;
                                    break;
                                }
                                case 3: {
                                    // In phase 3 the fall slows by one each time y lands exactly
                                    // on a multiple of 4 after a move, so the descent can stop and
                                    // turn into a climb.
                                    if (enemyY[i] % 4 == 0) {
                                        enemyVelocityY[i]--;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 46: {
                            // Falls at scrollSpeed * 2 + 1, e.g. 3 when scrollSpeed is 1, with
                            // no phases.
                            enemyVelocityY[i] = (scrollSpeed << 1) + 1;
                            break;
                        }
                        case 50: {
                            // Phases 0..9 act as an entry speed offset, as for types 11/12, before
                            // phase 10. Phase 58 is a separate entry that sets a fall of 1 +
                            // scrollSpeed and moves on to 59.
                            if ((enemyPhase[i] >= 0) && (enemyPhase[i] < 10)) {
                                enemyVelocityX[i] = 0;
                                enemyVelocityY[i] = 0 + scrollSpeed + enemyPhase[i];
                                enemyPhase[i] = 10;
                            }
                            if (enemyPhase[i] == 58) {
                                enemyVelocityX[i] = 0;
                                enemyVelocityY[i] = 0 + scrollSpeed + 1;
                                enemyPhase[i]++;
                            }
                            switch (enemyPhase[i]) {
                                // Phase 10 falls to a third of the screen, phase 11 lasts one
                                // update and is the firing window, and 12 keeps the speed.
                                case 10: {
                                    if (enemyY[i] >= screenHeight / 3) {
                                        enemyPhase[i] = 11;
                                    }
                                    break;
                                }
                                case 11: {
                                    enemyPhase[i] = 12;
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            // The default case counts the phase up one per update, so phases 1..9
                            // and 11..19 are timed waits with enemyVelocityY 0. Phase 0 falls at 4 to
                            // y 106, phase 10 rises at 4 to y 80, and phase 20 keeps rising until
                            // culled above -100.
                            switch (enemyPhase[i]) {
                                case 0: {
                                    enemyVelocityY[i] = 4;
                                    if (enemyY[i] >= screenHeight / 3) {
                                        enemyVelocityY[i] = 0;
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 10: {
                                    enemyVelocityY[i] = -4;
                                    if (enemyY[i] <= screenHeight / 4) {
                                        enemyVelocityY[i] = 0;
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 20: {
                                    enemyVelocityY[i] = -4;
                                    break;
                                }
                                default: {
                                    enemyPhase[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            // Phase 0 has no case, so the enemy stays idle until enemyPhase is 1.
                            // Phase 2 waits until y is within one step of 106, e.g. with
                            // scrollSpeed 0 the speed is 1 and only y == 106 passes. Phase 3 sets
                            // a fall of scrollSpeed * 4 and sets enemyFiring.
                            switch (enemyPhase[i]) {
                                case 1: {
                                    enemyVelocityY[i] = 1 + scrollSpeed;
                                    enemyPhase[i]++;
                                    break;
                                }
                                case 2: {
                                    if (Math.abs(enemyY[i] - (screenHeight / 3)) < enemyVelocityY[i]) {
                                        enemyPhase[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    enemyVelocityY[i] = scrollSpeed << 2;
                                    enemyFiring[i] = true;
                                    enemyPhase[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Reserved enemies ignore their own velocity; only the boss pull moves them.
                    if (!captiveReserved[i]) {
                        enemyX[i] += 1 * enemyVelocityX[i];
                        enemyY[i] += 1 * enemyVelocityY[i];
                    }
                    // Removal of a struck enemy waits until knockback and shake have both run out;
                    // enemyHealth is zeroed first.
                    if (enemyKnockbackStrength[i] > 0 && enemyPushX[i] == 0 && enemyPushY[i] == 0) {
                        enemyHealth[i] = 0;
                        killEnemy(i);
                    }
                    // Horizontal knockback
                    if (enemyPushX[i] != 0) {
                        // Each update moves 5 * enemyKnockbackStrength px and steps the timer toward zero,
                        // e.g. timer 3 with enemyKnockbackStrength 1 pushes 15 px right over three updates.
                        if (enemyPushX[i] > 0) {
                            enemyPushX[i]--;
                            enemyX[i] += 5 * enemyKnockbackStrength[i];
                        } else if (enemyPushX[i] < 0) {
                            enemyPushX[i]++;
                            enemyX[i] -= 5 * enemyKnockbackStrength[i];
                        } else {
                            enemyPushX[i] = 0;
                        }
                    }
                    // Vertical shaking
                    if (enemyPushY[i] != 0) {
                        // Direction is chosen after the step: multiples of 4 move up, other values
                        // move down. E.g. from 4, the values 3, 2 and 1 each go down 5 and 0 goes
                        // up 5, a net 10 px down for enemyKnockbackStrength 1; negative counts mirror this.
                        if (enemyPushY[i] > 0) {
                            enemyPushY[i]--;
                            if (enemyPushY[i] % 4 == 0) {
                                enemyY[i] -= 5 * enemyKnockbackStrength[i];
                            } else {
                                enemyY[i] += 5 * enemyKnockbackStrength[i];
                            }
                        } else if (enemyPushY[i] < 0) {
                            enemyPushY[i]++;
                            if (-enemyPushY[i] % 4 == 0) {
                                enemyY[i] += 5 * enemyKnockbackStrength[i];
                            } else {
                                enemyY[i] -= 5 * enemyKnockbackStrength[i];
                            }
                        } else {
                            enemyPushY[i] = 0;
                        }
                    }
                }
            }

        }
    }

    /**
     * Emits a volley of pool effects from (x, y) owned by enemy index. Kind 0 is a five-shot
     * spread, 1 a three-shot fan and 2 one shot aimed at the player; any other kind spawns
     * nothing. spawnEnemyBulletFull doubles these velocities unless the type is 17.
     */
    private void fireAttack(int kind, int x, int y, int index) {
        switch (kind) {
            case 0: {
                // Java division truncates toward zero, so phases 1..4 give type 1 and 5..8 give
                // type 2, and phase 0 also gives 1 because -1 / 4 is 0.
                spawnEnemyBullet((phase - 1) / 4 + 1, x, y, -40, 20, index);
                spawnEnemyBullet((phase - 1) / 4 + 1, x, y, -10, 25, index);
                spawnEnemyBullet((phase - 1) / 4 + 1, x, y, 10, 25, index);
                spawnEnemyBullet((phase - 1) / 4 + 1, x, y, 40, 25, index);
                spawnEnemyBullet((phase - 1) / 4 + 1, x, y, 40, 20, index);
                break;
            }
            case 1: {
                // Same tier with no offset, e.g. phase 9 gives type 2. The middle shot goes
                // straight down at 18 and the outer ones at 8 to either side.
                spawnEnemyBullet((phase - 1) / 4 + 0, x, y, -8, 15, index);
                spawnEnemyBullet((phase - 1) / 4 + 0, x, y, 0, 18, index);
                spawnEnemyBullet((phase - 1) / 4 + 0, x, y, 8, 15, index);
                break;
            }
            case 2: {
                // Aimed at the player
                aimVelocity = computeAim(x, y, playerX, playerY, 13);
                spawnEnemyBullet((phase - 1) / 4 + 2, x, y, aimVelocity[0], aimVelocity[1], index);
                break;
            }
        }
    }

    /**
     * Checks every living enemy and fires when its phase counter sits at a trigger value. Nothing
     * happens while any of specialActive[0..2] is set. Most triggers are phases updateEnemies holds for a
     * single update, so each yields one volley.
     */
    private void updateEnemyFiring() {
        if (!specialActive[0] && !specialActive[1] && !specialActive[2]) {
            for (int i = 0; i < 40; i++) {
                if (enemyAlive[i]) {
                    switch (enemyTypes[i]) {
                        case 11:
                        case 12: {
                            if (captiveStates[i] <= 0) {
                                if (enemyPhase[i] == 101) {
                                    fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 13: {
                            if (captiveStates[i] <= 0) {
                                // The count keeps growing past 30, so a volley needs the count to
                                // hit exactly 30 while the enemy is in phase 0, giving at most one
                                // per run of the counter.
                                if (++enemyUpdateCount[i] == 30) {
                                    if (enemyPhase[i] == 0) {
                                        fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                                    }
                                }
                            }
                            break;
                        }
                        case 20: {
                            // Type 20 only counts updates here and fires nothing.
                            ++enemyUpdateCount[i];
                            break;
                        }
                        case 21:
                        case 22:
                        case 23: {
                            // Types 21..23 raise enemyPhase every update, so they fire when the
                            // counter reaches 2 and again at 50, regardless of captiveStates.
                            if (enemyPhase[i] == 2 || enemyPhase[i] == 50) {
                                fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 24: {
                            // One aimed shot at count 15, then a waveAttackKind volley at 30, with no
                            // captiveStates check.
                            if (enemyPhase[i] == 15) {
                                fireAttack(2, enemyX[i], enemyY[i], i);
                            }
                            if (enemyPhase[i] == 30) {
                                fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 25:
                        case 26: {
                            // Fires when the downward leg reaches mid-screen (phase 0, y >= 160)
                            // and when the upward leg does (phase 2, y <= 160). These are the same
                            // tests that advance the phase in updateEnemies.
                            if ((enemyPhase[i] == 0 && enemyY[i] >= screenHeight / 2) || (enemyPhase[i] == 2 && enemyY[i] <= screenHeight / 2)) {
                                fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 27: {
                            // Fires once, when the update counter reaches 15.
                            if (enemyPhase[i] == 15) {
                                fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 28: {
                            if (enemyPhase[i] == 2 || enemyPhase[i] == 50) {
                                fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 40: {
                            if (captiveStates[i] <= 0) {
                                // Fan volleys in the two single-update phases, at a quarter and at
                                // three fifths of the screen.
                                if ((enemyPhase[i] == 1) || (enemyPhase[i] == 3)) {
                                    fireAttack(1, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 41: {
                            // Type 41 fires an aimed shot in its phase 2 window with no captiveStates
                            // check; type 42 below fires a fan in the same window and also needs
                            // captiveStates 0 or below.
                            if (enemyPhase[i] == 2) {
                                fireAttack(2, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 42: {
                            if (captiveStates[i] <= 0) {
                                if (enemyPhase[i] == 2) {
                                    fireAttack(1, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 50: {
                            if (captiveStates[i] <= 0) {
                                if (enemyPhase[i] == 11) {
                                    fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 51: {
                            if (captiveStates[i] <= 0) {
                                // Six volleys in all: three during the wait after the descent (1,
                                // 5, 9) and three after the climb to y 80 (11, 15, 19).
                                if ((enemyPhase[i] == 1) || (enemyPhase[i] == 5) || (enemyPhase[i] == 9) || (enemyPhase[i] == 11) || (enemyPhase[i] == 15) || (enemyPhase[i] == 19)) {
                                    fireAttack(waveAttackKind, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 52: {
                            if (captiveStates[i] <= 0) {
                                // Fires an aimed shot on every pass while the flag is true. Each
                                // shot makes spawnEnemyBulletFull set enemyFiring for this slot again,
                                // and nothing here clears it.
                                if (enemyFiring[i]) {
                                    fireAttack(2, enemyX[i], enemyY[i], i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Retires a slot: a death effect when enemyDropKind is below 5, then enemyAlive, captiveReserved, captiveStates and
     * cooldown are reset and the sprite is reset. Position and effect timers are left as they are.
     */
    private void killEnemy(int i) {
        if (enemyDropKind[i] < 5) {
            spawnPickup(enemyDropKind[i], enemyX[i], enemyY[i]);
        }
        enemyAlive[i] = false;
        captiveReserved[i] = false;
        captiveStates[i] = 0;
        enemyDeathAnimationState[i] = 0;
        enemyExplosionSprites[i].rewind();
    }

    /**
     * Same as killEnemy(i) except for the cooldown: z true sets it to 18, and z false leaves it
     * as it was instead of zeroing it.
     */
    private void releaseEnemy(int i, boolean z) {
        if (enemyDropKind[i] < 5) {
            spawnPickup(enemyDropKind[i], enemyX[i], enemyY[i]);
        }
        enemyAlive[i] = false;
        captiveReserved[i] = false;
        captiveStates[i] = 0;
        enemyExplosionSprites[i].rewind();
        if (z) {
            enemyDeathAnimationState[i] = 18;
        }
    }

    /**
     * Plain projectile: the extra fields and the score are all 0.
     */
    private void spawnEnemyBullet(int type, int x, int y, int dx, int dy, int index) {
        spawnEnemyBulletFull(type, x, y, dx, dy, index, 0, 0, 0);
    }

    // Takes the highest free slot of the pool
    private void spawnEnemyBulletFull(int type, int x, int y, int dx, int dy, int index, int effX, int effY, int score) {
        // Scans down from slot 99. When all 100 slots are active the effect is dropped and the
        // owner's enemyFiring stays as it was.
        for (int i = 99; i >= 0; i--) {
            if (!bulletAlive[i]) {
                bulletAlive[i] = true;
                bulletTypes[i] = type;
                // Positions are stored at ten times pixel scale, e.g. x 120 becomes 1200.
                bulletX[i] = 10 * x;
                bulletY[i] = 10 * y;
                // Type 17 keeps dx and dy as given; every other type doubles them, e.g. a fan
                // shot's dx of 8 becomes 16.
                if (type == 17) {
                    bulletVelocityX[i] = dx * 1;
                    bulletVelocityY[i] = dy * 1;
                } else {
                    bulletVelocityX[i] = (dx << 1) * 1;
                    bulletVelocityY[i] = (dy << 1) * 1;
                }
                // Every field is rewritten on spawn, effectLife to 0 and bulletSideStepFrames to 10, so a
                // reused slot carries nothing over from its last effect.
                effectLife[i] = 0;
                bulletWaitFrames[i] = effX;
                bulletReturning[i] = false;
                effectY[i] = effY;
                bulletSideStepFrames[i] = 10;
                bulletColumn[i] = score;
                // 999 marks an effect with no owner; any other value must be a valid enemy slot.
                if (index != 999) {
                    enemyFiring[index] = true;
                }
                // Stops after one slot, so each call adds at most one effect.
                break;
            }
        }
    }

    /*
     * Runs the shot-and-pickup layer of a canvas game: a pool of 100 projectiles and a pool of 10
     * bouncing pickups, each kept as parallel arrays indexed by slot. Each frame, moveEnemyBullets
     * moves projectiles according to their kind, checkEnemyBulletHits frees those that leave the screen and
     * applies damage when a projectile or a boss body part reaches the player, and drawEnemyBullets renders
     * them. movePickups, collectPickups and drawPickups do the same for pickups, which spawnPickup
     * places in the first free slot. All of these read the shared player position (playerX, playerY),
     * frameTick, stage and playerAlive.
     */
    /**
     * Draws every active projectile; kinds 8, 13, 17, 18, 19 and 20 to 22 take their image and
     * position from the boss or a shared image set, and the rest use enemyBulletImages of their own kind at
     * their stored position.
     */
    private void drawEnemyBullets(Graphics g) {
        int ii = 99;
        int kk = 0;
        for (;;) {
            if (ii < 0) break;
            if (this.bulletAlive[ii]) {
                switch (this.bulletTypes[ii]) {
                case 8:
                    kk = 0;
                    for (;;) {
                        // Kind 8 draws a vertical column under the boss: screenHeight / 35 = 9 images spaced
                        // 35 pixels apart, starting 25 pixels below the projectile's own vertical position.
                        if (kk >= this.screenHeight / 35) break;
                        drawImage(g, this.enemyBulletImages[this.bulletTypes[ii]][(this.frameTick % 2)], this.boss.posX, this.bulletY[ii] / 10 + 25 + kk * 35 , 3);

                        kk++;
                    }
                    break;
                case 13:
                    // While the boss is present, a kind 13 projectile is drawn only if the boss is alive;
                    // for boss type 4 it is a frame of the boss body, offset from the boss by the
                    // projectile's stored position.
                    if (this.bossFightActive) {
                        if ((this.boss.active) && (this.boss.health > 0)) {
                            if (this.boss.bossType == 4)
                            {
                                this.boss.bodySprite.drawLayerOffset(g, (byte)15, this.boss.posX - this.bulletX[ii] / 10, this.boss.posY - this.bulletY[ii] / 10 + 100 );
                            }
                            else drawImage(g, this.enemyBulletImages[this.bulletTypes[ii]][(this.frameTick % 2)], this.bulletX[ii] / 10, this.bulletY[ii] / 10, 3); 
                        }
                    }
                    else {
                        drawImage(g, this.enemyBulletImages[this.bulletTypes[ii]][(this.frameTick % 2)], this.bulletX[ii] / 10, this.bulletY[ii] / 10, 3);
                    }
                    break;

                case 17:
                    this.boss.auxSprite.setPosition(this.bulletX[ii] / 10, this.bulletY[ii] / 10);
                    this.boss.auxSprite.step(0, 0);
                    this.boss.auxSprite.draw(g);
                    break;
                case 18:
                case 19:
                    this.boss.weaponSprite.setPosition(this.bulletX[ii] / 10, this.bulletY[ii] / 10);
                    this.boss.weaponSprite.step(0, 0);
                    this.boss.weaponSprite.draw(g);
                    break;
                case 20:
                case 21:
                // Kinds 20 to 22 share image set 10.
                case 22: drawImage(g, this.enemyBulletImages[10][(this.frameTick % 2)], this.bulletX[ii] / 10, this.bulletY[ii] / 10, 3);
                    break;
                default:
                    drawImage(g, this.enemyBulletImages[this.bulletTypes[ii]][(this.frameTick % 2)], this.bulletX[ii] / 10, this.bulletY[ii] / 10, 3);
                }

            }

            ii--;
        }
    }

    /**
     * Moves every active projectile one frame; positions and speeds are in tenths of a pixel, so
     * dividing by 10 gives screen pixels.
     */
    private void moveEnemyBullets()
    {
        int ii = 99;
        int jj = 0;
        int kk = 0;
        for (;;) {
            if (ii < 0) break;
            if (this.bulletAlive[ii]) {
                if ((this.specialActive[2]) && (this.specialLaunched)) {
                    // A projectile whose 5 by 5 box touches ballSprite is freed; the manual decrement before
                    // continue is needed because the loop only decrements at its bottom.
                    this.hitBox.setCentered(this.bulletX[ii] / 10, this.bulletY[ii] / 10, 5, 5);
                    if (this.ballSprite.intersects(this.hitBox)) {
                        this.bulletAlive[ii] = false;
                        ii--;
                        continue;
                    }
                    else
                    {
                        // From stage 1 on, each axis moves pullSpeed pixels toward (ballX, ballY) unless already
                        // within 5 pixels, and the usual movement for the kind is skipped.
                        if (ballStage >= 1) {
                            if ((this.bulletX[ii] / 10 < this.ballX - 5) || (this.bulletX[ii] / 10 > this.ballX + 5)) {
                                if (this.bulletX[ii] / 10 > this.ballX)
                                    this.bulletX[ii] -= this.pullSpeed * 10;
                                else {
                                    this.bulletX[ii] += this.pullSpeed * 10;
                                }
                            }
                            if ((this.bulletY[ii] / 10 < this.ballY - 5) || (this.bulletY[ii] / 10 > this.ballY + 5)) {
                                if (this.bulletY[ii] / 10 > this.ballY)
                                    this.bulletY[ii] -= this.pullSpeed * 10;
                                else {
                                    this.bulletY[ii] += this.pullSpeed * 10;
                                }
                            }
                        }
                        if (ballStage >= 1) {
                            ii--;
                            continue;
                        }
                    }
                }
                if (this.bulletTypes[ii] == 15) {
                    this.bulletWaitFrames[ii] -= 1;
                    if (this.bulletWaitFrames[ii] <= 0) {
                        // Aiming happens only on the frame the delay reaches exactly 0, and the projectile
                        // does not move that frame; adding 5 to the distance keeps the divisor positive even
                        // when it sits on the player.
                        if (this.bulletWaitFrames[ii] == 0) {
                            // aim at the player once the delay runs out
                            jj = integerSqrt(Math.abs(this.bulletX[ii] / 10 - this.playerX) * Math.abs(this.bulletX[ii] / 10 - this.playerX) + Math.abs(this.bulletY[ii] / 10 - this.playerY) * Math.abs(this.bulletY[ii] / 10 - this.playerY)) + 5;

                            this.bulletVelocityX[ii] = ((this.playerX - this.bulletX[ii] / 10 > 0 ? 200 : -200) * (Math.abs(this.bulletX[ii] / 10 - this.playerX) * 10000 / jj) / 10000);
                            // Ratios are scaled by 10000 to keep integer precision; for example dy = 40 and a
                            // distance of 50 give jj = 55, 40 * 10000 / 55 = 7272, and 200 * 7272 / 10000 = 145
                            // tenths per frame downward.
                            this.bulletVelocityY[ii] = ((this.playerY - this.bulletY[ii] / 10 > 0 ? 200 : -200) * (Math.abs(this.playerY - this.bulletY[ii] / 10) * 10000 / jj) / 10000);

                        }
                        else
                        {
                            this.bulletX[ii] += this.bulletVelocityX[ii];
                            this.bulletY[ii] += this.bulletVelocityY[ii];
                        }
                    }
                }
                else if (this.bulletTypes[ii] == 17) {
                    this.bulletWaitFrames[ii] -= 1;
                    if (this.bulletWaitFrames[ii] <= 0) {
                        // bounces diagonally off the screen edges, speeding up on each bounce
                        if (this.bulletVelocityX[ii] == 0) {
                            this.bulletX[ii] += this.bulletVelocityY[ii];
                            this.bulletY[ii] -= this.bulletVelocityY[ii];
                            if (this.bulletX[ii] / 10 > this.screenWidth) {
                                this.bulletX[ii] = (this.screenWidth * 10);
                                this.bulletVelocityX[ii] = 1;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                            if (this.bulletY[ii] / 10 < 0) {
                                this.bulletY[ii] = 0;
                                this.bulletVelocityX[ii] = 2;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                        } else if (this.bulletVelocityX[ii] == 1) {
                            this.bulletX[ii] -= this.bulletVelocityY[ii];
                            this.bulletY[ii] -= this.bulletVelocityY[ii];
                            if (this.bulletX[ii] / 10 < 0) {
                                this.bulletX[ii] = 0;
                                this.bulletVelocityX[ii] = 0;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                            if (this.bulletY[ii] / 10 < 0) {
                                this.bulletY[ii] = 0;
                                this.bulletVelocityX[ii] = 3;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                        } else if (this.bulletVelocityX[ii] == 2) {
                            this.bulletX[ii] += this.bulletVelocityY[ii];
                            this.bulletY[ii] += this.bulletVelocityY[ii];
                            if (this.bulletX[ii] / 10 > this.screenWidth) {
                                this.bulletX[ii] = (this.screenWidth * 10);
                                this.bulletVelocityX[ii] = 3;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                            if (this.bulletY[ii] / 10 > this.screenHeight) {
                                this.bulletY[ii] = (this.screenHeight * 10);
                                this.bulletVelocityX[ii] = 0;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                        } else if (this.bulletVelocityX[ii] == 3) {
                            this.bulletX[ii] -= this.bulletVelocityY[ii];
                            this.bulletY[ii] += this.bulletVelocityY[ii];
                            if (this.bulletX[ii] / 10 < 0) {
                                this.bulletX[ii] = 0;
                                this.bulletVelocityX[ii] = 2;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                            if (this.bulletY[ii] / 10 > this.screenHeight) {
                                this.bulletY[ii] = (this.screenHeight * 10);
                                this.bulletVelocityX[ii] = 1;
                                this.bulletVelocityY[ii] += 5;
                                this.effectY[ii] -= 1;
                            }
                        }
                        if (this.effectY[ii] <= 0)
                            this.bulletAlive[ii] = false;
                    }
                }
                else if ((this.bulletTypes[ii] != 18) && (this.bulletTypes[ii] != 19)) {
                    // The random pattern index is drawn every frame but used only on the frame the delay
                    // reaches exactly 0.
                    if (this.bulletTypes[ii] == 20) {
                        jj = Math.abs(random.nextInt() % 4);

                        this.bulletWaitFrames[ii] -= 1;
                        if (this.bulletWaitFrames[ii] == 0) {
                            // bursts into a random pattern of projectiles
                            this.bulletAlive[ii] = false;
                            switch (jj) {
                            case 0:
                                for (kk = 0; kk < this.circleDirX.length; kk++) {
                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, this.circleDirX[kk] * 3, this.circleDirY[kk] * 3, 999);

                                }

                                break;
                            case 1:
                                for (kk = 0; kk < this.coarseCircleDirX.length; kk++) {
                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, this.coarseCircleDirX[kk] * 3, this.coarseCircleDirY[kk] * 3, 999);

                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, -this.coarseCircleDirX[kk] * 3, this.coarseCircleDirY[kk] * 3, 999);
                                }

                                break;
                            case 2:
                                for (kk = 0; kk < this.dirX.length; kk++) {
                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, this.dirX[kk] << 1, this.dirY[kk] << 1, 999);

                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, this.dirX[kk] * 3, this.dirY[kk] * 3, 999);

                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, this.dirX[kk] << 2, this.dirY[kk] << 2, 999);
                                }

                                break;
                            case 3:
                                for (kk = 0; kk < this.fanDirX.length; kk++)
                                    spawnEnemyBullet(10, this.bulletX[ii] / 10, this.bulletY[ii] / 10, this.fanDirX[kk] * 3, this.fanDirY[kk] * 3, 999);
                            }
                        }
                        this.bulletX[ii] += this.bulletVelocityX[ii];
                        this.bulletY[ii] += this.bulletVelocityY[ii];
                    } else { this.bulletX[ii] += this.bulletVelocityX[ii];
                        this.bulletY[ii] += this.bulletVelocityY[ii];
                    }
                }
                else
                {
                    // Kinds 18 and 19 first step sideways by effectY for bulletSideStepFrames frames and then snap to
                    // their column; once bulletWaitFrames runs out they move by their speed until near the
                    // bottom, then reverse.
                    this.bulletWaitFrames[ii] -= 1;
                    if (this.bulletWaitFrames[ii] <= 0) {
                        this.bulletWaitFrames[ii] = 0;
                        if (this.bulletReturning[ii]) {
                            this.bulletX[ii] -= this.bulletVelocityX[ii];
                            this.bulletY[ii] -= this.bulletVelocityY[ii];
                        }
                        else {
                            this.bulletX[ii] += this.bulletVelocityX[ii];
                            this.bulletY[ii] += this.bulletVelocityY[ii];
                            if (this.bulletY[ii] / 10 > this.screenHeight - 15)
                                this.bulletReturning[ii] = true;
                        }
                    }
                    else
                    {
                        this.bulletSideStepFrames[ii] -= 1;
                        if (this.bulletSideStepFrames[ii] >= 0) {
                            this.bulletX[ii] += this.effectY[ii];
                            if (this.bulletSideStepFrames[ii] == 0)
                                this.bulletX[ii] = ((this.bulletColumn[ii] * 40 + 20) * 10);
                        }
                    }
                }
            }
            ii--;
        }
    }

    /**
     * Frees off-screen projectiles, applies projectile damage to the player while stage is below 1,
     * then tests the body of a type 4 boss in phases 5, 12 and 18.
     */
    private void checkEnemyBulletHits() {
        int ii = 99;
        int jj = 0;

        for (;;) {
            if (ii < 0) break;
            if (this.bulletAlive[ii]) {
                this.effectLife[ii] -= 1;
                if ((this.bulletX[ii] / 10 < 0) || (this.bulletX[ii] / 10 > this.screenWidth) || (this.bulletY[ii] / 10 < 0) || (this.bulletY[ii] / 10 > this.screenHeight))
                {
                    this.bulletAlive[ii] = false;
                }
                else if (this.ballStage < 1) {
                    if ((this.playerAlive) && (this.bulletTypes[ii] == 8)) {
                        // Kind 8 acts as a vertical beam: it hits when the player is within contactPadding[0] + 4
                        // pixels of the boss horizontally and at least 50 pixels below it, and the projectile
                        // is not freed.
                        if ((Math.abs(this.boss.posX - this.playerX) <= contactPadding[0] + 4) && (this.playerY >= this.boss.posY + 50)) {
                            takeDamage((short)20);
                            this.playerHitFlash = true;
                            this.playerHitFlashTimer = 5;
                            this.playerHitFlashX = this.playerX;
                            this.playerHitFlashY = this.playerY;
                        }
                    }
                    else if ((this.bulletTypes[ii] == 13) && (this.bossFightActive))
                    {
                        if ((this.boss.active) && (this.boss.health > 0)) {
                            if (this.boss.bossType == 4) {
                                if (this.boss.bodySprite.hitsPoint(this.playerX, this.playerY, (byte)15)) {
                                    takeDamage((short)20);
                                    this.playerHitFlash = true;
                                    this.playerHitFlashTimer = 5;
                                    this.playerHitFlashX = this.playerX;
                                    this.playerHitFlashY = this.playerY;
                                }
                            }
                            else if ((this.playerAlive) && (Math.abs(this.bulletX[ii] / 10 - this.playerX) <= contactPadding[0] + this.bulletHitSizes[this.bulletTypes[ii]][0]) && (Math.abs(this.bulletY[ii] / 10 - this.playerY) <= contactPadding[1] + this.bulletHitSizes[this.bulletTypes[ii]][1]))
                            {
                                // Kind 4 projectiles survive a hit; all others are freed.
                                if (this.bulletTypes[ii] != 4) {
                                    this.bulletAlive[ii] = false;
                                }
                                takeDamage((short)150);

                                this.bulletHitCount += 1;
                                // The counter resets after the sixth hit, so one upgrade level is lost per six
                                // hits and mainWeaponLevel never goes below 1.
                                if (this.bulletHitCount > 5) {
                                    this.bulletHitCount = 0;
                                    if (this.straightWeaponLevel > 0)
                                        this.straightWeaponLevel -= 1;
                                    else if (this.homingWeaponLevel > 0)
                                        this.homingWeaponLevel -= 1;
                                    else if (this.mainWeaponLevel > 1) {
                                        this.mainWeaponLevel -= 1;
                                    }
                                }
                                this.playerHitFlash = true;
                                this.playerHitFlashTimer = 5;
                                this.playerHitFlashX = (this.bulletX[ii] / 10);
                                this.playerHitFlashY = (this.bulletY[ii] / 10);
                            }
                        }
                    }
                    else if ((this.playerAlive) && (Math.abs(this.bulletX[ii] / 10 - this.playerX) <= contactPadding[0] + this.bulletHitSizes[this.bulletTypes[ii]][0]) && (Math.abs(this.bulletY[ii] / 10 - this.playerY) <= contactPadding[1] + this.bulletHitSizes[this.bulletTypes[ii]][1]))
                    {
                        if (this.bulletTypes[ii] != 4) {
                            this.bulletAlive[ii] = false;
                        }

                        takeDamage((short)150);

                        this.bulletHitCount += 1;
                        if (this.bulletHitCount > 5) {
                            this.bulletHitCount = 0;
                            if (this.straightWeaponLevel > 0)
                                this.straightWeaponLevel -= 1;
                            else if (this.homingWeaponLevel > 0)
                                this.homingWeaponLevel -= 1;
                            else if (this.mainWeaponLevel > 1) {
                                this.mainWeaponLevel -= 1;
                            }
                        }
                        this.playerHitFlash = true;
                        this.playerHitFlashTimer = 5;
                        this.playerHitFlashX = (this.bulletX[ii] / 10);
                        this.playerHitFlashY = (this.bulletY[ii] / 10);
                    }
                }
            }
            ii--;
        }

        if ((this.bossFightActive) && (this.boss.active) && (this.boss.health > 0) && (this.boss.bossType == 4))
        {
            // Phase 5 tests body part 4 against the player's centre point and ends the check on a hit.
            if (this.boss.phase == 5) {
                if (this.boss.bodySprite.hitsPoint(this.playerX, this.playerY, (byte)4)) {
                    takeDamage((short)20);
                    this.playerHitFlash = true;
                    this.playerHitFlashTimer = 5;
                    this.playerHitFlashX = this.playerX;
                    this.playerHitFlashY = this.playerY;
                    return;
                }
            } else if (this.boss.phase == 12) {
                jj = this.boss.bodySprite.getLayerFrame((byte)11);

                // Only frames 34 to 40 of body part 11 deal damage; the part's box corners become a
                // segment shifted by the boss position and 100 pixels down, the same offset drawEnemyBullets
                // uses.
                if ((jj = this.boss.bodySprite.frameOfStep((byte)11, (byte) jj)) >= 34) {
                    if (jj <= 40) {
                        int[] box = this.boss.bodySprite.getHitBox(jj);
                        if (segmentHits(this.boss.posX + box[0], this.boss.posY + 100 + box[1], this.boss.posX + box[2], this.boss.posY + 100 + box[3]))
                        {
                            takeDamage((short)40);
                            this.playerHitFlash = true;
                            this.playerHitFlashTimer = 5;
                            this.playerHitFlashX = this.playerX;
                            this.playerHitFlashY = this.playerY;
                            return;
                        }
                    }
                }
            }
            else if (this.boss.phase == 18)
            {
                jj = this.boss.bodySprite.getLayerFrame((byte)11);

                if ((jj = this.boss.bodySprite.frameOfStep((byte)11, (byte) jj)) >= 34) {
                    if (jj <= 40) {
                        int[] box = this.boss.bodySprite.getHitBox(jj);
                        // With screenWidth 240 the shift is 120 pixels: moveDir 1 tests the segment shifted
                        // 120 left here and unshifted below, moveDir 0 the reverse; both tests can hit in one
                        // frame for 80 damage.
                        if (segmentHits(this.boss.posX + box[0] - this.boss.moveDir * this.screenWidth / 2, this.boss.posY + 100 + box[1], this.boss.posX + box[2] - this.boss.moveDir * this.screenWidth / 2, this.boss.posY + 100 + box[3]))
                        {
                            takeDamage((short)40);
                            this.playerHitFlash = true;
                            this.playerHitFlashTimer = 5;
                            this.playerHitFlashX = this.playerX;
                            this.playerHitFlashY = this.playerY;
                        }

                        if (segmentHits(this.boss.posX + box[0] + this.screenWidth / 2 * (this.boss.moveDir == 0 ? -1 : 0), this.boss.posY + 100 + box[1], this.boss.posX + box[2] + this.screenWidth / 2 * (this.boss.moveDir == 0 ? -1 : 0), this.boss.posY + 100 + box[3]))
                        {
                            takeDamage((short)40);
                            this.playerHitFlash = true;
                            this.playerHitFlashTimer = 5;
                            this.playerHitFlashX = this.playerX;
                            this.playerHitFlashY = this.playerY;
                        }
                    }
                }
            }
        }
    }

    // Tests whether the segment (x1, y1)-(x2, y2) crosses the player's hit box.
    private boolean segmentHits(int x1, int y1, int x2, int y2)
    {
        // Returns true if the segment crosses the player's hit box: first checks the infinite line,
        // then rejects segments lying wholly to one side of the box.
        int ax1 = x1;
        int ay1 = y1;
        int ax2 = x2;
        int ay2 = y2;

        // Box corners from the player's centre and the half sizes in contactPadding: left tt, top vv, right
        // ss, bottom rr.
        int tt = this.playerX - contactPadding[0];
        int vv = this.playerY - contactPadding[1];
        int ss = this.playerX + contactPadding[0];
        int rr = this.playerY + contactPadding[1];

        // The sign of pp * x + qq * y + zz tells which side of the line a point lies on.
        int pp = ay1 - ay2;
        int qq = ax2 - ax1;
        int zz = ax1 * ay2 - ax2 * ay1;
        // the line separates two opposite corners of the box
        if ((pp * tt + qq * vv + zz >= 0 && pp * ss + qq * rr + zz <= 0)
                || (pp * tt + qq * vv + zz <= 0 && pp * ss + qq * rr + zz >= 0)
                || (pp * tt + qq * rr + zz >= 0 && pp * ss + qq * vv + zz <= 0)
                || (pp * tt + qq * rr + zz <= 0 && pp * ss + qq * vv + zz >= 0))
        {
            if (tt > ss) {
                int tmp = tt; tt = ss; ss = tmp;
            }
            // After this swap vv holds the larger y (bottom) and rr the smaller (top), which the
            // rejection test relies on.
            if (vv < rr) {
                int tmp = vv; vv = rr; rr = tmp;
            }
            if (((ax1 < tt) && (ax2 < tt)) || ((ax1 > ss) && (ax2 > ss)) || ((ay1 > vv) && (ay2 > vv)) || ((ay1 < rr) && (ay2 < rr)))
                return false;
            return true;
        }
        return false;
    }

    /**
     * Draws pickups of kinds 0 to 4; in the first 5 of every 10 frames the backdrop image is drawn
     * under the icon, 1 pixel lower for kind 1 and 2 lower for kind 2, which makes it blink.
     */
    private void drawPickups(Graphics g)
    {
        int ii = 9;
        for (;;) {
            if (ii < 0) break;
            if ((this.pickupActive[ii]) && (this.pickupKind[ii] <= 4)) {
                if (this.frameTick % 10 < 5) {
                    if (this.pickupKind[ii] == 1)
                        drawImage(g, pickupImages[0], this.pickupX[ii], this.pickupY[ii] + 1, 3);
                    else if (this.pickupKind[ii] == 2) {
                        drawImage(g, pickupImages[0], this.pickupX[ii], this.pickupY[ii] + 2, 3);
                    }
                    else
                    {
                        drawImage(g, pickupImages[0], this.pickupX[ii], this.pickupY[ii], 3);
                    }
                    drawImage(g, pickupImages[(this.pickupKind[ii] + 1)], this.pickupX[ii], this.pickupY[ii], 3);
                }
                else {
                    drawImage(g, pickupImages[(this.pickupKind[ii] + 1)], this.pickupX[ii], this.pickupY[ii], 3);
                }
            }
            ii--;
        }
    }

    /**
     * The x argument becomes the pickup's kind, y its horizontal position and dir its vertical
     * position, as the other pickup methods read them; if all 10 slots are in use nothing is added.
     */
    private void spawnPickup(int x, int y, int dir) {
        int ii = 9;
        byte jj = 0;

        for (;;) {
            if (ii < 0) break;
            if (!this.pickupActive[ii]) {
                this.pickupActive[ii] = true;
                this.pickupKind[ii] = x;
                this.pickupBounceFrames[ii] = 200;
                this.pickupX[ii] = y;
                this.pickupY[ii] = dir;

                // A random index 0 to 7 picks one of eight directions: 0 to 3 use pickupDirections rows
                // directly and 4 to 7 use rows 0 to 3 negated, all doubled.
                if ((jj = (byte)Math.abs(random.nextInt() % 8)) < 4) {
                    this.pickupVelocityX[ii] = (this.pickupDirections[jj][0] << 1);
                    this.pickupVelocityY[ii] = (this.pickupDirections[jj][1] << 1);
                } else {
                    this.pickupVelocityX[ii] = (-this.pickupDirections[(jj - 4)][0] << 1);
                    this.pickupVelocityY[ii] = (-this.pickupDirections[(jj - 4)][1] << 1);
                }
                return;
            }
            ii--;
        }
    }

    /**
     * For 200 frames a pickup bounces inside a 10-pixel margin; after that it moves straight and is
     * freed once it is more than 10 pixels past an edge.
     */
    private void movePickups()
    {
        int ii = 9;

        for (;;) {
            if (ii < 0) break;
            if (this.pickupActive[ii]) {
                this.pickupBounceFrames[ii] -= 1;
                if (this.pickupBounceFrames[ii] > 0) {
                    // Example: at x = 235 with a 240-pixel width it is clamped to 230 and its horizontal
                    // speed reversed.
                    if ((this.pickupX[ii] < 10) || (this.pickupX[ii] > this.screenWidth - 10))
                    {
                        if (this.pickupX[ii] < 10)
                            this.pickupX[ii] = 10;
                        if (this.pickupX[ii] > this.screenWidth - 10)
                            this.pickupX[ii] = (this.screenWidth - 10);
                        this.pickupVelocityX[ii] *= -1;
                    }

                    if ((this.pickupY[ii] < 10) || (this.pickupY[ii] > this.screenHeight - 10))
                    {
                        if (this.pickupY[ii] < 10)
                            this.pickupY[ii] = 10;
                        if (this.pickupY[ii] > this.screenHeight - 10)
                            this.pickupY[ii] = (this.screenHeight - 10);
                        this.pickupVelocityY[ii] *= -1;
                    }
                }
                else if ((this.pickupX[ii] < -10) || (this.pickupX[ii] > this.screenWidth + 10) || (this.pickupY[ii] < -10) || (this.pickupY[ii] > this.screenHeight + 10))
                {
                    this.pickupActive[ii] = false;
                }

                this.pickupX[ii] += this.pickupVelocityX[ii] * 1;
                this.pickupY[ii] += this.pickupVelocityY[ii] * 1;
            }

            ii--;
        }
    }

    /**
     * A pickup is collected when its centre is within 21 pixels horizontally and 12 vertically of
     * the player, which calls applyPickup for its kind and frees the slot.
     */
    private void collectPickups() {
        int ii = 9;

        for (;;) {
            if (ii < 0) break;
            if ((this.pickupActive[ii]) && (this.playerAlive) && (Math.abs(this.playerX - this.pickupX[ii]) <= 21) && (Math.abs(this.playerY - this.pickupY[ii]) <= 12))
            {
                applyPickup(this.pickupKind[ii]);
                this.pickupActive[ii] = false;
            }

            ii--;
        }
    }

    // Step toward the target: the longer axis moves 4 units, the other in proportion, both times scale.
    public static int[] computeAim(int startX, int startY, int targetX, int targetY, int scale)
    {
        // Example: from (0, 0) to (30, 10) with scale 2, x is the longer axis so valX = 4, valY = 10 *
        // 4 / 30 = 1, giving (8, 2); the divisor is never 0 because the longer axis differs by at
        // least 1.
        int valX = 0;
        int valY = 0;
        if (Math.abs(startX - targetX) > Math.abs(startY - targetY)) {
            if (targetX < startX) valX = -4; else
                valX = 4;
            if (targetY < startY) valY = -(Math.abs(startY - targetY) * 4 / Math.abs(startX - targetX));
            else
                valY = Math.abs(startY - targetY) * 4 / Math.abs(startX - targetX);
        }
        else if (Math.abs(startX - targetX) < Math.abs(startY - targetY)) {
            if (targetY < startY) valY = -4; else
                valY = 4;
            if (targetX < startX) valX = -(Math.abs(startX - targetX) * 4 / Math.abs(startY - targetY));
            else
                valX = Math.abs(startX - targetX) * 4 / Math.abs(startY - targetY);
        }
        else
        {
            // Equal distances, including start equal to target, give a diagonal step; when both
            // differences are 0 the result is (+4, +4) times scale.
            if (targetX < startX) valX = -4; else
                valX = 4;
            if (targetY < startY) valY = -4; else
                valY = 4;
        }
        return new int[] { valX * scale, valY * scale };
    }

    /**
     * Draws text with one fixed colour value, clipped or wrapped by drawText to the given width.
     */
    private void drawCenteredText(String text, int x, int y, int width, Graphics g)
    {
        drawText(g, text, x, y, 13609330, width);
    }

    /**
     * Writes one line to standard output.
     */
    private static void logError(String s) {
        System.out.println(s);
    }

    /*
     * Drives the game screen as a key-driven state machine: keyPressed first maps the soft keys to one
     * of two values kept in softLeftKeyCode and softRightKeyCode, then dispatches on mode to menus, the play
     * screen, stage transitions and settings. Most menu moves reset state and then call setState,
     * loadStep and related helpers in a fixed order. Progress survives restarts through a
     * single-record RecordStore that saveGame writes and loadGame reads back in the same field order.
     * Static helpers do clipped, mirrored and null-tolerant drawing. addEntry queues world-space
     * entries in the shared mapObjects table, and drawMapObjects replays them through a set of shared
     * Sprite objects.
     */
    /**
     * Translates the soft keys first so that every mode handler below can compare pressedKey against
     * softLeftKeyCode or softRightKeyCode, and can also test game actions (1 up, 2 left, 5 right, 6 down, 8
     * fire).
     */
    protected final void keyPressed(int keyCode) {
        switch(keyCode) {
        case -22:
        case -11:
        case -7:
        case 22:
            this.pressedKey = this.softRightKeyCode;
            break;
        case -6:
            this.pressedKey = this.softLeftKeyCode;
        }

        switch(this.mode) {
        // The confirm soft key and FIRE both set soundEnabled to true, while the other soft key sets it to
        // false; all three then open the main menu with the cursor on entry 0 if a save exists, or on
        // 1 if not.
        case 1:
            if(this.pressedKey == this.softLeftKeyCode) {
                this.soundEnabled = true;
                this.loadStep(0, true, 999);
                this.setState(3);
                if(this.continueAvailable) {
                    this.menuSelection = 0;
                } else {
                    this.menuSelection = 1;
                }

                this.loadMidi();
            } else if(this.pressedKey == this.softRightKeyCode) {
                this.soundEnabled = false;
                this.loadStep(0, true, 999);
                this.setState(3);
                if(this.continueAvailable) {
                    this.menuSelection = 0;
                } else {
                    this.menuSelection = 1;
                }

                this.loadMidi();
            }

            if(this.getGameAction(keyCode) == 8) {
                this.soundEnabled = true;
                this.loadStep(0, true, 999);
                this.setState(3);
                if(this.continueAvailable) {
                    this.menuSelection = 0;
                } else {
                    this.menuSelection = 1;
                }

                this.loadMidi();
            }
            break;
        // Any key closes subState 1 and restores the stored state pair.
        case 2:
            if(this.subState == 1) {
                this.setStateWithSub(this.prevState, this.prevSubState);
                this.musicPlaying = false;
            }
            break;
        case 3:
            // In main menu subState 3, confirm or FIRE acts on cursor entries 0 to 5: 0 loads the save,
            // and 1 to 5 go to modes 13, 11, 6, 4 and 12.
            if(this.subState == 3) {
                if(this.pressedKey == this.softLeftKeyCode) {
                    switch(this.menuSelection) {
                    case 0:
                        this.loadGame();
                        break;
                    case 1:
                        this.setState(13);
                        break;
                    case 2:
                        this.setState(11);
                        break;
                    case 3:
                        this.setState(6);
                        break;
                    case 4:
                        this.setState(4);
                        break;
                    case 5:
                        this.setState(12);
                    }
                }

                if(this.getGameAction(keyCode) == 8) {
                    switch(this.menuSelection) {
                    case 0:
                        this.loadGame();
                        break;
                    case 1:
                        this.setState(13);
                        break;
                    case 2:
                        this.setState(11);
                        break;
                    case 3:
                        this.setState(6);
                        break;
                    case 4:
                        this.setState(4);
                        break;
                    case 5:
                        this.setState(12);
                    }
                }

                // The cursor wraps between 5 and the lowest reachable entry. Without a save, UP from 1
                // gives 0, which is below 1, so it becomes 5; DOWN from 5 gives 6, which becomes 1.
                switch(this.getGameAction(keyCode)) {
                case 1:
                    if(this.continueAvailable) {
                        --this.menuSelection;
                        if(this.menuSelection < 0) {
                            this.menuSelection = 5;
                        }
                    } else {
                        --this.menuSelection;
                        if(this.menuSelection < 1) {
                            this.menuSelection = 5;
                        }
                    }
                    break;
                case 6:
                    ++this.menuSelection;
                    if(this.menuSelection >= 6) {
                        if(this.continueAvailable) {
                            this.menuSelection = 0;
                        } else {
                            this.menuSelection = 1;
                        }
                    }
                }
            }

            // subStates 10 and 2 are dismissed by FIRE, which returns to the menu and frees titleSprite
            // if it is still held.
            if((this.subState == 10 || this.subState == 2) && this.getGameAction(keyCode) == 8) {
                this.subState = 3;
                if(this.titleSprite != null) {
                    this.titleSprite.release();
                    this.titleSprite = null;
                }
            }
            break;
        // The other soft key goes back to mode 10 when a game is loaded, or to the main menu
        // otherwise.
        case 4:
            if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                if(this.loaded) {
                    this.setState(10);
                } else {
                    this.setState(3);
                    this.subState = 3;
                }
            }

            // Scrolls within the range 0 to hintStrings.length - 5. With 12 strings the limit is 7, so
            // textScrollLine + 5 never passes the array end; with fewer than 6 strings DOWN never moves.
            switch(this.getGameAction(keyCode)) {
            case 1:
                if(this.textScrollLine > 0) {
                    --this.textScrollLine;
                }
                break;
            case 6:
                if(this.textScrollLine < this.hintStrings.length - 5) {
                    ++this.textScrollLine;
                }
            }
            break;
        case 5:
            // Key code 48 is the 0 key; it triggers activatePower and skips all other handling for this
            // press.
            if(keyCode == 48) {
                this.activatePower();
                break;
            }

            if(this.pressedKey == this.softLeftKeyCode) {
                this.setState(10);
                this.menuSelection = 0;
                this.resetFlags();
            }

            // Accepted only in phase 1 with no boss active, when playerY sits at exactly half the screen
            // height (160 for 320). It resets the weapon fields and bombCount, then uses the first set
            // flag to set specialTicks: flags 0 and 1 give 200, and flag 2 gives 300 and also clears
            // ballStage.
            if(this.phase == 1 && !this.tutorialFinished && this.playerY == screenHeight / 2 && this.pressedKey == this.softRightKeyCode) {
                this.mainWeaponLevel = 1;
                this.straightWeaponLevel = 0;
                this.homingWeaponLevel = 0;
                this.bombCount = 2;

                // Only the first set flag is consumed
                for(int index = 0; index < this.specialActive.length; ++index) {
                    if(this.specialActive[index]) {
                        switch(index) {
                        case 0:
                            this.specialTicks = 200;
                            this.specialActive[0] = false;
                            this.specialLaunched = false;
                            break;
                        case 1:
                            this.specialTicks = 200;
                            this.specialActive[1] = false;
                            this.specialLaunched = false;
                            break;
                        case 2:
                            this.specialTicks = 300;
                            this.specialActive[2] = false;
                            this.specialLaunched = false;
                            this.ballStage = 0;
                        }
                        break;
                    }
                }

                // Setting tutorialFinished makes the condition above fail, so this block runs once until
                // something clears tutorialFinished again; tutorialSprite is no longer needed after that.
                this.tutorialFinished = true;
                if(this.tutorialSprite != null) {
                    this.tutorialSprite.release();
                    this.tutorialSprite = null;
                }
            }

            // These flags stay set until keyReleased clears them, so holding a key keeps them true: UP
            // sets upKeyHeld, LEFT sets leftKeyHeld, RIGHT sets rightKeyHeld and DOWN sets downKeyHeld.
            switch(this.getGameAction(keyCode)) {
            case 1:
                this.upKeyHeld = true;
                break;
            case 2:
                this.leftKeyHeld = true;
                break;
            case 5:
                this.rightKeyHeld = true;
                break;
            case 6:
                this.downKeyHeld = true;
            }
            break;
        // Same back and scroll rules as mode 4.
        case 6:
            if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                if(this.loaded) {
                    this.setState(10);
                } else {
                    this.setState(3);
                    this.subState = 3;
                }
            }

            switch(this.getGameAction(keyCode)) {
            case 1:
                if(this.textScrollLine > 0) {
                    --this.textScrollLine;
                }
                break;
            case 6:
                if(this.textScrollLine < this.hintStrings.length - 5) {
                    ++this.textScrollLine;
                }
            }
            break;
        case 7:
            // Releases the previous Boss before advancing so that its memory can be reclaimed ahead of
            // the next level's loads.
            if(this.boss != null) {
                Boss.releaseBoss(this.boss);
                this.boss = null;
                System.gc();
            }

            ++this.phase;
            // Reaching any later phase makes the load entry available in the main menu.
            this.continueAvailable = true;
            // Every fourth phase starts a new stage with its own background
            if(this.phase % 4 == 1) {
                // Unloads steps 1 to 3, resets the weapon fields, and then loads only the new stage's
                // background. For phase 5, 5 % 4 is 1, so the slot is (5 - 1) / 4 = 1 and the image comes
                // from entry 24.
                this.loadStep(1, false, 999);
                this.loadStep(2, false, 999);
                this.loadStep(3, false, 999);
                this.mainWeaponLevel = 1;
                this.straightWeaponLevel = 0;
                this.homingWeaponLevel = 0;
                this.bombCount = 2;
                this.openImageBuffer("/common.dat");

                for(int index = 0; index < stageTitleImages.length; ++index) {
                    if(index == (this.phase - 1) / 4) {
                        stageTitleImages[index] = this.createImageFromEntry(this.dataBuffer, 23 + index);
                    } else {
                        stageTitleImages[index] = null;
                    }
                }

                loadingBarImage = this.createImageFromEntry(this.dataBuffer, 22);
                this.closeImageBuffer();
                // Mode 9 is entered only when this loadStep call returns true; the same holds for
                // resetLevel and mode 5 in the branch below.
                if(this.loadStep(3, false, this.loadStepFrames)) {
                    this.loadStepFrames = -1;
                    this.setState(9);
                }
            } else if(this.loadStep(3, true, this.loadStepFrames)) {
                this.resetLevel();
                this.loadStepFrames = -1;
                this.setState(5);
            }

            // Saving stops after phase 24, the last phase whose background slot, 23 / 4 = 5, exists in
            // the six-entry stageTitleImages.
            if(this.phase <= 24) {
                this.saveGame();
            }
            break;
        // Any key returns to the main menu, drops the loaded flag and reloads step 0 after unloading
        // steps 1 to 3.
        case 8:
            this.setState(3);
            if(this.continueAvailable) {
                this.menuSelection = 0;
            } else {
                this.menuSelection = 1;
            }

            this.subState = 3;
            this.loaded = false;
            this.loadStep(1, false, 999);
            this.loadStep(2, false, 999);
            this.loadStep(3, false, 999);
            this.loadStep(0, true, 999);
            break;
        case 9:
            // Frees the top banner image and mainMenuSprite before switching to subState 2.
            if(this.pressedKey == this.softRightKeyCode) {
                menuFrameImages[1] = null;
                if(this.mainMenuSprite != null) {
                    this.mainMenuSprite.release();
                    this.mainMenuSprite = null;
                }

                this.subState = 2;
            }
            break;
        // In-game menu with entries 0 to 3: 0 resumes (mode 5), 1 opens mode 11, 2 opens mode 6 and 3
        // opens mode 14; the back soft key also resumes.
        case 10:
            if(this.pressedKey == this.softLeftKeyCode) {
                switch(this.menuSelection) {
                case 0:
                    this.resetFlags();
                    this.setState(5);
                    break;
                case 1:
                    this.setState(11);
                    break;
                case 2:
                    this.setState(6);
                    break;
                case 3:
                    this.resetFlags();
                    this.setState(14);
                }
            } else if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                this.setState(5);
            } else {
                switch(this.getGameAction(keyCode)) {
                case 1:
                    --this.menuSelection;
                    if(this.menuSelection < 0) {
                        this.menuSelection = 3;
                    }
                    break;
                case 6:
                    // Wraps forward; from 3, (3 + 1) % 4 gives 0.
                    this.menuSelection = (this.menuSelection + 1) % 4;
                }
            }

            // The FIRE check runs even after a soft-key branch above, so a key code matching both would
            // act twice.
            if(this.getGameAction(keyCode) == 8) {
                switch(this.menuSelection) {
                case 0:
                    this.resetFlags();
                    this.setState(5);
                    break;
                case 1:
                    this.setState(11);
                    break;
                case 2:
                    this.setState(6);
                    break;
                case 3:
                    this.resetFlags();
                    this.setState(14);
                }
            }
            break;
        case 11:
            if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                if(this.loaded) {
                    this.setState(10);
                } else {
                    this.setState(3);
                    this.subState = 3;
                }
            }

            // soundMenuCursor is a two-entry cursor. FIRE on entry 0 calls toggleSound and on
            // entry 1 flips vibrationEnabled.
            switch(this.getGameAction(keyCode)) {
            case 1:
                --this.soundMenuCursor;
                if(this.soundMenuCursor < 0) {
                    this.soundMenuCursor = 1;
                }
                break;
            case 6:
                ++this.soundMenuCursor;
                if(this.soundMenuCursor > 1) {
                    this.soundMenuCursor = 0;
                }
                break;
            case 8:
                if(this.soundMenuCursor == 0) {
                    this.toggleSound();
                } else if(this.soundMenuCursor == 1) {
                    this.vibrationEnabled = !this.vibrationEnabled;
                }
            }
            break;
        // Confirm or FIRE clears gameLoopRunning; the back soft key returns to the main menu.
        case 12:
            if(this.pressedKey == this.softLeftKeyCode) {
                this.gameLoopRunning = false;
            } else if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                this.setState(3);
                this.subState = 3;
            }

            if(this.getGameAction(keyCode) == 8) {
                this.gameLoopRunning = false;
            }
            break;
        case 13:
            // Starts a new game at phase 1, creating tutorialSprite from /ui55.ani with image entry 40 and
            // sequence 18 if it is missing. Only background slot (1 - 1) / 4 = 0 is filled, and mode 9
            // follows when loadStep succeeds. The FIRE block below repeats these steps.
            if(this.pressedKey == this.softLeftKeyCode) {
                this.resetFlags();
                this.phase = 1;
                this.tutorialFinished = false;
                this.tutorialStep = 15;
                this.tutorialRepeatCount = 0;
                this.openImageBuffer("/common.dat");

                try {
                    if(this.tutorialSprite == null) {
                        this.tutorialSprite = new Sprite(true);
                        this.tutorialSprite.load("/ui55.ani");
                        this.tutorialSprite.setImage(this.createImageFromEntry(this.dataBuffer, 40), 0);
                        this.tutorialSprite.setLayerCount((byte)18);
                    }
                } catch (Exception ex) {
                    this.tutorialSprite.release();
                    this.tutorialSprite = null;
                }

                for(int index = 0; index < stageTitleImages.length; ++index) {
                    if(index == (this.phase - 1) / 4) {
                        stageTitleImages[index] = this.createImageFromEntry(this.dataBuffer, 23 + index);
                    } else {
                        stageTitleImages[index] = null;
                    }
                }

                loadingBarImage = this.createImageFromEntry(this.dataBuffer, 22);
                this.closeImageBuffer();
                if(this.loadStep(3, false, this.loadStepFrames)) {
                    this.setState(9);
                }

                this.mainMenuSprite.rewind();
            } else if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                this.setState(3);
                this.subState = 3;
                this.mainMenuSprite.rewind();
            }

            if(this.getGameAction(keyCode) == 8) {
                this.resetFlags();
                this.phase = 1;
                this.tutorialFinished = false;
                this.tutorialStep = 15;
                this.tutorialRepeatCount = 0;
                this.openImageBuffer("/common.dat");

                try {
                    if(this.tutorialSprite == null) {
                        this.tutorialSprite = new Sprite(true);
                        this.tutorialSprite.load("/ui55.ani");
                        this.tutorialSprite.setImage(this.createImageFromEntry(this.dataBuffer, 40), 0);
                        this.tutorialSprite.setLayerCount((byte)18);
                    }
                } catch (Exception ex) {
                    this.tutorialSprite.release();
                    this.tutorialSprite = null;
                }

                for(int index = 0; index < stageTitleImages.length; ++index) {
                    if(index == (this.phase - 1) / 4) {
                        stageTitleImages[index] = this.createImageFromEntry(this.dataBuffer, 23 + index);
                    } else {
                        stageTitleImages[index] = null;
                    }
                }

                loadingBarImage = this.createImageFromEntry(this.dataBuffer, 22);
                this.closeImageBuffer();
                if(this.loadStep(3, false, this.loadStepFrames)) {
                    this.setState(9);
                }

                this.mainMenuSprite.rewind();
            }

            // LEFT raises selectedShip and RIGHT lowers it, wrapping within 0 to 2.
            switch(this.getGameAction(keyCode)) {
            case 2:
                ++this.selectedShip;
                if(this.selectedShip > 2) {
                    this.selectedShip = 0;
                }
                break;
            case 5:
                --this.selectedShip;
                if(this.selectedShip < 0) {
                    this.selectedShip = 2;
                }
            }
            break;
        case 14:
            // Confirm or FIRE abandons the game: it returns to the main menu, unloads steps 1 to 3,
            // reloads step 0 and frees tutorialSprite. The back soft key returns to mode 10.
            if(this.pressedKey == this.softLeftKeyCode) {
                this.resetFlags();
                this.setState(3);
                if(this.continueAvailable) {
                    this.menuSelection = 0;
                } else {
                    this.menuSelection = 1;
                }

                this.subState = 3;
                this.loaded = false;
                this.loadStep(1, false, 999);
                this.loadStep(2, false, 999);
                this.loadStep(3, false, 999);
                this.loadStep(0, true, 999);
                if(this.tutorialSprite != null) {
                    this.tutorialSprite.release();
                    this.tutorialSprite = null;
                }
            } else if(this.pressedKey == this.softRightKeyCode) {
                this.resetFlags();
                this.setState(10);
            }

            if(this.getGameAction(keyCode) == 8) {
                this.resetFlags();
                this.setState(3);
                if(this.continueAvailable) {
                    this.menuSelection = 0;
                } else {
                    this.menuSelection = 1;
                }

                this.subState = 3;
                this.loaded = false;
                this.loadStep(1, false, 999);
                this.loadStep(2, false, 999);
                this.loadStep(3, false, 999);
                this.loadStep(0, true, 999);
                if(this.tutorialSprite != null) {
                    this.tutorialSprite.release();
                    this.tutorialSprite = null;
                }
            }
        }

    }

    /**
     * Replaces the soft-key value set in keyPressed with 9999. Only mode 5 reacts further, clearing
     * the movement flag that the matching press set, so that movement lasts only while the key is
     * held.
     */
    protected final void keyReleased(int keyCode) {
        this.pressedKey = 9999;
        switch(this.mode) {
        case 5:
            switch(this.getGameAction(keyCode)) {
            case 1:
                this.upKeyHeld = false;
                return;
            case 2:
                this.leftKeyHeld = false;
                return;
            case 3:
            case 4:
            default:
                return;
            case 5:
                this.rightKeyHeld = false;
                return;
            case 6:
                this.downKeyHeld = false;
            }
        default:
        }
    }

    /**
     * Writes a 29-byte record: an int holding 1 or 0 for continueAvailable, one byte for phase, then
     * six ints. loadGame must read the fields in exactly this order. Any failure is silently
     * ignored.
     */
    private void saveGame() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(buffer);
            output.writeInt(this.continueAvailable?1:0);
            output.writeByte(this.phase);
            output.writeInt(this.selectedShip);
            output.writeInt(this.bombCount);
            output.writeInt(this.shipType);
            output.writeInt(this.mainWeaponLevel);
            output.writeInt(this.straightWeaponLevel);
            output.writeInt(this.homingWeaponLevel);
            byte[] record = buffer.toByteArray();
            output.close();
            buffer.close();
            RecordStore store;
            // A new store gets its first record added, which receives record ID 1; after that, record 1
            // is overwritten, so the store only ever holds one save.
            if((store = RecordStore.openRecordStore("yuzhou", true)).getNumRecords() <= 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }

            store.closeRecordStore();
            System.gc();
        } catch (Exception ex) {
        }

    }

    /**
     * Returns 0 when the store is empty and changes no state. Otherwise it restores the saved
     * fields, sets the menu cursor, loaded and tutorialFinished, reloads step 0 and enters mode 9, then
     * returns 1; an exception also returns 1.
     */
    private byte loadGame() {
        try {
            RecordStore store;
            if((store = RecordStore.openRecordStore("yuzhou", true)).getNumRecords() <= 0) {
                store.closeRecordStore();
                return 0;
            }

            byte[] record = store.getRecord(1);
            store.closeRecordStore();
            ByteArrayInputStream buffer = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(buffer);
            this.continueAvailable = input.readInt() == 1;
            this.phase = input.readByte();
            this.selectedShip = input.readInt();
            this.bombCount = input.readInt();
            this.shipType = input.readInt();
            this.mainWeaponLevel = input.readInt();
            this.straightWeaponLevel = input.readInt();
            this.homingWeaponLevel = input.readInt();
            input.close();
            buffer.close();
            System.gc();
            this.gameOverTimer = 0;
            this.subState = 3;
            this.menuSelection = 0;
            this.loaded = false;
            this.tutorialFinished = true;
            this.loadStep(0, true, 999);
            this.setState(9);
            return 1;
        } catch (Exception ex) {
            return 1;
        }
    }

    /**
     * Stops music before destroying the MIDlet; any exception is passed to logError with a fixed
     * text.
     */
    private void quitGame() {
        try {
            this.stopMusic();
            this.midlet.destroyApp(false);
            this.midlet.notifyDestroyed();
        } catch (Exception ex) {
            this.logError("app.destroyApp(false) app.notifyDestroyed();");
        }

    }

    /**
     * With transform 0 it clips to the target rectangle and offsets the whole image, so only the
     * source region shows. For example, srcX 16, width 16 and x 100 draw the image at x 84, leaving
     * source columns 16 to 31 visible. Other transforms use drawRegion. The clip is always reset to
     * the full screen, which discards any clip the caller had set.
     */
    public static final void drawImageRegion(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y, int transform, int anchor) {
        if(image != null) {
            if(transform == 0) {
                graphics.setClip(x, y, width, height);
                graphics.drawImage(image, x - srcX, y - srcY, anchor);
                graphics.setClip(0, 0, screenWidth, screenHeight);
            } else {
                graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor);
            }
        }

    }

    /**
     * Same clip-and-offset technique with a fixed top-left anchor (20 = TOP | LEFT); the clip is
     * reset to a fixed 240 by 320 area.
     */
    private static void drawClippedImage(Graphics graphics, Image image, int srcX, int srcY, int width, int height, int x, int y) {
        if(image != null) {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x - srcX, y - srcY, 20);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        }

    }

    public static final void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
        if(image != null) {
            graphics.drawImage(image, x, y, anchor);
        }

    }

    // Queues an entry of type, x, y and animation frame
    public static void addEntry(int type, int x, int y, int frame) {
        // No bounds check is made, so callers must keep the number of queued entries below
        // mapObjects.length.
        mapObjects[mapObjectCount][0] = type;
        mapObjects[mapObjectCount][1] = x;
        mapObjects[mapObjectCount][2] = y;
        mapObjects[mapObjectCount][3] = frame;
        ++mapObjectCount;
    }

    /**
     * The Sprite objects are shared between entries, so each entry's frame is loaded before painting
     * and the sprite's frame is read back afterwards. That way every entry keeps its own animation
     * position. Entries that isOutsideViewport flags are skipped, and types outside 1 to 15 draw
     * nothing.
     */
    private void drawMapObjects(Graphics graphics) {
        for(int index = 0; index < mapObjects.length && mapObjects[index][0] != 0; ++index) {
            if(!this.isOutsideViewport(mapObjects[index][1], mapObjects[index][2])) {
                switch(mapObjects[index][0]) {
                case 1:
                    this.mapObjectSprite1.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite1.setStep(mapObjects[index][3]);
                    // The background scroll position is passed as the camera, so entry coordinates are in
                    // world space.
                    this.mapObjectSprite1.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite1.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite1.getStep();
                    break;
                case 2:
                    this.mapObjectSprite2.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite2.setStep(mapObjects[index][3]);
                    this.mapObjectSprite2.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite2.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite2.getStep();
                    break;
                case 3:
                    this.mapObjectSprite3.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite3.setStep(mapObjects[index][3]);
                    this.mapObjectSprite3.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite3.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite3.getStep();
                    break;
                case 4:
                    this.mapObjectSprite4.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite4.setStep(mapObjects[index][3]);
                    this.mapObjectSprite4.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite4.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite4.getStep();
                    break;
                case 5:
                    this.mapObjectSprite5.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite5.setStep(mapObjects[index][3]);
                    this.mapObjectSprite5.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite5.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite5.getStep();
                    break;
                case 6:
                    this.mapObjectSprite6.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite6.setStep(mapObjects[index][3]);
                    this.mapObjectSprite6.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite6.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite6.getStep();
                    break;
                case 7:
                    this.mapObjectSprite7.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite7.setStep(mapObjects[index][3]);
                    this.mapObjectSprite7.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite7.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite7.getStep();
                    break;
                case 8:
                    this.mapObjectSprite8.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite8.setStep(mapObjects[index][3]);
                    this.mapObjectSprite8.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite8.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite8.getStep();
                    break;
                case 9:
                    this.mapObjectSprite9.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite9.setStep(mapObjects[index][3]);
                    this.mapObjectSprite9.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite9.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite9.getStep();
                    break;
                case 10:
                    this.mapObjectSprite10.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite10.setStep(mapObjects[index][3]);
                    this.mapObjectSprite10.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite10.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite10.getStep();
                    break;
                case 11:
                    this.mapObjectSprite11.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite11.setStep(mapObjects[index][3]);
                    this.mapObjectSprite11.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite11.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite11.getStep();
                    break;
                case 12:
                    this.mapObjectSprite12.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite12.setStep(mapObjects[index][3]);
                    this.mapObjectSprite12.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite12.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite12.getStep();
                    break;
                case 13:
                    this.mapObjectSprite13.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite13.setStep(mapObjects[index][3]);
                    this.mapObjectSprite13.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite13.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite13.getStep();
                    break;
                case 14:
                    this.mapObjectSprite14.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite14.setStep(mapObjects[index][3]);
                    this.mapObjectSprite14.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite14.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite14.getStep();
                    break;
                case 15:
                    this.mapObjectSprite15.setPosition(mapObjects[index][1], mapObjects[index][2]);
                    this.mapObjectSprite15.setStep(mapObjects[index][3]);
                    this.mapObjectSprite15.step(this.background.scrollX, this.background.scrollY);
                    this.mapObjectSprite15.draw(graphics);
                    mapObjects[index][3] = this.mapObjectSprite15.getStep();
                }
            }
        }

    }

    // True when the point lies outside the area around the current view
    private boolean isOutsideViewport(int x, int y) {
        // The kept band runs from 50 pixels left of the view to 10 pixels past its right edge, and
        // from 80 pixels above to 250 pixels below. With scrollX 100, x values from 50 to 350 count
        // as near.
        return x < this.background.scrollX - 50 || x > this.background.scrollX + screenWidth + 10 || y < this.background.scrollY - 80 || y > this.background.scrollY + screenHeight + 250;
    }

    /**
     * frameTick % 4 gives white for two ticks and red for the next two. The fill stops once
     * flashCount passes 40, so at most 41 full-screen flashes occur for a given hero.
     */
    private void paintFlash(Graphics graphics) {
        if(this.frameTick % 4 < 2) {
            graphics.setColor(255, 255, 255);
        } else {
            graphics.setColor(255, 0, 0);
        }

        if(this.boss.flashCount <= 40) {
            this.boss.flashCount++;
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

    }

    public static void drawRing(Graphics graphics, int x, int y, int radius) {
        graphics.setColor(255, 255, 255);
        // radius << 1 is the diameter, and the bounding box starts one radius up and left of the
        // centre; radius 10 at (50, 50) gives a 20 by 20 box at (40, 40).
        graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
    }

    /**
     * menuFrameImages[4] and menuFrameImages[0] must be loaded, because their sizes are read directly.
     * The tile grid covers two tile widths by three tile heights from the top-left corner.
     */
    private void paintPanel(Graphics graphics, Sprite sprite, int action, int x, int y) {
        for(int column = 0; column < 2; ++column) {
            for(int row = 0; row < 3; ++row) {
                drawImage(graphics, menuFrameImages[4], 0 + column * menuFrameImages[4].getWidth(), 0 + row * menuFrameImages[4].getHeight(), 20);
            }
        }

        if(sprite == this.mainMenuSprite) {
            drawImage(graphics, menuFrameImages[1], 0, 0, 20);
            // Transform 2 is the horizontal mirror, and anchor 24 (TOP | RIGHT) pins the mirrored copy
            // to the right edge, so the banner appears symmetric across the top.
            drawImageRegion(graphics, menuFrameImages[1], 0, 0, menuFrameImages[1].getWidth(), menuFrameImages[1].getHeight(), screenWidth, 0, 2, 24);
        }

        // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) place the bottom banner and its mirrored
        // copy in the two lower corners.
        drawImage(graphics, menuFrameImages[0], 0, screenHeight, 36);
        drawImageRegion(graphics, menuFrameImages[0], 0, 0, menuFrameImages[0].getWidth(), menuFrameImages[0].getHeight(), screenWidth, screenHeight, 2, 40);
        sprite.setPosition(x, y);
        sprite.playAnimation(action);
        // A zero camera makes x and y screen coordinates, unlike the world-space entries in
        // drawMapObjects.
        sprite.step(0, 0);
        sprite.draw(graphics);
    }

    /*
     * Game is a MIDP canvas that also implements Runnable; the `soundEnabled` flag and the Player field sit
     * beside the drawing code. The code here draws a "new game" confirmation screen from tiled images,
     * two sprite frames, soft-key labels and a footer string. It also decides which stages are
     * playable, grouping stages four at a time. Most of the class is a set of static accessors: each
     * takes a Game and reads or writes one of its private fields, so other classes can share its
     * state.
     */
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
                tileWidth = menuFrameImages[4].getWidth();
                drawImage(graphics, menuFrameImages[4], 0 + col * tileWidth, 0 + row * menuFrameImages[4].getHeight(), 20);
            }
        }

        // Image 1 is drawn at the top-left and, through drawImageRegion, at x = screenWidth with
        // anchor 24 (TOP|RIGHT in Graphics terms). Image 0 is drawn likewise at the bottom corners
        // with anchors 36 and 40.
        drawImage(graphics, menuFrameImages[1], 0, 0, 20);
        drawImageRegion(graphics, menuFrameImages[1], 0, 0, menuFrameImages[1].getWidth(), menuFrameImages[1].getHeight(), screenWidth, 0, 2, 24);
        drawImage(graphics, menuFrameImages[0], 0, screenHeight, 36);
        drawImageRegion(graphics, menuFrameImages[0], 0, 0, menuFrameImages[0].getWidth(), menuFrameImages[0].getHeight(), screenWidth, screenHeight, 2, 40);

        // On a 240x320 screen this puts the sprite at (120, 246), a quarter of the height above
        // the bottom, plus 6.
        mainMenuSprite.setPosition(screenWidth >> 1, (screenHeight / 4) * 3 + 6);
        // Frames 13, 14 and 15 match selectedShip values 0, 1 and 2.
        mainMenuSprite.playAnimation(13 + selectedShip);
        mainMenuSprite.step(0, 0);
        mainMenuSprite.draw(graphics);

        // The second sprite sits at (120, 166), just below the centre. Its frame counts down as
        // selectedShip rises: 0 gives 10, 1 gives 9 and 2 gives 8. Any other selectedShip value
        // leaves frame 13 + selectedShip from the call above.
        mainMenuSprite.setPosition(screenWidth >> 1, (screenHeight >> 1) + 6);
        if (selectedShip == 0) {
            mainMenuSprite.playAnimation(10);
        } else if (selectedShip == 1) {
            mainMenuSprite.playAnimation(8 + selectedShip);
        } else if (selectedShip == 2) {
            mainMenuSprite.playAnimation(8);
        }
        mainMenuSprite.step(0, 0);
        mainMenuSprite.draw(graphics);

        // The two soft-key labels are passed as escaped strings.
        drawSoftKeys(graphics, "\u786e\u5b9a", "\u8fd4\u56de");
        graphics.setColor(13609330);
        // Anchor 33 is BOTTOM|HCENTER. With y = screenHeight + 1 - height of image 0, the text's
        // bottom edge lands one pixel inside the top of the bottom bar.
        graphics.drawString("\u6ce8\u610f:\u5f00\u59cb\u65b0\u5f81\u7a0b\u4f1a\u8986\u76d6\u539f\u5b58\u6863", screenWidth / 2, screenHeight + 1 - menuFrameImages[0].getHeight(), 33);
    }

    /**
     * Checks if a given stage is a playable stage.
     */
    private static boolean stageHasShadows(int stage) {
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
     * openPack and closePack only forward to openImageBuffer and closeImageBuffer and return their
     * results.
     */
    static boolean openPack(Game game, String label) {
        return game.openImageBuffer(label);
    }

    static byte getLevel(Game game) {
        return game.phase;
    }

    static boolean closePack(Game game) {
        return game.closeImageBuffer();
    }

    /**
     * The game argument is ignored; the result is true when the stage is playable.
     */
    static boolean isShadowLevel(Game game, int stage) {
        return stageHasShadows(stage);
    }

    static short getScreenWidth() {
        return screenWidth;
    }

    /**
     * Setters return the value just assigned, so a call can be used inside an expression.
     */
    static byte setBossPushStrength(Game game, byte strength) {
        game.bossPushStrength = strength;
        return strength;
    }

    static short getScreenHeight() {
        return screenHeight;
    }

    static boolean setBossFightActive(Game game, boolean active) {
        game.bossFightActive = active;
        return active;
    }

    static boolean setStageCleared(Game game, boolean cleared) {
        game.stageCleared = cleared;
        return cleared;
    }

    static int setFlyOutTimer(Game game, int timer) {
        game.flyOutTimer = timer;
        return timer;
    }

    /**
     * The array accessors return the field's own array, so writes through the result change this
     * game's state.
     */
    static boolean[] getSpecialActive(Game game) {
        return game.specialActive;
    }

    static boolean isSpecialLaunched(Game game) {
        return game.specialLaunched;
    }

    static byte getBallStage(Game game) {
        return game.ballStage;
    }

    static short getBallX(Game game) {
        return game.ballX;
    }

    /**
     * getPullSpeed reads the pullSpeed field, and getPlayerX and getPlayerY below read playerX and
     * playerY.
     */
    static byte getPullSpeed(Game game) {
        return game.pullSpeed;
    }

    static short getBallY(Game game) {
        return game.ballY;
    }

    static int getTick(Game game) {
        return game.frameTick;
    }

    static int getScrollSpeed(Game game) {
        return game.scrollSpeed;
    }

    static Boss getBoss(Game game) {
        return game.boss;
    }

    static Random getRandom() {
        return random;
    }

    static int getPlayerX(Game game) {
        return game.playerX;
    }

    static byte[] getCaptiveStates(Game game) {
        return game.captiveStates;
    }

    static boolean[] getCaptiveReserved(Game game) {
        return game.captiveReserved;
    }

    static void spawnBullet(Game game, int type, int x, int y, int dx, int dy, int index) {
        game.spawnEnemyBullet(type, x, y, dx, dy, index);
    }

    static boolean[] getBulletAlive(Game game) {
        return game.bulletAlive;
    }

    static byte[] getCoarseCircleDirX(Game game) {
        return game.coarseCircleDirX;
    }

    static byte[] getCoarseCircleDirY(Game game) {
        return game.coarseCircleDirY;
    }

    static int getBossPushX(Game game) {
        return game.bossPushX;
    }

    /**
     * The compound assignment returns the updated value: with bossPushX at 10,
     * decBossPushX(game, 3) stores and returns 7. incBossPushX works the same way, and decBossPushY
     * and incBossPushY act the same way on bossPushY.
     */
    static int decBossPushX(Game game, int amount) {
        return game.bossPushX -= amount;
    }

    static byte getBossPushStrength(Game game) {
        return game.bossPushStrength;
    }

    static int incBossPushX(Game game, int amount) {
        return game.bossPushX += amount;
    }

    static int getBossPushY(Game game) {
        return game.bossPushY;
    }

    static int decBossPushY(Game game, int amount) {
        return game.bossPushY -= amount;
    }

    static int incBossPushY(Game game, int amount) {
        return game.bossPushY += amount;
    }

    static void spawnBulletEx(Game game, int type, int x, int y, int dx, int dy, int index, int effX, int effY, int score) {
        game.spawnEnemyBulletFull(type, x, y, dx, dy, index, effX, effY, score);
    }

    static int[] getBulletTypes(Game game) {
        return game.bulletTypes;
    }

    /**
     * getCircleDirX returns circleDirX.
     */
    static byte[] getCircleDirX(Game game) {
        return game.circleDirX;
    }

    static byte[] getCircleDirY(Game game) {
        return game.circleDirY;
    }

    /**
     * setAimVelocity replaces the aimVelocity reference outright; getAimVelocity later returns that same array.
     */
    static int[] setAimVelocity(Game game, int[] aim) {
        game.aimVelocity = aim;
        return aim;
    }

    static int getPlayerY(Game game) {
        return game.playerY;
    }

    static int[] getAimVelocity(Game game) {
        return game.aimVelocity;
    }

    /**
     * The confirm-flag pair reads and writes bossHitMarkShown.
     */
    static boolean isBossHitMarkShown(Game game) {
        return game.bossHitMarkShown;
    }

    static boolean setBossHitMarkShown(Game game, boolean shown) {
        game.bossHitMarkShown = shown;
        return shown;
    }

    static Image getHitMarkImage() {
        return hitMarkImage;
    }

    /**
     * getEnemyAlive, getEnemyX and getEnemyY hand out the enemyAlive, enemyX and enemyY arrays.
     */
    static boolean[] getEnemyAlive(Game game) {
        return game.enemyAlive;
    }

    static int[] getEnemyX(Game game) {
        return game.enemyX;
    }

    static int[] getEnemyY(Game game) {
        return game.enemyY;
    }
}
