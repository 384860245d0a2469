/*
 * Advances up to 40 enemies by one update each, fires their volleys and retires them, with
 * projectiles placed in a shared pool of 100 effects. Enemies live as parallel arrays indexed by
 * slot. updateEnemies drops off-screen slots and applies the hero pull and the pull toward
 * posX/posY. It then lets each enemy type set its x velocity (entityFrame2) and y velocity
 * (entityTick) and step its phase counter (entitySpeed). fireEnemyAttacks reads those same phase
 * values to decide when fireAttack emits a volley through spawnEffect, which fills the effect
 * pool. removeEnemy clears a slot and may spawn a death effect. Many trigger phases last a single
 * update, so whether a volley fires depends on how the two update methods are ordered within a
 * frame.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

// Game canvas: enemy movement and per-type behaviour, enemy attacks, removal of enemies and spawning of effects.
public final class Game extends Canvas implements Runnable {

    public byte[] dataBuffer;

    public boolean running = true;
    public Player music;

    /**
     * Screen bounds serve both for culling (a 100 px margin left, right and above, 50 px below)
     * and for phase thresholds, e.g. screenHeight / 3 = 106 and screenHeight / 2 = 160.
     */
    private static short screenWidth = 240;
    private static short screenHeight = 320;
    /**
     * Its posX and posY are the target of the hero pull, and its stage counter rises once for each
     * enemy that reaches it.
     */
    private Boss hero;
    public static byte[] ammoTable = {6, 8};
    Sprite ballSprite;
    private boolean active;
    /**
     * Target of the second pull, applied while flags[2] and active are both set and stage is at
     * least 1.
     */
    private short posX;
    private short posY;
    private byte stage;
    /**
     * Step size of that pull in pixels per axis per update.
     */
    private byte bombs;
    private boolean[] flags;
    /**
     * Target handed to computeAim for aimed shots.
     */
    private int playerX;
    private int playerY;
    /**
     * Added to the fall speed of several enemy types (10, 11, 12, 13, 46, 50, 52), so raising it
     * speeds up their descent.
     */
    private int scrollSpeedA;
    /**
     * Per-enemy parallel arrays: every loop walks slots 0..39, so each array needs at least 40
     * entries.
     */
    private boolean[] enemyAlive;
    private int[] enemyTypes;
    private int[] enemyX;
    private int[] enemyY;
    /**
     * Phase counter of each enemy's state machine. Types use it differently: some as a step index
     * 0..3, some with offsets such as 100/101 or 10..12, some as a plain update counter.
     * fireEnemyAttacks keys volleys to particular values of it.
     */
    private int[] entitySpeed;
    /**
     * Horizontal velocity in pixels per update, added to enemyX unless the enemy is cleared.
     */
    private int[] entityFrame2;
    /**
     * Vertical velocity in pixels per update; positive moves down the screen.
     */
    private int[] entityTick;
    private int[] age;
    /**
     * Values below 5 make removal spawn a death effect at the enemy's position; 5 or more removes
     * it with no effect.
     */
    private int[] colorIndex;
    /**
     * Zeroed by removeEnemy(i), and set to 18 by removeEnemy(i, true).
     */
    private int[] entityCooldown;
    private int[] entityTicks;
    /**
     * Set for the owner slot whenever spawnEffectFull takes a pool slot for that enemy, and by
     * type 52 in phase 3; type 52 fires aimed shots while it is true.
     */
    private boolean[] entityDying;
    /**
     * With archive it drives the hero pull: cleared true and archive 0 means the enemy is being
     * pulled. Cleared enemies don't apply their own velocity.
     */
    private boolean[] cleared;
    /**
     * Several types run their motion or attacks only while this is 0 or below. Culling and removal
     * reset it to 0; the hero pull sets it to 1 on arrival.
     */
    private byte[] archive;
    /**
     * Multiplier for knockback and shake, at 5 px per unit. A positive value also lets the enemy
     * be removed once both effect timers reach zero.
     */
    private byte[] enemyState;
    Sprite[] sprites;
    /**
     * Effect pool of 100 slots kept as parallel arrays; spawnEffectFull fills the highest free
     * slot.
     */
    private boolean[] particleActive;
    /**
     * Receives the effect type given to spawnEffectFull.
     */
    private int[] delays;
    /**
     * Receives the spawn x coordinate multiplied by ten.
     */
    private int[] pixelY;
    /**
     * Receives the spawn y coordinate multiplied by ten.
     */
    private int[] pixelW;
    /**
     * Receives the x velocity, doubled unless the effect type is 17.
     */
    private int[] pixelH;
    /**
     * Receives the y velocity, doubled unless the effect type is 17.
     */
    private int[] effectDelay;
    private int[] effectLife;
    private int[] effectX;
    private int[] effectY;
    private int[] effectFrame;
    private int[] effectScore;
    private boolean[] effectDone;
    /**
     * Holds the pair returned by computeAim for the latest aimed shot, elements 0 and 1 used as x
     * and y velocity; each aimed volley replaces it.
     */
    private int[] counters;
    /**
     * Signed horizontal knockback countdown: positive pushes right by 5 * enemyState per update,
     * negative pushes left, stepping toward zero either way.
     */
    private int[] effectTimers;
    /**
     * Signed vertical shake countdown that alternates direction as it steps toward zero.
     */
    private int[] effectCounts;
    /**
     * Chooses the effect type of volleys through (phase - 1) / 4, e.g. phase 5 gives 1, so spread
     * shots use type 2, fan shots type 1 and aimed shots type 3.
     */
    private byte phase;
    /**
     * While set, enemies that are cleared with archive 0 are pulled toward the hero.
     */
    private boolean heroActive;
    Sprite dismissPanel;
    Sprite doorSprite;

    /**
     * Advanced once per update by each live enemy whose archive is 2, so several such enemies make
     * it climb faster; it wraps to 0 after passing 8.
     */
    int gameLevel;
    /**
     * Attack kind used by most enemy types: 0, 1 or 2 selects a volley in fireAttack; any other
     * value fires nothing.
     */
    byte lastRoll;

    /**
     * Runs one update for every slot in a fixed order: cull, hero pull, pull toward posX/posY,
     * per-type behaviour, velocity, removal check, then knockback and shake. A slot that stops
     * being alive partway through still runs the steps after its removal this update.
     */
    private void updateEnemies() {
        for (int i = 0; i < 40; i++) {
            // Enemies too far outside the screen are dropped
            if ((enemyX[i] < -100) || (enemyX[i] > (screenWidth + 100)) || (enemyY[i] < -100) || (enemyY[i] > (screenHeight + 50))) {
                // Culling only clears alive, cleared and archive. It spawns no death effect and
                // leaves the sprite, cooldown and timers as they are, unlike removeEnemy. Dead
                // slots are tested too; e.g. y = 371 is past 320 + 50 and is dropped.
                enemyAlive[i] = false;
                cleared[i] = false;
                archive[i] = 0;
            } else {
                // Everything below applies only to live enemies.
                if (enemyAlive[i]) {
                    if (heroActive) {
                        // Pulled towards the hero until close enough
                        if (cleared[i] && archive[i] == 0) {
                            // Each axis moves 8 px per update. The arrival test allows 20 px of
                            // slack, so overshooting by a partial step still counts, e.g. a gap of
                            // 12 becomes 4.
                            if (enemyX[i] != hero.posX) {
                                if (enemyX[i] > hero.posX) {
                                    enemyX[i] -= 8;
                                } else {
                                    enemyX[i] += 8;
                                }
                            }
                            if (enemyY[i] != hero.posY) {
                                if (enemyY[i] > hero.posY) {
                                    enemyY[i] -= 8;
                                } else {
                                    enemyY[i] += 8;
                                }
                            }
                            // On arrival the hero's stage counter rises once and archive becomes
                            // 1. That ends the pull for this enemy, because the branch above needs
                            // archive 0.
                            if (Math.abs(enemyX[i] - hero.posX) <= 20 && Math.abs(enemyY[i] - hero.posY) <= 20) {
                                hero.stage++;
                                cleared[i] = true;
                                archive[i] = 1;
                            }
                        } else if (archive[i] == 2) {
                            // Once the shared counter passes 8 it wraps to 0 and this enemy's
                            // archive falls to 0, which restarts the hero pull if cleared is set.
                            gameLevel++;
                            if (gameLevel > 8) {
                                archive[i] = 0;
                                gameLevel = 0;
                            }
                        }
                    }
                    // Axes already inside the window posX - 5 <= x < posX + 5 are left alone; the
                    // others move bombs pixels toward the target, e.g. posX 100, bombs 3, x 120
                    // becomes 117.
                    if (flags[2] && active) {
                        if (stage >= 1) {
                            if (enemyX[i] < posX - 5 || enemyX[i] >= posX + 5) {
                                if (enemyX[i] > posX) {
                                    enemyX[i] -= bombs;
                                } else {
                                    enemyX[i] += bombs;
                                }
                            }
                            if (enemyY[i] < posY - 5 || enemyY[i] >= posY + 5) {
                                if (enemyY[i] > posY) {
                                    enemyY[i] -= bombs;
                                } else {
                                    enemyY[i] += bombs;
                                }
                            }
                        }
                        if (stage >= 1) {
                            // While stage is at least 1, skipping the rest of the loop body means
                            // the enemy moves only by the pull this update. Its type behaviour,
                            // velocity, removal check, knockback and shake all wait.
                            continue;
                        }
                    }
                    // Each case sets entityFrame2 and entityTick and steps entitySpeed as its
                    // phase. A type without a case, or a phase a case doesn't handle, keeps
                    // whatever velocity it had last.
                    switch (enemyTypes[i]) {
                        case 10: {
                            // Falls at 1 + scrollSpeedA. Phase 0 holds until y reaches 106, phase
                            // 1 lasts a single update, and phase 2 onward changes nothing.
                            entityTick[i] = 1 + scrollSpeedA;
                            switch (entitySpeed[i]) {
                                case 0: {
                                    if (enemyY[i] >= screenHeight / 3) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    entitySpeed[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 11:
                        case 12: {
                            // On the first update any phase from 0 to 99 acts as extra speed, e.g.
                            // entitySpeed 3 with scrollSpeedA 1 gives a fall of 6. The jump to 100
                            // keeps this setup from running again.
                            if ((entitySpeed[i] < 100) && (entitySpeed[i] >= 0)) {
                                entityTick[i] = scrollSpeedA + entitySpeed[i] + 2;
                                entitySpeed[i] = 100;
                            }
                            switch (entitySpeed[i]) {
                                case 100: {
                                    // Type 11 moves to phase 101 at y >= 106 and type 12 at y >=
                                    // 160. Phase 101 lasts one update, the window in which
                                    // fireEnemyAttacks fires, then 102 keeps the speed unchanged.
                                    if (enemyTypes[i] == 11 && enemyY[i] >= screenHeight / 3) {
                                        entitySpeed[i]++;
                                    }
                                    if (enemyTypes[i] == 12 && enemyY[i] >= screenHeight >> 1) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 101: {
                                    entitySpeed[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 13: {
                            // Entry value 1 or -1 becomes a horizontal speed of 2 or -2 (the value
                            // shifted left once) and then phase 0. Entry 14..16 becomes a straight
                            // fall at 2 + scrollSpeedA parked at phase 99.
                            switch (entitySpeed[i]) {
                                case 1:
                                case -1: {
                                    entityTick[i] = 1 + scrollSpeedA;
                                    entityFrame2[i] = entitySpeed[i] << 1;
                                    entitySpeed[i] = 0;
                                    break;
                                }
                                case 14:
                                case 15:
                                case 16: {
                                    entityTick[i] = 2 + scrollSpeedA;
                                    entitySpeed[i] = 99;
                                    break;
                                }
                            }
                            break;
                        }
                        case 21: {
                            // Types 21..24 move on a fixed diagonal, and entitySpeed merely counts
                            // updates; fireEnemyAttacks uses that count as a timer, e.g. types
                            // 21..23 fire at 2 and 50.
                            entityFrame2[i] = 2;
                            entityTick[i] = 4;
                            entitySpeed[i]++;
                            break;
                        }
                        case 22: {
                            entityFrame2[i] = -2;
                            entityTick[i] = 4;
                            entitySpeed[i]++;
                            break;
                        }
                        case 23: {
                            entityFrame2[i] = 2;
                            entityTick[i] = 2;
                            entitySpeed[i]++;
                            break;
                        }
                        case 24: {
                            entityFrame2[i] = -3;
                            entityTick[i] = 3;
                            entitySpeed[i]++;
                            break;
                        }
                        case 25: {
                            // Four-leg loop: down-left to mid-screen, down-right to the bottom,
                            // up-right back to mid-screen, up-left to the top, then back to phase
                            // 0. Type 26 follows the same path with vertical speed 5 and 4.
                            switch (entitySpeed[i]) {
                                case 0: {
                                    entityFrame2[i] = -2;
                                    entityTick[i] = 4;
                                    if (enemyY[i] >= screenHeight / 2) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    entityFrame2[i] = 2;
                                    entityTick[i] = 4;
                                    // The bottom leg stops at y >= 320, inside the 50 px cull
                                    // margin below, so a step of 4 or 5 can't carry the enemy past
                                    // 370 before it turns.
                                    if (enemyY[i] >= screenHeight) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 2: {
                                    entityFrame2[i] = 2;
                                    entityTick[i] = -2;
                                    if (enemyY[i] <= screenHeight / 2) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    entityFrame2[i] = -2;
                                    entityTick[i] = -2;
                                    if (enemyY[i] <= 0) {
                                        entitySpeed[i] = 0;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 26: {
                            switch (entitySpeed[i]) {
                                case 0: {
                                    entityFrame2[i] = -2;
                                    entityTick[i] = 5;
                                    if (enemyY[i] >= screenHeight / 2) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    entityFrame2[i] = 2;
                                    entityTick[i] = 5;
                                    if (enemyY[i] >= screenHeight) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 2: {
                                    entityFrame2[i] = 2;
                                    entityTick[i] = -4;
                                    if (enemyY[i] <= screenHeight / 2) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    entityFrame2[i] = -2;
                                    entityTick[i] = -4;
                                    if (enemyY[i] <= 0) {
                                        entitySpeed[i] = 0;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 27: {
                            entityTick[i] = 4;
                            entitySpeed[i]++;
                            break;
                        }
                        case 28: {
                            entityTick[i] = 4;
                            entitySpeed[i]++;
                            break;
                        }
                        case 31: {
                            // Motion changes only while archive is 0 or below; otherwise the last
                            // velocity carries on. The enemy swings between the top and mid-screen
                            // at 3 px, drifting right on the first two legs and left on the next
                            // two; type 32 mirrors the sideways direction.
                            if (archive[i] <= 0) {
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            entitySpeed[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 32: {
                            if (archive[i] <= 0) {
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = -3;
                                        if (enemyY[i] <= 0) {
                                            entitySpeed[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 33: {
                            if (archive[i] <= 0) {
                                // Falls 2 px per update while sweeping right at 2 until x >= 240,
                                // then left until x <= 0; type 34 starts leftward instead.
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = 2;
                                        if (enemyX[i] >= screenWidth) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = 2;
                                        if (enemyX[i] <= 0) {
                                            entitySpeed[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 34: {
                            if (archive[i] <= 0) {
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = 2;
                                        if (enemyX[i] <= 0) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = 2;
                                        if (enemyX[i] >= screenWidth) {
                                            entitySpeed[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 35: {
                            // Uses the same phase tests as type 25, with a sideways speed of 1 and
                            // a fall of 2 on the first two legs.
                            if (archive[i] <= 0) {
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityFrame2[i] = -1;
                                        entityTick[i] = 2;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = 1;
                                        entityTick[i] = 2;
                                        if (enemyY[i] >= screenHeight) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        entityFrame2[i] = 1;
                                        entityTick[i] = 0;
                                        if (enemyY[i] <= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        entityFrame2[i] = -1;
                                        entityTick[i] = 0;
                                        if (enemyY[i] <= 0) {
                                            entitySpeed[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 36: {
                            if (archive[i] <= 0) {
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityFrame2[i] = -1;
                                        entityTick[i] = 3;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = 1;
                                        entityTick[i] = 3;
                                        if (enemyY[i] >= screenHeight) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        entityFrame2[i] = 1;
                                        entityTick[i] = -1;
                                        if (enemyY[i] <= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 3: {
                                        entityFrame2[i] = -1;
                                        entityTick[i] = -1;
                                        if (enemyY[i] <= 0) {
                                            entitySpeed[i] = 0;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 37: {
                            if (archive[i] <= 0) {
                                // Falls at 4 to a third of the screen, then bounces between the
                                // side edges: phase 1 moves left with no fall, phase 2 moves right
                                // while falling 2. Reaching the right edge returns to phase 1, not
                                // 0. Phase 0 leaves entityFrame2 as it was, so any earlier
                                // sideways speed continues during the drop.
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityTick[i] = 4;
                                        if (enemyY[i] >= screenHeight / 3) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = 0;
                                        if (enemyX[i] <= 0) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = 2;
                                        if (enemyX[i] >= screenWidth) {
                                            entitySpeed[i] = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 38: {
                            if (archive[i] <= 0) {
                                // Like type 37, but the drop ends at mid-screen, the leftward leg
                                // falls 2 and the rightward leg stays level.
                                switch (entitySpeed[i]) {
                                    case 0: {
                                        entityTick[i] = 4;
                                        if (enemyY[i] >= screenHeight / 2) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 1: {
                                        entityFrame2[i] = -2;
                                        entityTick[i] = 2;
                                        if (enemyX[i] <= 0) {
                                            entitySpeed[i]++;
                                        }
                                        break;
                                    }
                                    case 2: {
                                        entityFrame2[i] = 2;
                                        entityTick[i] = 0;
                                        if (enemyX[i] >= screenWidth) {
                                            entitySpeed[i] = 1;
                                        }
                                        break;
                                    }
                                }
                            }
                            break;
                        }
                        case 40: {
                            // Falls at 3. Phase 1 (y >= 80) and phase 3 (y >= (320 / 5) * 3 = 192)
                            // each last one update, when fireEnemyAttacks fires a fan volley.
                            entityTick[i] = 3;
                            switch (entitySpeed[i]) {
                                case 0: {
                                    if (enemyY[i] >= screenHeight >> 2) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 1: {
                                    entitySpeed[i]++;
                                    break;
                                }
                                case 2: {
                                    if (enemyY[i] >= (screenHeight / 5) * 3) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    entitySpeed[i]++;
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
                            switch (entitySpeed[i]) {
                                case 0: {
                                    entityFrame2[i] = 3;
                                    entityTick[i] = 5;
                                    if (enemyX[i] >= screenWidth / 3) {
                                        entitySpeed[i] = 2;
                                    }
                                    break;
                                }
                                case 1: {
                                    entityFrame2[i] = -3;
                                    entityTick[i] = 3;
                                    if (enemyX[i] <= (screenWidth / 3) << 1) {
                                        entitySpeed[i] = 2;
                                    }
                                    break;
                                }
                                case 2: {
                                    entitySpeed[i]++;
                                    break;
                                }
                                case 3: {
                                    // In phase 3 the fall slows by one each time y lands exactly
                                    // on a multiple of 4 after a move, so the descent can stop and
                                    // turn into a climb.
                                    if (enemyY[i] % 4 == 0) {
                                        entityTick[i]--;
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 46: {
                            // Falls at scrollSpeedA * 2 + 1, e.g. 3 when scrollSpeedA is 1, with
                            // no phases.
                            entityTick[i] = (scrollSpeedA << 1) + 1;
                            break;
                        }
                        case 50: {
                            // Phases 0..9 act as an entry speed offset, as for types 11/12, before
                            // phase 10. Phase 58 is a separate entry that sets a fall of 1 +
                            // scrollSpeedA and moves on to 59.
                            if ((entitySpeed[i] >= 0) && (entitySpeed[i] < 10)) {
                                entityFrame2[i] = 0;
                                entityTick[i] = 0 + scrollSpeedA + entitySpeed[i];
                                entitySpeed[i] = 10;
                            }
                            if (entitySpeed[i] == 58) {
                                entityFrame2[i] = 0;
                                entityTick[i] = 0 + scrollSpeedA + 1;
                                entitySpeed[i]++;
                            }
                            switch (entitySpeed[i]) {
                                // Phase 10 falls to a third of the screen, phase 11 lasts one
                                // update and is the firing window, and 12 keeps the speed.
                                case 10: {
                                    if (enemyY[i] >= screenHeight / 3) {
                                        entitySpeed[i] = 11;
                                    }
                                    break;
                                }
                                case 11: {
                                    entitySpeed[i] = 12;
                                    break;
                                }
                            }
                            break;
                        }
                        case 51: {
                            // The default case counts the phase up one per update, so phases 1..9
                            // and 11..19 are timed waits with entityTick 0. Phase 0 falls at 4 to
                            // y 106, phase 10 rises at 4 to y 80, and phase 20 keeps rising until
                            // culled above -100.
                            switch (entitySpeed[i]) {
                                case 0: {
                                    entityTick[i] = 4;
                                    if (enemyY[i] >= screenHeight / 3) {
                                        entityTick[i] = 0;
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 10: {
                                    entityTick[i] = -4;
                                    if (enemyY[i] <= screenHeight / 4) {
                                        entityTick[i] = 0;
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 20: {
                                    entityTick[i] = -4;
                                    break;
                                }
                                default: {
                                    entitySpeed[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                        case 52: {
                            // Phase 0 has no case, so the enemy stays idle until entitySpeed is 1.
                            // Phase 2 waits until y is within one step of 106, e.g. with
                            // scrollSpeedA 0 the speed is 1 and only y == 106 passes. Phase 3 sets
                            // a fall of scrollSpeedA * 4 and sets entityDying.
                            switch (entitySpeed[i]) {
                                case 1: {
                                    entityTick[i] = 1 + scrollSpeedA;
                                    entitySpeed[i]++;
                                    break;
                                }
                                case 2: {
                                    if (Math.abs(enemyY[i] - (screenHeight / 3)) < entityTick[i]) {
                                        entitySpeed[i]++;
                                    }
                                    break;
                                }
                                case 3: {
                                    entityTick[i] = scrollSpeedA << 2;
                                    entityDying[i] = true;
                                    entitySpeed[i]++;
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    // Cleared enemies ignore their own velocity; only the hero pull moves them.
                    if (!cleared[i]) {
                        enemyX[i] += 1 * entityFrame2[i];
                        enemyY[i] += 1 * entityTick[i];
                    }
                    // Removal of a struck enemy waits until knockback and shake have both run out;
                    // age is zeroed first.
                    if (enemyState[i] > 0 && effectTimers[i] == 0 && effectCounts[i] == 0) {
                        age[i] = 0;
                        removeEnemy(i);
                    }
                    // Horizontal knockback
                    if (effectTimers[i] != 0) {
                        // Each update moves 5 * enemyState px and steps the timer toward zero,
                        // e.g. timer 3 with enemyState 1 pushes 15 px right over three updates.
                        if (effectTimers[i] > 0) {
                            effectTimers[i]--;
                            enemyX[i] += 5 * enemyState[i];
                        } else if (effectTimers[i] < 0) {
                            effectTimers[i]++;
                            enemyX[i] -= 5 * enemyState[i];
                        } else {
                            effectTimers[i] = 0;
                        }
                    }
                    // Vertical shaking
                    if (effectCounts[i] != 0) {
                        // Direction is chosen after the step: multiples of 4 move up, other values
                        // move down. E.g. from 4, the values 3, 2 and 1 each go down 5 and 0 goes
                        // up 5, a net 10 px down for enemyState 1; negative counts mirror this.
                        if (effectCounts[i] > 0) {
                            effectCounts[i]--;
                            if (effectCounts[i] % 4 == 0) {
                                enemyY[i] -= 5 * enemyState[i];
                            } else {
                                enemyY[i] += 5 * enemyState[i];
                            }
                        } else if (effectCounts[i] < 0) {
                            effectCounts[i]++;
                            if (-effectCounts[i] % 4 == 0) {
                                enemyY[i] += 5 * enemyState[i];
                            } else {
                                enemyY[i] -= 5 * enemyState[i];
                            }
                        } else {
                            effectCounts[i] = 0;
                        }
                    }
                }
            }

        }
    }

    /**
     * Emits a volley of pool effects from (x, y) owned by enemy index. Kind 0 is a five-shot
     * spread, 1 a three-shot fan and 2 one shot aimed at the player; any other kind spawns
     * nothing. spawnEffectFull doubles these velocities unless the type is 17.
     */
    private void fireAttack(int kind, int x, int y, int index) {
        switch (kind) {
            case 0: {
                // Java division truncates toward zero, so phases 1..4 give type 1 and 5..8 give
                // type 2, and phase 0 also gives 1 because -1 / 4 is 0.
                spawnEffect((phase - 1) / 4 + 1, x, y, -40, 20, index);
                spawnEffect((phase - 1) / 4 + 1, x, y, -10, 25, index);
                spawnEffect((phase - 1) / 4 + 1, x, y, 10, 25, index);
                spawnEffect((phase - 1) / 4 + 1, x, y, 40, 25, index);
                spawnEffect((phase - 1) / 4 + 1, x, y, 40, 20, index);
                break;
            }
            case 1: {
                // Same tier with no offset, e.g. phase 9 gives type 2. The middle shot goes
                // straight down at 18 and the outer ones at 8 to either side.
                spawnEffect((phase - 1) / 4 + 0, x, y, -8, 15, index);
                spawnEffect((phase - 1) / 4 + 0, x, y, 0, 18, index);
                spawnEffect((phase - 1) / 4 + 0, x, y, 8, 15, index);
                break;
            }
            case 2: {
                // Aimed at the player
                counters = computeAim(x, y, playerX, playerY, 13);
                spawnEffect((phase - 1) / 4 + 2, x, y, counters[0], counters[1], index);
                break;
            }
        }
    }

    /**
     * Checks every living enemy and fires when its phase counter sits at a trigger value. Nothing
     * happens while any of flags[0..2] is set. Most triggers are phases updateEnemies holds for a
     * single update, so each yields one volley.
     */
    private void fireEnemyAttacks() {
        if (!flags[0] && !flags[1] && !flags[2]) {
            for (int i = 0; i < 40; i++) {
                if (enemyAlive[i]) {
                    switch (enemyTypes[i]) {
                        case 11:
                        case 12: {
                            if (archive[i] <= 0) {
                                if (entitySpeed[i] == 101) {
                                    fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 13: {
                            if (archive[i] <= 0) {
                                // The count keeps growing past 30, so a volley needs the count to
                                // hit exactly 30 while the enemy is in phase 0, giving at most one
                                // per run of the counter.
                                if (++entityTicks[i] == 30) {
                                    if (entitySpeed[i] == 0) {
                                        fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                                    }
                                }
                            }
                            break;
                        }
                        case 20: {
                            // Type 20 only counts updates here and fires nothing.
                            ++entityTicks[i];
                            break;
                        }
                        case 21:
                        case 22:
                        case 23: {
                            // Types 21..23 raise entitySpeed every update, so they fire when the
                            // counter reaches 2 and again at 50, regardless of archive.
                            if (entitySpeed[i] == 2 || entitySpeed[i] == 50) {
                                fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 24: {
                            // One aimed shot at count 15, then a lastRoll volley at 30, with no
                            // archive check.
                            if (entitySpeed[i] == 15) {
                                fireAttack(2, enemyX[i], enemyY[i], i);
                            }
                            if (entitySpeed[i] == 30) {
                                fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 25:
                        case 26: {
                            // Fires when the downward leg reaches mid-screen (phase 0, y >= 160)
                            // and when the upward leg does (phase 2, y <= 160). These are the same
                            // tests that advance the phase in updateEnemies.
                            if ((entitySpeed[i] == 0 && enemyY[i] >= screenHeight / 2) || (entitySpeed[i] == 2 && enemyY[i] <= screenHeight / 2)) {
                                fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 27: {
                            // Fires once, when the update counter reaches 15.
                            if (entitySpeed[i] == 15) {
                                fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 28: {
                            if (entitySpeed[i] == 2 || entitySpeed[i] == 50) {
                                fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 40: {
                            if (archive[i] <= 0) {
                                // Fan volleys in the two single-update phases, at a quarter and at
                                // three fifths of the screen.
                                if ((entitySpeed[i] == 1) || (entitySpeed[i] == 3)) {
                                    fireAttack(1, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 41: {
                            // Type 41 fires an aimed shot in its phase 2 window with no archive
                            // check; type 42 below fires a fan in the same window and also needs
                            // archive 0 or below.
                            if (entitySpeed[i] == 2) {
                                fireAttack(2, enemyX[i], enemyY[i], i);
                            }
                            break;
                        }
                        case 42: {
                            if (archive[i] <= 0) {
                                if (entitySpeed[i] == 2) {
                                    fireAttack(1, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 50: {
                            if (archive[i] <= 0) {
                                if (entitySpeed[i] == 11) {
                                    fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 51: {
                            if (archive[i] <= 0) {
                                // Six volleys in all: three during the wait after the descent (1,
                                // 5, 9) and three after the climb to y 80 (11, 15, 19).
                                if ((entitySpeed[i] == 1) || (entitySpeed[i] == 5) || (entitySpeed[i] == 9) || (entitySpeed[i] == 11) || (entitySpeed[i] == 15) || (entitySpeed[i] == 19)) {
                                    fireAttack(lastRoll, enemyX[i], enemyY[i], i);
                                }
                            }
                            break;
                        }
                        case 52: {
                            if (archive[i] <= 0) {
                                // Fires an aimed shot on every pass while the flag is true. Each
                                // shot makes spawnEffectFull set entityDying for this slot again,
                                // and nothing here clears it.
                                if (entityDying[i]) {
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
     * Retires a slot: a death effect when colorIndex is below 5, then alive, cleared, archive and
     * cooldown are reset and the sprite is reset. Position and effect timers are left as they are.
     */
    private void removeEnemy(int i) {
        if (colorIndex[i] < 5) {
            spawnDeathEffect(colorIndex[i], enemyX[i], enemyY[i]);
        }
        enemyAlive[i] = false;
        cleared[i] = false;
        archive[i] = 0;
        entityCooldown[i] = 0;
        sprites[i].reset();
    }

    /**
     * Same as removeEnemy(i) except for the cooldown: z true sets it to 18, and z false leaves it
     * as it was instead of zeroing it.
     */
    private void removeEnemy(int i, boolean z) {
        if (colorIndex[i] < 5) {
            spawnDeathEffect(colorIndex[i], enemyX[i], enemyY[i]);
        }
        enemyAlive[i] = false;
        cleared[i] = false;
        archive[i] = 0;
        sprites[i].reset();
        if (z) {
            entityCooldown[i] = 18;
        }
    }

    /**
     * Plain projectile: the extra fields and the score are all 0.
     */
    private void spawnEffect(int type, int x, int y, int dx, int dy, int index) {
        spawnEffectFull(type, x, y, dx, dy, index, 0, 0, 0);
    }

    // Takes the highest free slot of the pool
    private void spawnEffectFull(int type, int x, int y, int dx, int dy, int index, int effX, int effY, int score) {
        // Scans down from slot 99. When all 100 slots are active the effect is dropped and the
        // owner's entityDying stays as it was.
        for (int i = 99; i >= 0; i--) {
            if (!particleActive[i]) {
                particleActive[i] = true;
                delays[i] = type;
                // Positions are stored at ten times pixel scale, e.g. x 120 becomes 1200.
                pixelY[i] = 10 * x;
                pixelW[i] = 10 * y;
                // Type 17 keeps dx and dy as given; every other type doubles them, e.g. a fan
                // shot's dx of 8 becomes 16.
                if (type == 17) {
                    pixelH[i] = dx * 1;
                    effectDelay[i] = dy * 1;
                } else {
                    pixelH[i] = (dx << 1) * 1;
                    effectDelay[i] = (dy << 1) * 1;
                }
                // Every field is rewritten on spawn, effectLife to 0 and effectFrame to 10, so a
                // reused slot carries nothing over from its last effect.
                effectLife[i] = 0;
                effectX[i] = effX;
                effectDone[i] = false;
                effectY[i] = effY;
                effectFrame[i] = 10;
                effectScore[i] = score;
                // 999 marks an effect with no owner; any other value must be a valid enemy slot.
                if (index != 999) {
                    entityDying[index] = true;
                }
                // Stops after one slot, so each call adds at most one effect.
                break;
            }
        }
    }
}
