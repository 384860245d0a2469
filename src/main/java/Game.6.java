/*
 * Spawns, moves and resolves hits for the player's shots against a pool of 40 enemies and a single
 * Boss, and draws the hit effects as it goes. spawnWave picks a pattern from stageIndex and
 * difficulty and places the shots through spawnEntity into 40 parallel entity slots.
 * updateEntities advances those shots each tick, in tenths of a pixel. paintEntities handles shot
 * types 0–2 and 10–12: it culls off-screen shots, applies damage from damageTable or spawnDelays,
 * and then paints the per-enemy hit sprites flagged in enabled. updateEntityCollisions handles
 * area weapons 3–5, whose lifetime follows flags, and tests sprite overlaps against enemy boxes
 * and a boss box taken from hitBoxes.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class Game extends Canvas implements Runnable
{
  public byte[] dataBuffer;
  public boolean running = true;
  public Player music;

  /**
   * Right edge for horizontal culling; a shot whose pixel x leaves 0..screenWidth is freed in
   * paintEntities.
   */
  private static short screenWidth = 240;

  /**
   * Shared source of jitter for boss hit effects; nextInt() % n can be negative, so an offset
   * ranges from -(n-1) to n-1.
   */
  private static Random random = new Random();

  private Boss hero;

  public static byte[] ammoTable = { 6, 8 };

  /**
   * Row index into spawnDelays, which supplies the damage for shot types 10–12.
   */
  private int currentWeapon;

  /**
   * Column index into spawnDelays, used together with currentWeapon.
   */
  private int currentAmmo;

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
   * Must be true for area weapons 3–5 to touch enemies or the boss.
   */
  private boolean active;

  /**
   * Enables area weapon types 3–5 through index type - 3; a cleared flag frees that shot on the
   * next collision pass.
   */
  private boolean[] flags;

  /**
   * Player x in pixels; beams aim from it, and knockback directions compare against it.
   */
  private int playerX;

  private int playerY;

  /**
   * Damage per hit for shot types 0–2, indexed by stageIndex and then by difficulty.
   */
  byte[][] damageTable;

  /**
   * Read as the damage for shot types 10–12, indexed by currentWeapon and currentAmmo.
   */
  byte[][] spawnDelays;

  /**
   * While this is false, spawnEntity does nothing, so spawnWave only sets cooldown.
   */
  private boolean canSpawn;

  private int stageIndex;

  private int difficulty;

  /**
   * Marks a slot as in use; the entity arrays below are parallel, and every loop here walks 40
   * slots.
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
   * Set by spawnWave to 2, 3 or 4, depending on the pattern fired.
   */
  private int cooldown;

  /**
   * Enemy pool; its parallel arrays are indexed 0–39 in every loop here.
   */
  private boolean[] enemyAlive;

  private int[] enemyX;

  private int[] enemyY;

  /**
   * Used as the enemy's full width in hit tests; half of it (>> 1) is the horizontal reach from
   * the centre.
   */
  private int[] angle;

  /**
   * Full enemy height; half of it is the vertical reach from the centre.
   */
  private int[] enemyH;

  /**
   * Acts as remaining health: every hit subtracts damage, and a value at or below zero leads to
   * killEnemy or releaseEnemy.
   */
  private int[] age;

  private boolean[] enemyHit;

  private boolean[] enemyFlag;

  /**
   * An enemy can be hit only while this is 0.
   */
  private byte[] archive;

  private byte[] enemyState;

  /**
   * Set together with enemyTimer = 0 when weapon type 4 kills an enemy.
   */
  private boolean[] blink;

  private byte[] enemyTimer;

  /**
   * Per-enemy hit-effect sprite, positioned and animated on each hit.
   */
  Sprite[] sprites;

  /**
   * Marks which hit sprites to paint at the end of paintEntities; the flag is cleared after
   * painting, so an effect shows only in frames where a hit happened.
   */
  boolean[] enabled;

  private byte mode2;

  private boolean bombActive;

  /**
   * Scratch rectangle reused for every enemy and boss test, so its contents matter only right
   * after set.
   */
  private Rect hitBox;

  /**
   * Set to ±5 on a type 3 boss hit, always opposite in sign to bossPushX; loadProgressB pairs the
   * same way with bossPushY.
   */
  private int loadProgressA;

  private int loadProgressB;

  /**
   * Per-enemy horizontal push of ±3, set by weapon type 3 and pointing away from the player.
   */
  private int[] effectTimers;

  /**
   * Per-enemy vertical push of ±3, set by weapon type 3 and pointing away from the player.
   */
  private int[] effectCounts;

  /**
   * Boss push of ±5 away from the player on each axis after a type 3 hit; an axis where the
   * coordinates are equal is left unchanged.
   */
  private int bossPushX;

  private int bossPushY;

  /**
   * Game's own counter, distinct from hero.phase; for most boss types it picks the boss box size
   * in the area-weapon tests.
   */
  private byte phase;

  /**
   * The boss is considered for hits only when this flag, hero.active and a positive hero.health
   * all hold.
   */
  private boolean heroActive;

  Sprite overlay;

  Sprite bulletSprite;

  Sprite coinSprite;

  Sprite footer;

  Sprite spriteD;

  Sprite fireSprite;

  /**
   * Per bossType, two width/height pairs: indices 0–1 and 2–3.
   */
  private short[][] hitBoxes;

  /**
   * Candidate enemy indices for the beam, with -1 marking an empty slot.
   */
  private byte[] slotOrder;

  /**
   * Extra horizontal beam reach per difficulty, added to half the enemy width.
   */
  byte[] frameCounts;

  /**
   * Y of the latest beam impact, either on an enemy or at the centre of a boss part.
   */
  private int clipY;

  // Positions are kept in tenths of a pixel.
  private void spawnEntity(int type, int vx, int vy, int x, int y)
  {
    // Takes the first free slot of 40; if every slot is in use or spawning is off, the shot is
    // dropped without notice.
    if (canSpawn)
      for (int i = 0; i < 40; ++i)
        if (!alive[i])
        {
          alive[i] = true;
          entityType[i] = type;
          entityVX[i] = vx;
          // Adds an extra upward 10 to every shot, so -80 from spawnWave becomes -90 and the shot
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
   * Places one pattern of shots for the current stage and difficulty, then sets cooldown. Stage 0
   * fires one type 0 beam shot, stage 1 fans out up to five type 1 bullets, and stage 2 fires one
   * fast type 2 shot. A difficulty outside 1..4 or a stage outside 0..2 spawns nothing and leaves
   * cooldown unchanged.
   */
  private void spawnWave()
  {
    switch (stageIndex)
    {
    case 0:
      switch (difficulty)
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
      switch (difficulty)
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
      switch (difficulty)
      {
      case 1:
        spawnEntity(2, 0, -120, playerX, playerY);
        cooldown = 2;
        break;
      case 2:
        // From difficulty 2 on, the speed is -160, which spawnEntity turns into 17 px up per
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
            else if ((-entityVX[i]) / (-entityVY[i]) >= 2)
              entityFrame[i] = 3;
            else if ((-entityVX[i]) / (-entityVY[i]) >= 3)
              entityFrame[i] = 4;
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
            else if (entityVX[i] / (-entityVY[i]) >= 2)
              entityFrame[i] = 3;
            else if (entityVX[i] / (-entityVY[i]) >= 3)
              entityFrame[i] = 4;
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
  private void clearSlots()
  {
    for (int i = 0; i < slotOrder.length; ++i)
      slotOrder[i] = (byte) -1;
  }

  // Puts the enemy into the first free slot unless it is already listed.
  private void fillSlots(byte value)
  {
    int i = 0;
    while (i < slotOrder.length)
    {
      // An existing entry blocks a new one only if its enemy is alive; otherwise the value is
      // added again. When no slot is free, the value is dropped.
      if (slotOrder[i] == value && enemyAlive[slotOrder[i]])
        return;
      ++i;
    }
    for (int j = 0; j < slotOrder.length; ++j)
      if (slotOrder[j] == -1)
      {
        slotOrder[j] = value;
        return;
      }
  }

  // Sorts the listed enemies by descending y and returns the first living one.
  private byte selectTarget()
  {
    byte selected = (byte) -1;
    // Exchange sort on y, larger y first, so the enemy nearest above the player comes first; the
    // comparisons skip -1 entries, so those entries stay where they are.
    for (int i = 0; i < slotOrder.length; ++i)
      for (int j = i + 1; j < slotOrder.length; ++j)
        if (slotOrder[i] != -1 && slotOrder[j] != -1 && enemyY[slotOrder[i]] < enemyY[slotOrder[j]])
        {
          byte temp = slotOrder[i];
          slotOrder[i] = slotOrder[j];
          slotOrder[j] = temp;
        }
    // Returns -1 when no listed enemy is alive.
    for (int i = 0; i < slotOrder.length; ++i)
      if (slotOrder[i] != -1 && enemyAlive[slotOrder[i]])
      {
        selected = slotOrder[i];
        break;
      }
    return selected;
  }

  /**
   * Resolves hits for shot types 0–2 and 10–12 during painting, then draws the hit sprites of the
   * enemies struck this frame. Each shot is culled first, once its pixel y is below -10 or its x
   * leaves 0..screenWidth. Enemy tests use the enemy centre, with half of angle and half of enemyH
   * as reach, and require archive to be 0.
   */
  private void paintEntities(Graphics graphics)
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
            clearSlots();
            // A candidate must be alive, on screen (y > 0) and above the player, and within half
            // its width plus frameCounts[difficulty] of the player's x; for example, width 20 and
            // reach 4 give 14 px.
            for (int j = 0; j < 40; ++j)
              if (enemyAlive[j] && archive[j] == 0 && Math.abs(playerX - enemyX[j]) <= (angle[j] >> 1) + frameCounts[difficulty] && enemyY[j] < playerY
                  && enemyY[j] > 0)
                fillSlots((byte) j);
            // Only the lowest candidate, the one closest above the player, takes damage.
            byte target = selectTarget();
            if (target != -1)
            {
              clipY = enemyY[target];
              enemyHit[target] = true;
              age[target] -= damageTable[stageIndex][difficulty];
              sprites[target].setPosition(enemyX[target], enemyY[target]);
              sprites[target].setAnimation(2);
              enabled[target] = true;
              if (age[target] <= 0)
                killEnemy(target);
            }
            if (heroActive && hero.active && hero.health > 0)
            {
              // The boss test runs along the player's column; on a hit, clipY moves to the
              // vertical centre of the struck part.
              hero.lastHitPart = hero.hitTestColumn(playerX, playerY);
              if (hero.lastHitPart != -1)
              {
                clipY = hero.posY + hero.bodySprite.parts[hero.lastHitPart].y + hero.bodySprite.parts[hero.lastHitPart].height / 2;
                Boss.applyDamage(hero, damageTable[stageIndex][difficulty]);
                // Boss type 4 draws frame 12 of its body sprite directly instead of using sparks;
                // in phases 16–18 with a non-zero moveDir, x shifts left by half the screen width.
                // The y term reduces to 100 minus a jitter of up to ±9. difficulty must be
                // non-zero here, since 7 * difficulty is used as a modulus.
                if (hero.bossType == 4)
                {
                  if (hero.phase >= 16 && hero.phase <= 18)
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX + screenWidth / 2 * (hero.moveDir == 0 ? 0 : -1) - (playerX + random.nextInt()
                        % (7 * difficulty)), hero.posY + 100 - (hero.posY + random.nextInt() % 10));
                  else
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX - (playerX + random.nextInt() % (7 * difficulty)),
                        hero.posY + 100 - (hero.posY + random.nextInt() % 10));
                }
                else
                  for (int j = 0; j < hero.sparkSprites.length; ++j)
                    if (!hero.headActive[j])
                    {
                      hero.headActive[j] = true;
                      hero.sparkSprites[j].setPosition(playerX + random.nextInt() % (5 * difficulty), clipY + random.nextInt() % 5);
                      hero.sparkSprites[j].setAnimation(2);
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
              if (enemyAlive[j] && archive[j] == 0 && Math.abs(entityX[i] / 10 - enemyX[j]) <= angle[j] >> 1 && Math.abs(entityY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1)
              {
                alive[i] = false;
                enemyHit[j] = true;
                age[j] -= damageTable[stageIndex][difficulty];
                sprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                sprites[j].setAnimation(2);
                enabled[j] = true;
                if (age[j] <= 0)
                  killEnemy(j);
              }
            if (heroActive && hero.active && hero.health > 0)
            {
              // Point test at the bullet's pixel position; a boss hit also frees the bullet.
              hero.lastHitPart = hero.hitTestPoint(entityX[i] / 10, entityY[i] / 10);
              if (hero.lastHitPart != -1)
              {
                alive[i] = false;
                Boss.applyDamage(hero, damageTable[stageIndex][difficulty]);
                if (hero.bossType == 4)
                {
                  if (hero.phase >= 16 && hero.phase <= 18)
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX + screenWidth / 2 * (hero.moveDir == 0 ? 0 : -1) - entityX[i] / 10, hero.posY + 100 - entityY[i]
                        / 10);
                  else
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX - entityX[i] / 10, hero.posY + 100 - entityY[i] / 10);
                }
                else
                  for (int j = 0; j < hero.sparkSprites.length; ++j)
                    if (!hero.headActive[j])
                    {
                      hero.headActive[j] = true;
                      hero.sparkSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                      hero.sparkSprites[j].setAnimation(2);
                    }
              }
            }
          }
          break;
        case 2:
          // Type 2 widens its horizontal reach by 7 px at difficulty 3 and by 14 px at difficulty
          // 4; for example, width 20 at difficulty 4 reaches 10 + 14 = 24 px from the centre.
          int spread = 0;
          if (difficulty == 3)
            spread = 7;
          if (difficulty == 4)
            spread = 14;
          if (entityY[i] / 10 < -10 || entityX[i] / 10 < 0 || entityX[i] / 10 > screenWidth)
            alive[i] = false;
          else
          {
            for (int j = 0; j < 40; ++j)
              if (enemyAlive[j] && archive[j] == 0 && Math.abs(entityX[i] / 10 - enemyX[j]) <= (angle[j] >> 1) + spread && Math.abs(entityY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1)
              {
                alive[i] = false;
                enemyHit[j] = true;
                age[j] -= damageTable[stageIndex][difficulty];
                sprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                sprites[j].setAnimation(2);
                enabled[j] = true;
                if (age[j] <= 0)
                  killEnemy(j);
              }
            if (heroActive && hero.active && hero.health > 0)
            {
              hero.lastHitPart = hero.hitTestPoint(entityX[i] / 10, entityY[i] / 10);
              if (hero.lastHitPart != -1)
              {
                alive[i] = false;
                Boss.applyDamage(hero, damageTable[stageIndex][difficulty]);
                if (hero.bossType == 4)
                {
                  if (hero.phase >= 16 && hero.phase <= 18)
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX + screenWidth / 2 * (hero.moveDir == 0 ? 0 : -1) - entityX[i] / 10, hero.posY + 100 - entityY[i]
                        / 10);
                  else
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX - entityX[i] / 10, hero.posY + 100 - entityY[i] / 10);
                }
                else
                  for (int j = 0; j < hero.sparkSprites.length; ++j)
                    if (!hero.headActive[j])
                    {
                      hero.headActive[j] = true;
                      hero.sparkSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                      hero.sparkSprites[j].setAnimation(2);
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
            // Types 10–12 take their damage from spawnDelays[currentWeapon][currentAmmo] and use
            // animation 1 instead of 2.
            for (int j = 0; j < 40; ++j)
              if (enemyAlive[j] && archive[j] == 0 && Math.abs(entityX[i] / 10 - enemyX[j]) <= angle[j] >> 1 && Math.abs(entityY[i] / 10 - enemyY[j]) <= enemyH[j] >> 1)
              {
                alive[i] = false;
                enemyHit[j] = true;
                age[j] -= spawnDelays[currentWeapon][currentAmmo];
                sprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                sprites[j].setAnimation(1);
                enabled[j] = true;
                if (age[j] <= 0)
                  killEnemy(j);
              }
            if (heroActive && hero.active && hero.health > 0)
            {
              hero.lastHitPart = hero.hitTestPoint(entityX[i] / 10, entityY[i] / 10);
              if (hero.lastHitPart != -1)
              {
                alive[i] = false;
                Boss.applyDamage(hero, spawnDelays[currentWeapon][currentAmmo]);
                if (hero.bossType == 4)
                {
                  if (hero.phase >= 16 && hero.phase <= 18)
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX + screenWidth / 2 * (hero.moveDir == 0 ? 0 : -1) - entityX[i] / 10, hero.posY + 100 - entityY[i]
                        / 10);
                  else
                    hero.bodySprite.drawFrame(graphics, (byte) 12, hero.posX - entityX[i] / 10, hero.posY + 100 - entityY[i] / 10);
                }
                else
                  for (int j = 0; j < hero.sparkSprites.length; ++j)
                    if (!hero.headActive[j])
                    {
                      hero.headActive[j] = true;
                      hero.sparkSprites[j].setPosition(entityX[i] / 10, entityY[i] / 10);
                      hero.sparkSprites[j].setAnimation(1);
                    }
              }
            }
          }
          break;
        }
      }
    }
    // Paints each flagged hit sprite once with zero offset, then clears its flag.
    for (int i = 0; i < enabled.length; ++i)
      if (enabled[i])
      {
        enabled[i] = false;
        sprites[i].setOffset(0, 0);
        sprites[i].paint(graphics);
      }
  }

  /**
   * Applies area weapons 3–5, each gated by flags[type - 3] and by active. Unlike shots, these
   * entries stay alive while their flag is set, so they hit every overlapping target on every
   * call. Enemy boxes are built into the shared hitBox from position, angle and enemyH; the boss
   * box comes from hitBoxes by bossType and phase.
   */
  private void updateEntityCollisions()
  {
    for (int i = 0; i < 40; ++i)
      if (alive[i])
        switch (entityType[i])
        {
        case 3:
          // A cleared flag frees the entry; nothing else ends its life here.
          if (!flags[entityType[i] - 3])
            alive[i] = false;
          else
          {
            for (int j = 0; j < 40; ++j)
              if (enemyAlive[j] && archive[j] == 0 && active)
              {
                hitBox.set(enemyX[j], enemyY[j], angle[j], enemyH[j]);
                if (bombSprite.intersects(hitBox))
                {
                  // Type 3 causes no health loss to enemies: it marks them and sets a ±3 push away
                  // from the player on each axis. For example, a player below and to the left of
                  // the enemy gives effectCounts -3 and effectTimers 3.
                  enemyHit[j] = true;
                  enemyFlag[j] = true;
                  enemyState[j] = 2;
                  if (playerY > enemyY[j])
                    effectCounts[j] = -3;
                  if (playerY < enemyY[j])
                    effectCounts[j] = 3;
                  if (playerX > enemyX[j])
                    effectTimers[j] = -3;
                  if (playerX < enemyX[j])
                    effectTimers[j] = 3;
                }
              }
            if (heroActive && hero.active && hero.health > 0 && active)
            {
              // For boss types 0 and 2–5, the box size follows Game.phase: multiples of 4 use
              // indices 2–3, and other even values use indices 0–1. Boss type 1 picks by
              // hero.phase instead: 1–5 use indices 0–1, and 6–9 use indices 2–3.
              if (hero.bossType == 0 || hero.bossType == 2 || hero.bossType == 3 || hero.bossType == 4 || hero.bossType == 5)
              {
                if (hero.phase >= 1)
                {
                  if ((phase % 4) == 0)
                    hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][2], hitBoxes[hero.bossType][3]);
                  else if ((phase % 2) == 0)
                    hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][0], hitBoxes[hero.bossType][1]);
                }
              }
              else if (hero.bossType == 1)
                if (hero.phase >= 1 && hero.phase <= 5)
                  hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][0], hitBoxes[hero.bossType][1]);
                else if (hero.phase >= 6 && hero.phase <= 9)
                  hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][2], hitBoxes[hero.bossType][3]);
              if (bombSprite.intersects(hitBox))
              {
                // Setting lastHitPart to 99 only around applyDamage limits that value to the call;
                // afterwards the field reads -1.
                hero.lastHitPart = 99;
                Boss.applyDamage(hero, (byte) 40);
                hero.lastHitPart = -1;
                bombActive = true;
                mode2 = (byte) 3;
                // Pushes the boss away from the player: a player below the boss (playerY > posY)
                // gives bossPushY -5 and loadProgressB 5.
                if (playerY > hero.posY)
                {
                  loadProgressB = 5;
                  bossPushY = -5;
                }
                if (playerY < hero.posY)
                {
                  loadProgressB = -5;
                  bossPushY = 5;
                }
                if (playerX > hero.posX)
                {
                  loadProgressA = 5;
                  bossPushX = -5;
                }
                if (playerX < hero.posX)
                {
                  loadProgressA = -5;
                  bossPushX = 5;
                }
              }
            }
          }
          break;
        case 4:
          if (!flags[entityType[i] - 3])
            alive[i] = false;
          else
          {
            for (int j = 0; j < 40; ++j)
              if (enemyAlive[j] && archive[j] == 0 && active)
              {
                hitBox.set(enemyX[j], enemyY[j], angle[j], enemyH[j]);
                boolean value1 = bombZone.checkHit(hitBox, (byte) 0);
                boolean value2 = bombZone.checkHit(hitBox, (byte) 1);
                if (value1 || value2)
                  if (age[j] <= 0)
                  {
                    killEnemy(j);
                    blink[j] = true;
                    enemyTimer[j] = 0;
                  }
                  else
                  {
                    enemyHit[j] = true;
                    age[j] -= 10;
                  }
              }
            if (heroActive && hero.active && hero.health > 0 && active)
            {
              if (hero.bossType == 0 || hero.bossType == 2 || hero.bossType == 3 || hero.bossType == 4 || hero.bossType == 5)
              {
                if (hero.phase >= 1)
                {
                  if ((phase % 4) == 0)
                    hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][2], hitBoxes[hero.bossType][3]);
                  else if ((phase % 2) == 0)
                    hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][0], hitBoxes[hero.bossType][1]);
                }
              }
              else if (hero.bossType == 1)
                if (hero.phase >= 1 && hero.phase <= 5)
                  hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][0], hitBoxes[hero.bossType][1]);
                else if (hero.phase >= 6 && hero.phase <= 9)
                  hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][2], hitBoxes[hero.bossType][3]);
              boolean value1 = bombZone.checkHit(hitBox, (byte) 0);
              boolean value2 = bombZone.checkHit(hitBox, (byte) 1);
              if (value1 || value2)
              {
                // Deals 25 damage and sets hitFlash; for boss types other than 4, all active
                // sparks are switched off.
                hero.lastHitPart = 99;
                Boss.applyDamage(hero, (byte) 25);
                hero.lastHitPart = -1;
                hero.hitFlash = true;
                if (hero.bossType != 4)
                  for (int j = 0; j < hero.sparkSprites.length; ++j)
                    if (hero.headActive[j])
                      hero.headActive[j] = false;
              }
            }
          }
          break;
        case 5:
          if (!flags[entityType[i] - 3])
            alive[i] = false;
          else
          {
            for (int j = 0; j < 40; ++j)
              if (enemyAlive[j] && archive[j] == 0 && active)
              {
                hitBox.set(enemyX[j], enemyY[j], angle[j], enemyH[j]);
                // Follows the same pattern as type 4, but a spent enemy is passed to
                // releaseEnemy(j, false) instead of being killed.
                if (ballSprite.intersects(hitBox))
                  if (age[j] <= 0)
                    releaseEnemy(j, false);
                  else
                  {
                    enemyHit[j] = true;
                    age[j] -= 10;
                  }
              }
            if (heroActive && hero.active && hero.health > 0 && active)
            {
              if (hero.bossType == 0 || hero.bossType == 2 || hero.bossType == 3 || hero.bossType == 4 || hero.bossType == 5)
              {
                if (hero.phase >= 1)
                {
                  if ((phase % 4) == 0)
                    hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][2], hitBoxes[hero.bossType][3]);
                  else if ((phase % 2) == 0)
                    hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][0], hitBoxes[hero.bossType][1]);
                }
              }
              else if (hero.bossType == 1)
                if (hero.phase >= 1 && hero.phase <= 5)
                  hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][0], hitBoxes[hero.bossType][1]);
                else if (hero.phase >= 6 && hero.phase <= 9)
                  hitBox.set(hero.posX, hero.posY, hitBoxes[hero.bossType][2], hitBoxes[hero.bossType][3]);
              if (ballSprite.intersects(hitBox))
              {
                hero.lastHitPart = 99;
                // Deals 8 damage and sets hitFlash; sparks are cleared for every boss type,
                // including type 4.
                Boss.applyDamage(hero, (byte) 8);
                hero.lastHitPart = -1;
                hero.hitFlash = true;
                for (int j = 0; j < hero.sparkSprites.length; ++j)
                  if (hero.headActive[j])
                    hero.headActive[j] = false;
              }
            }
          }
          break;
        }
  }
}
