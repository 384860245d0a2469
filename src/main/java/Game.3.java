/*
 * Runs a MIDP canvas game. paint advances a frame counter, hands the Graphics to one
 * screen-drawing routine chosen by mode, and starts music from mode 3 upward. Each gameplay tick
 * is split into stages. updateLogic covers player timers, the scripted battle intro in phase 1,
 * wave spawning, weapon fire, skill timing and energy refill. updateSprites, updateBoss and
 * updateEffects advance the world, and checkPlayerHits resolves contact between the player and the
 * enemies or the boss. Per-enemy state lives in parallel arrays scanned over slots 0..39 and
 * particle state in arrays scanned over 0..79, so all of them must be allocated before these
 * methods run.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class Game extends Canvas implements Runnable {

  public byte[] data;
  public boolean enabled = true;
  public Player player;
  /**
   * Fixed logical screen size; every centred layout below uses these values halved by a shift,
   * e.g. 240 >> 1 = 120.
   */
  private static short screenWidth = 240;
  private static short screenHeight = 320;
  private static Random random = new Random();
  private Boss hero;
  boolean ready;
  private int frameTick;
  private byte mode;
  private byte sub;
  /**
   * Padding added to every contact test, index 0 on the x axis and index 1 on y. An enemy 20 wide
   * touches the player when the x gap is at most 10 + 6 = 16.
   */
  public static byte[] ammoTable = new byte[]{6, 8};
  private boolean paused;
  private int flashTimer;
  private int mainWeaponLevel;
  private int altWeaponLevel;
  Sprite mainSprite;
  Sprite effectSprite;
  Sprite ballSprite;
  private boolean skillEffectOn;
  private short targetX;
  private short targetY;
  private byte powerLevel;
  private byte particleSpeed;
  private byte particleStep;
  /**
   * Counts ticks while a skill is being advanced; skill 0 ends once this reaches 200.
   */
  private int frameTicks;
  private boolean[] skillActive;
  private int playerX;
  private int playerY;
  private int energy;
  private int maxEnergy;
  private boolean canSpawn;
  private int combo;
  private int invincibleTimer;
  private int ammo;
  private int bombCount;
  private int weaponMode;
  private int attackDelay;
  private int fireDelay;
  private int spawnTick;
  /**
   * Per-enemy slots. checkPlayerHits scans indices 0..39, so this and the other enemy arrays need
   * at least 40 entries.
   */
  private boolean[] enemyAlive;
  private int[] enemyX;
  private int[] enemyY;
  private int[] enemyWidth;
  private int[] enemyHeight;
  private int[] enemyPower;
  private boolean[] enemyHit;
  private boolean[] disabledEnemies;
  private byte[] enemyState;
  private byte[] enemyHitFrames;
  Sprite[] sprites;
  boolean[] spriteVisible;
  Sprite menuSprite;
  Sprite hudSprite;
  Sprite backButton;
  Sprite buttonSprite2;
  Sprite confirmButton;
  private byte bombStage;
  private boolean bombActive;
  private Rect hitBox;
  private boolean[] ballActive;
  private int knockX;
  private int knockY;
  private int[] enemyKnockX;
  private int[] enemyKnockY;
  private int bossPushX;
  private int bossPushY;
  private static Image logoImage = null;
  private byte phase;
  Sprite battleSprite;
  private boolean bossActive;
  private byte animState;
  private byte animTick;
  private boolean heroActive;
  private Image[] dazhaoImages;
  /**
   * Per-particle slots; drawParticles scans 80 of them.
   */
  private boolean[] particleAlive;
  private int[] particleX;
  private int[] particleY;
  private int[] particleFrame;
  private int[] particleDirX;
  private int[] particleDirY;
  private int[] particleDist;
  Sprite uiSprite;
  Sprite bulletSprite;
  Sprite enemySprite;
  Sprite itemSprite;
  Sprite bombSprite;
  Sprite explosionSprite;
  Sprite bossSprite;
  Sprite backgroundSprite;
  Sprite numberSprite;
  byte[] collisionData;
  byte[] select;
  byte[][] levelTable;
  public boolean musicMuted;
  /**
   * Rows are indexed by boss type; columns 0/1 and 2/3 are two pairs of half-width and half-height
   * used for different boss phases.
   */
  private short[][] hitBoxes;
  byte[] frameDelays;
  long lastMillis;
  private int coinCount;
  private int keyCount;
  /**
   * The four x offsets drawn for intro slots 3 to 6, each taken from jumpHeights.
   */
  int[] currentSlots;
  int[] jumpHeights;

  private void checkPlayerHits() {
    int i;
    // All contact is skipped while any skill is active, so skills make the player immune to both
    // enemies and the boss.
    if (!skillActive[0] && !skillActive[1] && !skillActive[2]) {
      for (i = 0; i < 40; i++) {
        if (enemyAlive[i]) {
          // Only enemies in state 0 can hit, and only while canSpawn is set. Overlap means the
          // centre gaps are within half the enemy size plus the ammoTable padding.
          if (canSpawn && enemyState[i] == 0 && Math.abs(enemyX[i] - playerX) <= enemyWidth[i] / 2 + ammoTable[0] && Math.abs(enemyY[i] - playerY) <= enemyHeight[i] / 2 + ammoTable[1]) {
            // The player is charged half the enemy's power, e.g. 30 gives 15. The enemy is then
            // flagged so it does not hit again.
            takeDamage((short) (enemyPower[i] / 2));
            paused = true;
            flashTimer = 10;
            if (musicMuted) {
              vibrate(100);
            }
            enemyHit[i] = true;
            disabledEnemies[i] = true;
            enemyHitFrames[i] = 1;
            // Knockback pushes the player 5 away from the enemy and the enemy 3 the other way, one
            // axis at a time. If the positions are equal on an axis, that axis's knock value is
            // left as it was.
            if (playerY > enemyY[i]) {
              knockY = 5;
              enemyKnockY[i] = -3;
            }
            if (playerY < enemyY[i]) {
              knockY = -5;
              enemyKnockY[i] = 3;
            }
            if (playerX > enemyX[i]) {
              knockX = 5;
              enemyKnockX[i] = -3;
            }
            if (playerX < enemyX[i]) {
              knockX = -5;
              enemyKnockX[i] = 3;
            }
          }
        }
      }
      // The boss check runs only after the enemy scan; a boss at zero health never hurts the
      // player.
      if (heroActive && hero.health > 0) {
        if (hero.bossType == 0 || hero.bossType == 2 || hero.bossType == 3 || hero.bossType == 4 || hero.bossType == 5) {
          // Uses this class's phase field, not hero.phase, to pick columns: 2/3 when phase % 4 ==
          // 0, else 0/1. Any failed condition returns at once, so no other boss handling follows.
          if (hero.phase < 1 || !canSpawn || !hero.active || Math.abs(hero.posX - playerX) > hitBoxes[hero.bossType][phase % 4 == 0 ? 2 : 0] + ammoTable[0] || Math.abs(hero.posY - playerY) > hitBoxes[hero.bossType][phase % 4 == 0 ? 3 : 1] + ammoTable[1]) {
            return;
          }
          if (musicMuted) {
            vibrate(100);
          }
          // Boss contact costs the player a fixed 200. The boss takes 32 with lastHitPart set to
          // 99 for that call only, then reset to -1.
          takeDamage((short) 200);
          paused = true;
          flashTimer = 10;
          hero.lastHitPart = 99;
          Boss.takeDamageOf(hero, (byte) 32);
          hero.lastHitPart = -1;
          // Contact with the boss also starts the bomb sequence at stage 1.
          bombActive = true;
          bombStage = 1;
          if (playerY > hero.posY) {
            knockY = 5;
            bossPushY = -5;
          }
          if (playerY < hero.posY) {
            knockY = -5;
            bossPushY = 5;
          }
          if (playerX > hero.posX) {
            knockX = 5;
            bossPushX = -5;
          }
          if (playerX < hero.posX) {
            knockX = -5;
            bossPushX = 5;
          }
        } else {
          if (hero.bossType == 1) {
            // Type 1 uses columns 0/1 during phases 1 to 5 and columns 2/3 during phases 6 to 9;
            // other phases never collide.
            if (hero.phase >= 1 && hero.phase <= 5) {
              if (canSpawn && hero.active && Math.abs(hero.posX - playerX) <= hitBoxes[hero.bossType][0] + ammoTable[0] && Math.abs(hero.posY - playerY) <= hitBoxes[hero.bossType][1] + ammoTable[1]) {
                if (musicMuted) {
                  vibrate(100);
                }
                takeDamage((short) 200);
                paused = true;
                flashTimer = 10;
                hero.lastHitPart = 99;
                Boss.takeDamageOf(hero, (byte) 32);
                hero.lastHitPart = -1;
                bombActive = true;
                bombStage = 1;
                if (playerY > hero.posY) {
                  knockY = 5;
                  bossPushY = -5;
                }
                if (playerY < hero.posY) {
                  knockY = -5;
                  bossPushY = 5;
                }
                if (playerX > hero.posX) {
                  knockX = 5;
                  bossPushX = -5;
                }
                if (playerX < hero.posX) {
                  knockX = -5;
                  bossPushX = 5;
                }
              }
            } else if (hero.phase >= 6 && hero.phase <= 9 && canSpawn && hero.active && Math.abs(hero.posX - playerX) <= hitBoxes[hero.bossType][2] + ammoTable[0] && Math.abs(hero.posY - playerY) <= hitBoxes[hero.bossType][3] + ammoTable[1]) {
              if (musicMuted) {
                vibrate(100);
              }
              takeDamage((short) 200);
              paused = true;
              flashTimer = 10;
              hero.lastHitPart = 99;
              Boss.takeDamageOf(hero, (byte) 32);
              hero.lastHitPart = -1;
              // Integer percent threshold, e.g. maxHealth 1000 triggers below 400.
              if (hero.health < hero.maxHealth * 40 / 100) {
                // below 40% health: merge all part health into the first part
                hero.phase = 3;
                Boss.resetBoss(hero);
                i = 0;
                // With part healths 100, 50 and 30, part 0 ends with 180 and the rest with 0.
                for (int k = 0; k < hero.partHealth.length; k++) {
                  i += hero.partHealth[k];
                  hero.partHealth[k] = 0;
                }
                hero.partHealth[0] = i;
                hero.bodySprite.setEnabled((byte) 0, true);
                hero.bodySprite.setEnabled((byte) 1, true);
                hero.partAlive[0] = true;
              }
              if (playerY > hero.posY) {
                knockY = 5;
                bossPushY = -5;
              }
              if (playerY < hero.posY) {
                knockY = -5;
                bossPushY = 5;
              }
              if (playerX > hero.posX) {
                knockX = 5;
                bossPushX = -5;
              }
              if (playerX < hero.posX) {
                knockX = -5;
                bossPushX = 5;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Resets the player for a new run; canSpawn enables contact checks and energy refill.
   */
  private void initPlayer() {
    canSpawn = true;
    combo = 0;
    bombCount = 2;
    ammo = 30;
    invincibleTimer = 20;
    // Half the starting invincibility: 20 >> 1 = 10 ticks before the first wave can spawn.
    attackDelay = invincibleTimer >> 1;
    fireDelay = 0;
    playerX = screenWidth / 2;
    // Starts horizontally centred and 20 px below the bottom edge (y = 340).
    playerY = screenHeight + 20;
  }

  private void updateLogic() {
    int i;
    updateMovement();
    // In phase 1 the invincibility and ammo counters only count down once bossActive is set; until
    // then the battle intro script runs instead.
    if (phase == 1) {
      if (bossActive) {
        if (invincibleTimer > 0) {
          invincibleTimer--;
        }
        if (ammo > 0) {
          ammo--;
        }
      } else {
        battleSprite.setPosition(screenWidth >> 1, screenHeight >> 1);
        // State 19 holds until no skill is active, then falls back to 17.
        if (animState == 19) {
          if (!skillActive[0] && !skillActive[1] && !skillActive[2]) {
            animState = 17;
          }
        } else if (battleSprite.isDone(animState)) {
          // States 1, 4, 7 and 10 each replay their animation 10 times before advancing. State 4
          // switches weaponMode to 4, state 7 gives main weapon level 4, and state 10 swaps that
          // for alt weapon level 4.
          if (animState == 1) {
            animTick++;
            battleSprite.play((byte) 1);
            if (animTick >= 10) {
              animTick = 0;
              animState++;
            }
          } else if (animState == 4) {
            weaponMode = 4;
            animTick++;
            battleSprite.play((byte) 4);
            if (animTick >= 10) {
              animTick = 0;
              animState++;
            }
          } else if (animState == 7) {
            weaponMode = 1;
            mainWeaponLevel = 4;
            animTick++;
            battleSprite.play((byte) 7);
            if (animTick >= 10) {
              animTick = 0;
              animState++;
            }
          } else if (animState == 10) {
            mainWeaponLevel = 0;
            altWeaponLevel = 4;
            animTick++;
            battleSprite.play((byte) 10);
            if (animTick >= 10) {
              animTick = 0;
              animState++;
            }
          } else if (animState == 13) {
            altWeaponLevel = 0;
            if (bombCount <= 1 && (skillActive[0] || skillActive[1] || skillActive[2])) {
              animState++;
            }
          } else if (animState == 14) {
            animState = 19;
          } else if (animState == 16) {
            animState = 0;
          } else {
            // Leaving state 12 grants one bomb.
            if (animState == 12) {
              bombCount++;
            }
            animState++;
          }
          // Reaching 18 ends the intro. bossActive is set and the sprite released, so the non-boss
          // branch, which would dereference battleSprite, is not entered again.
          if (animState == 18) {
            bossActive = true;
            if (battleSprite != null) {
              battleSprite.release();
              battleSprite = null;
            }
          }
        }
      }
    } else {
      if (invincibleTimer > 0) {
        invincibleTimer--;
      }
      if (ammo > 0) {
        ammo--;
      }
    }
    // While a skill is active, no waves spawn, no shots fire and attackDelay stops counting.
    if (!skillActive[0] && !skillActive[1] && !skillActive[2]) {
      attackDelay--;
      // Waves spawn once attackDelay drops below zero, if there is no boss or the boss is past
      // phase 1.
      if (attackDelay < 0 && (!heroActive || hero.phase > 1)) {
        spawnWave();
      }
      if (mainWeaponLevel > 0 || altWeaponLevel > 0) {
        if (fireDelay > 0) {
          fireDelay--;
        }
        // Fires only when fireDelay is 0 and a weapon level is above zero, under the same
        // boss-phase condition as spawning.
        if (fireDelay == 0 && (!heroActive || hero.phase > 1)) {
          fireWeapons();
        }
      }
    }
    updateEntities();
    // only the first active skill is advanced each tick
    for (i = 0; i < skillActive.length; i++) {
      if (skillActive[i]) {
        // Balls are cleared every tick unless skill 2 is the one running.
        if (i != 2) {
          for (int k = 0; k < ballActive.length; k++) {
            ballActive[k] = false;
          }
        }
        switch (i) {
          case 0:
            // Skill 0 lasts 200 ticks and then also turns off the particle effect flag.
            if (frameTicks >= 200) {
              skillActive[0] = false;
              skillEffectOn = false;
            }
            break;
          case 1:
            if (frameTicks >= 200) {
            }
            break;
          case 2:
            // With power at least 1, skill 2 raises particle speed by 1 every 30 ticks, capped at
            // 8. Ticks 0, 30, ..., 210 bring it to 8, though particleStep keeps counting.
            if (powerLevel >= 1) {
              if (frameTicks % 30 == 0) {
                particleStep++;
                particleSpeed = particleStep;
              }
              if (particleSpeed >= 8) {
                particleSpeed = 8;
              }
            }
            break;
        }
        frameTicks++;
        break;
      }
    }
    // Energy refills by 9 every 25 frames up to maxEnergy, e.g. frames 0 to 99 add 4 x 9 = 36.
    if (canSpawn && frameTick % 25 == 0) {
      energy += 9;
      if (energy >= maxEnergy) {
        energy = maxEnergy;
      }
    }
  }

  /**
   * The level script steps once every frameDelays[phase - 1] ticks, so phase must be at least 1
   * and within that table. In phase 1 it waits until the intro has finished.
   */
  private void updateSprites() {
    if (phase == 1) {
      if (bossActive && spawnTick % frameDelays[phase - 1] == 0) {
        stepScript();
      }
    } else if (spawnTick % frameDelays[phase - 1] == 0) {
      stepScript();
    }
    updateEnemies();
    // Hazards are updated only while no boss is present.
    if (!heroActive) {
      updateHazards();
    }
    updateCoins();
    updateDoors();
  }

  private void updateBoss() {
    if (heroActive && hero.active) {
      Boss.updateBoss(hero);
      Boss.updateAttackTickOf(hero);
    }
  }

  private void updateEffects() {
    updateParticles();
    updateHud();
  }

  private void drawCheckDialog(Graphics g) {
    paintPanel(g, confirmButton, coinCount, screenWidth >> 1, screenHeight >> 1);
    drawSoftKeys(g, "确定", "返回");
  }

  private void drawQuitConfirm(Graphics g) {
    paintPanel(g, confirmButton, 7, screenWidth >> 1, screenHeight >> 1);
    drawText(g, "确定终止游戏？", screenWidth / 2, screenHeight / 2, 13609330, 65);
    drawSoftKeys(g, "确定", "返回");
  }

  private void drawExitConfirm(Graphics g) {
    paintPanel(g, buttonSprite2, 24, screenWidth >> 1, screenHeight >> 1);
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
        drawContinuePrompt(g);
        return;
      case 8:
        drawWinScreen(g);
        return;
      case 9:
        drawLoading(g);
        return;
      case 10:
        drawCheckDialog(g);
        return;
      case 11:
        drawResultPanel(g);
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
    if (sub == 0) {
      sub++;
      return;
    }
    if (sub == 1) {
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
      // logo stays up at least 1500 ms: if 400 ms have passed since lastMillis, the next step
      // sleeps 1100 ms.
      switch (sub++) {
        case 0:
          logoImage = loadImage(logoImage, "/logo1.png");
          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(16777215);
          g.fillRect(0, 0, screenWidth, screenHeight);
          drawImage(g, logoImage, screenWidth >> 1, screenHeight >> 1, 3);
          lastMillis = System.currentTimeMillis();
          return;
        case 2:
          logoImage = null;
          System.gc();
          if (1500L - (System.currentTimeMillis() - lastMillis) > 0L) {
            Thread.sleep(1500L - (System.currentTimeMillis() - lastMillis));
          }
          logoImage = loadImage(logoImage, "/logo2.png");
          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(16777215);
          g.fillRect(0, 0, screenWidth, screenHeight);
          drawImage(g, logoImage, screenWidth >> 1, screenHeight >> 1, 3);
          lastMillis = System.currentTimeMillis();
          System.gc();
          return;
        case 4:
          logoImage = null;
          System.gc();
          if (1500L - (System.currentTimeMillis() - lastMillis) > 0L) {
            Thread.sleep(1500L - (System.currentTimeMillis() - lastMillis));
          }
          logoImage = loadImage(logoImage, "/logo3.png");
          g.setClip(0, 0, screenWidth, screenHeight);
          g.setColor(0);
          g.fillRect(0, 0, screenWidth, screenHeight);
          drawImage(g, logoImage, screenWidth >> 1, screenHeight >> 1, 3);
          lastMillis = System.currentTimeMillis();
          System.gc();
          return;
        case 6:
          logoImage = null;
          System.gc();
          if (1500L - (System.currentTimeMillis() - lastMillis) > 0L) {
            Thread.sleep(1500L - (System.currentTimeMillis() - lastMillis));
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
    switch (sub) {
      case 0:
        backButton.setPosition(screenWidth >> 1, screenHeight >> 1);
        keyCount = 0;
        backButton.play((byte) 0);
        backButton.play((byte) 9);
        sub++;
        return;
      case 1:
        // The background is drawn twice, 392 px apart, and shifted by keyCount from 0 to 392 and
        // back to 0, so it scrolls without a gap.
        backButton.drawSlot(g, (byte) 0, keyCount, 0);
        backButton.drawSlot(g, (byte) 0, -392 + keyCount, 0);
        if (keyCount < 392) {
          keyCount++;
        } else {
          keyCount = 0;
        }
        backButton.drawSlot(g, (byte) 9);
        if (backButton.isDone((byte) 9)) {
          backButton.play((byte) 1);
          backButton.play((byte) 8);
          sub++;
          return;
        }
        return;
      case 2:
        backButton.drawSlot(g, (byte) 0, keyCount, 0);
        backButton.drawSlot(g, (byte) 0, -392 + keyCount, 0);
        if (keyCount < 392) {
          keyCount++;
        } else {
          keyCount = 0;
        }
        backButton.drawSlot(g, (byte) 1, 70, 140);
        backButton.drawSlot(g, (byte) 8);
        // When slot 1 finishes, slots 2 to 7 start, the four columns take jumpHeights 0 to 3 in
        // order, and the intro jumps to sub 10.
        if (backButton.isDone((byte) 1)) {
          backButton.play((byte) 2);
          backButton.play((byte) 3);
          currentSlots[0] = jumpHeights[0];
          backButton.play((byte) 4);
          currentSlots[1] = jumpHeights[1];
          backButton.play((byte) 5);
          currentSlots[2] = jumpHeights[2];
          backButton.play((byte) 6);
          currentSlots[3] = jumpHeights[3];
          backButton.play((byte) 7);
          sub = 10;
        }
        // The prompt blinks: shown during the first 6 of every 12 frames.
        if (frameTick % 12 < 6) {
          drawText(g, "按确定键继续", (screenWidth - g.getFont().stringWidth("按确定键继续")) / 2, screenHeight - 25, 16777215, 20);
          return;
        }
        return;
      case 3:
        paintPanel(g, buttonSprite2, coinCount, screenWidth >> 1, (screenHeight >> 1) + 6);
        drawSoftKeys(g, "确定", "");
        return;
      case 10:
        backButton.drawSlot(g, (byte) 0, keyCount, 0);
        backButton.drawSlot(g, (byte) 0, -392 + keyCount, 0);
        if (keyCount < 392) {
          keyCount++;
        } else {
          keyCount = 0;
        }
        backButton.drawSlot(g, (byte) 3, currentSlots[0], 0);
        backButton.drawSlot(g, (byte) 4, currentSlots[1], 0);
        backButton.drawSlot(g, (byte) 5, currentSlots[2], 0);
        backButton.drawSlot(g, (byte) 6, currentSlots[3], 0);
        backButton.drawSlot(g, (byte) 2);
        backButton.drawSlot(g, (byte) 7, 85, 80);
        backButton.drawSlot(g, (byte) 8);
        if (backButton.isDone((byte) 3)) {
          // Each column that finishes its animation picks a new offset. Math.abs(nextInt() % 4) is
          // always 0 to 3, so the index stays inside jumpHeights.
          currentSlots[0] = jumpHeights[Math.abs(random.nextInt() % 4)];
          backButton.play((byte) 3);
        }
        if (backButton.isDone((byte) 4)) {
          currentSlots[1] = jumpHeights[Math.abs(random.nextInt() % 4)];
          backButton.play((byte) 4);
        }
        if (backButton.isDone((byte) 5)) {
          currentSlots[2] = jumpHeights[Math.abs(random.nextInt() % 4)];
          backButton.play((byte) 5);
        }
        if (backButton.isDone((byte) 6)) {
          currentSlots[3] = jumpHeights[Math.abs(random.nextInt() % 4)];
          backButton.play((byte) 6);
        }
        // Slot 7 restarts with roughly even odds each frame after it finishes, since about half of
        // nextInt values are negative.
        if (backButton.isDone((byte) 7) && random.nextInt() < 0) {
          backButton.play((byte) 7);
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
    if (skillActive[2] && skillEffectOn) {
      for (int i = 0; i < 80; i++) {
        // A dead slot respawns with x anywhere from -width to 2 x width - 1. If x lands on screen,
        // y goes up to 200 px above or below the screen; otherwise y lies between -200 and height
        // - 1.
        if (!particleAlive[i]) {
          particleAlive[i] = true;
          particleX[i] = -screenWidth + Math.abs(random.nextInt() % (screenWidth * 3));
          if (particleX[i] > 0 && particleX[i] < screenWidth) {
            int offsetY = Math.abs(random.nextInt() % 200);
            particleY[i] = Math.abs(random.nextInt() % 2) == 0 ? -offsetY : screenHeight + offsetY;
          } else {
            particleY[i] = -200 + Math.abs(random.nextInt() % (screenHeight + 200));
          }
          particleFrame[i] = Math.abs(random.nextInt() % 5);
          // Distance is the integer square root of the squared gaps. Each direction component is
          // scaled by 10000, e.g. gaps 30 and 40 give distance 50 and directions 6000 and 8000.
          particleDist[i] = integerSqrt(Math.abs(Math.abs(particleY[i]) - targetY) * Math.abs(Math.abs(particleY[i]) - targetY) + Math.abs(Math.abs(particleX[i]) - targetX) * Math.abs(Math.abs(particleX[i]) - targetX));
          particleDirX[i] = (10000 * Math.abs(Math.abs(particleX[i]) - targetX)) / particleDist[i];
          particleDirY[i] = (10000 * Math.abs(Math.abs(particleY[i]) - targetY)) / particleDist[i];
        } else {
          // A particle touching the ball sprite is removed and respawns on a later pass.
          hitBox.setCentered(particleX[i], particleY[i], 5, 5);
          if (ballSprite.collidesWith(hitBox)) {
            particleAlive[i] = false;
          } else if (powerLevel >= 1) {
            particleDist[i] = integerSqrt(Math.abs(Math.abs(particleY[i]) - targetY) * Math.abs(Math.abs(particleY[i]) - targetY) + Math.abs(Math.abs(particleX[i]) - targetX) * Math.abs(Math.abs(particleX[i]) - targetX));
            // Adding 1 keeps the divisor positive when a particle sits on the target.
            particleDirX[i] = (10000 * Math.abs(Math.abs(particleX[i]) - targetX)) / (particleDist[i] + 1);
            particleDirY[i] = (10000 * Math.abs(Math.abs(particleY[i]) - targetY)) / (particleDist[i] + 1);
            // Within 5 px of the target on an axis, the particle stops moving on that axis. At
            // speed 8 with direction 6000, a step moves 8 x 6000 / 10000 = 4 px.
            if (particleX[i] < targetX - 5 || particleX[i] >= targetX + 5) {
              if (particleX[i] > targetX) {
                particleX[i] -= (particleSpeed * particleDirX[i]) / 10000;
              } else {
                particleX[i] += (particleSpeed * particleDirX[i]) / 10000;
              }
            }
            if (particleY[i] < targetY - 5 || particleY[i] >= targetY + 5) {
              if (particleY[i] > targetY) {
                particleY[i] -= (particleSpeed * particleDirY[i]) / 10000;
              } else {
                particleY[i] += (particleSpeed * particleDirY[i]) / 10000;
              }
            }
            // Only surviving particles are drawn, and only while power is at least 1; a slot that
            // respawned this pass is drawn from the next pass.
            drawImage(g, dazhaoImages[particleFrame[i]], particleX[i], particleY[i], 20);
          }
        }
      }
    }
  }
}
