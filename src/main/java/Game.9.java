/*
 * Runs the shot-and-pickup layer of a canvas game: a pool of 100 projectiles and a pool of 10
 * bouncing pickups, each kept as parallel arrays indexed by slot. Each frame, updateParticles
 * moves projectiles according to their kind, checkHits frees those that leave the screen and
 * applies damage when a projectile or a boss body part reaches the player, and drawEffects renders
 * them. updateBullets, checkBulletHits and drawBullets do the same for pickups, which spawnBullet
 * places in the first free slot. All of these read the shared player position (playerX, playerY),
 * frameTick, stage and canSpawn.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Game extends Canvas
  implements Runnable {
  public byte[] dataBuffer;
  public Player player;
  /**
   * Read through this in the edge tests, so every clamp and bounce in this class uses a 240 by 320
   * area.
   */
  private static short screenWidth = 240;
  private static short screenHeight = 320;
  private static Random random = new Random();

  /**
   * Boss whose position, health, phase and sprites drive projectile kinds 8, 13, 17, 18 and 19 and
   * the body-part hit tests in checkHits.
   */
  private Boss hero;
  /**
   * Only its parity (which of two animation frames to draw) and its value modulo 10 (pickup blink)
   * are read in this class.
   */
  private int frameTick;
  /**
   * Four paired direction tables for the kind 20 burst, (cosTable, colBuffer), (hintData,
   * mapData), (dirX, dirY) and (bounceTableA, bounceTableB); the loop runs over the first table's
   * length, so each partner must be at least as long.
   */
  private final byte[] cosTable;
  private final byte[] colBuffer;
  private final byte[] hintData;
  private final byte[] mapData;
  private final byte[] dirX;
  private final byte[] dirY;
  private final byte[] bounceTableA;
  private final byte[] bounceTableB;
  // half width and half height of the player's hit box
  public static byte[] ammoTable = {6, 8};
  /**
   * cursorX, altWeaponLevel and then difficulty are lowered in that order, one step per six
   * projectile hits.
   */
  private int cursorX;
  private int altWeaponLevel;
  Sprite ballSprite;
  private boolean active;
  /**
   * Point that projectiles are pulled toward while stage is at least 1 and flags[2] and active are
   * set.
   */
  private short posX;
  private short posY;
  private byte stage;
  /**
   * Pull speed in whole pixels per frame toward (posX, posY).
   */
  private byte bombs;
  private boolean[] flags;
  private int playerX;
  private int playerY;
  /**
   * A player hit sets this, sets scoreA to 5 and stores the impact point in scoreB and
   * flashTimer2.
   */
  private boolean isBoss;
  private int scoreA;
  private int scoreB;
  private int flashTimer2;
  /**
   * Player hits from projectiles and collection of pickups happen only while this is true; the
   * boss body-part hits after the loop in checkHits ignore it.
   */
  private boolean canSpawn;
  private int difficulty;
  private int missCount;
  /**
   * Scratch rectangle reused for every projectile's 5 by 5 test against ballSprite.
   */
  private Rect hitBox;
  /**
   * Indexed by projectile kind, then by frameTick % 2.
   */
  private Image[][] charImages;
  /**
   * Projectile pool of 100 slots scanned from 99 down to 0; particleActive marks a slot in use and
   * delays holds its kind, which picks its movement, drawing and hit rule.
   */
  private boolean[] particleActive;
  private int[] delays;
  // positions and speeds below are kept in tenths of a pixel
  private int[] pixelY;
  /**
   * Vertical position; pixelY above is the horizontal one, as the edge checks compare them with
   * screenHeight and screenWidth.
   */
  private int[] pixelW;
  /**
   * Horizontal speed for most kinds; for kind 17 it holds the bounce direction 0 to 3 instead.
   */
  private int[] pixelH;
  /**
   * Vertical speed for most kinds; for kind 17 it is the speed applied to both axes.
   */
  private int[] velocityY;
  /**
   * Lowered by one each frame in checkHits.
   */
  private int[] effectLife;
  /**
   * Frames to wait before a kind 15, 17, 18, 19 or 20 projectile acts.
   */
  private int[] effectDelay;
  /**
   * For kind 17 the bounces left before the slot is freed; for kinds 18 and 19 the horizontal step
   * per frame during the wait.
   */
  private int[] effectY;
  private int[] effectFrame;
  /**
   * Column index for kinds 18 and 19: when effectFrame reaches 0 the horizontal position snaps to
   * effectScore * 40 + 20 pixels.
   */
  private int[] effectScore;
  /**
   * Set once a kind 18 or 19 projectile passes 15 pixels above the bottom edge; after that it
   * moves back along its path.
   */
  private boolean[] effectDone;
  /**
   * Entry 0 is the blinking backdrop and entries 1 to 5 are the icons for pickup kinds 0 to 4.
   */
  private static Image[] hpImages = new Image[6];
  /**
   * Pickup pool of 10 slots; positions here are whole pixels, not tenths.
   */
  private boolean[] bulletActive;
  /**
   * Pickup kind, passed to upgrade when collected.
   */
  private int[] optionX;
  /**
   * Horizontal and vertical pickup positions in pixels.
   */
  private int[] optionY;
  private int[] optionW;
  /**
   * Per-frame pickup movement in pixels, negated on each bounce.
   */
  private int[] optionH;
  private int[] optionValues;
  /**
   * Frames of bouncing left; at 0 the pickup drifts off screen.
   */
  private int[] optionLimits;
  private boolean heroActive;
  Sprite footer;
  Sprite spriteD;
  Sprite iconSprite;
  byte[] indexOrder;
  byte[] collisionData;
  byte[][] comboTable;
  /**
   * Half width and half height of each projectile kind's hit box, indexed by kind and added to
   * ammoTable in the overlap test.
   */
  private short[][] spawnTable;
  /**
   * At least four rows of (dx, dy); spawnBullet mirrors them to give eight directions.
   */
  byte[][] moveOffsets;

  /**
   * Draws every active projectile; kinds 8, 13, 17, 18, 19 and 20 to 22 take their image and
   * position from the boss or a shared image set, and the rest use charImages of their own kind at
   * their stored position.
   */
  private void drawEffects(Graphics g) {
    int ii = 99;
    int kk = 0;
    for (;;) {
      if (ii < 0) break;
      if (this.particleActive[ii]) {
        switch (this.delays[ii]) {
        case 8:
          kk = 0;
          for (;;) {
            // Kind 8 draws a vertical column under the boss: screenHeight / 35 = 9 images spaced
            // 35 pixels apart, starting 25 pixels below the projectile's own vertical position.
            if (kk >= this.screenHeight / 35) break;
            drawImage(g, this.charImages[this.delays[ii]][(this.frameTick % 2)], this.hero.posX, this.pixelW[ii] / 10 + 25 + kk * 35 , 3);

            kk++;
          }
          break;
        case 13:
          // While the boss is present, a kind 13 projectile is drawn only if the boss is alive;
          // for boss type 4 it is a frame of the boss body, offset from the boss by the
          // projectile's stored position.
          if (this.heroActive) {
            if ((this.hero.active) && (this.hero.health > 0)) {
              if (this.hero.bossType == 4)
              {
                this.hero.bodySprite.drawFrame(g, (byte)15, this.hero.posX - this.pixelY[ii] / 10, this.hero.posY - this.pixelW[ii] / 10 + 100 );
              }
              else drawImage(g, this.charImages[this.delays[ii]][(this.frameTick % 2)], this.pixelY[ii] / 10, this.pixelW[ii] / 10, 3); 
            }
          }
          else {
            drawImage(g, this.charImages[this.delays[ii]][(this.frameTick % 2)], this.pixelY[ii] / 10, this.pixelW[ii] / 10, 3);
          }
          break;

        case 17:
          this.hero.auxSprite.setPosition(this.pixelY[ii] / 10, this.pixelW[ii] / 10);
          this.hero.auxSprite.setOffset(0, 0);
          this.hero.auxSprite.draw(g);
          break;
        case 18:
        case 19:
          this.hero.weaponSprite.setPosition(this.pixelY[ii] / 10, this.pixelW[ii] / 10);
          this.hero.weaponSprite.setOffset(0, 0);
          this.hero.weaponSprite.draw(g);
          break;
        case 20:
        case 21:
        // Kinds 20 to 22 share image set 10.
        case 22: drawImage(g, this.charImages[10][(this.frameTick % 2)], this.pixelY[ii] / 10, this.pixelW[ii] / 10, 3);
          break;
        default:
          drawImage(g, this.charImages[this.delays[ii]][(this.frameTick % 2)], this.pixelY[ii] / 10, this.pixelW[ii] / 10, 3);
        }

      }

      ii--;
    }
  }

  /**
   * Moves every active projectile one frame; positions and speeds are in tenths of a pixel, so
   * dividing by 10 gives screen pixels.
   */
  private void updateParticles()
  {
    int ii = 99;
    int jj = 0;
    int kk = 0;
    for (;;) {
      if (ii < 0) break;
      if (this.particleActive[ii]) {
        if ((this.flags[2]) && (this.active)) {
          // A projectile whose 5 by 5 box touches ballSprite is freed; the manual decrement before
          // continue is needed because the loop only decrements at its bottom.
          this.hitBox.setCentered(this.pixelY[ii] / 10, this.pixelW[ii] / 10, 5, 5);
          if (this.ballSprite.collidesWith(this.hitBox)) {
            this.particleActive[ii] = false;
            ii--;
            continue;
          }
          else
          {
            // From stage 1 on, each axis moves bombs pixels toward (posX, posY) unless already
            // within 5 pixels, and the usual movement for the kind is skipped.
            if (stage >= 1) {
              if ((this.pixelY[ii] / 10 < this.posX - 5) || (this.pixelY[ii] / 10 > this.posX + 5)) {
                if (this.pixelY[ii] / 10 > this.posX)
                  this.pixelY[ii] -= this.bombs * 10;
                else {
                  this.pixelY[ii] += this.bombs * 10;
                }
              }
              if ((this.pixelW[ii] / 10 < this.posY - 5) || (this.pixelW[ii] / 10 > this.posY + 5)) {
                if (this.pixelW[ii] / 10 > this.posY)
                  this.pixelW[ii] -= this.bombs * 10;
                else {
                  this.pixelW[ii] += this.bombs * 10;
                }
              }
            }
            if (stage >= 1) {
              ii--;
              continue;
            }
          }
        }
        if (this.delays[ii] == 15) {
          this.effectDelay[ii] -= 1;
          if (this.effectDelay[ii] <= 0) {
            // Aiming happens only on the frame the delay reaches exactly 0, and the projectile
            // does not move that frame; adding 5 to the distance keeps the divisor positive even
            // when it sits on the player.
            if (this.effectDelay[ii] == 0) {
              // aim at the player once the delay runs out
              jj = integerSqrt(Math.abs(this.pixelY[ii] / 10 - this.playerX) * Math.abs(this.pixelY[ii] / 10 - this.playerX) + Math.abs(this.pixelW[ii] / 10 - this.playerY) * Math.abs(this.pixelW[ii] / 10 - this.playerY)) + 5;

              this.pixelH[ii] = ((this.playerX - this.pixelY[ii] / 10) * (Math.abs(this.pixelY[ii] / 10 - this.playerX) * 10000 / jj) / 10000);
              // Ratios are scaled by 10000 to keep integer precision; for example dy = 40 and a
              // distance of 50 give jj = 55, 40 * 10000 / 55 = 7272, and 200 * 7272 / 10000 = 145
              // tenths per frame downward.
              this.velocityY[ii] = ((this.playerY - this.pixelW[ii] / 10 > 0 ? 200 : -200) * (Math.abs(this.playerY - this.pixelW[ii] / 10) * 10000 / jj) / 10000);

            }
            else
            {
              this.pixelY[ii] += this.pixelH[ii];
              this.pixelW[ii] += this.velocityY[ii];
            }
          }
        }
        else if (this.delays[ii] == 17) {
          this.effectDelay[ii] -= 1;
          if (this.effectDelay[ii] <= 0) {
            // bounces diagonally off the screen edges, speeding up on each bounce
            if (this.pixelH[ii] == 0) {
              this.pixelY[ii] += this.velocityY[ii];
              this.pixelW[ii] -= this.velocityY[ii];
              if (this.pixelY[ii] / 10 > this.screenWidth) {
                this.pixelY[ii] = (this.screenWidth * 10);
                this.pixelH[ii] = 1;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
              if (this.pixelW[ii] / 10 < 0) {
                this.pixelW[ii] = 0;
                this.pixelH[ii] = 2;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
            } else if (this.pixelH[ii] == 1) {
              this.pixelY[ii] -= this.velocityY[ii];
              this.pixelW[ii] -= this.velocityY[ii];
              if (this.pixelY[ii] / 10 < 0) {
                this.pixelY[ii] = 0;
                this.pixelH[ii] = 0;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
              if (this.pixelW[ii] / 10 < 0) {
                this.pixelW[ii] = 0;
                this.pixelH[ii] = 3;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
            } else if (this.pixelH[ii] == 2) {
              this.pixelY[ii] += this.velocityY[ii];
              this.pixelW[ii] += this.velocityY[ii];
              if (this.pixelY[ii] / 10 > this.screenWidth) {
                this.pixelY[ii] = (this.screenWidth * 10);
                this.pixelH[ii] = 3;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
              if (this.pixelW[ii] / 10 > this.screenHeight) {
                this.pixelW[ii] = (this.screenHeight * 10);
                this.pixelH[ii] = 0;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
            } else if (this.pixelH[ii] == 3) {
              this.pixelY[ii] -= this.velocityY[ii];
              this.pixelW[ii] += this.velocityY[ii];
              if (this.pixelY[ii] / 10 < 0) {
                this.pixelY[ii] = 0;
                this.pixelH[ii] = 2;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
              if (this.pixelW[ii] / 10 > this.screenHeight) {
                this.pixelW[ii] = (this.screenHeight * 10);
                this.pixelH[ii] = 1;
                this.velocityY[ii] += 5;
                this.effectY[ii] -= 1;
              }
            }
            if (this.effectY[ii] <= 0)
              this.particleActive[ii] = false;
          }
        }
        else if ((this.delays[ii] != 18) && (this.delays[ii] != 19)) {
          // The random pattern index is drawn every frame but used only on the frame the delay
          // reaches exactly 0.
          if (this.delays[ii] == 20) {
            jj = Math.abs(random.nextInt() % 4);

            this.effectDelay[ii] -= 1;
            if (this.effectDelay[ii] == 0) {
              // bursts into a random pattern of projectiles
              this.particleActive[ii] = false;
              switch (jj) {
              case 0:
                for (kk = 0; kk < this.cosTable.length; kk++) {
                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, this.cosTable[kk] * 3, this.colBuffer[kk] * 3, 999);

                }

                break;
              case 1:
                for (kk = 0; kk < this.hintData.length; kk++) {
                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, this.hintData[kk] * 3, this.mapData[kk] * 3, 999);

                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, -this.hintData[kk] * 3, this.mapData[kk] * 3, 999);
                }

                break;
              case 2:
                for (kk = 0; kk < this.dirX.length; kk++) {
                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, this.dirX[kk] << 1, this.dirY[kk] << 1, 999);

                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, this.dirX[kk] * 3, this.dirY[kk] * 3, 999);

                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, this.dirX[kk] << 2, this.dirY[kk] << 2, 999);
                }

                break;
              case 3:
                for (kk = 0; kk < this.bounceTableA.length; kk++)
                  spawnProjectile(10, this.pixelY[ii] / 10, this.pixelW[ii] / 10, this.bounceTableA[kk] * 3, this.bounceTableB[kk] * 3, 999);
              }
            }
            this.pixelY[ii] += this.pixelH[ii];
            this.pixelW[ii] += this.velocityY[ii];
          } else { this.pixelY[ii] += this.pixelH[ii];
            this.pixelW[ii] += this.velocityY[ii];
          }
        }
        else
        {
          // Kinds 18 and 19 first step sideways by effectY for effectFrame frames and then snap to
          // their column; once effectDelay runs out they move by their speed until near the
          // bottom, then reverse.
          this.effectDelay[ii] -= 1;
          if (this.effectDelay[ii] <= 0) {
            this.effectDelay[ii] = 0;
            if (this.effectDone[ii]) {
              this.pixelY[ii] -= this.pixelH[ii];
              this.pixelW[ii] -= this.velocityY[ii];
            }
            else {
              this.pixelY[ii] += this.pixelH[ii];
              this.pixelW[ii] += this.velocityY[ii];
              if (this.pixelW[ii] / 10 > this.screenHeight - 15)
                this.effectDone[ii] = true;
            }
          }
          else
          {
            this.effectFrame[ii] -= 1;
            if (this.effectFrame[ii] >= 0) {
              this.pixelY[ii] += this.effectY[ii];
              if (this.effectFrame[ii] == 0)
                this.pixelY[ii] = ((this.effectScore[ii] * 40 + 20) * 10);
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
  private void checkHits() {
    int ii = 99;
    int jj = 0;

    for (;;) {
      if (ii < 0) break;
      if (this.particleActive[ii]) {
        this.effectLife[ii] -= 1;
        if ((this.pixelY[ii] / 10 < 0) || (this.pixelY[ii] / 10 > this.screenWidth) || (this.pixelW[ii] / 10 < 0) || (this.pixelW[ii] / 10 > this.screenHeight))
        {
          this.particleActive[ii] = false;
        }
        else if (this.stage < 1) {
          if ((this.canSpawn) && (this.delays[ii] == 8)) {
            // Kind 8 acts as a vertical beam: it hits when the player is within ammoTable[0] + 4
            // pixels of the boss horizontally and at least 50 pixels below it, and the projectile
            // is not freed.
            if ((Math.abs(this.hero.posX - this.playerX) <= ammoTable[0] + 4) && (this.playerY >= this.hero.posY + 50)) {
              takeDamage((short)20);
              this.isBoss = true;
              this.scoreA = 5;
              this.scoreB = this.playerX;
              this.flashTimer2 = this.playerY;
            }
          }
          else if ((this.delays[ii] == 13) && (this.heroActive))
          {
            if ((this.hero.active) && (this.hero.health > 0)) {
              if (this.hero.bossType == 4) {
                if (this.hero.bodySprite.hitsPoint(this.playerX, this.playerY, (byte)15)) {
                  takeDamage((short)20);
                  this.isBoss = true;
                  this.scoreA = 5;
                  this.scoreB = this.playerX;
                  this.flashTimer2 = this.playerY;
                }
              }
              else if ((this.canSpawn) && (Math.abs(this.pixelY[ii] / 10 - this.playerX) <= ammoTable[0] + this.spawnTable[this.delays[ii]][0]) && (Math.abs(this.pixelW[ii] / 10 - this.playerY) <= ammoTable[1] + this.spawnTable[this.delays[ii]][1]))
              {
                // Kind 4 projectiles survive a hit; all others are freed.
                if (this.delays[ii] != 4) {
                  this.particleActive[ii] = false;
                }
                takeDamage((short)150);

                this.missCount += 1;
                // The counter resets after the sixth hit, so one upgrade level is lost per six
                // hits and difficulty never goes below 1.
                if (this.missCount > 5) {
                  this.missCount = 0;
                  if (this.cursorX > 0)
                    this.cursorX -= 1;
                  else if (this.altWeaponLevel > 0)
                    this.altWeaponLevel -= 1;
                  else if (this.difficulty > 1) {
                    this.difficulty -= 1;
                  }
                }
                this.isBoss = true;
                this.scoreA = 5;
                this.scoreB = (this.pixelY[ii] / 10);
                this.flashTimer2 = (this.pixelW[ii] / 10);
              }
            }
          }
          else if ((this.canSpawn) && (Math.abs(this.pixelY[ii] / 10 - this.playerX) <= ammoTable[0] + this.spawnTable[this.delays[ii]][0]) && (Math.abs(this.pixelW[ii] / 10 - this.playerY) <= ammoTable[1] + this.spawnTable[this.delays[ii]][1]))
          {
            if (this.delays[ii] != 4) {
              this.particleActive[ii] = false;
            }

            takeDamage((short)150);

            this.missCount += 1;
            if (this.missCount > 5) {
              this.missCount = 0;
              if (this.cursorX > 0)
                this.cursorX -= 1;
              else if (this.altWeaponLevel > 0)
                this.altWeaponLevel -= 1;
              else if (this.difficulty > 1) {
                this.difficulty -= 1;
              }
            }
            this.isBoss = true;
            this.scoreA = 5;
            this.scoreB = (this.pixelY[ii] / 10);
            this.flashTimer2 = (this.pixelW[ii] / 10);
          }
        }
      }
      ii--;
    }

    if ((this.heroActive) && (this.hero.active) && (this.hero.health > 0) && (this.hero.bossType == 4))
    {
      // Phase 5 tests body part 4 against the player's centre point and ends the check on a hit.
      if (this.hero.phase == 5) {
        if (this.hero.bodySprite.hitsPoint(this.playerX, this.playerY, (byte)4)) {
          takeDamage((short)20);
          this.isBoss = true;
          this.scoreA = 5;
          this.scoreB = this.playerX;
          this.flashTimer2 = this.playerY;
          return;
        }
      } else if (this.hero.phase == 12) {
        jj = this.hero.bodySprite.partIndex((byte)11);

        // Only frames 34 to 40 of body part 11 deal damage; the part's box corners become a
        // segment shifted by the boss position and 100 pixels down, the same offset drawEffects
        // uses.
        if ((jj = this.hero.bodySprite.findPart((byte)11, jj)) >= 34) {
          if (jj <= 40) {
            int[] box = this.hero.bodySprite.getPartBox(jj);
            if (segmentHits(this.hero.posX + box[0], this.hero.posY + 100 + box[1], this.hero.posX + box[2], this.hero.posY + 100 + box[3]))
            {
              takeDamage((short)40);
              this.isBoss = true;
              this.scoreA = 5;
              this.scoreB = this.playerX;
              this.flashTimer2 = this.playerY;
              return;
            }
          }
        }
      }
      else if (this.hero.phase == 18)
      {
        jj = this.hero.bodySprite.partIndex((byte)11);

        if ((jj = this.hero.bodySprite.findPart((byte)11, jj)) >= 34) {
          if (jj <= 40) {
            int[] box = this.hero.bodySprite.getPartBox(jj);
            // With screenWidth 240 the shift is 120 pixels: moveDir 1 tests the segment shifted
            // 120 left here and unshifted below, moveDir 0 the reverse; both tests can hit in one
            // frame for 80 damage.
            if (segmentHits(this.hero.posX + box[0] - this.hero.moveDir * this.screenWidth / 2, this.hero.posY + 100 + box[1], this.hero.posX + box[2] - this.hero.moveDir * this.screenWidth / 2, this.hero.posY + 100 + box[3]))
            {
              takeDamage((short)40);
              this.isBoss = true;
              this.scoreA = 5;
              this.scoreB = this.playerX;
              this.flashTimer2 = this.playerY;
            }

            if (segmentHits(this.hero.posX + box[0] + this.screenWidth / 2 * (this.hero.moveDir == 0 ? -1 : 0), this.hero.posY + 100 + box[1], this.hero.posX + box[2] + this.screenWidth / 2 * (this.hero.moveDir == 0 ? -1 : 0), this.hero.posY + 100 + box[3]))
            {
              takeDamage((short)40);
              this.isBoss = true;
              this.scoreA = 5;
              this.scoreB = this.playerX;
              this.flashTimer2 = this.playerY;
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

    // Box corners from the player's centre and the half sizes in ammoTable: left tt, top vv, right
    // ss, bottom rr.
    int tt = this.playerX - ammoTable[0];
    int vv = this.playerY - ammoTable[1];
    int ss = this.playerX + ammoTable[0];
    int rr = this.playerY + ammoTable[1];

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
  private void drawBullets(Graphics g)
  {
    int ii = 9;
    for (;;) {
      if (ii < 0) break;
      if ((this.bulletActive[ii]) && (this.optionX[ii] <= 4)) {
        if (this.frameTick % 10 < 5) {
          if (this.optionX[ii] == 1)
            drawImage(g, hpImages[0], this.optionY[ii], this.optionW[ii] + 1, 3);
          else if (this.optionX[ii] == 2) {
            drawImage(g, hpImages[0], this.optionY[ii], this.optionW[ii] + 2, 3);
          }
          else
          {
            drawImage(g, hpImages[0], this.optionY[ii], this.optionW[ii], 3);
          }
          drawImage(g, hpImages[(this.optionX[ii] + 1)], this.optionY[ii], this.optionW[ii], 3);
        }
        else {
          drawImage(g, hpImages[(this.optionX[ii] + 1)], this.optionY[ii], this.optionW[ii], 3);
        }
      }
      ii--;
    }
  }

  /**
   * The x argument becomes the pickup's kind, y its horizontal position and dir its vertical
   * position, as the other pickup methods read them; if all 10 slots are in use nothing is added.
   */
  private void spawnBullet(int x, int y, int dir) {
    int ii = 9;
    byte jj = 0;

    for (;;) {
      if (ii < 0) break;
      if (!this.bulletActive[ii]) {
        this.bulletActive[ii] = true;
        this.optionX[ii] = x;
        this.optionLimits[ii] = 200;
        this.optionY[ii] = y;
        this.optionW[ii] = dir;

        // A random index 0 to 7 picks one of eight directions: 0 to 3 use moveOffsets rows
        // directly and 4 to 7 use rows 0 to 3 negated, all doubled.
        if ((jj = (byte)Math.abs(random.nextInt() % 8)) < 4) {
          this.optionH[ii] = (this.moveOffsets[jj][0] << 1);
          this.optionValues[ii] = (this.moveOffsets[jj][1] << 1);
        } else {
          this.optionH[ii] = (-this.moveOffsets[(jj - 4)][0] << 1);
          this.optionValues[ii] = (-this.moveOffsets[(jj - 4)][1] << 1);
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
  private void updateBullets()
  {
    int ii = 9;

    for (;;) {
      if (ii < 0) break;
      if (this.bulletActive[ii]) {
        this.optionLimits[ii] -= 1;
        if (this.optionLimits[ii] > 0) {
          // Example: at x = 235 with a 240-pixel width it is clamped to 230 and its horizontal
          // speed reversed.
          if ((this.optionY[ii] < 10) || (this.optionY[ii] > this.screenWidth - 10))
          {
            if (this.optionY[ii] < 10)
              this.optionY[ii] = 10;
            if (this.optionY[ii] > this.screenWidth - 10)
              this.optionY[ii] = (this.screenWidth - 10);
            this.optionH[ii] *= -1;
          }

          if ((this.optionW[ii] < 10) || (this.optionW[ii] > this.screenHeight - 10))
          {
            if (this.optionW[ii] < 10)
              this.optionW[ii] = 10;
            if (this.optionW[ii] > this.screenHeight - 10)
              this.optionW[ii] = (this.screenHeight - 10);
            this.optionValues[ii] *= -1;
          }
        }
        else if ((this.optionY[ii] < -10) || (this.optionY[ii] > this.screenWidth + 10) || (this.optionW[ii] < -10) || (this.optionW[ii] > this.screenHeight + 10))
        {
          this.bulletActive[ii] = false;
        }

        this.optionY[ii] += this.optionH[ii] * 1;
        this.optionW[ii] += this.optionValues[ii] * 1;
      }

      ii--;
    }
  }

  /**
   * A pickup is collected when its centre is within 21 pixels horizontally and 12 vertically of
   * the player, which applies upgrade for its kind and frees the slot.
   */
  private void checkBulletHits() {
    int ii = 9;

    for (;;) {
      if (ii < 0) break;
      if ((this.bulletActive[ii]) && (this.canSpawn) && (Math.abs(this.playerX - this.optionY[ii]) <= 21) && (Math.abs(this.playerY - this.optionW[ii]) <= 12))
      {
        upgrade(this.optionX[ii]);
        this.bulletActive[ii] = false;
      }

      ii--;
    }
  }

  // Step toward the target: the longer axis moves 4 units, the other in proportion, both times scale.
  public static int[] computeStep(int startX, int startY, int targetX, int targetY, int scale)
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
  private void drawLabel(String text, int x, int y, int width, Graphics g)
  {
    drawText(g, text, x, y, 13609330, width);
  }

  /**
   * Writes one line to standard output.
   */
  private static void logLine(String s) {
    System.out.println(s);
  }
}
