/*
 * Runs one boss fight for any of six boss types (bossType 0 to 5). The constructor loads the
 * shared art and the type's own art, and the game loop drives the boss through the static entry
 * points: updateBoss and updateAttackTickOf each tick, drawBoss each frame. update runs a per-type
 * state machine keyed on phase, moves the boss, starts attack channels A, B and C from rage and
 * timers, and fires bullets through spawnShot, fireVolley and the type 1 helpers; updateAttackTick
 * steps the scripted head or body pattern through runPattern. draw picks a pose, draws it through
 * drawPose and records poseIndex, which hitTestPoint and hitTestColumn then search; takeDamage
 * maps lastHitLayer to part health and hidden layers. Much state is shared with Game: the
 * special-attack flags that pause firing, the bullet and enemy arrays, captive reservations, push
 * counters, and the stage-cleared flags set when the dead boss leaves the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Boss
{
	// --- Lifecycle & core ---
	private final Game game;
	/**
	 * Selects the branch that every switch in this class takes, from 0 to 5. It is also spliced
	 * into the pack and animation names in loadBoss, so type 3 opens "/boss3.dat" and
	 * "/head04.ani". It indexes layerCounts, so it must stay below 6.
	 */
	byte bossType;
	/**
	 * Starts false and is cleared again when the dead boss has sunk past the bottom of the screen.
	 * takeDamage ignores every hit while it is false. No method in this class sets it true, so
	 * damage only lands once it has been set from outside.
	 */
	boolean active;

	// --- Position, movement & combat state ---
	int posX, posY;
	/**
	 * Screen spot of the current smoke frame. draw rolls a new spot only on some ticks and
	 * otherwise redraws at the stored spot, so the smoke stays put between rolls instead of
	 * jumping every frame.
	 */
	int particleX, particleY;
	/**
	 * phase is the per-type state number. 0 leaves the type's state machine and body drawing idle,
	 * 1 is the descent from posY -100, and higher values mean different things for each type.
	 * timer counts ticks within a phase, or idle ticks between scheduled attacks, and is zeroed on
	 * most phase changes.
	 */
	int phase, timer;
	/**
	 * For types 0, 2, 3, 4 and 5, health starts as the core's partHealth[0]. For type 1 it is the
	 * sum of all parts, and takeDamage rebuilds it as that sum after each hit. The rage,
	 * phase-switch and smoke thresholds are percentages of maxHealth, which keeps its starting
	 * value after construction.
	 */
	int health, maxHealth;
	/**
	 * Index 0 is the core and the other indexes are the parts that carry guns. spawnShot,
	 * fireVolley and the type 1 helpers do not fire for a part whose entry is 0 or below, so
	 * destroying a part silences its attack.
	 */
	int[] partHealth;
	/**
	 * An entry is cleared when that part's health reaches 0, and draw then shows a dead-part
	 * sprite at that part's offset. Type 1 phase 6 can set entries back to true when it revives
	 * parts.
	 */
	boolean[] partAlive;
	/**
	 * One latch per part. It is set on the tick a part's trigger frame fires, and cleared when the
	 * layer finishes or returns to frame 0. A trigger frame held for several ticks therefore fires
	 * only once per animation cycle.
	 */
	boolean[] attackFired;
	/**
	 * Gates updateAttackTick. Each type sets it when its descent ends. Type 2 clears it for the
	 * length of a teleport cycle, so scripted patterns do not fire while the boss vanishes and
	 * reappears.
	 */
	boolean patternsEnabled;
	/**
	 * Ranges from 0 to 3 and selects which attack schedule update uses. Most types derive it from
	 * health each tick, and type 1 sets it on phase changes. Type 5's kind 17 volley also fires
	 * rage bullets.
	 */
	byte rage;
	/**
	 * The layer number hit last, which takeDamage maps to a part. For types 0, 2, 3 and 5, 99
	 * counts as the core; for type 1 at or below half health, 99 spreads damage over the parts. -1
	 * means no layer, and type 4 treats it as a miss for health.
	 */
	byte lastHitLayer;
	/**
	 * During patrol, 0 moves the boss left and 1 moves it right; reaching a screen edge flips it.
	 * In phases 16 and 18, type 4's draw also multiplies by it to shift the split body.
	 */
	byte moveDir;
	/**
	 * Used by type 1 only. Phases 5, 8 and 9 wait for it to reach 5, 8 and 11. Nothing in this
	 * class raises it, and update pins it back to the threshold when each wait ends.
	 */
	byte stage;
	/**
	 * The number of teleports left in a type 2 cycle. It is loaded from rage when a cycle starts,
	 * so rage 3 gives three jumps, and drops by one at each reappearance.
	 */
	byte remainingJumps;

	// --- Patterns & attacks (per boss type) ---
	int deathTicks;
	/**
	 * Rows of {dx, dy, side, flag}, relative to (posX, posY). runPattern reads the sign of side to
	 * mirror its sweeps and writes 1 into flag for each row it visits. partOffsets row n also
	 * places part n's shots, its dead-part sprite and its break effect.
	 */
	int[][] headOffsets, partOffsets;
	/**
	 * Step lists for runPattern. A one-entry row {-n} is a pause; any other row is {kind, row,
	 * row, ...}. headPattern runs on even levels that are not multiples of 4, and bodyPattern runs
	 * on multiples of 4.
	 */
	int[][] headPattern, bodyPattern;
	/**
	 * patternStep counts calls within the current entry and restarts at -1, so the increment
	 * before each runPattern call makes the first step 0. The head and body runners share it,
	 * which works because only one of them runs on a given level.
	 */
	int headPatternIndex, bodyPatternIndex, patternStep;
	/**
	 * The three attack channels. While a channel's flag is set, update calls that channel's shot
	 * helper every tick, and draw picks the body pose from the mix of flags that are set.
	 */
	boolean attackA, attackB, attackC;
	/**
	 * True once reserveSlots has found a living enemy for every entry of that group. While it is
	 * false, each reserveSlots call clears the group and searches again.
	 */
	boolean slotsAFilled, slotsBFilled, slotsCFilled;
	/**
	 * Ticks since each channel started. update ends a channel once its timer passes 60, about 61
	 * ticks. fireVolley sets a timer straight to 61 when its volley is over, so the same check
	 * ends that channel.
	 */
	int timerA, timerB, timerC;
	/**
	 * Written by drawPose. hitTestPoint and hitTestColumn search this pose, so a hit test made
	 * between draws uses whatever pose was drawn last.
	 */
	byte poseIndex;
	/**
	 * Layer count per type, passed to bodySprite.setLayerCount in loadBoss.
	 */
	private byte[] layerCounts;
	/**
	 * Six orderings of the same six values. fireVolley kinds 18 and 19 pick one row at random and
	 * pass entry i as the eighth spawnBulletEx argument of bullet i.
	 */
	private byte[][] attackSets;
	/**
	 * Pose tables: spriteNSets[pose] lists the body layers drawn, in order, for type N. drawPose
	 * draws them and hitTestPoint tests them in the same order, so the first listed layer wins
	 * an overlap.
	 */
	byte[][] sprite0Sets, sprite1Sets, sprite2Sets, sprite3Sets, sprite4Sets, sprite5Sets;
	/**
	 * Enemy indices that reserveSlots reserves for type 1 phases 5, 8 and 9, with -1 for an empty
	 * slot. Groups A, B and C hold 5, 3 and 3 enemies.
	 */
	byte[] slotsA, slotsB, slotsC;

	// --- Rendering state & sprites ---
	Sprite bodySprite;
	/**
	 * Loaded from "/head0N.ani", where N is bossType plus one, with entry 0 of the type's pack as
	 * its image.
	 */
	Sprite headSprite;
	/**
	 * The break effect, played at a part's offset when that part dies. effectPending tells draw to
	 * keep stepping it until it finishes.
	 */
	Sprite effectSprite;
	/**
	 * auxSprite and weaponSprite are loaded only for type 5 and stay null for every other type.
	 */
	Sprite auxSprite;
	Sprite weaponSprite;
	/**
	 * One sprite per non-core part: part i draws entry i - 1. The constructor builds none for
	 * types 4 and 5, so this stays null for them.
	 */
	Sprite[] deadPartSprites;
	/**
	 * A pool of 18 spark sprites; sparkActive marks which ones are running.
	 */
	Sprite[] sparkSprites;
	boolean[] sparkActive;
	/**
	 * Loaded only on shadow levels and left null otherwise. draw passes it to Game.drawImage every
	 * frame.
	 */
	Image shadowImage;
	/**
	 * Type 1 only. Once stage reaches 5, draw alternates between mainImage and altImage every
	 * three ticks.
	 */
	Image mainImage;
	Image altImage;
	/**
	 * Set when a part dies, and cleared by draw once effectSprite has played through.
	 */
	boolean effectPending;
	/**
	 * Five smoke frames read from entries 9 to 13 of the common pack. frameIndex steps through
	 * them modulo 5.
	 */
	Image[] effectFrames;
	byte frameIndex;
	byte flashCount;
	/**
	 * Marks that the boss was hit this tick. For types 0, 1, 2, 3 and 5, update clears it after
	 * alternating the body image on tick parity; for type 4, draw clears it. The flash therefore
	 * lasts only as long as hits keep arriving.
	 */
	boolean hitFlash;

	/**
	 * Opens the common pack, builds the per-type health and dead-part sprites, and reads the effect
	 * frames. It then closes the pack before loadBoss opens the type's own pack. Every createImageFromEntry on
	 * ctx.dataBuffer must fall between an openPack and its closePack.
	 */
	Boss(Game ctx, byte type)
	{
		game = ctx;
		effectFrames = new Image[5];
		headPatternIndex = 0;
		bodyPatternIndex = 0;
		patternStep = -1;
		active = false;
		slotsA = new byte[5];
		slotsB = new byte[3];
		slotsC = new byte[3];
		slotsAFilled = false;
		slotsBFilled = false;
		slotsCFilled = false;
		// Indexed by bossType. Types 4 and 5 use 17 layers, which matches their pose tables naming
		// layers up to 16; the other types use 12 or 14.
		layerCounts = new byte[]
		{ 12, 14, 14, 14, 17, 17 };
		deathTicks = 0;
		attackSets = new byte[][]
		{
		{ 11, 22, 33, 44, 55, 66 },
		{ 66, 55, 44, 33, 22, 11 },
		{ 33, 22, 11, 11, 22, 33 },
		{ 11, 22, 33, 33, 22, 11 },
		{ 33, 11, 22, 22, 11, 33 },
		{ 22, 11, 33, 33, 11, 22 } };
		// Pose numbers are the ones draw passes to drawPose. For type 0, pose 0 is the level-2
		// body, 1 and 2 are the level-4 body at rest and during channel B, and 3 and 4 are the
		// dead bodies for those two levels.
		sprite0Sets = new byte[][]
		{
		{ 0 },
		{ 1, 2, 3, 4, 5, 8, 9 },
		{ 1, 2, 3, 6, 7, 8, 9 },
		{ 10 },
		{ 11 } };
		// Type 1 uses pose 0 for descent and patrol and pose 1 for the slot-reservation phases.
		// Poses 2 to 9 are the combat poses, one per mix of channels, so the set of layers a hit
		// test can find changes with the attack mix.
		sprite1Sets = new byte[][]
		{
		{ 5, 0 },
		{ 1, 0 },
		{ 2, 8, 9, 10, 11, 4 },
		{ 2, 6, 7, 12, 13, 4 },
		{ 3, 6, 7, 10, 11 },
		{ 2, 6, 7, 10, 11, 4 },
		{ 3, 8, 9, 12, 13 },
		{ 3, 8, 9, 10, 11 },
		{ 3, 6, 7, 12, 13 },
		{ 2, 8, 9, 12, 13, 4 } };
		// Type 2: pose 0 is the even-level body and pose 8 its dead form. Poses 1 to 5 are the
		// combat body. Poses 6 and 7 hold only layers 11 and 12, the layers the teleport phases
		// play.
		sprite2Sets = new byte[][]
		{
		{ 0 },
		{ 2, 3, 5, 6, 9, 10 },
		{ 2 },
		{ 2, 4, 5, 6, 9, 10 },
		{ 2, 3, 7, 8, 9, 10 },
		{ 2, 4, 7, 8, 9, 10 },
		{ 11 },
		{ 12 },
		{ 13 } };
		// Type 3: pose 0 is the even-level body and pose 6 its dead form. Poses 1 to 5 are the
		// multiple-of-4 combat poses, with pose 2 as the dead form there.
		sprite3Sets = new byte[][]
		{
		{ 0 },
		{ 6, 7, 1, 2, 3, 4, 5 },
		{ 13 },
		{ 6, 7, 1, 2, 3, 8, 9 },
		{ 10, 11, 1, 2, 3, 4, 5 },
		{ 10, 11, 1, 2, 3, 8, 9 },
		{ 12 } };
		// Each type 4 pose is a single layer, so drawPose draws exactly layer n for pose n, and a
		// hit test returns that same layer.
		sprite4Sets = new byte[][]
		{
		{ 0 },
		{ 1 },
		{ 2 },
		{ 3 },
		{ 4 },
		{ 5 },
		{ 6 },
		{ 7 },
		{ 8 },
		{ 9 },
		{ 10 },
		{ 11 },
		{ 12 },
		{ 13 },
		{ 14 },
		{ 15 },
		{ 16 } };
		// Type 5: pose 0 is the even-level body, pose 1 the body at rest and pose 2 the attacking
		// body. Pose 4 draws layers 13 to 16 around layer 0; these are the layers that phase 3
		// resets and phase 4 waits on.
		sprite5Sets = new byte[][]
		{
		{ 0 },
		{ 1, 2, 3, 4 },
		{ 5, 6, 0, 7, 8 },
		{ 9, 10, 0, 11, 12 },
		{ 13, 14, 0, 15, 16 } };
		bossType = type;
		// The entry numbers read below refer to this pack, so it must stay open until the effect
		// frames have been read.
		Game.openPack(ctx, "/common.dat");
		switch (bossType)
		{
		case 0:
			// Type 0: health tracks only the core (7000). The six 1500 parts keep their own
			// counters and do not add to it.
			partHealth = new int[] { 7000, 1500, 1500, 1500, 1500, 1500, 1500 };
			partAlive = new boolean[partHealth.length];
			attackFired = new boolean[partHealth.length];
			for (int i = 0; i < partHealth.length; i++)
			{
				partAlive[i] = true;
				attackFired[i] = false;
			}
			health = partHealth[0];
			// maxHealth copies the starting health, so the rage percentages have a fixed base; for
			// example, 95% of 7000 is 6650.
			maxHealth = health;

			// Only the first dead-part sprite parses the .ani file; the rest copy it. An exception is
			// swallowed and leaves the later entries null.
			try
			{
				deadPartSprites = new Sprite[6];
				deadPartSprites[0] = new Sprite(true);
				deadPartSprites[0].load("/yan.ani");
				deadPartSprites[0].setImage(ctx.createImageFromEntry(ctx.dataBuffer, 14), 0);
				deadPartSprites[1] = new Sprite(true);
				deadPartSprites[1].copyFrom(deadPartSprites[0]);
				deadPartSprites[2] = new Sprite(true);
				deadPartSprites[2].copyFrom(deadPartSprites[0]);
				deadPartSprites[3] = new Sprite(true);
				deadPartSprites[3].copyFrom(deadPartSprites[0]);
				deadPartSprites[4] = new Sprite(true);
				deadPartSprites[4].copyFrom(deadPartSprites[0]);
				deadPartSprites[5] = new Sprite(true);
				deadPartSprites[5].copyFrom(deadPartSprites[0]);
			} catch (Exception ignored)
			{
			}
			break;
		case 1:
			// Type 1 health is the sum of all parts: 10000 + 5 × 2000 = 20000. The loop adds to
			// the field's initial 0, so it relies on health not having been set earlier in the
			// constructor.
			partHealth = new int[] { 10000, 2000, 2000, 2000, 2000, 2000 };
			partAlive = new boolean[partHealth.length];
			attackFired = new boolean[partHealth.length];
			for (int i = 0; i < partHealth.length; i++)
			{
				health += partHealth[i];
				partAlive[i] = true;
				attackFired[i] = false;
			}
			maxHealth = health;

			try
			{
				deadPartSprites = new Sprite[6];
				deadPartSprites[0] = new Sprite(true);
				deadPartSprites[0].load("/yan.ani");
				deadPartSprites[0].setImage(ctx.createImageFromEntry(ctx.dataBuffer, 14), 0);
				deadPartSprites[1] = new Sprite(true);
				deadPartSprites[1].copyFrom(deadPartSprites[0]);
				deadPartSprites[2] = new Sprite(true);
				deadPartSprites[2].copyFrom(deadPartSprites[0]);
				deadPartSprites[3] = new Sprite(true);
				deadPartSprites[3].copyFrom(deadPartSprites[0]);
				deadPartSprites[4] = new Sprite(true);
				deadPartSprites[4].copyFrom(deadPartSprites[0]);
				deadPartSprites[5] = new Sprite(true);
				deadPartSprites[5].copyFrom(deadPartSprites[0]);
			} catch (Exception ignored)
			{
			}
			break;
		case 2:
			// Type 2 has five parts after the core, so it gets five dead-part sprites, one per
			// part.
			partHealth = new int[] { 7000, 4000, 2000, 2000, 2000, 2000 };
			partAlive = new boolean[partHealth.length];
			attackFired = new boolean[partHealth.length];
			for (int i = 0; i < partHealth.length; i++)
			{
				partAlive[i] = true;
				attackFired[i] = false;
			}
			health = partHealth[0];
			maxHealth = health;

			try
			{
				deadPartSprites = new Sprite[5];
				deadPartSprites[0] = new Sprite(true);
				deadPartSprites[0].load("/yan.ani");
				deadPartSprites[0].setImage(ctx.createImageFromEntry(ctx.dataBuffer, 14), 0);
				deadPartSprites[1] = new Sprite(true);
				deadPartSprites[1].copyFrom(deadPartSprites[0]);
				deadPartSprites[2] = new Sprite(true);
				deadPartSprites[2].copyFrom(deadPartSprites[0]);
				deadPartSprites[3] = new Sprite(true);
				deadPartSprites[3].copyFrom(deadPartSprites[0]);
				deadPartSprites[4] = new Sprite(true);
				deadPartSprites[4].copyFrom(deadPartSprites[0]);
			} catch (Exception ignored)
			{
			}
			break;
		case 3:
			// Type 3: a 7000 core and six 2000 parts, the same layout as type 0 with stronger
			// parts.
			partHealth = new int[] { 7000, 2000, 2000, 2000, 2000, 2000, 2000 };
			partAlive = new boolean[partHealth.length];
			attackFired = new boolean[partHealth.length];
			for (int i = 0; i < partHealth.length; i++)
			{
				partAlive[i] = true;
				attackFired[i] = false;
			}
			health = partHealth[0];
			maxHealth = health;

			try
			{
				deadPartSprites = new Sprite[6];
				deadPartSprites[0] = new Sprite(true);
				deadPartSprites[0].load("/yan.ani");
				deadPartSprites[0].setImage(ctx.createImageFromEntry(ctx.dataBuffer, 14), 0);
				deadPartSprites[1] = new Sprite(true);
				deadPartSprites[1].copyFrom(deadPartSprites[0]);
				deadPartSprites[2] = new Sprite(true);
				deadPartSprites[2].copyFrom(deadPartSprites[0]);
				deadPartSprites[3] = new Sprite(true);
				deadPartSprites[3].copyFrom(deadPartSprites[0]);
				deadPartSprites[4] = new Sprite(true);
				deadPartSprites[4].copyFrom(deadPartSprites[0]);
				deadPartSprites[5] = new Sprite(true);
				deadPartSprites[5].copyFrom(deadPartSprites[0]);
			} catch (Exception ignored)
			{
			}
			break;
		case 4:
			// Type 4 core health depends on the level. A multiple of 4, or level 22, gives 20000;
			// any other even level gives 10000; an odd level leaves the initial 0. Level 12 gives
			// 20000 and level 14 gives 10000. Entries 1 to 3 start at 1 and are zeroed when the
			// core reaches 0. No dead-part sprites are built for this type.
			partHealth = new int[] { 0, 1, 1, 1 };
			if ((Game.getLevel(ctx)) % 4 == 0)
			{
				partHealth[0] = 20000;
			} else if ((Game.getLevel(ctx)) % 2 == 0)
			{
				if ((Game.getLevel(ctx) == 22))
				{
					partHealth[0] = 20000;
				} else
				{
					partHealth[0] = 10000;
				}

			}
			partAlive = new boolean[partHealth.length];
			attackFired = new boolean[partHealth.length];
			for (int i = 0; i < partHealth.length; i++)
			{
				partAlive[i] = true;
				attackFired[i] = false;
			}
			health = partHealth[0];
			maxHealth = health;
			break;
		case 5:
			// Type 5: a 15000 core and two 4000 parts. takeDamage lets only the core take damage,
			// and no dead-part sprites are built.
			partHealth = new int[] { 15000, 4000, 4000 };
			partAlive = new boolean[partHealth.length];
			attackFired = new boolean[partHealth.length];
			for (int i = 0; i < partHealth.length; i++)
			{
				partAlive[i] = true;
				attackFired[i] = false;
			}
			health = partHealth[0];
			maxHealth = health;
			break;
		}
		// Entries 9 to 13 of the common pack become the five smoke frames that every type shares.
		for (int i = 0; i < effectFrames.length; i++)
		{
			effectFrames[i] = ctx.createImageFromEntry(ctx.dataBuffer, 9 + i);
		}
		// The common pack is closed before loadBoss opens the type's own pack through the same
		// game.dataBuffer.
		Game.closePack(ctx);
		loadBoss();
	}

	/**
	 * Opens the type's pack, builds the body, head and type-specific sprites and the shadow, and
	 * closes the pack. It then fills the offset and pattern tables and resets the combat state. An
	 * exception during loading is swallowed and leaves every sprite after the failure null. The
	 * pack is still closed and the tables still filled, because both come after the try block.
	 */
	private void loadBoss()
	{
		Game.openPack(game, "/boss" + bossType + ".dat");
		try
		{
			bodySprite = new Sprite(true);
			bodySprite.load("/boss" + bossType + ".ani");
			// Sets the number of body layers from layerCounts. takeDamage, update and draw address
			// layers by number up to that count minus one, and the death branches hide all layers
			// but the last one or two.
			bodySprite.setLayerCount(layerCounts[bossType]);
			headSprite = new Sprite(true);
			headSprite.load("/head0" + (bossType + 1) + ".ani");
			// Entry 0 is the head image, and entries 1 and 2 are the two body images. Image index
			// 1 is the alternate frame that hitFlash and the death branch switch to. Type 4 gets
			// only one body image.
			switch (bossType)
			{
			case 0:
				headSprite.setImage(game.createImageFromEntry(game.dataBuffer, 0), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 1), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 2), 1);
				break;
			case 1:
				headSprite.setImage(game.createImageFromEntry(game.dataBuffer, 0), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 1), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 2), 1);
				break;
			case 2:
				headSprite.setImage(game.createImageFromEntry(game.dataBuffer, 0), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 1), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 2), 1);
				break;
			case 3:
				headSprite.setImage(game.createImageFromEntry(game.dataBuffer, 0), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 1), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 2), 1);
				break;
			case 4:
				headSprite.setImage(game.createImageFromEntry(game.dataBuffer, 0), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 1), 0);
				break;
			case 5:
				headSprite.setImage(game.createImageFromEntry(game.dataBuffer, 0), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 1), 0);
				bodySprite.setImage(game.createImageFromEntry(game.dataBuffer, 2), 1);
				break;

			}
			// On shadow levels, the shadow is entry 3 when the level is a multiple of 4 and entry
			// 4 otherwise; type 4 uses entries 2 and 3 instead. Type 5 has no case in the second
			// switch, so on other shadow levels it keeps a null shadow.
			if (Game.isShadowLevel(game, Game.getLevel(game)))
			{
				if (Game.getLevel(game) % 4 == 0)
					switch (bossType)
					{
					case 0:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 3);
						break;
					case 1:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 3);
						break;
					case 2:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 3);
						break;
					case 3:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 3);
						break;
					case 4:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 2);
						break;
					case 5:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 3);
						break;

					}
				else
					switch (bossType)
					{
					case 0:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 4);
						break;
					case 1:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 4);
						break;
					case 2:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 4);
						break;
					case 3:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 4);
						break;
					case 4:
						shadowImage = game.createImageFromEntry(game.dataBuffer, 3);
						break;

					}
			}
			if (bossType == 1)
			{
				mainImage = game.createImageFromEntry(game.dataBuffer, 5);
				altImage = game.createImageFromEntry(game.dataBuffer, 6);
			}
			// sparkActive is sized from sparkSprites so the two arrays stay parallel.
			sparkSprites = new Sprite[18];
			sparkActive = new boolean[sparkSprites.length];
			for (int i = 0; i < sparkSprites.length; i++)
			{
				sparkSprites[i] = new Sprite(true);
				// Spark and effect sprites are copies of game.enemyExplosionSprite, not loaded from this
				// pack.
				sparkSprites[i].copyFrom(game.enemyExplosionSprite);
			}
			effectSprite = new Sprite(true);
			effectSprite.copyFrom(game.enemyExplosionSprite);

			// Type 5's extra sprites take entries 4 and 5 of its pack.
			if (bossType == 5)
			{
				auxSprite = new Sprite(true);
				auxSprite.load("/z17_0.ani");
				auxSprite.setImage(game.createImageFromEntry(game.dataBuffer, 4), 0);

				weaponSprite = new Sprite(true);
				weaponSprite.load("/wuqi.ani");
				weaponSprite.setImage(game.createImageFromEntry(game.dataBuffer, 5), 0);
			}
		} catch (Exception ignored)
		{
		}

		Game.closePack(game);
		// From here on, each type gets its offset rows and scripted patterns. For example, type
		// 0's head entry {0, 1, 2} fires kind 0 from headOffsets rows 1 and 2, which sit at (posX
		// - 15, posY + 13) and (posX + 15, posY + 13).
		switch (bossType)
		{
		case 0:
			headOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ -15, 13, -1, -1 },
			{ 15, 13, 1, -1 } };

			partOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ -54, -22, -1, -1 },
			{ 54, -22, 1, -1 },
			{ -42, -3, -1, -1 },
			{ 42, 3, 1, -1 },
			{ -34, 6, -1, -1 },
			{ 34, 6, 1, -1 } };

			// Trace of the start: {-20} ends on its 21st call (steps 0 to 20). {0, 1, 2} then
			// fires a five-way fan from both rows at step 0 and a four-way fan at step 10, where
			// it ends. {-30} then waits 31 calls. After the last entry the list loops from the
			// top.
			headPattern = new int[][]
			{
			{ -20 },
			{ 0, 1, 2 },
			{ -30 },
			{ 0, 1, 2 },
			{ -30 },
			{ 14, 0 },
			{ -30 },
			{ 1, 1, 2 },
			{ -30 },
			{ 2, 1, 2 },
			{ -30 },
			{ 0, 1, 2 },
			{ -30 },
			{ 1, 1, 2 },
			{ -50 },
			{ 14, 0 },
			{ -30 } };

			// The type 0 body pattern runs on multiples of 4 against partOffsets. {14, 0} aims at
			// the player from the core row, {3, 0} walks the circle table one bullet every 5
			// steps, and {4, 5, 6} drops jittered bullets from both lower side rows.
			bodyPattern = new int[][]
			{
			{ -40 },
			{ 3, 0 },
			{ -50 },
			{ 4, 5, 6 },
			{ -50 },
			{ 14, 0 },
			{ -30 },
			{ 4, 5, 6 },
			{ -40 },
			{ 3, 5, 6 },
			{ -60 },
			{ 4, 5, 6 },
			{ -50 },
			{ 2, 5, 6 },
			{ -60 },
			{ 14, 0 },
			{ -30 },
			{ 4, 5, 6 },
			{ -60 },
			{ 2, 5, 6 },
			{ 4, 5, 6 },
			{ -50 },
			{ 4, 5, 6 },
			{ -60 },
			{ 2, 5, 6 },
			{ -50 } };
			break;
		case 1:
			headOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ -20, 10, -1, -1 },
			{ 20, 10, 1, -1 },
			{ -13, 12, -1, -1 },
			{ 13, 12, 1, -1 } };

			partOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ -40, 5, -1, -1 },
			{ 40, 5, 1, -1 },
			{ -40, 30, -1, -1 },
			{ 40, 30, 1, -1 },
			{ 0, 45, 0, -1 } };

			// Every type 1 head entry fires from row 0, the boss centre. The kinds alternate with
			// pauses of 20 to 50 steps.
			headPattern = new int[][]
			{
			{ -20 },
			{ 6, 0 },
			{ -30 },
			{ 2, 0 },
			{ -30 },
			{ 14, 0 },
			{ -30 },
			{ 5, 0 },
			{ -30 },
			{ 5, 0 },
			{ -30 },
			{ 14, 0 },
			{ -30 },
			{ 4, 0 },
			{ -30 },
			{ 6, 0 },
			{ -50 } };

			// The type 1 body script pauses 180 to 200 steps between entries, so it fires rarely,
			// in between the channel attacks that update schedules.
			bodyPattern = new int[][]
			{
			{ -180 },
			{ 6, 0 },
			{ -200 },
			{ 10, 1, 2 },
			{ -200 },
			{ 6, 0 },
			{ -200 },
			{ 8, 0 },
			{ -200 },
			{ 10, 1, 2 },
			{ -200 },
			{ 12, 1, 2 },
			{ -190 },
			{ 7, 0 },
			{ -200 },
			{ 7, 0 },
			{ -200 },
			{ 12, 1, 2 },
			{ -200 },
			{ 8, 0 },
			{ -200 },
			{ 10, 1, 2 },
			{ -200 } };
			break;
		case 2:
			// All type 2 head rows sit at the centre. runPattern skips rows at or beyond
			// offsets.length, so the eight rows only allow row numbers up to 7.
			headOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 } };

			// Row 7 exists for kind 99, which fires only from row 7 of a type 2 boss. Rows 2 and 3
			// are mirrored 32 px to each side.
			partOffsets = new int[][]
			{
			{ 0, 25, 0, -1 },
			{ 0, -30, 0, -1 },
			{ -32, 12, -1, -1 },
			{ 32, 12, 1, -1 },
			{ -21, 0, -1, -1 },
			{ 21, 0, 1, -1 },
			{ 0, 25, 0, -1 } };

			// The type 2 head pattern opens with shots instead of a pause: {10, 0} fires a
			// nine-bullet spread from the centre on its first step.
			headPattern = new int[][]
			{
			{ 10, 0 },
			{ -10 },
			{ 9, 0 },
			{ -20 },
			{ 14, 0 },
			{ -30 },
			{ 9, 4, 5 },
			{ -10 },
			{ 10, 3, 5 },
			{ 10, 4, 5 },
			{ -30 },
			{ 8, 4, 5 },
			{ -50 },
			{ 9, 6 },
			{ -20 },
			{ 14, 0 },
			{ -30 },
			{ 10, 4, 5 },
			{ -30 },
			{ 8, 0 },
			{ -50 } };

			bodyPattern = new int[][]
			{
			{ 12, 0 },
			{ -60 },
			{ 12, 0 },
			{ -40 },
			{ 14, 0 },
			{ -40 },
			{ 10, 3, 5 },
			{ -40 },
			{ 12, 0 },
			{ -60 },
			{ 12, 4, 5 },
			{ -50 },
			{ 10, 0 },
			{ -40 },
			{ 14, 0 },
			{ -40 },
			{ 10, 4, 5 },
			{ -40 },
			{ 12, 0 },
			{ -50 } };
			break;
		case 3:
			headOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 } };

			// Type 3 channel A shoots from rows 1 and 2, and the volleys of parts 3 to 6 come from
			// rows 3 to 6. Rows 5 and 6 sit far out at (±50, -50).
			partOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ -35, -26, -1, -1 },
			{ 35, -26, 1, -1 },
			{ -25, 8, -1, -1 },
			{ 25, 8, 1, -1 },
			{ -50, -50, -1, -1 },
			{ 50, -50, 1, -1 },
			{ 0, 0, 0, -1 } };

			headPattern = new int[][]
			{
			{ -40 },
			{ 12, 0 },
			{ -20 },
			{ 12, 0 },
			{ 14, 0 },
			{ -30 },
			{ 13, 0 },
			{ -10 },
			{ 14, 0 },
			{ 12, 1, 2 },
			{ -20 },
			{ 12, 0 },
			{ -20 },
			{ 12, 3 },
			{ -30 },
			{ 11, 0 },
			{ -50 } };

			bodyPattern = new int[][]
			{
			{ -40 },
			{ 13, 0 },
			{ -60 },
			{ 0, 0 },
			{ -40 },
			{ 14, 0 },
			{ -40 },
			{ 5, 0 },
			{ 5, 1, 2 },
			{ -40 },
			{ 14, 0 },
			{ -60 },
			{ 14, 0 },
			{ -50 },
			{ 11, 0 },
			{ -50 } };
			break;
		case 4:
			headOffsets = new int[][]
			{
			{ 0, 35, 0, -1 },
			{ 0, 35, 0, -1 },
			{ 0, 35, 0, -1 },
			};

			// Type 4 rows 1 and 2 sit 75 px to either side; phase 8 fires its ten-bullet spread
			// from them. Rows 3 to 6 repeat the same two points.
			partOffsets = new int[][]
			{
			{ 0, 35, 0, -1 },
			{ 75, 35, 1, -1 },
			{ -75, 35, -1, -1 },
			{ 75, 35, 1, -1 },
			{ -75, 35, -1, -1 },
			{ 75, 35, 1, -1 },
			{ -75, 35, -1, -1 } };

			headPattern = new int[][]
			{
			{ -20 },
			{ 1, 1, 2 },
			{ -30 },
			{ 14, 0 },
			{ -30 },
			{ 1, 1, 2 },
			{ -30 },
			{ 5, 1, 2 },
			{ -30 },
			{ 12, 1, 2 },
			{ -30 },
			{ 14, 0 },
			{ -30 },
			{ 12, 1, 2 },
			{ -30 },
			{ 11, 1, 2 },
			{ -50 } };

			bodyPattern = new int[][]
			{
			{ -20 },
			{ 0, 0 },
			{ -40 },
			{ 6, 5, 6 },
			{ -40 },
			{ 7, 5, 6 },
			{ -30 },
			{ 12, 5, 6 },
			{ -50 },
			{ 2, 5, 6 },
			{ -40 },
			{ 2, 5, 6 },
			{ -30 },
			{ 11, 5, 6 },
			{ -30 },
			{ 13, 0 },
			{ 12, 5, 6 },
			{ -40 },
			{ 10, 5, 6 },
			{ -50 },
			{ 14, 0 },
			{ -50 } };
			break;
		case 5:
			// Type 5 has a single head row, and every type 5 head entry names row 0.
			headOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			};

			// Type 5 rows 1 and 2 sit 60 px to either side but keep side 0, so runPattern kinds 2
			// and 3 treat them as centre rows.
			partOffsets = new int[][]
			{
			{ 0, 0, 0, -1 },
			{ -60, 0, 0, -1 },
			{ 60, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 },
			{ 0, 0, 0, -1 } };

			headPattern = new int[][]
			{
			{ -40 },
			{ 7, 0 },
			{ -20 },
			{ 0, 0 },
			{ 1, 0 },
			{ -10 },
			{ 5, 0 },
			{ 5, 0 },
			{ -20 },
			{ 8, 0 },
			{ -20 },
			{ 14, 0 },
			{ -30 },
			{ 14, 0 },
			{ -50 } };

			// {15, 0} fires one aimed bullet and ends on its first step, so the two {15, 0}
			// entries in a row fire on consecutive ticks.
			bodyPattern = new int[][]
			{
			{ -40 },
			{ 7, 0 },
			{ -20 },
			{ 0, 0 },
			{ 13, 0 },
			{ -40 },
			{ 15, 0 },
			{ 15, 0 },
			{ -20 },
			{ 8, 0 },
			{ -20 },
			{ 14, 0 },
			{ -30 },
			{ 14, 0 },
			{ -50 } };
			break;
		}

		// The boss starts centred and 100 px above the top edge. Phase 1 then moves it down by the
		// scroll speed each tick until it reaches its settling height.
		posX = Game.getScreenWidth() / 2;
		posY = -100;
		phase = 1;
		timer = 0;
		moveDir = 0;
		lastHitLayer = -1;
		rage = 0;
		headPatternIndex = 0;
		bodyPatternIndex = 0;
		patternStep = -1;
		deathTicks = 0;
		// A push strength of 0 makes any queued push move the boss by 2 × 0 = 0 until Game raises
		// the strength.
		Game.setBossPushStrength(game, (byte) 0);
		patternsEnabled = false;
		hitFlash = false;
		attackA = false;
		attackB = false;
		attackC = false;
		slotsAFilled = false;
		slotsBFilled = false;
		slotsCFilled = false;
		timerA = 0;
		timerB = 0;
		timerC = 0;
		stage = 0;
		flashCount = 0;
	}

	/**
	 * Frees the boss's sprites and images. Sprites loaded from files are released; the spark and
	 * effect sprites, copied from game.enemyExplosionSprite, are only dropped. draw must not run after this,
	 * because effectFrames and the sprites are null.
	 */
	private void releaseResources()
	{
		if (bodySprite != null)
		{
			bodySprite.release();
			bodySprite = null;
		}
		if (shadowImage != null)
		{
			shadowImage = null;
		}
		// The dead-part sprites were loaded and copied in the constructor, so each one is
		// released, not just dropped.
		if (deadPartSprites != null)
		{
			for (int i = 0; i < deadPartSprites.length; i++)
			{
				deadPartSprites[i].release();
				deadPartSprites[i] = null;
			}
			deadPartSprites = null;
		}
		if (sparkSprites != null)
		{
			for (int i = 0; i < sparkSprites.length; i++)
			{
				sparkSprites[i] = null;
			}
			sparkSprites = null;
		}
		if (effectSprite != null)
		{
			effectSprite = null;
		}
		if (headSprite != null)
		{
			headSprite.release();
			headSprite = null;
		}
		if (auxSprite != null)
		{
			auxSprite.release();
			auxSprite = null;
		}
		if (weaponSprite != null)
		{
			weaponSprite.release();
			weaponSprite = null;
		}
		mainImage = null;
		altImage = null;
		for (int i = 0; i < effectFrames.length; i++)
		{
			effectFrames[i] = null;
		}
		effectFrames = null;
	}

	/**
	 * Runs one game tick. A dead boss only sinks off screen. Otherwise the special-2 pull may move
	 * the boss and, while the ball stage is 1, end the tick early. The type's state machine runs
	 * next, and finally any push queued in Game moves the boss, clamped to the play area.
	 */
	private void update()
	{
		// Only type 1 phases 7 to 9 read this. It records whether the idle schedule may start
		// attacks this tick.
		boolean evaluateAttack = true;
		// Death path: nothing else runs this tick, not even pushes. Example: from posY 60 on a
		// 320-high screen, deathTicks counts 20 ticks, then the boss falls 4 px per tick and
		// leaves after 65 more. Game is then told the stage is cleared, with a fly-out timer of
		// 100.
		if (health <= 0)
		{
			deathTicks++;
			if (deathTicks > 20)
			{
				posY += 4;
			}
			if (posY >= Game.getScreenHeight())
			{
				active = false;
				Game.setBossFightActive(game, false);
				Game.setStageCleared(game, true);
				Game.setFlyOutTimer(game, 100);
			}
			return;
		}
		// Once the boss is past its descent, special 2 pulls it one pull-speed step per axis
		// toward the ball; posX 100 with the ball at 130 and speed 4 gives 104. The step is never
		// shortened near the ball, so the boss can step past it and back. While the ball stage is
		// exactly 1, update stops here, so the boss neither acts nor takes pushes.
		if (Game.getSpecialActive(game)[2])
		{
			if (Game.isSpecialLaunched(game))
			{
				if (Game.getBallStage(game) >= 1)
				{
					if (phase > 1)
					{
						if (posX != Game.getBallX(game))
						{
							if (posX > Game.getBallX(game))
							{
								posX -= Game.getPullSpeed(game);
							} else
							{
								posX += Game.getPullSpeed(game);
							}
						}
						if (posY != Game.getBallY(game))
						{
							if (posY > Game.getBallY(game))
							{
								posY -= Game.getPullSpeed(game);
							} else
							{
								posY += Game.getPullSpeed(game);
							}
						}
					}
				}
				if (Game.getBallStage(game) == 1)
				{
					return;
				}
			}
		}
		switch (bossType)
		{
		case 0:
			// Type 0 phase 0 is idle; the only phases it uses are the phase 1 descent and phase 2
			// combat.
			if (phase == 0)
			{
				break;
			} else if (phase == 1)
			{
				// On a tick with a hit, the body image alternates by tick parity and the flag is
				// cleared; a tick without a hit restores image 0.
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				// The boss descends until y 60, then enters combat at rage 1. Setting patternsEnabled also
				// starts the pattern runner in updateAttackTick.
				posY += Game.getScrollSpeed(game);
				if (posY >= 60)
				{
					phase = 2;
					rage = 1;
					timer = 0;
					patternsEnabled = true;
				}
			} else if (phase == 2)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				// Rage from health as a share of maxHealth: below 40% gives 3, below 60% gives 2,
				// below 95% gives 1, and otherwise rage is unchanged. With maxHealth 7000 the cut
				// points are 2800, 4200 and 6650, so health 4000 gives rage 2. maxHealth is read
				// through Game.getBoss(game), which matches this object only while Game's boss is
				// this one.
				if (health > 0)
				{
					if (health < (Game.getBoss(game)).maxHealth * 30 / 100)
					{
						rage = 3;
					} else if (health < ((Game.getBoss(game)).maxHealth * 40) / 100)
					{
						rage = 3;
					} else if (health < ((Game.getBoss(game)).maxHealth * 60) / 100)
					{
						rage = 2;
					} else if (health < ((Game.getBoss(game)).maxHealth * 95) / 100)
					{
						rage = 1;
					}
					// The schedule runs only on multiples of 4, and only while all three channels
					// are idle, so timer stays frozen while an attack runs. On other levels update
					// starts no channels; only the head pattern fires, and only on even levels.
					if (!attackA && !attackB && !attackC && Game.getLevel(game) % 4 == 0)
					{
						timer++;
						// Rage 1 runs a cycle of 120 idle ticks. Timer values 20, 40 and 60 start
						// A; 80 and 100 start B; 120 starts C and wraps timer to 0. Because timer
						// freezes while a channel runs, an A started at 20 holds the schedule for
						// about 61 ticks before timer reaches 21.
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								} else if (timer <= 100)
								{
									if (timer % 20 == 0)
									{
										attackB = true;
										timerB = 0;
									}
								} else if (timer <= 120)
								{
									if (timer % 20 == 0)
									{
										attackC = true;
										timerC = 0;
									}
								}
								if (timer == 120)
								{
									timer = 0;
								}
							}
						} else if (rage == 2)
						{
							// Rage 2: every 40 idle ticks, two channels start together. Math.abs
							// of nextInt() % 3 gives 0, 1 or 2, which leaves out A, B or C
							// respectively.
							if (timer > 0 && timer % 40 == 0)
							{
								byte rand = (byte) (Math.abs((Game.getRandom().nextInt()) % 3));
								if (rand == 0)
								{
									attackA = false;
									attackB = true;
									attackC = true;
								} else if (rand == 1)
								{
									attackA = true;
									attackB = false;
									attackC = true;
								} else if (rand == 2)
								{
									attackA = true;
									attackB = true;
									attackC = false;
								}
								timerA = 0;
								timerB = 0;
								timerC = 0;
							}
							if (timer >= Integer.MAX_VALUE)
							{
								timer = 0;
							}
						} else if (rage == 3)
						{
							// Rage 3: every 60 idle ticks, all three channels start at once.
							if (timer > 0 && timer % 60 == 0)
							{
								attackA = true;
								attackB = true;
								attackC = true;
								timerA = 0;
								timerB = 0;
								timerC = 0;
							}
							if (timer >= Integer.MAX_VALUE)
							{
								timer = 0;
							}
						}
					} else if (attackA && attackB && attackC)
					{
						timerA++;
						timerB++;
						timerC++;

						// The arguments are part, layer, trigger frame, partOffsets row, bullet
						// kind, vx and vy. Channel A fires from parts 1 and 2 on layers 2 and 3, B
						// from parts 3 and 4 on layers 6 and 7, and C from parts 5 and 6 on layers
						// 8 and 9, each on frame 1 of its layer.
						spawnShot(1, 2, 1, 1, 11, 0, 35);
						spawnShot(2, 3, 1, 2, 11, 0, 35);
						spawnShot(3, 6, 1, 3, 12, 0, 50);
						spawnShot(4, 7, 1, 4, 12, 0, 50);
						spawnShot(5, 8, 1, 5, 10, 0, 40);
						spawnShot(6, 9, 1, 6, 10, 0, 40);

						// Every active timer must pass 60 before any flag is cleared, so channels
						// started together also end together.
						if (timerA > 60 && timerB > 60 && timerC > 60)
						{
							attackA = false;
							attackB = false;
							attackC = false;
						}
					} else if (attackA && attackB && !attackC)
					{
						timerA++;
						timerB++;

						spawnShot(1, 2, 1, 1, 11, 0, 35);
						spawnShot(2, 3, 1, 2, 11, 0, 35);
						spawnShot(3, 6, 1, 3, 12, 0, 50);
						spawnShot(4, 7, 1, 4, 12, 0, 50);

						if (timerA > 60 && timerB > 60)
						{
							attackA = false;
							attackB = false;
						}
					} else if (attackA && (!attackB && attackC))
					{
						timerA++;
						timerC++;

						spawnShot(1, 2, 1, 1, 11, 0, 35);
						spawnShot(2, 3, 1, 2, 11, 0, 35);
						spawnShot(5, 8, 1, 5, 10, 0, 40);
						spawnShot(6, 9, 1, 6, 10, 0, 40);

						if (timerA > 60 && timerC > 60)
						{
							attackA = false;
							attackC = false;
						}
					} else if ((!attackA && attackB && attackC))
					{
						timerB++;
						timerC++;

						spawnShot(3, 6, 1, 3, 12, 0, 50);
						spawnShot(4, 7, 1, 4, 12, 0, 50);
						spawnShot(5, 8, 1, 5, 10, 0, 40);
						spawnShot(6, 9, 1, 6, 10, 0, 40);

						if (timerB > 60 && timerC > 60)
						{
							attackB = false;
							attackC = false;
						}
					} else
					{
						// Single-channel case. Every two- and three-flag mix was handled above, so
						// at most one flag is set here.
						if (attackA)
						{
							timerA++;
							spawnShot(1, 2, 1, 1, 11, 0, 35);
							spawnShot(2, 3, 1, 2, 11, 0, 35);
							if (timerA > 60)
							{
								attackA = false;
							}
						} else if (attackB)
						{
							timerB++;
							spawnShot(3, 6, 1, 3, 12, 0, 50);
							spawnShot(4, 7, 1, 4, 12, 0, 50);
							if (timerB > 60)
							{
								attackB = false;
							}
						} else if (attackC)
						{
							timerC++;
							spawnShot(5, 8, 1, 5, 10, 0, 40);
							spawnShot(6, 9, 1, 6, 10, 0, 40);
							if (timerC > 60)
							{
								attackC = false;
							}
						}
					}
				}

				// Patrol at twice the scroll speed. Reaching x 0 or the screen width clamps the
				// boss at that edge and reverses its direction.
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				// On levels that are not multiples of 4, when the player's x equals the boss's x
				// exactly, the direction is re-rolled: Math.abs(nextInt() % 2) is 0 or 1, so
				// moveDir becomes 1 or 0. In the outer quarters the roll is overridden to head
				// inward; on a 240-wide screen, posX 50 forces right and posX 200 forces left.
				if (!(Game.getLevel(game) % 4 == 0))
				{
					if (Game.getPlayerX(game) == (posX))
					{
						moveDir = (byte) (1 - Math.abs(Game.getRandom().nextInt() % 2));
						if (posX <= Game.getScreenWidth() / 4)
						{
							moveDir = 1;
						} else if (posX >= Game.getScreenWidth() - Game.getScreenWidth() / 4)
						{
							moveDir = 0;
						}
					}
				}
				// Pushes can leave the boss low on the screen. While it is below a quarter of the
				// screen height, it climbs back at twice the scroll speed.
				if (posY > Game.getScreenHeight() / 4)
				{
					posY -= (Game.getScrollSpeed(game) << 1);
				}
			}
			break;
		case 1:
			// Type 1 phases: 1 is the descent and 2 plain patrol. Phases 3 to 6 are a
			// slot-reservation and revive sequence reached only on multiples of 4. Phases 7 to 9
			// are combat, with 8 and 9 as reservation pauses.
			if (phase == 0)
			{
				break;
			} else if (phase == 1)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				posY += Game.getScrollSpeed(game);
				// Type 1 settles at y 60 like type 0 but has no attack schedule in phase 2; only
				// the pattern runner fires there.
				if (posY >= 60)
				{
					phase = 2;
					rage = 1;
					patternsEnabled = true;
					timer = 0;
				}
			} else if (phase == 2)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				if ((Game.getPlayerX(game)) == posX)
				{
					moveDir = (byte) (1 - Math.abs(Game.getRandom().nextInt() % 2));
					if (posX <= Game.getScreenWidth() / 4)
					{
						moveDir = 1;
					} else if (posX >= Game.getScreenWidth() - Game.getScreenWidth() / 4)
					{
						moveDir = 0;
					}
				}
				if (posY > Game.getScreenHeight() / 4)
				{
					posY -= (Game.getScrollSpeed(game) << 1);
				}
				// On multiples of 4, the first drop to 95% of maxHealth or below moves the boss to
				// phase 3; with maxHealth 20000 that is health 19000. Clearing slotsAFilled makes
				// phase 5's first reserveSlots call search afresh.
				if (Game.getLevel(game) % 4 == 0)
					if ((Game.getBoss(game).health) <= ((Game.getBoss(game).maxHealth * 95) / 100))
					{
						phase = 3;
						rage = 0;
						timer = 0;
						slotsAFilled = false;
					}
			} else if (phase == 3)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}

				// Phase 3 is a 40-tick hold before the flashing phase 4.
				timer++;
				if (timer > 9999)
				{
					timer = 40;
				}

				if (timer >= 40)
				{
					phase = 4;
					timer = 0;
				}
			} else if (phase == 4)
			{
				// Phase 4 flashes the body image on timer parity for 20 ticks. draw adds the
				// expanding rings during this phase.
				timer++;

				bodySprite.setImageIndex((byte) (timer % 2));

				if (timer >= 20)
				{
					phase = 5;
					timer = 0;
				}
			} else if (phase == 5)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				// Phase 5 keeps slot group A reserved every tick and waits for stage to reach 5.
				// Twenty ticks after that, it frees every reservation whose captive state is not 1
				// and pins stage at 5 before moving on.
				reserveSlots((byte) 0);
				if (stage >= 5)
				{
					timer++;
					if (timer >= 20)
					{
						phase = 6;
						timer = 0;
						for (int i = 0; i < 40; i++)
						{
							if (Game.getCaptiveStates(game)[i] != 1)
							{
								(Game.getCaptiveReserved(game))[i] = false;
							}
						}
						stage = 5;
					}
				}
			} else if (phase == 6)
			{
				// Phase 6 runs for 20 ticks with the body image flashing. On its first tick, if
				// health is under 40%, parts 1 to 5 come back with a fifth of the core's remaining
				// health each (at least 1), and the core drops to 0; a core at 6000 gives five
				// parts of 1200. health itself is recomputed only on the next takeDamage call.
				timer++;
				bodySprite.setImageIndex((byte) (timer % 2));

				if (timer <= 20)
				{
					if (timer == 1)
					{
						if ((Game.getBoss(game).health) < ((Game.getBoss(game).maxHealth * 40) / 100))
						{
							int time = (Game.getBoss(game)).partHealth[0] / 5;
							if (time == 0)
							{
								time = 1;
							}
							for (int i = 1; i < (Game.getBoss(game)).partHealth.length; i++)
							{
								(Game.getBoss(game)).partHealth[i] = time;
								(Game.getBoss(game)).partAlive[i] = true;
								// These layer pairs match the ones takeDamage hides: part 1 is
								// layers 6 and 8, part 2 is 7 and 9, part 3 is 10 and 12, part 4
								// is 11 and 13, and part 5 is layer 4.
								if (i == 1)
								{
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 6, true);
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 8, true);
								} else if (i == 2)
								{
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 7, true);
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 9, true);
								} else if (i == 3)
								{
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 10, true);
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 12, true);
								} else if (i == 4)
								{
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 11, true);
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 13, true);
								} else if (i == 5)
								{
									(Game.getBoss(game)).bodySprite.setLayerVisible((byte) 4, true);
								}
							}
							(Game.getBoss(game)).partHealth[0] = 0;
						}
					}
					// Phase 6 ends at rage 1 in phase 7, or in phase 8 when health is under 40%.
					if (timer == 20)
					{
						bodySprite.setImageIndex((byte) 0);
						timer = 0;
						phase = 7;
						rage = 1;
						if ((Game.getBoss(game).health) < ((Game.getBoss(game).maxHealth * 40) / 100))
						{
							phase = 8;
						}
					}
				}
			} else if (phase <= 9)
			{
				// Phase 7 moves to a reservation phase only between attacks: under 40% to phase 9
				// unless stage has already reached 11, and under 60% to phase 8 unless it has
				// reached 8. The stage thresholds keep each reservation pause from repeating.
				if (phase == 7)
				{
					if (hitFlash)
					{
						hitFlash = false;
						bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
					} else
					{
						bodySprite.setImageIndex((byte) 0);
					}
					if ((Game.getBoss(game).health) < ((Game.getBoss(game).maxHealth * 40) / 100))
					{
						if (stage < 11)
							if (!attackA && !attackB && !attackC)
							{
								phase = 9;
							}
					} else if ((Game.getBoss(game).health) < ((Game.getBoss(game).maxHealth * 60) / 100))
					{
						if (stage < 8)
							if (!attackA && !attackB && !attackC)
							{
								phase = 8;
							}
					}
				} else if (phase == 8)
				{
					if (hitFlash)
					{
						hitFlash = false;
						bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
					} else
					{
						bodySprite.setImageIndex((byte) 0);
					}
					// Phase 8 reserves slot group B. Once stage reaches 8, it frees the same
					// reservations as phase 5 and returns to phase 7 at rage 2.
					reserveSlots((byte) 1);

					if (stage >= 8)
					{
						phase = 7;
						rage = 2;

						for (int i = 0; i < 40; i++)
						{
							if (Game.getCaptiveStates(game)[i] != 1)
							{
								(Game.getCaptiveReserved(game))[i] = false;
							}
						}
						stage = 8;
					}
				} else if (phase == 9)
				{
					if (hitFlash)
					{
						hitFlash = false;
						bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
					} else
					{
						bodySprite.setImageIndex((byte) 0);
					}
					// Phase 9 does the same with group C and stage 11, and returns to phase 7 at
					// rage 3.
					reserveSlots((byte) 2);

					if (stage >= 11)
					{
						phase = 7;
						rage = 3;

						for (int i = 0; i < 40; i++)
						{
							if (Game.getCaptiveStates(game)[i] != 1)
							{
								(Game.getCaptiveReserved(game))[i] = false;
							}
						}
						stage = 11;
					}
				}

				// Phases 7 to 9 start attacks only when idle on a multiple-of-4 level; otherwise
				// the running channels are serviced. The start and service branches exclude each
				// other, so a channel started this tick first fires on the next tick.
				evaluateAttack = true;
				if (!attackA && !attackB && !attackC && Game.getLevel(game) % 4 == 0)
				{
					timer++;
				} else
				{
					evaluateAttack = false;
				}
				if (evaluateAttack)
				{
					// Rage 1 cycle: each multiple of 40 starts C, multiples of 180 start B
					// instead, and 540 starts A and sets timer to 11. So B starts at 180 and 360
					// and A at 540. The wrap to 11 puts the next C 29 idle ticks later.
					if (rage == 1)
					{
						if (timer > 0 && timer <= 540)
						{
							if (timer == 540)
							{
								timer = 11;
								attackA = true;
								timerA = 0;
							} else if (timer % 180 == 0)
							{
								attackB = true;
								timerB = 0;
							} else if (timer % 40 == 0)
							{
								attackC = true;
								timerC = 0;
							}
						}
					} else if (rage == 2)
					{
						// Same random pairing as type 0's rage 2, but here the wrap at
						// Integer.MAX_VALUE resets timer to 11.
						if (timer > 0 && timer % 40 == 0)
						{
							byte rand = (byte) (Math.abs((Game.getRandom().nextInt()) % 3));
							if (rand == 0)
							{
								attackA = false;
								attackB = true;
								attackC = true;
							} else if (rand == 1)
							{
								attackA = true;
								attackB = false;
								attackC = true;
							} else if (rand == 2)
							{
								attackA = true;
								attackB = true;
								attackC = false;
							}
							timerA = 0;
							timerB = 0;
							timerC = 0;
						}
						if (timer >= Integer.MAX_VALUE)
						{
							timer = 11;
						}
					} else if (rage == 3)
					{
						// Rage 3 includes the beam channel A only while part 5, whose health
						// updateBeamAttack checks, is alive.
						if (timer > 0 && timer % 60 == 0)
						{
							if ((partAlive[5]))
							{
								attackA = true;
							}
							attackB = true;
							attackC = true;
							timerA = 0;
							timerB = 0;
							timerC = 0;
						}
						if (timer >= Integer.MAX_VALUE)
						{
							timer = 11;
						}
					}
				} else
				{
					// Channel A is the beam, B the side blasts and C the spray. A has no timer: it
					// ends when body layer 3 finishes, and the layer is then reset for the next
					// beam. A combination ends only when all of its conditions hold.
					if (attackA && attackB && attackC)
					{
						timerB++;
						timerC++;

						(Game.getBoss(game)).updateBeamAttack();
						(Game.getBoss(game)).updateSideBlasts();
						(Game.getBoss(game)).updateSprayShots();

						if (timerB > 60)
						{
							if (timerC > 60)
							{
								if (bodySprite.isLayerFinished((byte) 3))
								{
									bodySprite.resetLayer((byte) 3);
									attackA = false;
									attackB = false;
									attackC = false;
								}
							}
						}
					} else if (attackA && attackB && !attackC)
					{
						timerB++;

						(Game.getBoss(game)).updateBeamAttack();
						(Game.getBoss(game)).updateSideBlasts();

						if (timerB > 60)
						{
							if (bodySprite.isLayerFinished((byte) 3))
							{
								bodySprite.resetLayer((byte) 3);
								attackA = false;
								attackB = false;
							}
						}
					} else if (attackA && (!attackB && attackC))
					{
						timerC++;

						(Game.getBoss(game)).updateBeamAttack();
						(Game.getBoss(game)).updateSprayShots();

						if (timerC > 60)
						{
							if (bodySprite.isLayerFinished((byte) 3))
							{
								bodySprite.resetLayer((byte) 3);
								attackA = false;
								attackC = false;
							}
						}
					} else if ((!attackA && attackB && attackC))
					{
						timerB++;
						timerC++;

						updateSideBlasts();
						updateSprayShots();

						if (timerB > 60)
						{
							if (timerC > 60)
							{
								attackB = false;
								attackC = false;
							}
						}
					} else
					{
						if (attackA)
						{
							(Game.getBoss(game)).updateBeamAttack();
							if (bodySprite.isLayerFinished((byte) 3))
							{
								bodySprite.resetLayer((byte) 3);
								attackA = false;
							}
						} else if (attackB)
						{
							timerB++;
							(Game.getBoss(game)).updateSideBlasts();
							if (timerB > 60)
							{
								attackB = false;
							}
						} else if (attackC)
						{
							timerC++;
							(Game.getBoss(game)).updateSprayShots();
							if (timerC > 60)
							{
								attackC = false;
							}
						}
					}
				}
				// In phase 7 the boss holds still horizontally while the beam runs. Type 1 combat
				// has no re-roll on the player's x.
				if (phase == 7)
				{
					if (!attackA)
					{
						if (moveDir == 0)
						{
							posX -= (Game.getScrollSpeed(game) << 1);
							if (posX <= 0)
							{
								posX = 0;
								moveDir = 1;
							}
						} else
						{
							posX += (Game.getScrollSpeed(game) << 1);
							if (posX >= Game.getScreenWidth())
							{
								posX = Game.getScreenWidth();
								moveDir = 0;
							}
						}
					}
					if (posY > Game.getScreenHeight() / 4)
					{
						posY -= (Game.getScrollSpeed(game) << 1);
					}
				}
			}

			break;
		case 2:
			// Type 2 phases: 1 is the descent and 2 combat. The teleport cycle runs through 3
			// (wait), 4 (vanish), 5 (reappear) and 7 (volley). There is no phase 6.
			if (phase == 0)
			{
				break;
			} else if (phase == 1)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				posY += Game.getScrollSpeed(game);
				if (posY >= 60)
				{
					phase = 2;
					rage = 1;
					timer = 0;
					patternsEnabled = true;
				}
			} else if (phase == 2)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				// Same rage mapping as type 0.
				if (health > 0)
				{
					if (health < (Game.getBoss(game)).maxHealth * 30 / 100)
					{
						rage = 3;
					} else if (health < ((Game.getBoss(game)).maxHealth * 40) / 100)
					{
						rage = 3;
					} else if (health < ((Game.getBoss(game)).maxHealth * 60) / 100)
					{
						rage = 2;
					} else if (health < ((Game.getBoss(game)).maxHealth * 95) / 100)
					{
						rage = 1;
					}
					// Every 160 idle ticks a teleport cycle runs instead of the attack check.
					// remainingJumps is set to rage, the number of jumps to make, and patternsEnabled is
					// cleared so no pattern runs meanwhile. The rage 1 schedule only fires for
					// timer ≤ 120, so ticks 121-159 are quiet.
					if (!attackA && !attackB && !attackC && Game.getLevel(game) % 4 == 0)
					{
						timer++;
						if (timer % 160 == 0)
						{
							phase = 3;
							remainingJumps = rage;
							bodySprite.resetLayer((byte) 11);
							bodySprite.resetLayer((byte) 12);
							bodySprite.setImageIndex((byte) 1);
							timerA = 0;
							patternsEnabled = false;
							timer = 0;
						} else
						{

							if (rage == 1)
							{
								if (timer > 0 && timer <= 120)
								{
									if (timer <= 60)
									{
										if (timer % 20 == 0)
										{
											attackA = true;
											timerA = 0;
										}
									} else if (timer <= 100)
									{
										if (timer % 20 == 0)
										{
											attackB = true;
											timerB = 0;
										}
									} else if (timer <= 120)
									{
										if (timer % 20 == 0)
										{
											attackC = true;
											timerC = 0;
										}
									}
									if (timer == Integer.MAX_VALUE)
									{
										timer = 0;
									}
								}
							} else if (rage == 2)
							{
								if (timer > 0 && timer % 40 == 0)
								{
									byte rand = (byte) (Math.abs((Game.getRandom().nextInt()) % 3));
									if (rand == 0)
									{
										attackA = false;
										attackB = true;
										attackC = true;
									} else if (rand == 1)
									{
										attackA = true;
										attackB = false;
										attackC = true;
									} else if (rand == 2)
									{
										attackA = true;
										attackB = true;
										attackC = false;
									}
									timerA = 0;
									timerB = 0;
									timerC = 0;
								}
								if (timer >= Integer.MAX_VALUE)
								{
									timer = 0;
								}
							} else if (rage == 3)
							{
								if (timer > 0 && timer % 60 == 0)
								{
									attackA = true;
									attackB = true;
									attackC = true;
									timerA = 0;
									timerB = 0;
									timerC = 0;
								}
								if (timer >= Integer.MAX_VALUE)
								{
									timer = 0;
								}
							}
						}
					} else if (attackA && attackB && attackC)
					{
						timerB++;
						timerC++;

						// Channel A is a three-way kind 14 volley from part 1 on frame 4 of layer
						// 4; timerA is not counted here, and fireVolley sets it to 61 when layer 4
						// finishes. B fires kind 10 straight down from parts 2 and 3 on frame 3 of
						// layers 7 and 8. C fires kind 13 from parts 4 and 5 on frame 1 of layers
						// 9 and 10.
						fireVolley(1, 4, 4, 1, 14);
						spawnShot(2, 7, 3, 2, 10, 0, 70);
						spawnShot(3, 8, 3, 3, 10, 0, 70);
						spawnShot(4, 9, 1, 4, 13, 0, 40);
						spawnShot(5, 10, 1, 5, 13, 0, 40);

						if (timerA > 60 && timerB > 60 && timerC > 60)
						{
							attackA = false;
							attackB = false;
							attackC = false;
							// The channels' attack layers are reset as the channels end, ready for
							// the next start.
							bodySprite.resetLayer((byte) 4);
							bodySprite.resetLayer((byte) 7);
							bodySprite.resetLayer((byte) 8);
						}
					} else if (attackA && attackB && !attackC)
					{
						timerB++;

						fireVolley(1, 4, 4, 1, 14);
						spawnShot(2, 7, 3, 2, 10, 0, 70);
						spawnShot(3, 8, 3, 3, 10, 0, 70);

						if (timerA > 60 && timerB > 60)
						{
							attackA = false;
							attackB = false;
							bodySprite.resetLayer((byte) 4);
							bodySprite.resetLayer((byte) 7);
							bodySprite.resetLayer((byte) 8);
						}
					} else if (attackA && (!attackB && attackC))
					{
						timerC++;

						fireVolley(1, 4, 4, 1, 14);
						spawnShot(4, 9, 1, 4, 13, 0, 40);
						spawnShot(5, 10, 1, 5, 13, 0, 40);

						if (timerA > 60 && timerC > 60)
						{
							attackA = false;
							attackC = false;
							bodySprite.resetLayer((byte) 4);
						}
					} else if ((!attackA && attackB && attackC))
					{
						timerB++;
						timerC++;

						spawnShot(2, 7, 3, 2, 10, 0, 70);
						spawnShot(3, 8, 3, 3, 10, 0, 70);
						spawnShot(4, 9, 1, 4, 13, 0, 40);
						spawnShot(5, 10, 1, 5, 13, 0, 40);

						if (timerB > 60 && timerC > 60)
						{
							attackB = false;
							attackC = false;
							bodySprite.resetLayer((byte) 7);
							bodySprite.resetLayer((byte) 8);
						}
					} else
					{
						if (attackA)
						{
							fireVolley(1, 4, 4, 1, 14);
							if (timerA > 60)
							{
								attackA = false;
								bodySprite.resetLayer((byte) 4);
							}
						} else if (attackB)
						{
							timerB++;
							spawnShot(2, 7, 3, 2, 10, 0, 70);
							spawnShot(3, 8, 3, 3, 10, 0, 70);
							if (timerB > 60)
							{
								attackB = false;
								bodySprite.resetLayer((byte) 7);
								bodySprite.resetLayer((byte) 8);
							}
						} else if (attackC)
						{
							timerC++;
							spawnShot(4, 9, 1, 4, 13, 0, 40);
							spawnShot(5, 10, 1, 5, 13, 0, 40);
							if (timerC > 60)
							{
								attackC = false;
							}
						}
					}
				}

				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				if (!(Game.getLevel(game) % 4 == 0))
				{
					if ((Game.getPlayerX(game)) == posX)
					{
						moveDir = (byte) (1 - Math.abs(Game.getRandom().nextInt() % 2));
						if (posX <= Game.getScreenWidth() / 4)
						{
							moveDir = 1;
						} else if (posX >= Game.getScreenWidth() - Game.getScreenWidth() / 4)
						{
							moveDir = 0;
						}
					}
				}
				if (posY > Game.getScreenHeight() / 4)
				{
					posY -= (Game.getScrollSpeed(game) << 1);
				}
			} else if (phase == 3)
			{
				// Phase 3 waits 11 ticks (until timerA is above 10) with image 1 set, then plays
				// vanish layer 11.
				timerA++;
				if (timerA > 10)
				{
					bodySprite.playAnimation(11);
					phase = 4;
				}
			} else if (phase == 4)
			{
				if (bodySprite.isLayerFinished((byte) 11))
				{
					// Once layer 11 finishes, the boss jumps next to the player, spends one jump
					// and plays layer 12.
					posX = pickReappearX();
					posY = pickReappearY();

					remainingJumps--;
					phase = 5;
					timerA = 0;
					bodySprite.playAnimation(12);
				}
			} else if (phase == 5)
			{
				if (bodySprite.isLayerFinished((byte) 12))
				{
					// After layer 12, phase 7 fires the ring volley. Layer 4 is reset first so
					// that its trigger frame comes round again.
					phase = 7;
					timerA = 0;
					bodySprite.setImageIndex((byte) 0);
					bodySprite.resetLayer((byte) 4);
				}
			} else if (phase == 7)
			{
				// fireVolley returns true once the volley is over. It also returns true at once if
				// a special is active or part 1 is dead, so a boss without part 1 runs through its
				// jumps without firing. With jumps left, the next cycle starts at phase 3;
				// otherwise the boss returns to phase 2 and patterns resume.
				if (fireVolley(1, 4, 4, 1, 13))
				{
					if (remainingJumps == 0)
					{
						phase = 2;
						bodySprite.setImageIndex((byte) 0);
						patternsEnabled = true;
					} else
					{
						phase = 3;
						bodySprite.resetLayer((byte) 4);
						bodySprite.resetLayer((byte) 11);
						bodySprite.resetLayer((byte) 12);
						bodySprite.setImageIndex((byte) 1);
					}
					timerA = 0;
				}
			}
			break;
		case 3:
			// Type 3 phases: 1 is the descent to y 80 and 2 visible combat. Phase 3 fades the body
			// out, phase 5 is hidden (the boss still patrols and finishes running attacks) and
			// phase 4 fades back in.
			if (phase == 0)
			{
				break;
			} else if (phase == 1)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				posY += Game.getScrollSpeed(game);
				if (posY >= 80)
				{
					phase = 2;
					rage = 1;
					timer = 0;
					patternsEnabled = true;
				}
			} else if (phase == 2 || phase == 5)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				if (health > 0)
				{
					if (health < (Game.getBoss(game)).maxHealth * 30 / 100)
					{
						rage = 3;
					} else if (health < ((Game.getBoss(game)).maxHealth * 40) / 100)
					{
						rage = 3;
					} else if (health < ((Game.getBoss(game)).maxHealth * 60) / 100)
					{
						rage = 2;
					} else if (health < ((Game.getBoss(game)).maxHealth * 95) / 100)
					{
						rage = 1;
					}
					if (!attackA && !attackB && !attackC && Game.getLevel(game) % 4 == 0)
					{
						timer++;
						// While hidden, every 80 idle ticks trigger the fade-in; timer was zeroed
						// on entering phase 5, so the boss stays hidden for 80 idle ticks. While
						// visible, every 160 idle ticks start the fade-out instead of the rage
						// schedule.
						if (phase == 5)
						{
							if (timer % 80 == 0)
							{
								phase = 4;
							}
						} else
						{
							if (timer % 160 == 0)
							{
								phase = 3;
								bodySprite.setImageIndex((byte) 1);
								timerA = 0;
							} else
							{
								if (rage == 1)
								{
									if (timer > 0 && timer <= 120)
									{
										if (timer <= 60)
										{
											if (timer % 20 == 0)
											{
												attackA = true;
												timerA = 0;
											}
										} else if (timer <= 100)
										{
											if (timer % 20 == 0)
											{
												attackB = true;
												timerB = 0;
											}
										} else if (timer <= 120)
										{
											if (timer % 20 == 0)
											{
												attackC = true;
												timerC = 0;
											}
										}
										if (timer == Integer.MAX_VALUE)
										{
											timer = 0;
										}
									}
								} else if (rage == 2)
								{
									if (timer > 0 && timer % 40 == 0)
									{
										byte rand = (byte) (Math.abs((Game.getRandom().nextInt()) % 3));
										if (rand == 0)
										{
											attackA = false;
											attackB = true;
											attackC = true;
										} else if (rand == 1)
										{
											attackA = true;
											attackB = false;
											attackC = true;
										} else if (rand == 2)
										{
											attackA = true;
											attackB = true;
											attackC = false;
										}
										timerA = 0;
										timerB = 0;
										timerC = 0;
									}
									if (timer >= Integer.MAX_VALUE)
									{
										timer = 0;
									}
								} else if (rage == 3)
								{
									if (timer > 0 && timer % 60 == 0)
									{
										attackA = true;
										attackB = true;
										attackC = true;
										timerA = 0;
										timerB = 0;
										timerC = 0;
									}
									if (timer >= Integer.MAX_VALUE)
									{
										timer = 0;
									}
								}
							}
						}
					} else if (attackA && attackB && attackC)
					{
						timerA++;
						timerB++;

						// A fires kind 10 from parts 1 and 2, both watching frame 1 of layer 2. B
						// is a two-way kind 16 volley from parts 3 and 4 on frame 1 of layers 8
						// and 9. C is the four-bullet kind 15 volley from parts 5 and 6 on frame
						// 13 of layers 10 and 11. C's timer is not counted here; fireVolley sets
						// it to 61 when a C layer finishes.
						spawnShot(1, 2, 1, 1, 10, 0, 50);
						spawnShot(2, 2, 1, 2, 10, 0, 50);
						fireVolley(3, 8, 1, 3, 16);
						fireVolley(4, 9, 1, 4, 16);
						fireVolley(5, 10, 13, 5, 15);
						fireVolley(6, 11, 13, 6, 15);

						if (timerA > 60 && timerB > 60 && timerC > 60)
						{
							attackA = false;
							attackB = false;
							attackC = false;
							bodySprite.resetLayer((byte) 8);
							bodySprite.resetLayer((byte) 9);
							bodySprite.resetLayer((byte) 10);
							bodySprite.resetLayer((byte) 11);
						}
					} else if (attackA && attackB && !attackC)
					{
						timerA++;
						timerB++;

						spawnShot(1, 2, 1, 1, 10, 0, 50);
						spawnShot(2, 2, 1, 2, 10, 0, 50);
						fireVolley(3, 8, 1, 3, 16);
						fireVolley(4, 9, 1, 4, 16);

						if (timerA > 60 && timerB > 60)
						{
							attackA = false;
							attackB = false;
							bodySprite.resetLayer((byte) 8);
							bodySprite.resetLayer((byte) 9);
						}
					} else if (attackA && (!attackB && attackC))
					{
						timerA++;

						spawnShot(1, 2, 1, 1, 10, 0, 50);
						spawnShot(2, 2, 1, 2, 10, 0, 50);
						fireVolley(5, 10, 13, 5, 15);
						fireVolley(6, 11, 13, 6, 15);

						if (timerA > 60 && timerC > 60)
						{
							attackA = false;
							attackC = false;
							bodySprite.resetLayer((byte) 10);
							bodySprite.resetLayer((byte) 11);
						}
					} else if ((!attackA && attackB && attackC))
					{
						timerB++;

						fireVolley(3, 8, 1, 3, 16);
						fireVolley(4, 9, 1, 4, 16);
						fireVolley(5, 10, 13, 5, 15);
						fireVolley(6, 11, 13, 6, 15);

						if (timerB > 60 && timerC > 60)
						{
							attackB = false;
							attackC = false;
							bodySprite.resetLayer((byte) 8);
							bodySprite.resetLayer((byte) 9);
							bodySprite.resetLayer((byte) 10);
							bodySprite.resetLayer((byte) 11);
						}
					} else
					{
						if (attackA)
						{
							timerA++;

							spawnShot(1, 2, 1, 1, 10, 0, 50);
							spawnShot(2, 2, 1, 2, 10, 0, 50);
							if (timerA > 60)
							{
								attackA = false;
							}
						} else if (attackB)
						{
							timerB++;
							fireVolley(3, 8, 1, 3, 16);
							fireVolley(4, 9, 1, 4, 16);
							if (timerB > 60)
							{
								attackB = false;
								bodySprite.resetLayer((byte) 9);
								bodySprite.resetLayer((byte) 8);
							}
						} else if (attackC)
						{
							// A lone C channel ends only through fireVolley setting timerC to 61,
							// which happens when a C layer finishes or its part is dead.
							fireVolley(5, 10, 13, 5, 15);
							fireVolley(6, 11, 13, 6, 15);
							if (timerC > 60)
							{
								attackC = false;
								bodySprite.resetLayer((byte) 10);
								bodySprite.resetLayer((byte) 11);
							}
						}
					}
				}

				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				if (!(Game.getLevel(game) % 4 == 0))
				{
					if ((Game.getPlayerX(game)) == posX)
					{
						moveDir = (byte) (1 - Math.abs(Game.getRandom().nextInt() % 2));
						if (posX <= Game.getScreenWidth() / 4)
						{
							moveDir = 1;
						} else if (posX >= Game.getScreenWidth() - Game.getScreenWidth() / 4)
						{
							moveDir = 0;
						}
					}
				}
				if (posY > Game.getScreenHeight() / 4)
				{
					posY -= (Game.getScrollSpeed(game) << 1);
				}
			} else if (phase == 3)
			{
				// Phase 3 holds image 1 for 21 ticks, then hides the body and moves to the hidden
				// phase 5 with both timers zeroed.
				timerA++;
				bodySprite.setImageIndex((byte) 1);
				if (timerA > 20)
				{
					bodySprite.setImageIndex((byte) 0);
					phase = 5;
					bodySprite.hide();
					timerA = 0;
					timer = 0;
				}
			} else if (phase == 4)
			{
				// Phase 4 waits 21 ticks, shows the body again and returns to phase 2.
				timerA++;
				if (timerA > 20)
				{
					phase = 2;
					timerA = 0;
					bodySprite.show();
					timer = 0;
				}
			}
			break;
		case 4:
			switch (phase)
			{
			// Type 4 descends using its single image. At y 60 it moves to phase 3 on multiples of
			// 4 and on level 22, and to phase 2 on other even levels. On odd levels neither branch
			// matches, so phase stays 1 and the descent keeps running.
			case 1:
				bodySprite.setImageIndex((byte) 0);
				posY += Game.getScrollSpeed(game);
				if (posY >= 60)
				{
					if (Game.getLevel(game) % 4 == 0)
					{
						phase = 3;
					} else if (Game.getLevel(game) % 2 == 0)
					{

						if ((Game.getLevel(game) == 22))
						{
							phase = 3;
						} else
						{
							phase = 2;
						}

					}
					rage = 1;
					timer = 0;
					patternsEnabled = true;
				}
				break;
			case 2:
				// Phase 2 has one channel: A starts at idle timer 20, 40 and 60 of each 120-tick
				// cycle. update only ever sets type 4's rage to 1, so only the rage 1 schedule
				// applies.
				if (health > 0)
				{
					if (!attackA)
					{
						timer++;
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								}
								if (timer == 120)
								{
									timer = 0;
								}
							}
						}
					} else if (attackA)
					{
						timerA++;
						// The stream fires on two of every six ticks (timerA % 6 is 0 or 1),
						// straight down from the core row. While a special is active it neither
						// fires nor ends, though timerA keeps counting.
						if ((!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2]))
						{
							if ((timerA % 6) < 2)
							{
								Game.spawnBullet(
										game,
										10,
										posX
												+ partOffsets[0][0],
										posY
												+ partOffsets[0][1], 0, 40, 999);
							}
							if (timerA > 60)
							{
								attackA = false;
							}
						}
					}
					if (moveDir == 0)
					{
						posX -= (Game.getScrollSpeed(game) << 1);
						if (posX <= 0)
						{
							posX = 0;
							moveDir = 1;
						}
					} else
					{
						posX += (Game.getScrollSpeed(game) << 1);
						if (posX >= Game.getScreenWidth())
						{
							posX = Game.getScreenWidth();
							moveDir = 0;
						}
					}
					if (!(Game.getLevel(game) % 4 == 0))
					{
						if (Game.getPlayerX(game) == (posX))
						{
							moveDir = (byte) (1 - Math.abs(Game.getRandom().nextInt() % 2));
							if (posX <= Game.getScreenWidth() / 4)
							{
								moveDir = 1;
							} else if (posX >= Game.getScreenWidth() - Game.getScreenWidth() / 4)
							{
								moveDir = 0;
							}
						}
					}
					// Type 4 climbs back only when it is below a sixth of the screen height, not a
					// quarter.
					if (posY > Game.getScreenHeight() / 6)
					{
						posY -= (Game.getScrollSpeed(game) << 1);
					}
				} else
				{
					// At zero health, phase 20 only selects the death pose in draw. On the next
					// tick the death path at the top of update takes over.
					phase = 20;
				}
				break;
			case 3:
				if (health > 0)
				{
					// Phase 3 schedules A at 20, 40 and 60 and B at 80 and 100, then hands off: A
					// to the stream in phase 4, and B, only with no special active, to the layer-4
					// attack in phase 5. The 60% check comes last, so it overrides either hand-off
					// in the same tick.
					if (!attackA && !attackB)
					{
						timer++;
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								} else if (timer <= 100)
								{
									if (timer % 20 == 0)
									{
										attackB = true;
										timerB = 0;
									}
								}
								if (timer == 120)
								{
									timer = 0;
								}
							}
						}
					} else if (attackA)
					{
						phase = 4;
					} else if (attackB)
					{
						if ((!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2]))
						{
							phase = 5;
						}
					}

					if (moveDir == 0)
					{
						posX -= (Game.getScrollSpeed(game) << 1);
						if (posX <= 0)
						{
							posX = 0;
							moveDir = 1;
						}
					} else
					{
						posX += (Game.getScrollSpeed(game) << 1);
						if (posX >= Game.getScreenWidth())
						{
							posX = Game.getScreenWidth();
							moveDir = 0;
						}
					}
					if (posY > Game.getScreenHeight() / 6)
					{
						posY -= (Game.getScrollSpeed(game) << 1);
					}
					// With maxHealth 20000, the switch to phase 7 happens once health falls below
					// 12000.
					if (health < (Game.getBoss(game).maxHealth * 60 / 100))
					{
						phase = 7;
					}
				}
				break;
			case 4:
				// Phase 4 repeats phase 2's stream and returns to phase 3 after 60 ticks. It keeps
				// patrolling but does not climb.
				timerA++;
				if ((!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2]))
				{
					if ((timerA % 6) < 2)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ partOffsets[0][0],
								posY
										+ partOffsets[0][1], 0, 40, 999);
					}
					if (timerA > 60)
					{
						attackA = false;
						phase = 3;
					}
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				break;
			case 5:
				// Phase 5 waits for layer 4 to finish, and ends early when any special is active.
				timerB++;
				if (Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2] || bodySprite.isLayerFinished((byte) 4))
				{
					attackB = false;
					phase = 3;
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				break;
			case 7:
				if (health > 0)
				{
					if (!attackA)
					{
						timer++;
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								}
								if (timer == 120)
								{
									timer = 0;
								}
							}
						}
					} else if (attackA)
					{
						// Phase 7 moves on to the spread attack only when none of Game's 100
						// bullets is alive. The scan stops at the first live bullet.
						boolean allZero = true;
						for (int i = 99; i >= 0; i--)
						{
							if ((Game.getBulletAlive(game)[i]))
							{
								allZero = false;
								break;
							}
						}
						if (allZero == true)
						{
							phase = 8;
						}
					}

					if (moveDir == 0)
					{
						posX -= (Game.getScrollSpeed(game) << 1);
						if (posX <= 0)
						{
							posX = 0;
							moveDir = 1;
						}
					} else
					{
						posX += (Game.getScrollSpeed(game) << 1);
						if (posX >= Game.getScreenWidth())
						{
							posX = Game.getScreenWidth();
							moveDir = 0;
						}
					}
					if (posY > Game.getScreenHeight() / 6)
					{
						posY -= (Game.getScrollSpeed(game) << 1);
					}
					if (health < (Game.getBoss(game).maxHealth * 40 / 100))
					{
						phase = 10;
					}
				}
				break;
			case 8:
				timerA++;
				// Phase 8 fires once: five bullets from row 1 along coarse directions 8 to 12, and
				// five from row 2 along directions 0 to 4 with y flipped, all scaled by 5. timerA
				// is at least 1 after the increment, so with no special active the boss returns to
				// phase 7 in the same tick.
				if ((!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2]))
				{
					for (int i = 8; i < 13; i++)
					{
						Game.spawnBullet(game, 13, posX
								+ partOffsets[1][0],
								posY
										+ partOffsets[1][1],
								(Game.getCoarseCircleDirX(game)[i]) * 5,
								(Game.getCoarseCircleDirY(game)[i]) * 5, 999);
					}
					for (int i = 0; i < 5; i++)
					{
						Game.spawnBullet(game, 13, posX
								+ partOffsets[2][0],
								posY
										+ partOffsets[2][1],
								(Game.getCoarseCircleDirX(game)[i]) * 5,
								(0 - (Game.getCoarseCircleDirY(game)[i])) * 5, 999);
					}
					if (timerA > 0)
					{
						attackA = false;
						phase = 7;
					}
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				break;
			case 10:
				if (health > 0)
				{
					if (!attackA)
					{
						timer++;
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								}
								if (timer == 120)
								{
									timer = 0;
								}
							}
						}
					} else if (attackA)
					{
						// Phase 10 moves to the layer-11 attack of phase 12 when no special is
						// active. Below 30% health it switches to the two-stage change of phases
						// 14 and 15.
						if (!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2])
						{
							phase = 12;
						}
					}
					if (health < (Game.getBoss(game).maxHealth * 30 / 100))
					{
						phase = 14;
					}
					if (moveDir == 0)
					{
						posX -= (Game.getScrollSpeed(game) << 1);
						if (posX <= 0)
						{
							posX = 0;
							moveDir = 1;
						}
					} else
					{
						posX += (Game.getScrollSpeed(game) << 1);
						if (posX >= Game.getScreenWidth())
						{
							posX = Game.getScreenWidth();
							moveDir = 0;
						}
					}
					if (posY > Game.getScreenHeight() / 6)
					{
						posY -= (Game.getScrollSpeed(game) << 1);
					}
				}
				break;
			case 12:
				timerA++;
				// Phase 12 ends when layer 11 finishes or any special is active.
				if (Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2] || bodySprite.isLayerFinished((byte) 11))
				{
					attackA = false;
					phase = 10;
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				break;
			case 14:
				// Phases 14 and 15 only wait for layers 13 and 14 to finish. Entering phase 16
				// places the boss at three quarters of the screen width.
				if (bodySprite.isLayerFinished((byte) 13))
				{
					phase = 15;
				}
				break;
			case 15:
				if (bodySprite.isLayerFinished((byte) 14))
				{
					phase = 16;
					posX = Game.getScreenWidth() / 4 * 3;
				}
				break;
			case 16:
				if (health > 0)
				{
					// Phase 16 starts A and B together at 20, 40 and 60 and patrols only the right
					// half of the screen. With both flags set and no special active, it moves to
					// phase 18.
					if (!attackA && !attackB)
					{
						timer++;
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								}
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackB = true;
										timerB = 0;
									}
								}

								if (timer == 120)
								{
									timer = 0;
								}
							}
						}
					} else if (attackA && attackB)
					{
						if ((!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2]))
						{
							phase = 18;
						}
					}
					if (moveDir == 0)
					{
						posX -= (Game.getScrollSpeed(game) << 1);
						if (posX <= Game.getScreenWidth() / 2)
						{
							posX = Game.getScreenWidth() / 2;
							moveDir = 1;
						}
					} else
					{
						posX += (Game.getScrollSpeed(game) << 1);
						if (posX >= Game.getScreenWidth())
						{
							posX = Game.getScreenWidth();
							moveDir = 0;
						}
					}
					if (posY > Game.getScreenHeight() / 6)
					{
						posY -= (Game.getScrollSpeed(game) << 1);
					}
				} else
				{
					phase = 20;
				}
				break;
			case 18:
				if (!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2])
				{
					// Phase 18 clears both flags when layer 11 finishes, or at once if a special
					// is active, and then returns to phase 16.
					timerA++;
					if (bodySprite.isLayerFinished((byte) 11))
					{
						attackA = false;
					}
					timerB++;
					if (bodySprite.isLayerFinished((byte) 11))
					{
						attackB = false;
					}
					if (!attackA && !attackB)
					{
						phase = 16;
					}
				} else
				{
					attackA = false;
					attackB = false;
					phase = 16;
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= Game.getScreenWidth() / 2)
					{
						posX = Game.getScreenWidth() / 2;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				break;
			}
			break;
		case 5:
			// Type 5 phases: 1 is the descent and 2 combat. Phase 3 waits, resets layers 13 to 16
			// and hands over to phase 4, which returns to phase 2 when layer 13 finishes.
			if (phase == 0)
			{
				break;
			} else if (phase == 1)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}

				posY += Game.getScrollSpeed(game);
				if (posY >= 60)
				{
					phase = 2;
					rage = 1;
					timer = 0;
					patternsEnabled = true;
				}
			} else if (phase == 2)
			{
				if (hitFlash)
				{
					hitFlash = false;
					bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				} else
				{
					bodySprite.setImageIndex((byte) 0);
				}
				if (health > 0)
				{
					// Type 5's mapping differs from the other types: below 30% gives 3, below 40%
					// gives 2, and both the 40–60% and 60–95% bands give 1.
					if (health < (Game.getBoss(game).maxHealth * 30 / 100))
					{
						rage = 3;
					} else if (health < (Game.getBoss(game).maxHealth * 40 / 100))
					{
						rage = 2;
					} else if (health < (Game.getBoss(game).maxHealth * 60 / 100))
					{
						rage = 1;
					} else if (health < (Game.getBoss(game).maxHealth * 95 / 100))
					{
						rage = 1;
					}
					// Running channels are serviced here. On levels that are not multiples of 4
					// this branch is always taken, so no channel is ever scheduled there. Only A
					// alone, B alone, and A with B do anything; the other mixes are empty.
					if (attackA || attackB || attackC || Game.getLevel(game) % 4 != 0)
					{
						if (attackA && attackB && attackC)
						{
						} else if (attackA && attackB && !attackC)
						{
							// A is kind 17 on frame 9 of layer 5, and B is kind 18 on frame 10 of
							// layer 6, both from the core row. Both calls pass part 0, so they
							// share the attackFired[0] latch. Their timers are set, to 61, only by
							// fireVolley when its layer finishes.
							fireVolley(0, 5, 9, 0, 17);
							fireVolley(0, 6, 10, 0, 18);

							if (timerA > 60 && timerB > 60)
							{
								attackA = false;
								attackB = false;
								timerC = 0;
								bodySprite.resetLayer((byte) 5);
								bodySprite.resetLayer((byte) 6);
								bodySprite.resetLayer((byte) 7);
								bodySprite.resetLayer((byte) 8);
							}
						} else if (attackA && (!attackB && attackC))
						{
						} else if ((!attackA && attackB && attackC))
						{
						} else
						{
							if (attackA)
							{
								fireVolley(0, 5, 9, 0, 17);
								if (timerA > 60)
								{
									attackA = false;
									bodySprite.resetLayer((byte) 5);
									bodySprite.resetLayer((byte) 6);
									bodySprite.resetLayer((byte) 7);
									bodySprite.resetLayer((byte) 8);
									timerC = 0;
								}
							} else if (attackB)
							{
								fireVolley(0, 6, 10, 0, 18);
								if (timerB > 60)
								{
									attackB = false;
									bodySprite.resetLayer((byte) 5);
									bodySprite.resetLayer((byte) 6);
									bodySprite.resetLayer((byte) 7);
									bodySprite.resetLayer((byte) 8);
									timerC = 0;
								}
							}
						}
					} else if (Game.getLevel(game) % 4 == 0)
					{
						// Rage 1: A starts at 20, 40 and 60 and B at 80 and 100 of each 120-tick
						// cycle. Rage 2 and 3: A and B start together every 40 idle ticks.
						timer++;
						if (rage == 1)
						{
							if (timer > 0 && timer <= 120)
							{
								if (timer <= 60)
								{
									if (timer % 20 == 0)
									{
										attackA = true;
										timerA = 0;
									}
								} else if (timer <= 100)
								{
									if (timer % 20 == 0)
									{
										attackB = true;
										timerB = 0;
									}
								}
								if (timer == 120)
								{
									timer = 0;
								}
							}
						} else if (rage == 2 || rage == 3)
						{
							if (timer > 0 && timer % 40 == 0)
							{
								attackA = true;
								attackB = true;
								attackC = false;
								timerA = 0;
								timerB = 0;
								timerC = 0;
							}
							if (timer >= Integer.MAX_VALUE)
							{
								timer = 0;
							}
						} else if (rage == 3)
						{
						}
					}
				}
				if (moveDir == 0)
				{
					posX -= (Game.getScrollSpeed(game) << 1);
					if (posX <= 0)
					{
						posX = 0;
						moveDir = 1;
					}
				} else
				{
					posX += (Game.getScrollSpeed(game) << 1);
					if (posX >= Game.getScreenWidth())
					{
						posX = Game.getScreenWidth();
						moveDir = 0;
					}
				}
				if (!(Game.getLevel(game) % 4 == 0))
				{
					if (Game.getPlayerX(game) == (posX))
					{
						moveDir = (byte) (1 - Math.abs(Game.getRandom().nextInt() % 2));
						if (posX <= Game.getScreenWidth() / 4)
						{
							moveDir = 1;
						} else if (posX >= Game.getScreenWidth() - Game.getScreenWidth() / 4)
						{
							moveDir = 0;
						}
					}
				}
				if (posY > Game.getScreenHeight() / 4)
				{
					posY -= (Game.getScrollSpeed(game) << 1);
				}
			} else if (phase == 3)
			{
				// Phase 3 waits 41 ticks on timerC, then resets layers 13 to 16 and waits in phase
				// 4 for layer 13 to finish.
				timerC++;
				if (timerC > 40)
				{
					phase = 4;
					timerC = 0;
					(Game.getBoss(game)).bodySprite.resetLayer((byte) 13);
					(Game.getBoss(game)).bodySprite.resetLayer((byte) 14);
					(Game.getBoss(game)).bodySprite.resetLayer((byte) 15);
					(Game.getBoss(game)).bodySprite.resetLayer((byte) 16);
				}
			} else if (phase == 4)
			{
				if ((Game.getBoss(game)).bodySprite.isLayerFinished((byte) 13))
				{
					phase = 2;
				}
			}
			break;
		}
		// Game queues pushes as counters, and each tick uses up one unit. A positive x count moves
		// the boss right by 2 × push strength, clamped 40 px short of the right edge; a negative
		// count moves it left, clamped at 40.
		if (Game.getBossPushX(game) != 0)
		{
			if (Game.getBossPushX(game) > 0)
			{
				Game.decBossPushX(game, 1);
				posX += 2 * Game.getBossPushStrength(game);
				if (posX >= Game.getScreenWidth() - 40)
				{
					posX = Game.getScreenWidth() - 40;
				}
			}
			if (Game.getBossPushX(game) < 0)
			{
				Game.incBossPushX(game, 1);
				posX -= 2 * Game.getBossPushStrength(game);
				if (posX <= 40)
				{
					posX = 40;
				}
			}
		}
		// Vertical pushes shake the boss: the step direction alternates with the counter's parity.
		// With a count of 3 and strength 2, the boss moves up 4, down 4, then up 4, a net 4 up.
		// Positive counts clamp at a quarter of the screen height, negative ones at 40.
		if (Game.getBossPushY(game) != 0)
		{
			if (Game.getBossPushY(game) > 0)
			{
				if (Game.getBossPushY(game) % 2 == 0)
				{
					posY += 2 * Game.getBossPushStrength(game);
				} else
				{
					posY -= 2 * Game.getBossPushStrength(game);
				}
				Game.decBossPushY(game, 1);
				if (posY >= Game.getScreenHeight() / 4)
				{
					posY = Game.getScreenHeight() / 4;
				}
			}
			if (Game.getBossPushY(game) < 0)
			{
				if (-Game.getBossPushY(game) % 2 == 0)
				{
					posY -= 2 * Game.getBossPushStrength(game);
				} else
				{
					posY += 2 * Game.getBossPushStrength(game);
				}
				Game.incBossPushY(game, 1);
				if (posY <= 40)
				{
					posY = 40;
				}
			}
		}
	}

	// Fires a special volley once the given layer reaches the frame; returns true when the volley is over.
	private boolean fireVolley(int part, int frameIdx, int frame, int type, int index)
	{
		// part indexes partHealth and attackFired, frameIdx is the body layer watched, frame the
		// trigger frame, type the partOffsets row and index the volley kind. The method returns
		// true when any special is active, when the part is dead, when the layer has finished
		// (trigger frame above 1) or when the layer is back at frame 0 (trigger frame 0 or 1);
		// otherwise it returns false. Kinds 13, 14, 15, 17, 18 and 19 also set their channel timer
		// to 61 when they end.
		if (!Game.getSpecialActive(game)[0] && !Game.getSpecialActive(game)[1] && !Game.getSpecialActive(game)[2])
		{
			if ((Game.getBoss(game)).partHealth[part] > 0)
			{
				if (!attackFired[part])
				{
					if (bodySprite.getLayerFrame((byte) frameIdx) == frame)
					{
						attackFired[part] = true;
						// Kind 13 is a double ring. For each coarse direction from index 1 on, it
						// fires one bullet and its x mirror at speed ×4, then the same pair at ×6.
						// Entry 0 is skipped.
						if (index == 13)
						{
							for (int i = 1; i < Game.getCoarseCircleDirX(game).length; i++)
							{
								Game.spawnBullet(
										game,
										index,
										posX
												+ partOffsets[type][0],
										posY
												+ partOffsets[type][1],
										Game.getCoarseCircleDirX(game)[i] << 2,
										Game.getCoarseCircleDirY(game)[i] << 2, 999);
								Game.spawnBullet(
										game,
										index,
										posX
												+ partOffsets[type][0],
										posY
												+ partOffsets[type][1],
										-Game.getCoarseCircleDirX(game)[i] << 2,
										Game.getCoarseCircleDirY(game)[i] << 2, 999);
							}
							for (int i = 1; i < Game.getCoarseCircleDirX(game).length; i++)
							{
								Game.spawnBullet(
										game,
										index,
										posX
												+ partOffsets[type][0],
										posY
												+ partOffsets[type][1],
										Game.getCoarseCircleDirX(game)[i] * 6,
										Game.getCoarseCircleDirY(game)[i] * 6, 999);
								Game.spawnBullet(
										game,
										index,
										posX
												+ partOffsets[type][0],
										posY
												+ partOffsets[type][1],
										-Game.getCoarseCircleDirX(game)[i] * 6,
										Game.getCoarseCircleDirY(game)[i] * 6, 999);
							}
						} else if (index == 14)
						{
							// Kind 14 fires three bullets down at vy 60: one from the row, and two
							// from 10 px to each side drifting outward at vx ±10.
							Game.spawnBullet(
									game,
									index,
									posX
											+ partOffsets[type][0],
									posY
											+ partOffsets[type][1], 0,
									60, 999);
							Game.spawnBullet(
									game,
									index,
									posX
											+ partOffsets[type][0] - 10,
									posY
											+ partOffsets[type][1],
									-10, 60, 999);
							Game.spawnBullet(
									game,
									index,
									posX
											+ partOffsets[type][0] + 10,
									posY
											+ partOffsets[type][1], 10,
									60, 999);
						}

						else if (index == 16)
						{
							// Kind 16 is kind 14 without the middle bullet.
							Game.spawnBullet(game, index, posX
									+ partOffsets[type][0] - 10,
									posY
											+ partOffsets[type][1],
									-10, 60, 999);
							Game.spawnBullet(game, index, posX
									+ partOffsets[type][0] + 10,
									posY
											+ partOffsets[type][1], 10,
									60, 999);
						}

						else if (index == 15)
						{
							// Kind 15 places four stationary bullets at the corners of a 20 px
							// square around the row, passing 20, 15, 10 and 5 as the eighth
							// spawnBulletEx argument.
							Game.spawnBulletEx(game, index, posX
									+ partOffsets[type][0] - 10,
									posY
											+ partOffsets[type][1] - 10,
									0, 0, 999, 20, 0, 0);
							Game.spawnBulletEx(game, index, posX
									+ partOffsets[type][0] + 10,
									posY
											+ partOffsets[type][1] + 10,
									0, 0, 999, 15, 0, 0);
							Game.spawnBulletEx(game, index, posX
									+ partOffsets[type][0] - 10,
									posY
											+ partOffsets[type][1] + 10,
									0, 0, 999, 10, 0, 0);
							Game.spawnBulletEx(game, index, posX
									+ partOffsets[type][0] + 10,
									posY
											+ partOffsets[type][1] - 10,
									0, 0, 999, 5, 0, 0);
						} else if (index == 17)
						{
							// Kind 17 fires one bullet per rage level, each with a random vx of 0
							// to 3 and vy 50; at rage 0 it fires none.
							for (int i = 0; i < rage; i++)
							{
								Game.spawnBulletEx(game, index, posX
										+ partOffsets[type][0],
										posY
												+ partOffsets[type][1],
										(Math.abs(Game.getRandom().nextInt() % 4)), 50,
										999, 15, 5, 0);
							}

						} else if (index == 18 || index == 19)
						{

							// Kinds 18 and 19 pick one attackSets row at random
							// (Math.abs(nextInt() % 6) gives 0 to 5) and try six bullets, keeping
							// each with a 3-in-4 chance. The ninth argument is 20 + 40i minus the
							// spawn x; with the spawn at x 120, bullet 2 gets -20. Multiplying and
							// dividing by 10 leaves it unchanged.
							byte rand = (byte) (Math.abs(Game.getRandom().nextInt() % 6));

							for (int i = 0; i < attackSets[0].length; i++)
							{
								if (Math.abs(Game.getRandom().nextInt() % 4) != 0)
									Game.spawnBulletEx(
											game,
											index,
											posX
													+ partOffsets[type][0],
											posY
													+ partOffsets[type][1],
											0, 30, 999, attackSets[rand][i],
											(20 + 40 * i - (posX + partOffsets[type][0])) * 10 / 10, i);
							}
						}
					}
				}
				// With a trigger frame above 1, the volley ends when the layer finishes, and the
				// latch is cleared so the next cycle can fire.
				if (frame > 1)
				{
					if (bodySprite.isLayerFinished((byte) frameIdx))
					{
						if (index == 15)
						{
							attackFired[part] = false;
							timerC = 61;
							return true;
						}

						else if (index == 13 || index == 14)
						{
							attackFired[part] = false;
							timerA = 61;
							return true;
						}

						else if (index == 17)
						{
							attackFired[part] = false;
							timerA = 61;
							return true;
						}

						else if (index == 18 || index == 19)
						{
							attackFired[part] = false;
							timerB = 61;
							return true;
						} else
						{
							attackFired[part] = false;
							return true;
						}
					} else
					{
						return false;
					}
				} else if (bodySprite.getLayerFrame((byte) frameIdx) != 0)
				{
					return false;
				}
			} else
			{
				// A dead part ends the volley at once and forces the channel timer to 61, so
				// update stops that channel.
				if (index == 15)
				{
					attackFired[part] = false;
					timerC = 61;
					return true;
				}

				else if (index == 13 || index == 14)
				{
					attackFired[part] = false;
					timerA = 61;
					return true;
				}

				else if (index == 17)
				{
					attackFired[part] = false;
					timerA = 61;
					return true;
				}

				else if (index == 18 || index == 19)
				{
					attackFired[part] = false;
					timerB = 61;
					return true;
				}
			}
			// Reached for a live part with trigger frame 0 or 1 once its layer is back at frame 0,
			// and for a dead part of kind 16 or any other kind without its own case above.
			attackFired[part] = false;
			return true;
		} else
		{
			// With a special active, nothing fires and the latch is cleared. Callers get true, so
			// type 2's teleport loop treats the volley as done.
			attackFired[part] = false;
			return true;
		}
	}

	/**
	 * On the tick that layer frameIdx shows the trigger frame, fires one bullet of kind index from
	 * partOffsets row type with velocity (vx, vy), once per animation cycle of that layer. Nothing
	 * fires while a special is active or once the part's health is 0 or below.
	 */
	private void spawnShot(int part, int frameIdx, int frame, int type, int index, int vx, int vy)
	{
		if ((Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2]))
		{
			return;
		}
		if ((Game.getBoss(game)).partHealth[part] <= 0)
		{
			return;
		}
		// The latch stops a trigger frame that lasts several ticks from firing on every one of
		// them.
		if (!attackFired[part])
		{
			if (bodySprite.getLayerFrame((byte) frameIdx) == frame)
			{
				attackFired[part] = true;
				Game.spawnBullet(
						game,
						index,
						posX
								+ partOffsets[type][0],
						posY
								+ partOffsets[type][1], vx, vy, 999);

			}
		}
		// Trigger frames above 1 re-arm when the layer finishes, and frames 0 and 1 re-arm when
		// the layer shows frame 0. With trigger frame 0, the latch is set and cleared in the same
		// call, so a bullet fires on every tick the layer rests at frame 0.
		if (frame > 1)
		{
			if (bodySprite.isLayerFinished((byte) frameIdx))
			{
				attackFired[part] = false;
			}
		} else if (bodySprite.getLayerFrame((byte) frameIdx) == 0)
		{
			attackFired[part] = false;
		}
	}

	/**
	 * Type 1's beam. When layer 3 reaches frame 9, part 5 spawns one stationary kind-8 bullet from
	 * row 5, 45 px below the centre. When layer 3 finishes, every kind-8 bullet among Game's 100
	 * is killed, so no beam bullet outlives the layer. With part 5 dead, layer 3 is set straight
	 * to frame 11 instead.
	 */
	private void updateBeamAttack()
	{
		if ((Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2]))
		{
			return;
		}
		if ((Game.getBoss(game)).partHealth[5] > 0)
		{
			if (!attackFired[5])
			{
				if (bodySprite.getLayerFrame((byte) 3) == 9)
				{
					attackFired[5] = true;
					Game.spawnBullet(game, 8, posX
							+ partOffsets[5][0],
							posY
									+ partOffsets[5][1], 0, 0, 999);
				}
			}
			if (bodySprite.isLayerFinished((byte) 3))
			{
				attackFired[5] = false;
				for (int i = 99; i >= 0; i--)
				{
					if ((Game.getBulletTypes(game)[i]) == 8)
					{
						(Game.getBulletAlive(game))[i] = false;
					}
				}
			}
		} else
		{
			bodySprite.setLayerFrame((byte) 3, (byte) 11);
		}
	}

	/**
	 * Parts 1 and 2 each fire a pair of kind-9 bullets at vy 40 when their layer (8 or 9) shows
	 * frame 1. Each pair starts at row 3 or row 4, one bullet 5 px to one side and 15 px above or
	 * below, the other mirrored. Each part re-arms when its layer finishes.
	 */
	private void updateSideBlasts()
	{
		if ((Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2]))
		{
			return;
		}
		if ((Game.getBoss(game)).partHealth[1] > 0)
		{
			if (!attackFired[1])
			{
				if (bodySprite.getLayerFrame((byte) 8) == 1)
				{
					attackFired[1] = true;
					Game.spawnBullet(game, 9, posX
							+ partOffsets[3][0] + 5,
							posY
									+ partOffsets[3][1] - 15, 0, 40, 999);
					Game.spawnBullet(game, 9, posX
							+ partOffsets[3][0] - 5,
							posY
									+ partOffsets[3][1] + 15, 0, 40, 999);
				}
			}
			if (bodySprite.isLayerFinished((byte) 8))
			{
				attackFired[1] = false;
			}
		}
		if ((Game.getBoss(game)).partHealth[2] > 0)
		{
			if (!attackFired[2])
			{
				if (bodySprite.getLayerFrame((byte) 9) == 1)
				{
					attackFired[2] = true;
					Game.spawnBullet(game, 9, posX
							+ partOffsets[4][0] + 5,
							posY
									+ partOffsets[4][1] + 15, 0, 40, 999);
					Game.spawnBullet(game, 9, posX
							+ partOffsets[4][0] - 5,
							posY
									+ partOffsets[4][1] - 15, 0, 40, 999);
				}
			}
			if (bodySprite.isLayerFinished((byte) 9))
			{
				attackFired[2] = false;
			}
		}
	}

	/**
	 * Parts 3 and 4 each fire a five-bullet fan (vx -16, -8, 0, 8, 16 at vy 20) on frame 1 of
	 * layers 12 and 13, from partOffsets rows 1 and 2. The outer bullets start 5 px above the row,
	 * the next pair 3 px and the middle 1 px. Each part re-arms when its layer is back at frame 0.
	 */
	private void updateSprayShots()
	{
		if ((Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2]))
		{
			return;
		}
		if ((Game.getBoss(game)).partHealth[3] > 0)
		{
			if (!attackFired[3])
			{
				if (bodySprite.getLayerFrame((byte) 12) == 1)
				{
					attackFired[3] = true;
					Game.spawnBullet(game, 10, posX
							+ partOffsets[1][0],
							posY
									+ partOffsets[1][1] - 5, -16, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[1][0],
							posY
									+ partOffsets[1][1] - 3, -8, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[1][0],
							posY
									+ partOffsets[1][1] - 1, 0, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[1][0],
							posY
									+ partOffsets[1][1] - 3, 8, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[1][0],
							posY
									+ partOffsets[1][1] - 5, 16, 20, 999);
				}
			}
			if (bodySprite.getLayerFrame((byte) 12) == 0)
			{
				attackFired[3] = false;
			}
		}
		if ((Game.getBoss(game)).partHealth[4] > 0)
		{
			if (!attackFired[4])
			{
				if (bodySprite.getLayerFrame((byte) 13) == 1)
				{
					attackFired[4] = true;
					Game.spawnBullet(game, 10, posX
							+ partOffsets[2][0],
							posY
									+ partOffsets[2][1] - 5, -16, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[2][0],
							posY
									+ partOffsets[2][1] - 3, -8, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[2][0],
							posY
									+ partOffsets[2][1] - 1, 0, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[2][0],
							posY
									+ partOffsets[2][1] - 3, 8, 20, 999);
					Game.spawnBullet(game, 10, posX
							+ partOffsets[2][0],
							posY
									+ partOffsets[2][1] - 5, 16, 20, 999);
				}
			}
			if (bodySprite.getLayerFrame((byte) 13) == 0)
			{
				attackFired[4] = false;
			}
		}
	}

	/**
	 * Runs the shot pattern that fits the level. Multiples of 4 run the body pattern against
	 * partOffsets, other even levels run the head pattern against headOffsets, and odd levels run
	 * neither. Nothing runs unless patternsEnabled is set and health is above 0.
	 */
	private void updateAttackTick()
	{
		// Health is read through Game.getBoss(game), not through this object's own field.
		if ((Game.getBoss(game)).health > 0)
		{
			switch (bossType)
			{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			// Every type takes the same path, so only level and patternsEnabled decide which pattern runs.
			case 5:
				if (Game.getLevel(game) % 4 == 0)
				{
					if (patternsEnabled)
					{
						updateBodyPattern();
					}
				} else if (Game.getLevel(game) % 2 == 0)
				{
					if (patternsEnabled)
					{
						updateHeadPattern();
					}
				}
				break;
			}
		}
	}

	/**
	 * Steps the head pattern by one. While a special is active the step does not advance, so the
	 * pattern resumes where it paused. When runPattern reports the entry done, the cursor moves to
	 * the next entry, wrapping to 0 after the last.
	 */
	private void updateHeadPattern()
	{
		if ((Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2]))
		{
			return;
		}
		patternStep++;
		if (runPattern(headPattern[headPatternIndex], patternStep, headOffsets))
		{
			patternStep = -1;
			headPatternIndex++;
			if (headPatternIndex >= headPattern.length)
			{
				headPatternIndex = 0;
			}
		}
	}

	/**
	 * Same as updateHeadPattern, for bodyPattern against partOffsets, sharing the same
	 * patternStep.
	 */
	private void updateBodyPattern()
	{
		if (Game.getSpecialActive(game)[0] || Game.getSpecialActive(game)[1] || Game.getSpecialActive(game)[2])
		{
			return;
		}

		patternStep++;
		if (runPattern(bodyPattern[bodyPatternIndex], patternStep, partOffsets))
		{
			patternStep = -1;
			bodyPatternIndex++;
			if (bodyPatternIndex >= bodyPattern.length)
			{
				bodyPatternIndex = 0;
			}
		}
	}

	// A negative first entry is a pause of that many steps; otherwise it is the shot kind, followed by the offset rows that fire it.
	private boolean runPattern(int[] seq, int step, int[][] offsets)
	{
		// seq[0] is the kind, or a pause when negative: {-30} returns true at step 30, its 31st
		// call. For a shot kind, each later entry is a row index, and rows at or past
		// offsets.length are skipped. Most kinds end only when the last listed row reaches the
		// kind's final step, so earlier rows fire without ending the entry. A kind with no case,
		// or an invalid last row for those kinds, never returns true and holds the pattern on that
		// entry.
		byte p = 0;
		byte p2 = (byte) seq[p];
		if (p2 < 0)
		{
			if (step == -p2)
			{
				return true;
			}
			return false;
		}
		for (int idx = p + 1; idx < seq.length; idx++)
		{
			p = (byte) seq[idx];
			if (p < offsets.length)
			{
				// Writes 1 into the row's flag column on every step the row is visited; offsets
				// are the shared tables, so the mark persists.
				offsets[p][3] = 1;
				switch (p2)
				{
				// Kind 0 fires a five-way fan (vx -16 to 16 in steps of 8, vy 20) at step 0, then
				// a four-way fan (vx ±4 and ±12) at step 10, where it ends. The outer bullets
				// start higher than the inner ones.
				case 0:
					if (step == 0)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 5, -16,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 3, -8,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 1, 0,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 3, 8,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 5, 16,
								20, 999);
					} else if (step == 10)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 4, -12,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 2, -4,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 2, 4,
								20, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1] - 4, 12,
								20, 999);
						if (idx == seq.length - 1)
						{
							return true;
						}
					}
					break;
				// Kind 1 fires a tight three-way (vx -8, 0, 8) at step 0 and a wide one (vx -30,
				// 0, 30) at step 15, where it ends.
				case 1:
					if (step == 0)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -8, 15,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 0, 18,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 8, 15,
								999);
					} else if (step == 15)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -30, 20,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 0, 23,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 30, 20,
								999);
						if (idx == seq.length - 1)
						{
							return true;
						}
					}
					break;
				case 2:
					// Kind 2 fires one bullet per step for steps 0 to 5, swinging inward. A row
					// with side below 0 starts at (40, 20) and ends at (5, 35), as vx drops by 7
					// and vy rises by 3 each step; a row with side above 0 mirrors this. A centre
					// row fires two bullets that spread from (±7, 20) to (±42, 35). It ends at
					// step 5.
					if (step >= 0 && step <= 5)
					{
						int fall = (step - 0);
						if (offsets[p][2] < 0)
						{
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(40 - fall * 7),
									(20 + fall * 3), 999);
						} else if (offsets[p][2] > 0)
						{
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(-40 + fall * 7),
									(20 + fall * 3), 999);
						} else
						{
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(7 + fall * 7),
									(20 + fall * 3), 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(-7 + fall * -7),
									(20 + fall * 3), 999);
						}
						if (step == 5)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}

					}
					break;
				case 3:
					// Kind 3 fires one bullet every 5 steps, walking the circle table: forward for
					// side below 0, backward for side above 0, and backward starting ten entries
					// further on for side 0. With a table of L entries it ends at step 5L, where
					// the index wraps to its starting entry and fires it once more.
					if ((step % 5) == 0)
					{
						if (offsets[p][2] < 0)
						{
							int frame = (step / 5) % (Game.getCircleDirX(game)).length;
							Game.spawnBullet(game, 10, posX
									+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[frame]) * 5,
									(Game.getCircleDirY(game)[frame]) * 5, 999);
						} else if (offsets[p][2] > 0)
						{
							int frame = (step / 5) % (Game.getCircleDirX(game)).length;
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[Game.getCircleDirX(game).length
											- 1 - frame]) * 5,
									(Game.getCircleDirY(game)[Game.getCircleDirY(game).length
											- 1 - frame]) * 5, 999);
						} else
						{
							int frame = ((step + 50) / 5)
									% (Game.getCircleDirX(game)).length;
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[Game.getCircleDirX(game).length
											- 1 - frame]) * 5,
									(Game.getCircleDirY(game)[Game.getCircleDirY(game).length
											- 1 - frame]) * 5, 999);
						}
						if ((step / 5) >= (Game.getCircleDirX(game)).length)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}

					}
					break;
				case 4:
					// Kind 4 fires a bullet straight down every 10 steps, with an x jitter of
					// nextInt() % 3 (between -2 and 2). That makes six bullets, ending at step 50.
					if ((step % 10) == 0)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0]
										+ (Game.getRandom().nextInt()) % 3,
								posY
										+ offsets[p][1], 0, 20, 999);
						if (step == 50)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}

					break;
				case 5:
					// Kind 5 fires three bullets at step 0 (one from the row and two from 10 px to
					// each side, spreading at vx ±10), then two from 5 px out at step 10, where it
					// ends.
					if (step == 0)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 0, 20, 999);
						Game.spawnBullet(game, 10, posX
								+ offsets[p][0] - 10,
								posY
										+ offsets[p][1], -10, 20, 999);
						Game.spawnBullet(game, 10, posX
								+ offsets[p][0] + 10,
								posY
										+ offsets[p][1], 10, 20, 999);
					} else if (step == 10)
					{
						Game.spawnBullet(game, 10, posX
								+ offsets[p][0] - 5,
								posY
										+ offsets[p][1], -10, 20, 999);
						Game.spawnBullet(game, 10, posX
								+ offsets[p][0] + 5,
								posY
										+ offsets[p][1], 10, 20, 999);
						if (idx == seq.length - 1)
						{
							return true;
						}
					}
					break;
				case 6:
					// Kind 6 fires a mirrored pair on each step from 0 to 16, reading circle
					// entries 16 to 32 at ×2, so the circle table must hold at least 33 entries.
					// It ends at step 16.
					if (step >= 0 && step <= 16)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								(Game.getCircleDirX(game)[step + 16]) << 1,
								(Game.getCircleDirY(game)[step + 16]) << 1, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								-(Game.getCircleDirX(game)[step + 16]) << 1,
								(Game.getCircleDirY(game)[step + 16]) << 1, 999);
						if (step == 16)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				case 7:
					// Kind 7 fires at steps 0, 6, ..., 30: each burst is six bullets along the
					// even circle entries 18 to 28 at ×2. It ends at step 30.
					if ((step % 6) == 0 && step <= 30)
					{
						for (int i = 2; i <= 12; i += 2)
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[i + 16]) << 1,
									(Game.getCircleDirY(game)[i + 16]) << 1, 999);

						if (step == 30)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				case 8:
					// Kind 8 fires a mirrored pair per step along the whole circle table at ×4 and
					// ends on the table's last entry.
					if (step >= 0 && step < (Game.getCircleDirX(game)).length)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								(Game.getCircleDirX(game))[step] << 2,
								(Game.getCircleDirY(game))[step] << 2, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								-(Game.getCircleDirX(game))[step] << 2,
								(Game.getCircleDirY(game))[step] << 2, 999);
						if (step == (Game.getCircleDirX(game)).length - 1)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				case 9:
					// Kind 9, for steps 0 to 39: step % 9 picks one of five three-bullet fans.
					// Remainders 1 to 3 lean left (2 is widest), 5 to 7 lean right (6 is widest),
					// and 0, 4 and 8 point down the middle, so the spray sweeps back and forth.
					// Step 11 has remainder 2 and fires the leftmost fan. It ends at step 39.
					if (step >= 0 && step < 40)
					{
						switch (step % 9)
						{
						case 2:
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -60, 25,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -40, 30,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -20, 35,
									999);
							break;
						case 1:
						case 3:
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -40, 30,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -20, 35,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 0, 40,
									999);
							break;
						case 0:
						case 4:
						case 8:
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -20, 35,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 0, 40, 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 20, 35,
									999);
							break;
						case 6:
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 60, 25,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 40, 30,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 20, 35,
									999);
							break;
						case 5:
						case 7:
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 40, 30,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 20, 35,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 0, 40,
									999);
							break;
						}
						if (step == 39)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				case 10:
					// Kind 10 fires at steps 0, 20, 40 and 60: nine bullets along the even circle
					// entries 16 to 32, with x negated, at ×3. It ends at step 60.
					if ((step % 20) == 0 && step <= 60)
					{
						for (int i = 0; i < 9; i++)
						{
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									-(Game.getCircleDirX(game)[(i << 1) + 16]) * 3,
									(Game.getCircleDirY(game)[(i << 1) + 16]) * 3, 999);
						}
						if (step == 60)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				case 11:
					// Kind 11 is an eight-bullet star that turns a little each step for steps 0 to
					// 5, turns the other way for steps 10 to 15, forward again for 20 to 25 and
					// back for 30 to 35. The steps in between fire nothing.
					if (step >= 0 && step < 6)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], step * 7, -30,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -step * 7, 30,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40, step * 7,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40, -step * 7,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40 + step * 5,
								-30 + step * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40 - step * 5,
								30 + step * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40 + step * 5,
								-30 - step * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40 - step * 5,
								30 - step * 5, 999);
					} else if (step >= 10 && step < 16)
					{
						int next = step - 10;
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -next * 7, -30,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], next * 7, 30,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40, next * 7,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40, -next * 7,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40 - next * 5,
								-30 + next * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40 + next * 5,
								30 + next * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40 - next * 5,
								-30 - next * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								40 + next * 5, 30 - next * 5, 999);
					} else if (step >= 20 && step < 26)
					{
						int next = step - 20;
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], next * 7, -30,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -next * 7, 30,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40, next * 7,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40, -next * 7,
								999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40 + next * 5,
								-30 + next * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], 40 - next * 5,
								30 + next * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1], -40 + next * 5,
								-30 - next * 5, 999);
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								-40 - next * 5, 30 - next * 5, 999);
					} else if (step >= 30)
					{

						// The last block is bounded by the patternStep of Game.getBoss(game) being
						// below 36, which equals step when that boss is this one. It ends at step
						// 35.
						if ((Game.getBoss(game).patternStep) < (12 * 3))
						{
							int next = step - 30;
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -next * 7,
									-30, 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], next * 7,
									30, 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], -40,
									next * 7, 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 40,
									-next * 7, 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									-40 - next * 5, -30 + next * 5,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									-40 + next * 5, 30 + next * 5,
									999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 40 - next * 5,
									-30 - next * 5, 999);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1], 40 + next * 5,
									30 - next * 5, 999);
							if (step == 35)
							{
								if (idx == seq.length - 1)
								{
									return true;
								}
							}
						}
					}
					break;
				case 12:
					// Kind 12: steps 0 to 7 fire along the even circle entries 16 to 30 with x
					// negated, at ×3, and steps 10 to 17 repeat them unmirrored. It ends at step
					// 17.
					if (step >= 0 && step <= 7)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								-(Game.getCircleDirX(game)[(step << 1) + 16]) * 3,
								(Game.getCircleDirY(game)[(step << 1) + 16]) * 3, 999);
					} else if (step >= 10 && step <= 17)
					{
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								(Game.getCircleDirX(game)[(step - 10 << 1) + 16]) * 3,
								(Game.getCircleDirY(game)[(step - 10 << 1) + 16]) * 3, 999);
						if (step == 17)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				case 13:
					// Kind 13: every even step from 0 to 28 fires three bullets at random circle
					// entries 16 to 31, at ×3, for 45 bullets in all. It ends at step 29, which
					// fires nothing.
					if (step >= 0 && step < 30)
					{
						if ((step % 2) == 0)
						{
							byte randX = (byte) (Math.abs(Game.getRandom().nextInt() % 16) + 16);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[randX]) * 3,
									(Game.getCircleDirY(game)[randX]) * 3, 999);
							byte randX2 = (byte) (Math.abs(Game.getRandom().nextInt() % 16) + 16);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[randX2]) * 3,
									(Game.getCircleDirY(game)[randX2]) * 3, 999);
							byte randX3 = (byte) (Math.abs(Game.getRandom().nextInt() % 16) + 16);
							Game.spawnBullet(
									game,
									10,
									posX
											+ offsets[p][0],
									posY
											+ offsets[p][1],
									(Game.getCircleDirX(game)[randX3]) * 3,
									(Game.getCircleDirY(game)[randX3]) * 3, 999);
						}
						if (step == 29)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					}
					break;
				// Kind 14 re-aims at the player every 5 steps from step 0 to step 20. The aim is
				// computed from the boss centre but the shot starts at the row. The aim is stored
				// in game and read straight back, so each setAimVelocity and its spawnBullet must stay
				// together.
				case 14:
					if (step == 0)
					{
						Game.setAimVelocity(
								game,
								Game.computeAim(
										posX,
										posY,
										Game.getPlayerX(game),
										Game.getPlayerY(game), 10));
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								Game.getAimVelocity(game)[0],
								Game.getAimVelocity(game)[1], 999);
					} else if (step == 5)
					{
						Game.setAimVelocity(
								game,
								Game.computeAim(
										posX,
										posY,
										Game.getPlayerX(game),
										Game.getPlayerY(game), 10));
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								Game.getAimVelocity(game)[0],
								Game.getAimVelocity(game)[1], 999);
					} else if (step == 10)
					{
						Game.setAimVelocity(
								game,
								Game.computeAim(
										posX,
										posY,
										Game.getPlayerX(game),
										Game.getPlayerY(game), 10));
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								Game.getAimVelocity(game)[0],
								Game.getAimVelocity(game)[1], 999);
					} else if (step == 15)
					{
						Game.setAimVelocity(
								game,
								Game.computeAim(
										posX,
										posY,
										Game.getPlayerX(game),
										Game.getPlayerY(game), 10));
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								Game.getAimVelocity(game)[0],
								Game.getAimVelocity(game)[1], 999);
					} else if (step == 20)
					{
						Game.setAimVelocity(
								game,
								Game.computeAim(
										posX,
										posY,
										Game.getPlayerX(game),
										Game.getPlayerY(game), 10));
						Game.spawnBullet(
								game,
								10,
								posX
										+ offsets[p][0],
								posY
										+ offsets[p][1],
								Game.getAimVelocity(game)[0],
								Game.getAimVelocity(game)[1], 999);
						if (idx == seq.length - 1)
						{
							return true;
						}

					}
					break;
				case 15:
					// Kind 15 fires one aimed kind-20 bullet and ends at step 0, so only the first
					// valid row listed ever fires.
					if (step == 0)
					{
						Game.setAimVelocity(
								game,
								Game.computeAim(
										posX,
										posY,
										Game.getPlayerX(game),
										Game.getPlayerY(game), 10));
						Game.spawnBulletEx(game, 20, posX
								+ offsets[p][0],
								posY
										+ offsets[p][1],
								Game.getAimVelocity(game)[0],
								Game.getAimVelocity(game)[1], 999, 10, 0, 0);

						return true;
					}
					break;
				case 16:
					// Kind 16 likewise fires one kind-21 bullet straight down at vy 40 from the
					// first valid row and ends at once.
					if (step == 0)
					{
						Game.spawnBulletEx(game, 21, posX
								+ offsets[p][0],
								posY
										+ offsets[p][1], 0, 40, 999, 20, 0, 0);
						return true;
					}
					break;
				case 99:
					// Kind 99 drops a kind-4 bullet from the boss's own x, 84 px below row 7, and
					// ends at step 35, but only for row 7 of a type 2 boss. For any other row or
					// type it ends immediately.
					if (bossType == 2 && p == 7)
					{
						if (step == 0)
						{
							Game.spawnBullet(game, 4, posX, posY
									+ offsets[p][1]
									+ 84, 0, 20, 999);
						}
						if (step == 35)
						{
							if (idx == seq.length - 1)
							{
								return true;
							}
						}
					} else
					{
						return true;
					}
					break;
				}
			}
		}
		// The entry is not finished; the runner will call again next tick with the following step.
		return false;
	}

	/**
	 * Draws the given pose from the type's pose table layer by layer and records it in poseIndex.
	 * The pose must exist for bossType: type 1 has poses 0 to 9 and type 4 has 0 to 16.
	 */
	private void drawPose(Graphics g, byte poseIdx)
	{
		int i;
		poseIndex = poseIdx;
		switch (bossType)
		{
		case 0:
			for (i = 0; i < sprite0Sets[poseIdx].length; i++)
			{

				bodySprite.drawLayer(g, sprite0Sets[poseIdx][i]);
			}
			break;
		case 1:
			for (i = 0; i < sprite1Sets[poseIdx].length; i++)
			{

				bodySprite.drawLayer(g, sprite1Sets[poseIdx][i]);
			}
			break;
		case 2:
			for (i = 0; i < sprite2Sets[poseIdx].length; i++)
			{

				bodySprite.drawLayer(g, sprite2Sets[poseIdx][i]);
			}
			break;
		case 3:
			for (i = 0; i < sprite3Sets[poseIdx].length; i++)
			{

				bodySprite.drawLayer(g, sprite3Sets[poseIdx][i]);
			}
			break;
		case 4:
			for (i = 0; i < sprite4Sets[poseIdx].length; i++)
			{
				bodySprite.drawLayer(g, sprite4Sets[poseIdx][i]);
			}
			break;
		case 5:
			for (i = 0; i < sprite5Sets[poseIdx].length; i++)
			{
				bodySprite.drawLayer(g, sprite5Sets[poseIdx][i]);
			}
			break;
		}
	}

	/**
	 * Draws the shadow, the body pose for the current phase and attack flags, the damage effects
	 * and the hit mark. It also steps the spark, effect and dead-part animations, so it must run once
	 * per frame.
	 */
	private void draw(Graphics g)
	{
		int i;
		byte daX;
		// The shadow follows the boss, 80 px below its centre.
		Game.drawImage(g, shadowImage, posX, posY + 80, 3);
		// In phases 16 to 18, type 4 draws a second shadow half a screen to the left, under the
		// split body.
		if (bossType == 4 && phase >= 16 && phase <= 18)
		{
			Game.drawImage(g, shadowImage, posX + (Game.getScreenWidth() / 2) * -1, posY + 80, 3);
		}
		switch (bossType)
		{
		case 0:
			// Type 0 draws its body only on levels 2 and 4; on other levels only its effects
			// appear. On level 4 it shows pose 2 while channel B is active and pose 1 otherwise.
			// Both levels switch to a dead pose at zero health, and phase 0 draws nothing.
			if (Game.getLevel(game) == 2)
			{
				if (phase == 0)
				{
				} else if (phase < 1)
				{
				} else
				{
					bodySprite.setPosition(posX, posY);
					if ((Game.getBoss(game).health) > 0)
					{
						drawPose(g, (byte) 0);
					} else
					{
						drawPose(g, (byte) 3);
					}
				}
			} else
			{
				if (Game.getLevel(game) == 4)
				{
					if (phase == 0)
					{
					} else if (phase < 1)
					{
					} else
					{
						bodySprite.setPosition(posX, posY);
						if ((Game.getBoss(game).health) > 0)
						{
							if (attackB)
							{
								drawPose(g, (byte) 2);
							} else
							{
								drawPose(g, (byte) 1);
							}
						} else
						{
							drawPose(g, (byte) 4);
						}
					}
				}
			}
			if (Game.getLevel(game) == 2)
			{
				// Below 30% health a smoke frame is drawn. On ticks divisible by a random 1 to 6,
				// it advances one frame and moves. Java's % keeps the sign of nextInt(), so the
				// spot lands up to 19 px either side of posX and up to 4 px either side of posY.
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				// On level 2, a dead core shows the break effect at head row 0, stepped every
				// frame.
				if (!partAlive[0])
				{
					effectSprite.setPosition(posX
							+ headOffsets[0][0], posY
							+ headOffsets[0][1]);
					effectSprite.step(0, 0);
					effectSprite.draw(g);
				}
			} else if (Game.getLevel(game) == 4)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 40;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 30;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				// On level 4, each dead part i draws deadPartSprites[i - 1] at its offset. The
				// pending break effect plays through once and is then rewound.
				for (i = 1; i < partAlive.length; i++)
				{
					if (!partAlive[i])
					{
						if (effectPending)
						{
							effectSprite.step(0, 0);
							effectSprite.draw(g);
							if (effectSprite.isFinished())
							{
								effectSprite.rewind();
								effectPending = false;
							}
						}
						deadPartSprites[i - 1].setPosition(posX
								+ partOffsets[i][0], posY
								+ partOffsets[i][1]);
						deadPartSprites[i - 1].step(0, 0);
						deadPartSprites[i - 1].draw(g);
					}
				}
			}
			// Death sparks: each frame, one random spark from the pool is started with animation 0
			// at a random spot within 29 by 19 px, if that spark is idle. Every running spark
			// steps, and returns to the pool when its animation finishes.
			if (health <= 0)
			{
				bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				daX = (byte) ((Math.abs(Game.getRandom().nextInt() % sparkSprites.length)));
				if (!sparkActive[daX])
				{
					sparkActive[daX] = true;
					sparkSprites[daX].setPosition(posX
							+ (Game.getRandom().nextInt()) % 30, posY
							+ (Game.getRandom().nextInt()) % 20);
					sparkSprites[daX].playAnimation(0);
				}
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			} else if (hitFlash)
			{
				// When special 1 is hitting, a random spark is marked active. Inside the loop, for
				// every active spark, that chosen spark is restarted with animation 1 at a new
				// spot within 19 px, and each active spark steps and draws.
				if ((Game.getSpecialActive(game)[1]))
				{
					byte spark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
					if (!sparkActive[spark])
					{
						sparkActive[spark] = true;
					}
					for (i = 0; i < sparkSprites.length; i++)
					{
						if (sparkActive[i])
						{
							sparkSprites[spark].playAnimation(1);
							sparkSprites[spark].setPosition(posX
									+ (Game.getRandom().nextInt()) % 20, posY
									+ (Game.getRandom().nextInt()) % 20);
							sparkSprites[i].step(0, 0);
							sparkSprites[i].draw(g);
							if (sparkSprites[i].isFinished())
							{
								sparkSprites[i].rewind();
								sparkActive[i] = false;
							}
						}
					}
				} else if ((Game.getSpecialActive(game)[2]))
				{
					// When special 2 is hitting, the same smoke as the low-health effect is drawn
					// around the centre.
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
			}

			else
			{
				// With no hit this frame, sparks that are already running play out and return to
				// the pool.
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			}
			// The hit mark shows for one frame per request, and Game's flag is cleared here.
			if (Game.isBossHitMarkShown(game))
			{
				Game.setBossHitMarkShown(game, false);
				Game.drawImage(g, Game.getHitMarkImage(), posX, posY, 3);
			}
			break;
		case 1:
			// Type 1 pose by phase: pose 0 for descent and patrol, pose 1 for phases 3 to 5, and
			// one pose per channel mix for phases 6 to 9.
			if (phase == 0)
			{
			} else if (phase <= 2)
			{
				bodySprite.setPosition(posX, posY);
				drawPose(g, (byte) 0);
			} else if (phase <= 5)
			{
				bodySprite.setPosition(posX, posY);
				drawPose(g, (byte) 1);
				if (stage >= 5 && health > 0)
				{
					// From stage 5 on, while the boss is alive, the overlay alternates between
					// mainImage and altImage every three ticks of timer (timer % 6 of 0 to 2 picks
					// mainImage). It is drawn once whole and three times as full-image regions
					// with different final two arguments.
					boolean isEven = (timer % 6) <= 2;
					Image imgToUse = isEven ? mainImage : altImage;
					Game.drawImage(g, imgToUse, posX, posY, 40);
					Game.drawImageRegion(g, imgToUse, 0, 0, imgToUse.getWidth(), imgToUse.getHeight(),
							posX, posY, 2, 36);
					Game.drawImageRegion(g, imgToUse, 0, 0, imgToUse.getWidth(), imgToUse.getHeight(),
							posX, posY, 1, 24);
					Game.drawImageRegion(g, imgToUse, 0, 0, imgToUse.getWidth(), imgToUse.getHeight(),
							posX, posY, 3, 20);
				}
				if (health > 0)
				{
					if ((Game.getBoss(game)).phase == 4)
					{
						for (i = 1; i < 5; i++)
						{
							// In phase 4, four rings of radius r, 2r, 3r and 4r are drawn around
							// (posX - 2, posY - 25). r grows by 5 on two of every four ticks and
							// wraps from 30 back to 5; with r at 10 the radii are 10, 20, 30 and
							// 40. ringRadius lives in game and is not reset here.
							Game.drawRing(g, posX
									- 2, posY - 25, (game.ringRadius)
									* i);
						}
						if (Game.getTick(game) % 4 < 2)
						{
							if (game.ringRadius < 30)
							{
								game.ringRadius += 5;
							} else
							{
								game.ringRadius = 5;
							}
						}
					}
				}
			} else if (phase <= 9)
			{
				bodySprite.setPosition(posX, posY);
				// Pose per channel mix: all three is pose 6, A+B 7, A+C 8, B+C 9, B alone 2, C
				// alone 3, A alone 4, none 5.
				if (attackA && attackB && attackC)
				{
					drawPose(g, (byte) 6);
				} else if (attackA && attackB && (!attackC))
				{
					drawPose(g, (byte) 7);
				} else if (attackA && (!attackB && attackC))
				{
					drawPose(g, (byte) 8);
				} else if ((!attackA && attackB && attackC))
				{
					drawPose(g, (byte) 9);
				} else if (attackB)
				{
					drawPose(g, (byte) 2);
				} else if (attackC)
				{
					drawPose(g, (byte) 3);
				} else if (attackA)
				{
					drawPose(g, (byte) 4);
				} else
				{
					drawPose(g, (byte) 5);
				}
			}
			if (phase <= 5)
			{
				// In phases up to 5, the smoke stays tight around the centre. From phase 6 it
				// spreads up to 39 by 29 px, and dead parts show their sprites.
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				// In phases up to 5, a dead core shows dead-part sprite 0 at head row 0.
				if (!partAlive[0])
				{
					deadPartSprites[0].setPosition(posX
							+ headOffsets[0][0], posY
							+ headOffsets[0][1]);
					deadPartSprites[0].step(0, 0);
					deadPartSprites[0].draw(g);
				}
			} else if (phase <= 9)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 40;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 30;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				// A dead part i draws deadPartSprites[i - 1] at partOffsets row i. While the break
				// effect is pending, it is stepped once for each dead part in the same frame.
				for (i = 1; i < partAlive.length; i++)
				{
					if (!partAlive[i])
					{
						if (effectPending)
						{
							effectSprite.step(0, 0);
							effectSprite.draw(g);
							if (effectSprite.isFinished())
							{
								effectSprite.rewind();
								effectPending = false;
							}
						}
						deadPartSprites[i - 1].setPosition(posX
								+ partOffsets[i][0], posY
								+ partOffsets[i][1]);
						deadPartSprites[i - 1].step(0, 0);
						deadPartSprites[i - 1].draw(g);
					}
				}
			}
			if (health <= 0)
			{
				bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				daX = (byte) ((Math.abs(Game.getRandom().nextInt() % sparkSprites.length)));
				if (!sparkActive[daX])
				{
					sparkActive[daX] = true;
					sparkSprites[daX].setPosition(posX
							+ (Game.getRandom().nextInt()) % 40, posY
							+ (Game.getRandom().nextInt()) % 30);
					sparkSprites[daX].playAnimation(0);
				}
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			} else if (hitFlash)
			{
				if ((Game.getSpecialActive(game)[1]))
				{
					byte spark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
					if (!sparkActive[spark])
					{
						sparkActive[spark] = true;
					}
					for (i = 0; i < sparkSprites.length; i++)
					{
						if (sparkActive[i])
						{
							sparkSprites[spark].playAnimation(1);
							sparkSprites[spark].setPosition(posX
									+ (Game.getRandom().nextInt()) % 20, posY
									+ (Game.getRandom().nextInt()) % 20);
							sparkSprites[i].step(0, 0);
							sparkSprites[i].draw(g);
							if (sparkSprites[i].isFinished())
							{
								sparkSprites[i].rewind();
								sparkActive[i] = false;
							}
						}
					}
				} else if ((Game.getSpecialActive(game)[2]))
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
			} else
			{
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			}
			if (Game.isBossHitMarkShown(game))
			{
				Game.setBossHitMarkShown(game, false);
				Game.drawImage(g, Game.getHitMarkImage(), posX, posY, 3);
			}
			break;
		case 2:
			// On multiples of 4, the pose follows phase and channels. Phase 1 draws pose 1; phases
			// 2 and 3 draw a pose per channel mix, with pose 2 when idle and dead; phase 4 draws
			// the vanish layer, 5 the reappear layer and 7 pose 3. Other even levels draw pose 0,
			// or pose 8 when dead. Odd levels draw no body.
			if (Game.getLevel(game) % 4 == 0)
			{
				if (phase == 0)
				{
				} else if (phase == 1)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 1);
				} else if (phase == 2 || phase == 3)
				{
					bodySprite.setPosition(posX, posY);
					if (attackA && attackB && attackC)
					{
						drawPose(g, (byte) 5);
					} else if (attackA && attackB && (!attackC))
					{
						drawPose(g, (byte) 3);
					} else if (attackA && (!attackB && attackC))
					{
						drawPose(g, (byte) 3);
					} else if ((!attackA && attackB && attackC))
					{
						drawPose(g, (byte) 4);
					} else if (attackB)
					{
						drawPose(g, (byte) 4);
					} else if (attackC)
					{
						drawPose(g, (byte) 1);
					} else if (attackA)
					{
						drawPose(g, (byte) 3);
					} else
					{
						if (health > 0)
						{
							drawPose(g, (byte) 1);
						} else
						{
							drawPose(g, (byte) 2);
						}
					}
				} else if (phase == 4)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 6);
				} else if (phase == 5)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 7);
				} else if (phase == 7)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 3);
				}
			} else if (Game.getLevel(game) % 2 == 0)
			{
				if (phase == 0)
				{
				} else if (phase < 1)
				{
				} else
				{
					bodySprite.setPosition(posX, posY);
					if (health > 0)
					{
						drawPose(g, (byte) 0);
					} else
					{
						drawPose(g, (byte) 8);
					}
				}
			}
			// Smoke and dead parts follow the same level split as the body: spread smoke and part
			// sprites on multiples of 4, tight smoke and the core sprite on other even levels.
			if (Game.getLevel(game) % 4 == 0)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 40;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 30;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				for (i = 1; i < partAlive.length; i++)
				{
					if (!partAlive[i])
					{
						if (effectPending)
						{
							effectSprite.step(0, 0);
							effectSprite.draw(g);
							if (effectSprite.isFinished())
							{
								effectSprite.rewind();
								effectPending = false;
							}
						}
						deadPartSprites[i - 1].setPosition(posX
								+ partOffsets[i][0], posY
								+ partOffsets[i][1]);
						deadPartSprites[i - 1].step(0, 0);
						deadPartSprites[i - 1].draw(g);
					}
				}
			} else if (Game.getLevel(game) % 2 == 0)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				if (!partAlive[0])
				{
					deadPartSprites[0].setPosition(posX
							+ headOffsets[0][0], posY
							+ headOffsets[0][1]);
					deadPartSprites[0].step(0, 0);
					deadPartSprites[0].draw(g);
				}
			}
			if (health <= 0)
			{
				bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				daX = (byte) ((Math.abs(Game.getRandom().nextInt() % sparkSprites.length)));
				if (!sparkActive[daX])
				{
					sparkActive[daX] = true;
					sparkSprites[daX].setPosition(posX
							+ (Game.getRandom().nextInt()) % 30, posY
							+ (Game.getRandom().nextInt()) % 20);
					sparkSprites[daX].playAnimation(0);
				}
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			} else if (hitFlash)
			{
				if ((Game.getSpecialActive(game)[1]))
				{
					byte spark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
					if (!sparkActive[spark])
					{
						sparkActive[spark] = true;
					}
					for (i = 0; i < sparkSprites.length; i++)
					{
						if (sparkActive[i])
						{
							sparkSprites[spark].playAnimation(1);
							sparkSprites[spark].setPosition(posX
									+ (Game.getRandom().nextInt()) % 20, posY
									+ (Game.getRandom().nextInt()) % 20);
							sparkSprites[i].step(0, 0);
							sparkSprites[i].draw(g);
							if (sparkSprites[i].isFinished())
							{
								sparkSprites[i].rewind();
								sparkActive[i] = false;
							}
						}
					}
				} else if ((Game.getSpecialActive(game)[2]))
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
			}

			else
			{
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			}
			if (Game.isBossHitMarkShown(game))
			{
				Game.setBossHitMarkShown(game, false);
				Game.drawImage(g, Game.getHitMarkImage(), posX, posY, 3);
			}
			break;
		case 3:
			// On multiples of 4, type 3 draws pose 1 in phase 1 and a pose per channel mix in
			// phases 2 to 5, with dead pose 2. On other even levels it draws pose 0, or dead pose
			// 6. In the hidden phase, what shows depends on bodySprite.hide.
			if (Game.getLevel(game) % 4 == 0)
			{
				if (phase == 0)
				{
				} else if (phase == 1)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 1);
				} else if (phase <= 5)
				{
					bodySprite.setPosition(posX, posY);
					if (attackA && attackB && attackC)
					{
						drawPose(g, (byte) 5);
					} else if (attackA && attackB && (!attackC))
					{
						drawPose(g, (byte) 3);
					} else if (attackA && (!attackB && attackC))
					{
						drawPose(g, (byte) 4);
					} else if ((!attackA && attackB && attackC))
					{
						drawPose(g, (byte) 5);
					} else if (attackB)
					{
						drawPose(g, (byte) 3);
					} else if (attackC)
					{
						drawPose(g, (byte) 4);
					} else if (attackA)
					{
						drawPose(g, (byte) 1);
					} else
					{
						if (health > 0)
						{
							drawPose(g, (byte) 1);
						} else
						{
							drawPose(g, (byte) 2);
						}
					}
				}
			} else if (Game.getLevel(game) % 2 == 0)
			{
				if (phase == 0)
				{
				} else if (phase < 1)
				{
				} else
				{
					bodySprite.setPosition(posX, posY);
					if (health > 0)
					{
						drawPose(g, (byte) 0);
					} else
					{
						drawPose(g, (byte) 6);
					}
				}
			}
			if (Game.getLevel(game) % 4 == 0)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 40;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 30;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				for (i = 1; i < partAlive.length; i++)
				{
					if (!partAlive[i])
					{
						if (effectPending)
						{
							effectSprite.step(0, 0);
							effectSprite.draw(g);
							if (effectSprite.isFinished())
							{
								effectSprite.rewind();
								effectPending = false;
							}
						}
						deadPartSprites[i - 1].setPosition(posX
								+ partOffsets[i][0], posY
								+ partOffsets[i][1]);
						deadPartSprites[i - 1].step(0, 0);
						deadPartSprites[i - 1].draw(g);
					}
				}
			} else if (Game.getLevel(game) % 2 == 0)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				if (!partAlive[0])
				{
					deadPartSprites[0].setPosition(posX
							+ headOffsets[0][0], posY
							+ headOffsets[0][1]);
					deadPartSprites[0].step(0, 0);
					deadPartSprites[0].draw(g);
				}
			}
			if (health <= 0)
			{
				bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				daX = (byte) ((Math.abs(Game.getRandom().nextInt() % sparkSprites.length)));
				if (!sparkActive[daX])
				{
					sparkActive[daX] = true;
					sparkSprites[daX].setPosition(posX
							+ (Game.getRandom().nextInt()) % 30, posY
							+ (Game.getRandom().nextInt()) % 20);
					sparkSprites[daX].playAnimation(0);
				}
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			} else if (hitFlash)
			{
				if ((Game.getSpecialActive(game)[1]))
				{
					byte spark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
					if (!sparkActive[spark])
					{
						sparkActive[spark] = true;
					}
					for (i = 0; i < sparkSprites.length; i++)
					{
						if (sparkActive[i])
						{
							sparkSprites[spark].playAnimation(1);
							sparkSprites[spark].setPosition(posX
									+ (Game.getRandom().nextInt()) % 20, posY
									+ (Game.getRandom().nextInt()) % 20);
							sparkSprites[i].step(0, 0);
							sparkSprites[i].draw(g);
							if (sparkSprites[i].isFinished())
							{
								sparkSprites[i].rewind();
								sparkActive[i] = false;
							}
						}
					}
				} else if ((Game.getSpecialActive(game)[2]))
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
			}

			else
			{
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			}
			if (Game.isBossHitMarkShown(game))
			{
				Game.setBossHitMarkShown(game, false);
				Game.drawImage(g, Game.getHitMarkImage(), posX, posY, 3);
			}
			break;
		case 4:
			// Type 4 draws 100 px below posY and clears hitFlash itself. A hit shows the phase's
			// hit pose and, with special 1 or 2 active, an extra hit effect.
			switch (phase)
			{
			case 1:
			case 2:
				// Phases 1 and 2 use rest pose 0 and hit pose 1.
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 1);
					if ((Game.getSpecialActive(game)[1]))
					{
						// Special 1 draws layer 12 at a random offset of up to 19 px, plus 100 px
						// down to match the body's drop.
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 0);
				}
				break;
			case 3:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 5);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 2);
				}
				break;
			case 4:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 5);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 3);
				}
				break;
			case 5:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 5);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 4);
				}
				break;
			case 7:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 8);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 6);
				}
				break;
			case 8:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 8);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 7);
				}
				break;
			case 10:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 10);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 9);
				}
				break;
			case 12:
				bodySprite.setPosition(posX, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 10);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 11);
				}
				break;
			case 14:
				bodySprite.setPosition(posX, 100 + posY);
				drawPose(g, (byte) 13);
				break;
			case 15:
				// Phase 15 draws the body at three quarters of the screen width, plus a second
				// copy of layer 14 offset by half the screen width.
				bodySprite.setPosition(Game.getScreenWidth() / 4 * 3, 100 + posY);
				drawPose(g, (byte) 14);
				bodySprite.drawLayerOffset(g, (byte) 14, Game.getScreenWidth() / 2, 0);
				break;
			case 16:
				// Phases 16 and 18 draw a split body. The main copy moves half a screen left when
				// moveDir is 1, and a second copy of the same layer is offset by half the width,
				// to the right when moveDir is 0 and to the left when it is 1. With a 240-wide
				// screen and moveDir 1, the body sits at posX - 120 and the copy is offset by
				// -120.
				bodySprite.setPosition(posX
						- moveDir * Game.getScreenWidth() / 2, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 10);
					bodySprite.drawLayerOffset(g, (byte) 10, (Game.getScreenWidth() / 2) * (moveDir == 0 ? 1 : -1), 0);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 9);
					bodySprite.drawLayerOffset(g, (byte) 9, (Game.getScreenWidth() / 2) * (moveDir == 0 ? 1 : -1), 0);
				}
				break;
			case 18:
				bodySprite.setPosition(posX
						- moveDir * Game.getScreenWidth() / 2, 100 + posY);
				if (hitFlash)
				{
					drawPose(g, (byte) 10);
					bodySprite.drawLayerOffset(g, (byte) 10, (Game.getScreenWidth() / 2) * (moveDir == 0 ? 1 : -1), 0);
					if ((Game.getSpecialActive(game)[1]))
					{
						bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 20,
								100 + (Game.getRandom().nextInt()) % 20);
					} else if ((Game.getSpecialActive(game)[2]))
					{
						if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
						{
							frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
							particleX = posX
									+ (Game.getRandom().nextInt()) % 20;
							particleY = posY
									+ (Game.getRandom().nextInt()) % 5;
						}
						Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
					}
					hitFlash = false;
				} else
				{
					drawPose(g, (byte) 11);
					bodySprite.drawLayerOffset(g, (byte) 11, (Game.getScreenWidth() / 2) * (moveDir == 0 ? 1 : -1), 0);
				}
				break;
			case 20:
				// Phase 20 draws the death pose, with layer 12 jittered up to 29 px around it.
				bodySprite.setPosition(posX, 100 + posY);
				drawPose(g, (byte) 16);
				bodySprite.drawLayerOffset(g, (byte) 12, (Game.getRandom().nextInt()) % 30,
						100 + (Game.getRandom().nextInt()) % 30);
				break;
			}
			if (Game.isBossHitMarkShown(game))
			{
				Game.setBossHitMarkShown(game, false);
				Game.drawImage(g, Game.getHitMarkImage(), posX, posY, 3);
			}
			break;
		case 5:
			// On multiples of 4, type 5 draws pose 1 in phase 1, pose 2 in phase 2 while A or B
			// runs (pose 1 otherwise), pose 3 in phase 3 and pose 4 in phase 4. On other even
			// levels it draws pose 0 throughout.
			if (Game.getLevel(game) % 4 == 0)
			{
				if (phase == 0)
				{
				} else if (phase == 1)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 1);
				} else if (phase == 2)
				{
					bodySprite.setPosition(posX, posY);
					if (attackA || attackB)
					{
						drawPose(g, (byte) 2);
					} else
					{
						drawPose(g, (byte) 1);
					}
				} else if (phase == 3)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 3);
				} else if (phase == 4)
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 4);
				}
			} else if (Game.getLevel(game) % 2 == 0)
			{
				if (phase == 0)
				{
				} else if (phase < 1)
				{
				} else
				{
					bodySprite.setPosition(posX, posY);
					drawPose(g, (byte) 0);
				}
			}
			// For type 5, smoke and dead-part sprites are drawn only on levels 2 and 4.
			if (Game.getLevel(game) == 2)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				if (!partAlive[0])
				{
					deadPartSprites[0].setPosition(posX
							+ headOffsets[0][0], posY
							+ headOffsets[0][1]);
					deadPartSprites[0].step(0, 0);
					deadPartSprites[0].draw(g);
				}
			} else if (Game.getLevel(game) == 4)
			{
				if (health > 0 && health < ((Game.getBoss(game)).maxHealth * 30) / 100)
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 40;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 30;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
				for (i = 1; i < partAlive.length; i++)
				{
					if (!partAlive[i])
					{
						if (effectPending)
						{
							effectSprite.step(0, 0);
							effectSprite.draw(g);
							if (effectSprite.isFinished())
							{
								effectSprite.rewind();
								effectPending = false;
							}
						}
						deadPartSprites[i - 1].setPosition(posX
								+ partOffsets[i][0], posY
								+ partOffsets[i][1]);
						deadPartSprites[i - 1].step(0, 0);
						deadPartSprites[i - 1].draw(g);
					}
				}
			}
			if (health <= 0)
			{
				bodySprite.setImageIndex((byte) (Game.getTick(game) % 2));
				daX = (byte) ((Math.abs(Game.getRandom().nextInt() % sparkSprites.length)));
				if (!sparkActive[daX])
				{
					sparkActive[daX] = true;
					sparkSprites[daX].setPosition(posX
							+ (Game.getRandom().nextInt()) % 30, posY
							+ (Game.getRandom().nextInt()) % 20);
					sparkSprites[daX].playAnimation(0);
				}
				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			} else if (hitFlash)
			{

				if ((Game.getSpecialActive(game)[1]))
				{
					byte spark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
					if (!sparkActive[spark])
					{
						sparkActive[spark] = true;
					}
					for (i = 0; i < sparkSprites.length; i++)
					{
						if (sparkActive[i])
						{
							sparkSprites[spark].playAnimation(1);
							sparkSprites[spark].setPosition(posX
									+ (Game.getRandom().nextInt()) % 20, posY
									+ (Game.getRandom().nextInt()) % 20);
							sparkSprites[i].step(0, 0);
							sparkSprites[i].draw(g);
							if (sparkSprites[i].isFinished())
							{
								sparkSprites[i].rewind();
								sparkActive[i] = false;
							}
						}
					}
				} else if ((Game.getSpecialActive(game)[2]))
				{
					if ((Game.getTick(game) % (1 + (Math.abs(Game.getRandom().nextInt() % 6)))) == 0)
					{
						frameIndex = (byte) ((frameIndex + 1) % effectFrames.length);
						particleX = posX
								+ (Game.getRandom().nextInt()) % 20;
						particleY = posY
								+ (Game.getRandom().nextInt()) % 5;
					}
					Game.drawImage(g, effectFrames[frameIndex], particleX, particleY, 3);
				}
			}

			else
			{

				for (i = 0; i < sparkSprites.length; i++)
				{
					if (sparkActive[i])
					{
						sparkSprites[i].step(0, 0);
						sparkSprites[i].draw(g);
						if (sparkSprites[i].isFinished())
						{
							sparkSprites[i].rewind();
							sparkActive[i] = false;
						}
					}
				}
			}
			if (Game.isBossHitMarkShown(game))
			{
				Game.setBossHitMarkShown(game, false);
				Game.drawImage(g, Game.getHitMarkImage(), posX, posY, 3);
			}
			break;
		}
	}

	/**
	 * Reserves up to 5, 3 or 3 living enemies for group 0, 1 or 2 and reports whether the whole
	 * group is filled. If the group is not already full, it is cleared to -1 and refilled with the
	 * lowest-indexed enemies among Game's 40 that are alive and not reserved, and each one taken
	 * is marked reserved. Example: with only enemies 2, 5 and 9 free, group 0 becomes {2, 5, 9,
	 * -1, -1} and stays unfilled.
	 */
	private boolean reserveSlots(byte type)
	{
		int i;
		int k = 0;
		int j;
		boolean allFilled = true;
		if (type == 0)
		{
			if (slotsAFilled == false)
			{
				for (i = 0; i < slotsA.length; i++)
				{
					slotsA[i] = -1;
				}
				// Clearing a group does not unmark enemies that an earlier call reserved; update
				// and reset are the ones that release reservations.
				for (j = 0; j < 40; j++)
				{
					if ((Game.getEnemyAlive(game)[j]) && !(Game.getCaptiveReserved(game)[j]))
					{
						slotsA[k] = (byte) j;
						(Game.getCaptiveReserved(game))[j] = true;
						k++;
						if (k == (slotsA.length))
						{
							break;
						}
					}
				}
			}
		} else if (type == 1)
		{
			if (slotsBFilled == false)
			{
				for (i = 0; i < slotsB.length; i++)
				{
					slotsB[i] = -1;
				}
				for (j = 0; j < 40; j++)
				{
					if ((Game.getEnemyAlive(game)[j]) && !(Game.getCaptiveReserved(game)[j]))
					{
						slotsB[k] = (byte) j;
						(Game.getCaptiveReserved(game))[j] = true;
						k++;
						if (k == (slotsB.length))
						{
							break;
						}
					}
				}
			}
		} else if (type == 2)
		{
			if (slotsCFilled == false)
			{
				for (i = 0; i < slotsC.length; i++)
				{
					slotsC[i] = -1;
				}
				for (j = 0; j < 40; j++)
				{
					if ((Game.getEnemyAlive(game)[j]) && !(Game.getCaptiveReserved(game)[j]))
					{
						slotsC[k] = (byte) j;
						(Game.getCaptiveReserved(game))[j] = true;
						k++;
						if (k == (slotsC.length))
						{
							break;
						}
					}
				}
			}
		}
		// This check runs on every call, so an enemy dying drops the group back to unfilled, and
		// the next call refills it.
		if (type == 0)
		{
			for (i = 0; i < slotsA.length; i++)
			{
				if (slotsA[i] != -1 && (Game.getEnemyAlive(game)[slotsA[i]]))
				{
				} else
				{
					allFilled = false;
					break;
				}
			}
			if (allFilled == false)
			{
				slotsAFilled = false;
			} else
			{
				slotsAFilled = true;
			}
		} else if (type == 1)
		{
			for (i = 0; i < slotsB.length; i++)
			{
				if (slotsB[i] != -1 && (Game.getEnemyAlive(game)[slotsB[i]]))
				{
				} else
				{
					allFilled = false;
					break;
				}
			}
			if (allFilled == false)
			{
				slotsBFilled = false;
			} else
			{
				slotsBFilled = true;
			}
		} else if (type == 2)
		{
			for (i = 0; i < slotsC.length; i++)
			{
				if (slotsC[i] != -1 && (Game.getEnemyAlive(game)[slotsC[i]]))
				{
				} else
				{
					allFilled = false;
					break;
				}
			}
			if (allFilled == false)
			{
				slotsCFilled = false;
			} else
			{
				slotsCFilled = true;
			}
		}
		if (allFilled)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns the first layer of the last drawn pose whose area contains (x, y), or -1 if none.
	 * The values takeDamage tests in lastHitLayer match the layers it hides for each part, which is
	 * the numbering returned here.
	 */
	final byte hitTestPoint(int x, int y)
	{
		byte targetPose;
		int i;
		targetPose = -1;
		switch (bossType)
		{
		case 0:
			for (i = 0; i < sprite0Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerContains(sprite0Sets[poseIndex][i], x, y))
				{
					targetPose = sprite0Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 1:
			for (i = 0; i < sprite1Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerContains(sprite1Sets[poseIndex][i], x, y))
				{
					targetPose = sprite1Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 2:
			for (i = 0; i < sprite2Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerContains(sprite2Sets[poseIndex][i], x, y))
				{
					targetPose = sprite2Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 3:
			for (i = 0; i < sprite3Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerContains(sprite3Sets[poseIndex][i], x, y))
				{
					targetPose = sprite3Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 4:
			for (i = 0; i < sprite4Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerContains(sprite4Sets[poseIndex][i], x, y))
				{
					targetPose = sprite4Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 5:
			for (i = 0; i < sprite5Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerContains(sprite5Sets[poseIndex][i], x, y))
				{
					targetPose = sprite5Sets[poseIndex][i];
					break;
				}
			}
			break;
		}
		return targetPose;
	}

	/**
	 * Same search as hitTestPoint, but using layerTouches.
	 */
	final byte hitTestColumn(int x, int y)
	{
		byte targetPose;
		int i;
		targetPose = -1;
		switch (bossType)
		{
		case 0:
			for (i = 0; i < sprite0Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerTouches(sprite0Sets[poseIndex][i], x, y))
				{
					targetPose = sprite0Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 1:
			for (i = 0; i < sprite1Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerTouches(sprite1Sets[poseIndex][i], x, y))
				{
					targetPose = sprite1Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 2:
			for (i = 0; i < sprite2Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerTouches(sprite2Sets[poseIndex][i], x, y))
				{
					targetPose = sprite2Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 3:
			for (i = 0; i < sprite3Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerTouches(sprite3Sets[poseIndex][i], x, y))
				{
					targetPose = sprite3Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 4:
			for (i = 0; i < sprite4Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerTouches(sprite4Sets[poseIndex][i], x, y))
				{
					targetPose = sprite4Sets[poseIndex][i];
					break;
				}
			}
			break;
		case 5:
			for (i = 0; i < sprite5Sets[poseIndex].length; i++)
			{
				if (bodySprite.layerTouches(sprite5Sets[poseIndex][i], x, y))
				{
					targetPose = sprite5Sets[poseIndex][i];
					break;
				}
			}
			break;
		}
		return targetPose;
	}

	/**
	 * Returns combat to a neutral state without touching phase, position or health. Reserved
	 * enemies with captive state 1 are released to state 2, placed up to 29 px above and left of
	 * the boss, and Game's captiveReleaseTimer restarts. Attack flags, timers, pattern cursors,
	 * stage, rage and latches are cleared, body layers 0 to 13 are reset, and beam bullets (kind
	 * 8) are removed. Layers 14 and above, used by types 4 and 5, are left alone.
	 */
	private void reset()
	{
		int j;
		for (j = 0; j < 40; j++)
		{
			if ((Game.getCaptiveReserved(game)[j]) && (Game.getCaptiveStates(game)[j]) == 1)
			{
				(Game.getCaptiveReserved(game))[j] = false;
				(Game.getCaptiveStates(game))[j] = 2;
				game.captiveReleaseTimer = 0;
				(Game.getEnemyX(game))[j] = posX - Math.abs((Game.getRandom().nextInt()) % 30);
				(Game.getEnemyY(game))[j] = posY - Math.abs((Game.getRandom().nextInt()) % 30);
			}
		}
		attackA = false;
		attackB = false;
		attackC = false;
		timerA = 0;
		timerB = 0;
		timerC = 0;
		lastHitLayer = -1;
		stage = 0;
		rage = 0;
		headPatternIndex = 0;
		bodyPatternIndex = 0;
		patternStep = -1;
		for (j = 0; j < 14; j++)
		{
			bodySprite.resetLayer((byte) j);
		}
		for (j = 0; j < attackFired.length; j++)
		{
			attackFired[j] = false;
		}
		for (j = 99; j >= 0; j--)
		{
			if ((Game.getBulletTypes(game)[j]) == 8)
			{
				(Game.getBulletAlive(game))[j] = false;
			}
		}
	}

	/**
	 * Applies damage to the part named by lastHitLayer. Nothing happens until the boss is active
	 * and past its descent (phase 1). Each type maps layer numbers to parts in its own way.
	 */
	private void takeDamage(byte damage)
	{
		byte part = -1;
		if (active)
		{
			if (phase > 1)
			{
				// Type 0: core layers 0, 1 and 99 lower both health and the core's counter. Part
				// layers lower only their part's counter, so destroying parts does not bring the
				// boss nearer death. When the core reaches 0, every part is zeroed and all layers
				// but the last two are hidden.
				if (bossType == 0)
				{
					if (lastHitLayer == 0 || lastHitLayer == 1 || lastHitLayer == 99)
					{
						part = 0;
						health -= damage;
						if (health <= 0)
						{
							health = 0;
						}
					} else if (lastHitLayer == 2)
					{
						part = 1;
					} else if (lastHitLayer == 3)
					{
						part = 2;
					} else if (lastHitLayer == 4 || lastHitLayer == 6)
					{
						part = 3;
					} else if (lastHitLayer == 5 || lastHitLayer == 7)
					{
						part = 4;
					} else if (lastHitLayer == 8)
					{
						part = 5;
					} else if (lastHitLayer == 9)
					{
						part = 6;
					}
					if (part >= 0)
					{
						partHealth[part] -= damage;
						if (partHealth[part] <= 0)
						{
							partHealth[part] = 0;
							if (part == 0)
							{
								bodySprite.setLayerVisible((byte) 0, false);
								bodySprite.setLayerVisible((byte) 1, false);
							} else if (part == 1)
							{
								bodySprite.setLayerVisible((byte) 2, false);
							} else if (part == 2)
							{
								bodySprite.setLayerVisible((byte) 3, false);
							} else if (part == 3)
							{
								bodySprite.setLayerVisible((byte) 4, false);
								bodySprite.setLayerVisible((byte) 6, false);
							} else if (part == 4)
							{
								bodySprite.setLayerVisible((byte) 5, false);
								bodySprite.setLayerVisible((byte) 7, false);
							} else if (part == 5)
							{
								bodySprite.setLayerVisible((byte) 8, false);
							} else if (part == 6)
							{
								bodySprite.setLayerVisible((byte) 9, false);
							}
							partAlive[part] = false;
							byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
							effectPending = true;
							// The shared break effect is rewound before it is placed, so a second
							// part dying restarts it at the new part.
							effectSprite.rewind();
							effectSprite.setPosition(posX
									+ partOffsets[part][0], posY
									+ partOffsets[part][1]);
							effectSprite.playAnimation(0);
						}
					}
					if (partHealth[0] <= 0)
					{
						partHealth[0] = 0;
						partAlive[0] = false;
						for (int a = 1; a < partHealth.length; a++)
						{
							partHealth[a] = 0;
							partAlive[a] = false;
						}
						for (int j = 0; j < (bodySprite.getLayerCount()) - 2; j++)
						{
							bodySprite.setLayerVisible((byte) j, false);
						}
					}
				} else if (bossType == 1)
				{
					// Before phase 6, type 1 ignores which layer was hit. The core absorbs damage
					// until its counter reaches 0, and after that each hit goes to the first part
					// with health left. The hit that empties the core does not spill over to a
					// part.
					if (phase < 6)
					{
						if (partHealth[0] <= 0)
						{
							partHealth[0] = 0;
							partAlive[0] = false;
							// Parts already at 0 ahead of the first living part are hidden and
							// marked dead on each call, so a part driven below 0 by one hit is
							// hidden on the next. Example: with the core at 0 and part 1 at 500, a
							// 600 hit leaves part 1 at -100; the next hit zeroes and hides part 1,
							// then damages part 2.
							for (int j = 1; j < (partHealth).length; j++)
							{
								if (partHealth[j] > 0)
								{
									partHealth[j] -= damage;
									break;
								}
								partHealth[j] = 0;
								if (j == 1)
								{
									bodySprite.setLayerVisible((byte) 6, false);
									bodySprite.setLayerVisible((byte) 8, false);
								} else if (j == 2)
								{
									bodySprite.setLayerVisible((byte) 7, false);
									bodySprite.setLayerVisible((byte) 9, false);
								} else if (j == 3)
								{
									bodySprite.setLayerVisible((byte) 10, false);
									bodySprite.setLayerVisible((byte) 12, false);
								} else if (j == 4)
								{
									bodySprite.setLayerVisible((byte) 11, false);
									bodySprite.setLayerVisible((byte) 13, false);
								} else if (j == 5)
								{
									bodySprite.setLayerVisible((byte) 4, false);
									for (int k = 99; k >= 0; k--)
									{
										if ((Game.getBulletTypes(game)[k]) == 8)
										{
											(Game.getBulletAlive(game))[k] = false;
										}
									}
								}
								partAlive[j] = false;
								byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
								effectPending = true;
								effectSprite.rewind();
								effectSprite.setPosition(posX
										+ partOffsets[0][0], posY
										+ partOffsets[0][1]);
								effectSprite.playAnimation(0);
							}
						} else
						{
							partHealth[0] -= damage;
						}
					} else
					{
						// From phase 6, while health is above half of maxHealth (10000 of 20000),
						// every hit lands on the core. At half or below, the hit layer picks the
						// part, layer 99 cascades as in the earlier phases, and any other layer is
						// ignored.
						if (health <= (maxHealth / 2))
						{
							part = 0;
							if (lastHitLayer == 6 || lastHitLayer == 8)
							{
								part = 1;
							} else if (lastHitLayer == 7 || lastHitLayer == 9)
							{
								part = 2;
							} else if (lastHitLayer == 10 || lastHitLayer == 12)
							{
								part = 3;
							} else if (lastHitLayer == 11 || lastHitLayer == 13)
							{
								part = 4;
							} else if (lastHitLayer == 3 || lastHitLayer == 4)
							{
								part = 5;
							} else if (lastHitLayer == 99)
							{
								for (int j = 1; j < (partHealth).length; j++)
								{
									if (partHealth[j] > 0)
									{
										partHealth[j] -= damage;
										break;
									}
									partHealth[j] = 0;
									if (j == 1)
									{
										bodySprite.setLayerVisible((byte) 6, false);
										bodySprite.setLayerVisible((byte) 8, false);
									} else if (j == 2)
									{
										bodySprite.setLayerVisible((byte) 7, false);
										bodySprite.setLayerVisible((byte) 9, false);
									} else if (j == 3)
									{
										bodySprite.setLayerVisible((byte) 10, false);
										bodySprite.setLayerVisible((byte) 12, false);
									} else if (j == 4)
									{
										bodySprite.setLayerVisible((byte) 11, false);
										bodySprite.setLayerVisible((byte) 13, false);
									} else if (j == 5)
									{
										bodySprite.setLayerVisible((byte) 4, false);
										for (int k = 99; k >= 0; k--)
										{
											if ((Game.getBulletTypes(game)[k]) == 8)
											{
												(Game.getBulletAlive(game))[k] = false;
											}
										}
									}
									partAlive[j] = false;
									byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
									effectPending = true;
									effectSprite.rewind();
									effectSprite.setPosition(posX
											+ partOffsets[0][0], posY
											+ partOffsets[0][1]);
									effectSprite.playAnimation(0);
								}
							}
							if (part > 0)
							{
								partHealth[part] -= damage;
								if (partHealth[part] <= 0)
								{
									partHealth[part] = 0;
									if (part == 1)
									{
										bodySprite.setLayerVisible((byte) 6, false);
										bodySprite.setLayerVisible((byte) 8, false);
									} else if (part == 2)
									{
										bodySprite.setLayerVisible((byte) 7, false);
										bodySprite.setLayerVisible((byte) 9, false);
									} else if (part == 3)
									{
										bodySprite.setLayerVisible((byte) 10, false);
										bodySprite.setLayerVisible((byte) 12, false);
									} else if (part == 4)
									{
										bodySprite.setLayerVisible((byte) 11, false);
										bodySprite.setLayerVisible((byte) 13, false);
									} else if (part == 5)
									{
										bodySprite.setLayerVisible((byte) 4, false);
										for (int j = 99; j >= 0; j--)
										{
											if ((Game.getBulletTypes(game)[j]) == 8)
											{
												(Game.getBulletAlive(game))[j] = false;
											}
										}
									}
									partAlive[part] = false;
									byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
									effectPending = true;
									effectSprite.rewind();
									effectSprite.setPosition(posX
											+ partOffsets[part][0], posY
											+ partOffsets[part][1]);
									effectSprite.playAnimation(0);
								}
							}
						} else
						{
							partHealth[0] -= damage;
							if (partHealth[0] <= 0)
							{
								partHealth[0] = 0;
								partAlive[0] = false;
							}
						}
					}
					// health is rebuilt as the sum of all counters; with the core at 0 and the
					// parts at 2000, 0, 0, 500 and 0 it comes to 2500. At 0, all three channels
					// are cleared.
					int totalHealth = 0;
					for (int j = 0; j < (partHealth).length; j++)
					{
						totalHealth += partHealth[j];
					}
					health = totalHealth;
					if (health <= 0)
					{
						attackC = false;
						attackB = false;
						attackA = false;
						return;
					}
				} else if (bossType == 2)
				{
					// For type 2, layers 0-2 and 99 are the core. Part layers are 3/4, 5/7, 6/8, 9
					// and 10. The vanish and reappear layers 11 and 12 take no damage.
					if (lastHitLayer == 0 || lastHitLayer == 1 || lastHitLayer == 2 || lastHitLayer == 99)
					{
						part = 0;
						health -= damage;
						if (health <= 0)
						{
							health = 0;
						}
					} else if (lastHitLayer == 3 || lastHitLayer == 4)
					{
						part = 1;
					} else if (lastHitLayer == 5 || lastHitLayer == 7)
					{
						part = 2;
					} else if (lastHitLayer == 6 || lastHitLayer == 8)
					{
						part = 3;
					} else if (lastHitLayer == 9)
					{
						part = 4;
					} else if (lastHitLayer == 10)
					{
						part = 5;
					}
					if (part >= 0)
					{
						partHealth[part] -= damage;
						if (partHealth[part] <= 0)
						{
							partHealth[part] = 0;
							if (part == 0)
							{
								bodySprite.setLayerVisible((byte) 0, false);
							} else if (part == 1)
							{
								bodySprite.setLayerVisible((byte) 3, false);
								bodySprite.setLayerVisible((byte) 4, false);
							} else if (part == 2)
							{
								bodySprite.setLayerVisible((byte) 5, false);
								bodySprite.setLayerVisible((byte) 7, false);
							} else if (part == 3)
							{
								bodySprite.setLayerVisible((byte) 6, false);
								bodySprite.setLayerVisible((byte) 8, false);
							} else if (part == 4)
							{
								bodySprite.setLayerVisible((byte) 9, false);
							} else if (part == 5)
							{
								bodySprite.setLayerVisible((byte) 10, false);
							}
							partAlive[part] = false;
							byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
							effectPending = true;
							effectSprite.rewind();
							effectSprite.setPosition(posX
									+ partOffsets[part][0], posY
									+ partOffsets[part][1]);
							effectSprite.playAnimation(0);
						}
					}
					// When the core dies, every part is zeroed, and layers 1 to count - 2 are
					// hidden except layer 2.
					if (partHealth[0] <= 0)
					{
						partHealth[0] = 0;
						partAlive[0] = false;
						for (int j = 1; j < (partHealth).length; j++)
						{
							partHealth[j] = 0;
							partAlive[j] = false;
						}
						for (int j = 1; j < bodySprite.getLayerCount(); j++)
						{
							if (j != 2 && j != bodySprite.getLayerCount() - 1)
							{
								bodySprite.setLayerVisible((byte) j, false);
							}
						}
					}
				} else if (bossType == 3)
				{
					// Type 3 maps layers like type 0, with the arm layers in pairs 4/8, 5/9, 6/10
					// and 7/11. A dead core stops all channels and shows the body, which the fade
					// phases may have hidden, before returning.
					if (lastHitLayer == 0 || lastHitLayer == 1 || lastHitLayer == 99)
					{
						part = 0;
						health -= damage;
						if (health <= 0)
						{
							health = 0;
						}
					} else if (lastHitLayer == 2)
					{
						part = 1;
					} else if (lastHitLayer == 3)
					{
						part = 2;
					} else if (lastHitLayer == 4 || lastHitLayer == 8)
					{
						part = 3;
					} else if (lastHitLayer == 5 || lastHitLayer == 9)
					{
						part = 4;
					} else if (lastHitLayer == 6 || lastHitLayer == 10)
					{
						part = 5;
					} else if (lastHitLayer == 7 || lastHitLayer == 11)
					{
						part = 6;
					}
					if (part >= 0)
					{
						partHealth[part] -= damage;
						if (partHealth[part] <= 0)
						{
							partHealth[part] = 0;
							if (part == 0)
							{
								bodySprite.setLayerVisible((byte) 0, false);
								bodySprite.setLayerVisible((byte) 1, false);
							} else if (part == 1)
							{
								bodySprite.setLayerVisible((byte) 2, false);
							} else if (part == 2)
							{
								bodySprite.setLayerVisible((byte) 3, false);
							} else if (part == 3)
							{
								bodySprite.setLayerVisible((byte) 4, false);
								bodySprite.setLayerVisible((byte) 8, false);
							} else if (part == 4)
							{
								bodySprite.setLayerVisible((byte) 5, false);
								bodySprite.setLayerVisible((byte) 9, false);
							} else if (part == 5)
							{
								bodySprite.setLayerVisible((byte) 6, false);
								bodySprite.setLayerVisible((byte) 10, false);
							} else if (part == 6)
							{
								bodySprite.setLayerVisible((byte) 7, false);
								bodySprite.setLayerVisible((byte) 11, false);
							}
							partAlive[part] = false;
							byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
							effectPending = true;
							effectSprite.rewind();
							effectSprite.setPosition(posX
									+ partOffsets[part][0], posY
									+ partOffsets[part][1]);
							effectSprite.playAnimation(0);
						}
					}
					if (partHealth[0] <= 0)
					{
						partHealth[0] = 0;
						partAlive[0] = false;
						for (int j = 1; j < (partHealth).length; j++)
						{
							partHealth[j] = 0;
							partAlive[j] = false;
						}
						for (int j = 0; j < (bodySprite.getLayerCount()) - 2; j++)
						{
							bodySprite.setLayerVisible((byte) j, false);
						}
						attackA = false;
						attackB = false;
						attackC = false;
						bodySprite.show();
						return;
					}
				} else if (bossType == 4)
				{
					// Type 4 has no separate parts to hit. Any hit with lastHitLayer other than -1
					// lowers health, and at 0 health the boss switches to death phase 20.
					// partHealth[0] takes the damage on every call, including -1.
					part = 0;
					if (lastHitLayer != -1)
					{
						health -= damage;

						if (health <= 0)
						{
							health = 0;
							phase = 20;
						}
					}
					partHealth[part] -= damage;
					if (partHealth[part] <= 0)
					{
						partHealth[part] = 0;
					}
					if (partHealth[part] <= 0)
					{
						partHealth[part] = 0;

						for (int j = 1; j < (partHealth).length; j++)
						{
							partHealth[j] = 0;
							partAlive[j] = false;
						}
					}
				} else if (bossType == 5)
				{
					// Type 5 takes damage only on core layer 0 or 99, and hits on any other layer
					// are ignored. Parts 1 and 2 therefore reach 0 only when the core does.
					if (lastHitLayer == 0 || lastHitLayer == 99)
					{
						part = 0;
						health -= damage;
						if (health <= 0)
						{
							health = 0;
						}
					} else
					{
						part = -1;
					}
					if (part >= 0)
					{
						partHealth[part] -= damage;
						if (partHealth[part] <= 0)
						{
							partHealth[part] = 0;
							partAlive[part] = false;
							byte randSpark = (byte) (Math.abs((Game.getRandom().nextInt()) % sparkSprites.length));
							effectPending = true;
							effectSprite.rewind();
							effectSprite.setPosition(posX
									+ partOffsets[part][0], posY
									+ partOffsets[part][1]);
							effectSprite.playAnimation(0);
						}
					}
					if (partHealth[0] <= 0)
					{
						partHealth[0] = 0;
						partAlive[0] = false;
						for (int j = 1; j < (partHealth).length; j++)
						{
							partHealth[j] = 0;
							partAlive[j] = false;
						}
					}
				}
			}
		}
	}

	/**
	 * The reappear point is 75 px left of the player, or 75 px right when left would be at or past
	 * the left edge. A player at x 50 gives -25, so 125 is used instead.
	 */
	private int pickReappearX()
	{
		int x = Game.getPlayerX(game) - 75;
		if (x <= 0)
		{
			x = Game.getPlayerX(game) + 75;
		}
		return x;
	}

	/**
	 * Same rule vertically with 78 px: above the player, or below when above would be at or past
	 * the top edge.
	 */
	private int pickReappearY()
	{
		Math.abs((Game.getRandom().nextInt()) % 30);

		int y;

		y = Game.getPlayerY(game) - 78;

		if (y <= 0)
		{
			y = Game.getPlayerY(game) + 78;
		}
		return y;
	}

	// Static entry points used by the game loop.
	static void releaseBoss(Boss boss)
	{
		// Call this last: draw and update use the sprites and effect frames it frees.
		boss.releaseResources();
	}

	static void applyDamage(Boss boss, byte damage)
	{
		// takeDamage reads lastHitLayer, so that field must be set for this hit before the call; a
		// stale value sends the damage to the previous hit's part.
		boss.takeDamage(damage);
	}

	static void resetBoss(Boss boss)
	{
		// Clears attacks, reservations and pattern cursors, but keeps phase, position and health.
		boss.reset();
	}

	static void updateBoss(Boss boss)
	{
		// One tick of movement, phase changes and channel attacks. Scripted patterns run only
		// through updateAttackTickOf.
		boss.update();
	}

	static void updateAttackTickOf(Boss boss)
	{
		// Runs this tick's scripted pattern step when patterns are enabled and the boss is alive.
		boss.updateAttackTick();
	}

	static void drawBoss(Boss boss, Graphics graphics)
	{
		// Besides drawing, this steps the effect animations and records the pose that hit tests
		// search, so call it once per frame.
		boss.draw(graphics);
	}
}
