/*
 * Drives the game screen as a key-driven state machine: keyPressed first maps the soft keys to one
 * of two values kept in randomSeedA and randomSeedB, then dispatches on mode to menus, the play
 * screen, stage transitions and settings. Most menu moves reset state and then call setState,
 * loadStep and related helpers in a fixed order. Progress survives restarts through a
 * single-record RecordStore that saveGame writes and loadGame reads back in the same field order.
 * Static helpers do clipped, mirrored and null-tolerant drawing. addSprite queues world-space
 * entries in the shared highScores table, and paintSprites2 replays them through a set of shared
 * Sprite objects.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * A MIDP Canvas whose static image arrays and highScores queue are shared by every instance, while
 * menu cursors, stage progress and movement flags live on the instance and are changed only by key
 * events and the load and save paths.
 */
public final class Game extends Canvas
  implements Runnable {

  /**
   * Each row is {type, x, y, frame}. addSprite fills rows in order, and paintSprites2 stops at the
   * first row whose type is 0, so a zero type ends the queue.
   */
  public static int[][] highScores;
  public static byte[] ammoTable = {
    6
    , 8
  };
  /**
   * Index 4 is tiled as a panel background, index 0 is the bottom banner and index 1 is the top
   * banner that only the battleSprite panel draws; mode 9 nulls index 1 to free it.
   */
  private static Image[] buttonImages2 = new Image[5];
  /**
   * Holds one background per stage, but only slot (phase - 1) / 4 is ever filled and the rest are
   * nulled to save memory; six slots cover phases 1 to 24.
   */
  private static Image[] bgImages2 = new Image[6];
  private static Image bgOverlay;
  /**
   * Used to restore the full-screen clip after clipped draws, and as the area filled by
   * paintFlash.
   */
  private static short screenWidth = 240;
  private static short screenHeight = 320;
  /**
   * Index of the next free row in highScores; addSprite writes there and then increments it.
   */
  static int instanceCount = 0;
  public boolean running = true;
  public byte language;
  public byte[] dataBuffer;
  public boolean musicMuted;
  public Player music;
  byte[][] damageTable;
  byte[][] spawnDelays;
  String[] hintStrings;
  Sprite[] sprites;
  Sprite ballSprite;
  Sprite spriteD;
  Sprite overlay;
  Sprite iconSprite;
  Sprite bombZone;
  Sprite coinSprite;
  Sprite dashSprite;
  Sprite ballSprite2;
  Sprite backButton;
  Sprite fireSprite;
  Sprite fireSprite2;
  Sprite dismissPanel;
  Sprite battleSprite;
  Sprite footer;
  Sprite bulletSprite;
  Sprite buttonSprite2;
  Sprite bulletSprite2;
  Sprite gateSprite;
  Sprite doorSprite;
  Sprite coinSprite2;
  MapLoader background;
  private int cursorX;
  /**
   * Set in keyPressed to the value of randomSeedA (key -6) or randomSeedB (keys -22, -11, -7, 22),
   * and set to 9999 by keyReleased; other keys leave it unchanged.
   */
  private int pressedKey;
  private boolean[] flags;
  /**
   * Serves as the menu cursor in modes 3 and 10 and in the mode 1 to 3 hand-off.
   */
  private int coinCount;
  private int playerY;
  private int moveSpeed;
  private int randomSeedA;
  private int difficulty2;
  /**
   * When true the main menu cursor may reach entry 0, which loads the save; it is also written to
   * and read from the record store.
   */
  private boolean continueAvailable;
  private byte mode;
  /**
   * Together with prevState and prevSubState, this lets mode 2 return to the screen that was
   * active before.
   */
  private byte subState;
  private byte prevState;
  private byte prevSubState;
  private int cursorIndex;
  int itemCount;
  private int frameTick;
  private byte animState;
  private byte animTick;
  private int gameOverTimer;
  private boolean loaded;
  private int bombCount;
  private int stageIndex;
  private boolean active;
  private boolean bossActive;
  private int countdown;
  private byte stage;
  /**
   * Level counter starting at 1; every fourth value begins a new background stage, and values up
   * to 24 are saved.
   */
  private byte phase;
  private int altWeaponLevel;
  private int difficulty;
  private boolean moveLeft;
  private boolean moveRight;
  private boolean faceLeft;
  private boolean faceRight;
  private Boss hero;
  private baseproject midlet;
  private int randomSeedB;
  boolean ready;
  boolean musicPlaying;

  /**
   * Translates the soft keys first so that every mode handler below can compare pressedKey against
   * randomSeedA or randomSeedB, and can also test game actions (1 up, 2 left, 5 right, 6 down, 8
   * fire).
   */
  protected final void keyPressed(int keyCode) {
    switch(keyCode) {
    case -22:
    case -11:
    case -7:
    case 22:
      this.pressedKey = this.randomSeedB;
      break;
    case -6:
      this.pressedKey = this.randomSeedA;
    }

    switch(this.mode) {
    // The confirm soft key and FIRE both set running to true, while the other soft key sets it to
    // false; all three then open the main menu with the cursor on entry 0 if a save exists, or on
    // 1 if not.
    case 1:
      if(this.pressedKey == this.randomSeedA) {
        this.running = true;
        this.loadStep(0, true, 999);
        this.setState(3);
        if(this.continueAvailable) {
          this.coinCount = 0;
        } else {
          this.coinCount = 1;
        }

        this.loadMidi();
      } else if(this.pressedKey == this.randomSeedB) {
        this.running = false;
        this.loadStep(0, true, 999);
        this.setState(3);
        if(this.continueAvailable) {
          this.coinCount = 0;
        } else {
          this.coinCount = 1;
        }

        this.loadMidi();
      }

      if(this.getGameAction(keyCode) == 8) {
        this.running = true;
        this.loadStep(0, true, 999);
        this.setState(3);
        if(this.continueAvailable) {
          this.coinCount = 0;
        } else {
          this.coinCount = 1;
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
        if(this.pressedKey == this.randomSeedA) {
          switch(this.coinCount) {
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
          switch(this.coinCount) {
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
            --this.coinCount;
            if(this.coinCount < 0) {
              this.coinCount = 5;
            }
          } else {
            --this.coinCount;
            if(this.coinCount < 1) {
              this.coinCount = 5;
            }
          }
          break;
        case 6:
          ++this.coinCount;
          if(this.coinCount >= 6) {
            if(this.continueAvailable) {
              this.coinCount = 0;
            } else {
              this.coinCount = 1;
            }
          }
        }
      }

      // subStates 10 and 2 are dismissed by FIRE, which returns to the menu and frees backButton
      // if it is still held.
      if((this.subState == 10 || this.subState == 2) && this.getGameAction(keyCode) == 8) {
        this.subState = 3;
        if(this.backButton != null) {
          this.backButton.dispose();
          this.backButton = null;
        }
      }
      break;
    // The other soft key goes back to mode 10 when a game is loaded, or to the main menu
    // otherwise.
    case 4:
      if(this.pressedKey == this.randomSeedB) {
        this.resetFlags();
        if(this.loaded) {
          this.setState(10);
        } else {
          this.setState(3);
          this.subState = 3;
        }
      }

      // Scrolls within the range 0 to hintStrings.length - 5. With 12 strings the limit is 7, so
      // itemCount + 5 never passes the array end; with fewer than 6 strings DOWN never moves.
      switch(this.getGameAction(keyCode)) {
      case 1:
        if(this.itemCount > 0) {
          --this.itemCount;
        }
        break;
      case 6:
        if(this.itemCount < this.hintStrings.length - 5) {
          ++this.itemCount;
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

      if(this.pressedKey == this.randomSeedA) {
        this.setState(10);
        this.coinCount = 0;
        this.resetFlags();
      }

      // Accepted only in phase 1 with no boss active, when playerY sits at exactly half the screen
      // height (160 for 320). It resets the weapon fields and bombCount, then uses the first set
      // flag to pick the countdown: flags 0 and 1 give 200, and flag 2 gives 300 and also clears
      // stage.
      if(this.phase == 1 && !this.bossActive && this.playerY == screenHeight / 2 && this.pressedKey == this.randomSeedB) {
        this.difficulty = 1;
        this.cursorX = 0;
        this.altWeaponLevel = 0;
        this.bombCount = 2;

        // Only the first set flag is consumed
        for(int index = 0; index < this.flags.length; ++index) {
          if(this.flags[index]) {
            switch(index) {
            case 0:
              this.countdown = 200;
              this.flags[0] = false;
              this.active = false;
              break;
            case 1:
              this.countdown = 200;
              this.flags[1] = false;
              this.active = false;
              break;
            case 2:
              this.countdown = 300;
              this.flags[2] = false;
              this.active = false;
              this.stage = 0;
            }
            break;
          }
        }

        // Setting bossActive makes the condition above fail, so this block runs once until
        // something clears bossActive again; bombZone is no longer needed after that.
        this.bossActive = true;
        if(this.bombZone != null) {
          this.bombZone.dispose();
          this.bombZone = null;
        }
      }

      // These flags stay set until keyReleased clears them, so holding a key keeps them true: UP
      // sets moveLeft, LEFT sets faceLeft, RIGHT sets faceRight and DOWN sets moveRight.
      switch(this.getGameAction(keyCode)) {
      case 1:
        this.moveLeft = true;
        break;
      case 2:
        this.faceLeft = true;
        break;
      case 5:
        this.faceRight = true;
        break;
      case 6:
        this.moveRight = true;
      }
      break;
    // Same back and scroll rules as mode 4.
    case 6:
      if(this.pressedKey == this.randomSeedB) {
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
        if(this.itemCount > 0) {
          --this.itemCount;
        }
        break;
      case 6:
        if(this.itemCount < this.hintStrings.length - 5) {
          ++this.itemCount;
        }
      }
      break;
    case 7:
      // Releases the previous Boss before advancing so that its memory can be reclaimed ahead of
      // the next level's loads.
      if(this.hero != null) {
        Boss.release(this.hero);
        this.hero = null;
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
        this.difficulty = 1;
        this.cursorX = 0;
        this.altWeaponLevel = 0;
        this.bombCount = 2;
        this.openImageBuffer("/common.dat");

        for(int index = 0; index < bgImages2.length; ++index) {
          if(index == (this.phase - 1) / 4) {
            bgImages2[index] = this.createImageFromEntry(this.dataBuffer, 23 + index);
          } else {
            bgImages2[index] = null;
          }
        }

        bgOverlay = this.createImageFromEntry(this.dataBuffer, 22);
        this.closeImageBuffer();
        // Mode 9 is entered only when this loadStep call returns true; the same holds for
        // initStage and mode 5 in the branch below.
        if(this.loadStep(3, false, this.cursorIndex)) {
          this.cursorIndex = -1;
          this.setState(9);
        }
      } else if(this.loadStep(3, true, this.cursorIndex)) {
        this.initStage();
        this.cursorIndex = -1;
        this.setState(5);
      }

      // Saving stops after phase 24, the last phase whose background slot, 23 / 4 = 5, exists in
      // the six-entry bgImages2.
      if(this.phase <= 24) {
        this.saveGame();
      }
      break;
    // Any key returns to the main menu, drops the loaded flag and reloads step 0 after unloading
    // steps 1 to 3.
    case 8:
      this.setState(3);
      if(this.continueAvailable) {
        this.coinCount = 0;
      } else {
        this.coinCount = 1;
      }

      this.subState = 3;
      this.loaded = false;
      this.loadStep(1, false, 999);
      this.loadStep(2, false, 999);
      this.loadStep(3, false, 999);
      this.loadStep(0, true, 999);
      break;
    case 9:
      // Frees the top banner image and battleSprite before switching to subState 2.
      if(this.pressedKey == this.randomSeedB) {
        buttonImages2[1] = null;
        if(this.battleSprite != null) {
          this.battleSprite.dispose();
          this.battleSprite = null;
        }

        this.subState = 2;
      }
      break;
    // In-game menu with entries 0 to 3: 0 resumes (mode 5), 1 opens mode 11, 2 opens mode 6 and 3
    // opens mode 14; the back soft key also resumes.
    case 10:
      if(this.pressedKey == this.randomSeedA) {
        switch(this.coinCount) {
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
      } else if(this.pressedKey == this.randomSeedB) {
        this.resetFlags();
        this.setState(5);
      } else {
        switch(this.getGameAction(keyCode)) {
        case 1:
          --this.coinCount;
          if(this.coinCount < 0) {
            this.coinCount = 3;
          }
          break;
        case 6:
          // Wraps forward; from 3, (3 + 1) % 4 gives 0.
          this.coinCount = (this.coinCount + 1) % 4;
        }
      }

      // The FIRE check runs even after a soft-key branch above, so a key code matching both would
      // act twice.
      if(this.getGameAction(keyCode) == 8) {
        switch(this.coinCount) {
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
      if(this.pressedKey == this.randomSeedB) {
        this.resetFlags();
        if(this.loaded) {
          this.setState(10);
        } else {
          this.setState(3);
          this.subState = 3;
        }
      }

      // language is used here as a two-entry cursor. FIRE on entry 0 calls toggleSound and on
      // entry 1 flips musicMuted.
      switch(this.getGameAction(keyCode)) {
      case 1:
        --this.language;
        if(this.language < 0) {
          this.language = 1;
        }
        break;
      case 6:
        ++this.language;
        if(this.language > 1) {
          this.language = 0;
        }
        break;
      case 8:
        if(this.language == 0) {
          this.toggleSound();
        } else if(this.language == 1) {
          this.musicMuted = !this.musicMuted;
        }
      }
      break;
    // Confirm or FIRE clears ready; the back soft key returns to the main menu.
    case 12:
      if(this.pressedKey == this.randomSeedA) {
        this.ready = false;
      } else if(this.pressedKey == this.randomSeedB) {
        this.resetFlags();
        this.setState(3);
        this.subState = 3;
      }

      if(this.getGameAction(keyCode) == 8) {
        this.ready = false;
      }
      break;
    case 13:
      // Starts a new game at phase 1, creating bombZone from /ui55.ani with image entry 40 and
      // sequence 18 if it is missing. Only background slot (1 - 1) / 4 = 0 is filled, and mode 9
      // follows when loadStep succeeds. The FIRE block below repeats these steps.
      if(this.pressedKey == this.randomSeedA) {
        this.resetFlags();
        this.phase = 1;
        this.bossActive = false;
        this.animState = 15;
        this.animTick = 0;
        this.openImageBuffer("/common.dat");

        try {
          if(this.bombZone == null) {
            this.bombZone = new Sprite(true);
            this.bombZone.load("/ui55.ani");
            this.bombZone.setImage(this.createImageFromEntry(this.dataBuffer, 40), 0);
            this.bombZone.setSequence((byte)18);
          }
        } catch (Exception ex) {
          this.bombZone.dispose();
          this.bombZone = null;
        }

        for(int index = 0; index < bgImages2.length; ++index) {
          if(index == (this.phase - 1) / 4) {
            bgImages2[index] = this.createImageFromEntry(this.dataBuffer, 23 + index);
          } else {
            bgImages2[index] = null;
          }
        }

        bgOverlay = this.createImageFromEntry(this.dataBuffer, 22);
        this.closeImageBuffer();
        if(this.loadStep(3, false, this.cursorIndex)) {
          this.setState(9);
        }

        this.battleSprite.reset();
      } else if(this.pressedKey == this.randomSeedB) {
        this.resetFlags();
        this.setState(3);
        this.subState = 3;
        this.battleSprite.reset();
      }

      if(this.getGameAction(keyCode) == 8) {
        this.resetFlags();
        this.phase = 1;
        this.bossActive = false;
        this.animState = 15;
        this.animTick = 0;
        this.openImageBuffer("/common.dat");

        try {
          if(this.bombZone == null) {
            this.bombZone = new Sprite(true);
            this.bombZone.load("/ui55.ani");
            this.bombZone.setImage(this.createImageFromEntry(this.dataBuffer, 40), 0);
            this.bombZone.setSequence((byte)18);
          }
        } catch (Exception ex) {
          this.bombZone.dispose();
          this.bombZone = null;
        }

        for(int index = 0; index < bgImages2.length; ++index) {
          if(index == (this.phase - 1) / 4) {
            bgImages2[index] = this.createImageFromEntry(this.dataBuffer, 23 + index);
          } else {
            bgImages2[index] = null;
          }
        }

        bgOverlay = this.createImageFromEntry(this.dataBuffer, 22);
        this.closeImageBuffer();
        if(this.loadStep(3, false, this.cursorIndex)) {
          this.setState(9);
        }

        this.battleSprite.reset();
      }

      // LEFT raises difficulty2 and RIGHT lowers it, wrapping within 0 to 2.
      switch(this.getGameAction(keyCode)) {
      case 2:
        ++this.difficulty2;
        if(this.difficulty2 > 2) {
          this.difficulty2 = 0;
        }
        break;
      case 5:
        --this.difficulty2;
        if(this.difficulty2 < 0) {
          this.difficulty2 = 2;
        }
      }
      break;
    case 14:
      // Confirm or FIRE abandons the game: it returns to the main menu, unloads steps 1 to 3,
      // reloads step 0 and frees bombZone. The back soft key returns to mode 10.
      if(this.pressedKey == this.randomSeedA) {
        this.resetFlags();
        this.setState(3);
        if(this.continueAvailable) {
          this.coinCount = 0;
        } else {
          this.coinCount = 1;
        }

        this.subState = 3;
        this.loaded = false;
        this.loadStep(1, false, 999);
        this.loadStep(2, false, 999);
        this.loadStep(3, false, 999);
        this.loadStep(0, true, 999);
        if(this.bombZone != null) {
          this.bombZone.dispose();
          this.bombZone = null;
        }
      } else if(this.pressedKey == this.randomSeedB) {
        this.resetFlags();
        this.setState(10);
      }

      if(this.getGameAction(keyCode) == 8) {
        this.resetFlags();
        this.setState(3);
        if(this.continueAvailable) {
          this.coinCount = 0;
        } else {
          this.coinCount = 1;
        }

        this.subState = 3;
        this.loaded = false;
        this.loadStep(1, false, 999);
        this.loadStep(2, false, 999);
        this.loadStep(3, false, 999);
        this.loadStep(0, true, 999);
        if(this.bombZone != null) {
          this.bombZone.dispose();
          this.bombZone = null;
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
        this.moveLeft = false;
        return;
      case 2:
        this.faceLeft = false;
        return;
      case 3:
      case 4:
      default:
        return;
      case 5:
        this.faceRight = false;
        return;
      case 6:
        this.moveRight = false;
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
      output.writeInt(this.difficulty2);
      output.writeInt(this.bombCount);
      output.writeInt(this.stageIndex);
      output.writeInt(this.difficulty);
      output.writeInt(this.cursorX);
      output.writeInt(this.altWeaponLevel);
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
   * fields, sets the menu cursor, loaded and bossActive, reloads step 0 and enters mode 9, then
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
      this.difficulty2 = input.readInt();
      this.bombCount = input.readInt();
      this.stageIndex = input.readInt();
      this.difficulty = input.readInt();
      this.cursorX = input.readInt();
      this.altWeaponLevel = input.readInt();
      input.close();
      buffer.close();
      System.gc();
      this.gameOverTimer = 0;
      this.subState = 3;
      this.coinCount = 0;
      this.loaded = false;
      this.bossActive = true;
      this.loadStep(0, true, 999);
      this.setState(9);
      return 1;
    } catch (Exception ex) {
      return 1;
    }
  }

  /**
   * Stops music before destroying the MIDlet; any exception is passed to reportError with a fixed
   * text.
   */
  private void quitGame() {
    try {
      this.stopMusic();
      this.midlet.destroyApp(false);
      this.midlet.notifyDestroyed();
    } catch (Exception ex) {
      this.reportError("app.destroyApp(false) app.notifyDestroyed();");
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
      graphics.setClip(0, 0, 240, 320);
    }

  }

  public static final void drawImage(Graphics graphics, Image image, int x, int y, int anchor) {
    if(image != null) {
      graphics.drawImage(image, x, y, anchor);
    }

  }

  // Queues an entry of type, x, y and animation frame
  public static void addSprite(int type, int x, int y, int frame) {
    // No bounds check is made, so callers must keep the number of queued entries below
    // highScores.length.
    highScores[instanceCount][0] = type;
    highScores[instanceCount][1] = x;
    highScores[instanceCount][2] = y;
    highScores[instanceCount][3] = frame;
    ++instanceCount;
  }

  /**
   * The Sprite objects are shared between entries, so each entry's frame is loaded before painting
   * and the sprite's frame is read back afterwards. That way every entry keeps its own animation
   * position. Entries that isNearViewport flags are skipped, and types outside 1 to 15 draw
   * nothing.
   */
  private void paintSprites2(Graphics graphics) {
    for(int index = 0; index < highScores.length && highScores[index][0] != 0; ++index) {
      if(!this.isNearViewport(highScores[index][1], highScores[index][2])) {
        switch(highScores[index][0]) {
        case 1:
          this.bulletSprite2.setPosition(highScores[index][1], highScores[index][2]);
          this.bulletSprite2.setFrame(highScores[index][3]);
          // The background scroll position is passed as the camera, so entry coordinates are in
          // world space.
          this.bulletSprite2.setCamera(this.background.frameCount, this.background.pending);
          this.bulletSprite2.paint(graphics);
          highScores[index][3] = this.bulletSprite2.getFrame();
          break;
        case 2:
          this.coinSprite2.setPosition(highScores[index][1], highScores[index][2]);
          this.coinSprite2.setFrame(highScores[index][3]);
          this.coinSprite2.setCamera(this.background.frameCount, this.background.pending);
          this.coinSprite2.paint(graphics);
          highScores[index][3] = this.coinSprite2.getFrame();
          break;
        case 3:
          this.dashSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.dashSprite.setFrame(highScores[index][3]);
          this.dashSprite.setCamera(this.background.frameCount, this.background.pending);
          this.dashSprite.paint(graphics);
          highScores[index][3] = this.dashSprite.getFrame();
          break;
        case 4:
          this.ballSprite2.setPosition(highScores[index][1], highScores[index][2]);
          this.ballSprite2.setFrame(highScores[index][3]);
          this.ballSprite2.setCamera(this.background.frameCount, this.background.pending);
          this.ballSprite2.paint(graphics);
          highScores[index][3] = this.ballSprite2.getFrame();
          break;
        case 5:
          this.gateSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.gateSprite.setFrame(highScores[index][3]);
          this.gateSprite.setCamera(this.background.frameCount, this.background.pending);
          this.gateSprite.paint(graphics);
          highScores[index][3] = this.gateSprite.getFrame();
          break;
        case 6:
          this.overlay.setPosition(highScores[index][1], highScores[index][2]);
          this.overlay.setFrame(highScores[index][3]);
          this.overlay.setCamera(this.background.frameCount, this.background.pending);
          this.overlay.paint(graphics);
          highScores[index][3] = this.overlay.getFrame();
          break;
        case 7:
          this.bulletSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.bulletSprite.setFrame(highScores[index][3]);
          this.bulletSprite.setCamera(this.background.frameCount, this.background.pending);
          this.bulletSprite.paint(graphics);
          highScores[index][3] = this.bulletSprite.getFrame();
          break;
        case 8:
          this.coinSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.coinSprite.setFrame(highScores[index][3]);
          this.coinSprite.setCamera(this.background.frameCount, this.background.pending);
          this.coinSprite.paint(graphics);
          highScores[index][3] = this.coinSprite.getFrame();
          break;
        case 9:
          this.footer.setPosition(highScores[index][1], highScores[index][2]);
          this.footer.setFrame(highScores[index][3]);
          this.footer.setCamera(this.background.frameCount, this.background.pending);
          this.footer.paint(graphics);
          highScores[index][3] = this.footer.getFrame();
          break;
        case 10:
          this.spriteD.setPosition(highScores[index][1], highScores[index][2]);
          this.spriteD.setFrame(highScores[index][3]);
          this.spriteD.setCamera(this.background.frameCount, this.background.pending);
          this.spriteD.paint(graphics);
          highScores[index][3] = this.spriteD.getFrame();
          break;
        case 11:
          this.fireSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.fireSprite.setFrame(highScores[index][3]);
          this.fireSprite.setCamera(this.background.frameCount, this.background.pending);
          this.fireSprite.paint(graphics);
          highScores[index][3] = this.fireSprite.getFrame();
          break;
        case 12:
          this.fireSprite2.setPosition(highScores[index][1], highScores[index][2]);
          this.fireSprite2.setFrame(highScores[index][3]);
          this.fireSprite2.setCamera(this.background.frameCount, this.background.pending);
          this.fireSprite2.paint(graphics);
          highScores[index][3] = this.fireSprite2.getFrame();
          break;
        case 13:
          this.dismissPanel.setPosition(highScores[index][1], highScores[index][2]);
          this.dismissPanel.setFrame(highScores[index][3]);
          this.dismissPanel.setCamera(this.background.frameCount, this.background.pending);
          this.dismissPanel.paint(graphics);
          highScores[index][3] = this.dismissPanel.getFrame();
          break;
        case 14:
          this.doorSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.doorSprite.setFrame(highScores[index][3]);
          this.doorSprite.setCamera(this.background.frameCount, this.background.pending);
          this.doorSprite.paint(graphics);
          highScores[index][3] = this.doorSprite.getFrame();
          break;
        case 15:
          this.iconSprite.setPosition(highScores[index][1], highScores[index][2]);
          this.iconSprite.setFrame(highScores[index][3]);
          this.iconSprite.setCamera(this.background.frameCount, this.background.pending);
          this.iconSprite.paint(graphics);
          highScores[index][3] = this.iconSprite.getFrame();
        }
      }
    }

  }

  // True when the point lies outside the area around the current view
  private boolean isNearViewport(int x, int y) {
    // The kept band runs from 50 pixels left of the view to 10 pixels past its right edge, and
    // from 80 pixels above to 250 pixels below. With frameCount 100, x values from 50 to 350 count
    // as near.
    return x < this.background.frameCount - 50 || x > this.background.frameCount + 240 + 10 || y < this.background.pending - 80 || y > this.background.pending + 320 + 250;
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

    if(this.hero.flashCount <= 40) {
      this.hero.flashCount++;
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

  }

  public static void drawCircle(Graphics graphics, int x, int y, int radius) {
    graphics.setColor(255, 255, 255);
    // radius << 1 is the diameter, and the bounding box starts one radius up and left of the
    // centre; radius 10 at (50, 50) gives a 20 by 20 box at (40, 40).
    graphics.drawArc(x - radius, y - radius, radius << 1, radius << 1, 0, 360);
  }

  /**
   * buttonImages2[4] and buttonImages2[0] must be loaded, because their sizes are read directly.
   * The tile grid covers two tile widths by three tile heights from the top-left corner.
   */
  private void paintPanel(Graphics graphics, Sprite sprite, int action, int x, int y) {
    for(int column = 0; column < 2; ++column) {
      for(int row = 0; row < 3; ++row) {
        drawImage(graphics, buttonImages2[4], 0 + column * buttonImages2[4].getWidth(), 0 + row * buttonImages2[4].getHeight(), 20);
      }
    }

    if(sprite == this.battleSprite) {
      drawImage(graphics, buttonImages2[1], 0, 0, 20);
      // Transform 2 is the horizontal mirror, and anchor 24 (TOP | RIGHT) pins the mirrored copy
      // to the right edge, so the banner appears symmetric across the top.
      drawImageRegion(graphics, buttonImages2[1], 0, 0, buttonImages2[1].getWidth(), buttonImages2[1].getHeight(), screenWidth, 0, 2, 24);
    }

    // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) place the bottom banner and its mirrored
    // copy in the two lower corners.
    drawImage(graphics, buttonImages2[0], 0, screenHeight, 36);
    drawImageRegion(graphics, buttonImages2[0], 0, 0, buttonImages2[0].getWidth(), buttonImages2[0].getHeight(), screenWidth, screenHeight, 2, 40);
    sprite.setPosition(x, y);
    sprite.setAction(action);
    // A zero camera makes x and y screen coordinates, unlike the world-space entries in
    // paintSprites2.
    sprite.setCamera(0, 0);
    sprite.paint(graphics);
  }

}
