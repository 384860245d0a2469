/*
 * Reads a binary map resource into tile, grid, entry and sequence arrays, then builds map object
 * sprites from a separate indexed record file. load reads one stream in a fixed section order:
 * header, tiles, grid, entries, sequences. Each reader starts where the previous one stopped.
 * loadIndex fills nameIndex and a single recordData buffer; loadAll then looks up each untried
 * entry's key there and parses its record through the shared recordCursor. That parsing stores a
 * sprite in one of fifteen slots on the Game given to setScreen, and release clears the map arrays
 * and those slots.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class MapLoader {
   /**
    * Set by setScreen and used by load (through loadImage), loadAll and release, so it has to be
    * set before any of them runs.
    */
   private Game screen;

   /**
    * One tileset image per name listed in the tile section, each obtained through loadImage.
    */
   private Image[] images = null;
   /**
    * For each image, the x of every tile frame within it, indexed by frame number; frameY holds
    * the matching y values.
    */
   private int[][] frameX;
   private int[][] frameY;
   /**
    * Indexed [layer][row][column], one byte per map cell, mapHeight rows of mapWidth bytes in
    * every layer.
    */
   private byte[][][] tileData = null;
   /**
    * One value per layer of tileData, read from the byte that comes before that layer's rows.
    */
   private int[] tileFlags = null;
   /**
    * Taken from the last short of the header.
    */
   public int startScrollY = 0;
   private int tileWidth = 0;
   private int tileHeight = 0;
   private int mapHeight = 0;
   private int mapWidth = 0;
   /**
    * Indexed [row][column], gridHeight rows of gridWidth bytes, sized independently of the tile
    * layers.
    */
   private byte[][] grid = null;
   private byte[] extraData = null;
   private int gridHeight = 0;
   private int gridWidth = 0;
   /**
    * Indexed [sequence][step][0..2], holding the three shorts of each step in the order they were
    * read.
    */
   private short[][][] sequences;
   /**
    * Per entry: [0] and [1] are the two shorts read with the entry and later passed to
    * Game.addEntry; [2] is 0 until loadAll has tried the entry and 1 afterwards.
    */
   private int[][] slots = null;
   /**
    * types through offsets are parallel arrays indexed like slots and keys, with one element per
    * entry.
    */
   private byte[] types = null;
   private byte[] entryFrames = null;
   private byte[] flags2 = null;
   private byte[] flags3 = null;
   private byte[] flags4 = null;
   private short[] widths = null;
   private int[] offsets = null;
   /**
    * Entry names; loadEntry looks each one up in nameIndex to find where its record starts.
    */
   private String[] keys = null;
   public int scrollX = 0;
   public int scrollY = 0;
   /**
    * Maps a record name to an Integer position in recordData; filled by loadIndex.
    */
   private Hashtable nameIndex = new Hashtable();
   private byte[] recordData = null;
   /**
    * Read position in recordData, shared by nextByte, nextShort and nextString and reset by
    * loadEntry to the start of each record.
    */
   private int recordCursor = 0;
   /**
    * Images keyed by resource path, so asking for the same path twice returns the first image.
    */
   private Hashtable imageCache = new Hashtable();

   public MapLoader() {
      new Random();
   }

   public final void setScreen(Game screen) {
      this.screen = screen;
   }

   /**
    * Returns false only if readHeader does. The section readers must run in this order because
    * they share one stream. getResourceAsStream gives null for a missing resource, so the first
    * read then throws instead of the method returning false.
    */
   public final boolean load(String path) throws IOException {
      DataInputStream input = new DataInputStream(this.openResource(path));
      if (!this.readHeader(input)) {
         return false;
      } else {
         this.readTiles(input);
         this.readGrid(input);
         this.readEntries(input);
         this.readSequences(input);
         input.close();
         return true;
      }
   }

   /**
    * Always returns true, because the magic bytes are read but not checked.
    */
   private boolean readHeader(DataInputStream input) throws IOException {
      byte[] magic = new byte[8];
      input.readFully(magic);
      input.readInt();
      input.readShort();
      this.startScrollY = input.readShort();
      return true;
   }

   private void readTiles(DataInputStream input) throws IOException {
      // Each section starts with a byte and an int that are read and dropped; readGrid,
      // readEntries and readSequences skip the same pair.
      input.readByte();
      input.readInt();
      // Both tile sizes are signed bytes and must be nonzero, since they divide the image
      // dimensions below.
      this.tileWidth = input.readByte();
      this.tileHeight = input.readByte();
      // Map size in cells comes from two signed shorts and fixes the row and column counts of
      // every layer in tileData.
      this.mapWidth = input.readShort();
      this.mapHeight = input.readShort();
      input.readByte();
      // The image count is a signed byte.
      this.images = new Image[input.readByte()];
      this.frameX = new int[this.images.length][];
      this.frameY = new int[this.images.length][];

      for(int image = 0; image < this.images.length; ++image) {
         String name = input.readUTF();
         this.images[image] = this.loadImage("/" + name);
         // Example: a 64x32 image with 16x16 tiles has 4 columns and 4 * 2 = 8 frames; a partial
         // tile at the right or bottom edge is dropped by the integer division.
         int columns = this.images[image].getWidth() / this.tileWidth;
         int frames = columns * (this.images[image].getHeight() / this.tileHeight);
         this.frameX[image] = new int[frames];
         this.frameY[image] = new int[frames];

         // precompute the source position of each tile frame within the image
         for(int frame = 0; frame < frames; ++frame) {
            // Frames run left to right, then down: with 4 columns and 16-pixel tiles, frame 5 sits
            // at x = 5 % 4 * 16 = 16, y = 5 / 4 * 16 = 16.
            this.frameX[image][frame] = frame % columns * this.tileWidth;
            this.frameY[image][frame] = frame / columns * this.tileHeight;
         }
      }

      // The layer count comes from one byte, and every layer gets the full mapHeight by mapWidth
      // size read above.
      this.tileData = new byte[input.readByte()][this.mapHeight][this.mapWidth];
      this.tileFlags = new int[this.tileData.length];

      for(int layer = 0; layer < this.tileData.length; ++layer) {
         this.tileFlags[layer] = input.readByte();
         // A second byte per layer is read and dropped so that the row data starts at the right
         // position.
         input.readByte();

         for(int row = 0; row < this.mapHeight; ++row) {
            // Each row is filled completely, so each layer consumes exactly mapHeight * mapWidth
            // bytes.
            input.readFully(this.tileData[layer][row]);
         }
      }

   }

   private void readGrid(DataInputStream input) throws IOException {
      input.readByte();
      input.readInt();
      // The extraData length is one signed byte, and its bytes follow immediately.
      this.extraData = new byte[input.readByte()];
      input.readFully(this.extraData);
      // Two bytes between extraData and the grid size are skipped.
      input.readByte();
      input.readByte();
      this.gridWidth = input.readShort();
      this.gridHeight = input.readShort();
      // Rows come first, so there are gridHeight rows, each gridWidth bytes long.
      this.grid = new byte[this.gridHeight][this.gridWidth];

      for(int row = 0; row < this.grid.length; ++row) {
         input.readFully(this.grid[row]);
      }

   }

   private void readEntries(DataInputStream input) throws IOException {
      input.readByte();
      input.readInt();
      int count;
      // The entry count is read as an unsigned byte in the range 0 to 255: a stored byte read as
      // -56 becomes 200.
      if ((count = input.readByte()) < 0) {
         count += 256;
      }

      // With no entries the arrays are not reallocated, so they keep whatever they held before.
      if (count > 0) {
         this.slots = new int[count][3];
         this.keys = new String[count];
         this.types = new byte[count];
         this.entryFrames = new byte[count];
         this.flags2 = new byte[count];
         this.flags3 = new byte[count];
         this.flags4 = new byte[count];
         this.widths = new short[count];
         this.offsets = new int[count];
      }

      // Each entry is read in this order: a type byte, a UTF key, two shorts, four single bytes, a
      // short and an int.
      for(int i = 0; i < count; ++i) {
         this.types[i] = input.readByte();
         String key = input.readUTF();
         this.keys[i] = key;
         this.slots[i][0] = input.readShort();
         this.slots[i][1] = input.readShort();
         // Marks the entry as not yet loaded, so the next loadAll picks it up.
         this.slots[i][2] = 0;
         this.entryFrames[i] = input.readByte();
         this.flags2[i] = input.readByte();
         this.flags3[i] = input.readByte();
         this.flags4[i] = input.readByte();
         this.widths[i] = input.readShort();
         this.offsets[i] = input.readInt();
      }

   }

   private void readSequences(DataInputStream input) throws IOException {
      input.readByte();
      input.readInt();
      // Both the sequence count and each sequence's step count are signed bytes.
      int count = input.readByte();
      this.sequences = new short[count][][];

      for(int i = 0; i < this.sequences.length; ++i) {
         // Each step holds three shorts, stored in the order they appear in the stream.
         this.sequences[i] = new short[input.readByte()][3];

         for(int j = 0; j < this.sequences[i].length; ++j) {
            this.sequences[i][j][0] = input.readShort();
            this.sequences[i][j][1] = input.readShort();
            this.sequences[i][j][2] = input.readShort();
         }
      }

   }

   /**
    * Clears the map arrays and, through releaseLayers, the fifteen sprite slots on screen.
    * nameIndex, recordData and imageCache are left in place, so the record index stays available
    * afterwards.
    */
   public final void release() {
      this.images = null;
      this.frameX = null;
      this.frameY = null;
      this.tileData = null;
      this.tileFlags = null;
      this.grid = null;
      this.extraData = null;
      this.sequences = null;
      this.slots = null;
      this.releaseLayers();
   }

   /**
    * Entries are marked before loading, so each is tried once per load even when loadEntry returns
    * false. loadIndex must have filled nameIndex first, or every lookup misses and nothing is
    * added.
    */
   public final void loadAll() {
      // keys stays null until a map with at least one entry has been read.
      if (this.keys != null) {
         for(int i = 0; i < this.keys.length; ++i) {
            if (this.slots[i][2] == 0) {
               this.slots[i][2] = 1;
               this.loadEntry(this.keys[i], i);
            }
         }
      }

   }

   /**
    * Releases and then clears each of the fifteen sprite slots in turn, so the next loadEntry for
    * any type builds a new sprite instead of reusing the one from the previous map.
    */
   private void releaseLayers() {
      if (this.screen.mapObjectSprite1 != null) {
         this.screen.mapObjectSprite1.release();
         this.screen.mapObjectSprite1 = null;
      }

      if (this.screen.mapObjectSprite2 != null) {
         this.screen.mapObjectSprite2.release();
         this.screen.mapObjectSprite2 = null;
      }

      if (this.screen.mapObjectSprite3 != null) {
         this.screen.mapObjectSprite3.release();
         this.screen.mapObjectSprite3 = null;
      }

      if (this.screen.mapObjectSprite4 != null) {
         this.screen.mapObjectSprite4.release();
         this.screen.mapObjectSprite4 = null;
      }

      if (this.screen.mapObjectSprite5 != null) {
         this.screen.mapObjectSprite5.release();
         this.screen.mapObjectSprite5 = null;
      }

      if (this.screen.mapObjectSprite6 != null) {
         this.screen.mapObjectSprite6.release();
         this.screen.mapObjectSprite6 = null;
      }

      if (this.screen.mapObjectSprite7 != null) {
         this.screen.mapObjectSprite7.release();
         this.screen.mapObjectSprite7 = null;
      }

      if (this.screen.mapObjectSprite8 != null) {
         this.screen.mapObjectSprite8.release();
         this.screen.mapObjectSprite8 = null;
      }

      if (this.screen.mapObjectSprite9 != null) {
         this.screen.mapObjectSprite9.release();
         this.screen.mapObjectSprite9 = null;
      }

      if (this.screen.mapObjectSprite10 != null) {
         this.screen.mapObjectSprite10.release();
         this.screen.mapObjectSprite10 = null;
      }

      if (this.screen.mapObjectSprite11 != null) {
         this.screen.mapObjectSprite11.release();
         this.screen.mapObjectSprite11 = null;
      }

      if (this.screen.mapObjectSprite12 != null) {
         this.screen.mapObjectSprite12.release();
         this.screen.mapObjectSprite12 = null;
      }

      if (this.screen.mapObjectSprite13 != null) {
         this.screen.mapObjectSprite13.release();
         this.screen.mapObjectSprite13 = null;
      }

      if (this.screen.mapObjectSprite14 != null) {
         this.screen.mapObjectSprite14.release();
         this.screen.mapObjectSprite14 = null;
      }

      if (this.screen.mapObjectSprite15 != null) {
         this.screen.mapObjectSprite15.release();
         this.screen.mapObjectSprite15 = null;
      }

   }

   /**
    * Returns false when the name is not indexed or when any read or sprite setup throws. Otherwise
    * it returns true, including for a type outside 1 to 15, which adds nothing.
    */
   private boolean loadEntry(String name, int index) {
      Integer offset;
      if ((offset = (Integer)this.nameIndex.get(name)) == null) {
         return false;
      } else {
         // Each call starts at its record's own offset, so whatever an earlier call left in
         // recordCursor does not matter.
         this.recordCursor = offset;

         try {
            // Record layout: a type byte, one skipped byte, then a length-prefixed resource name.
            byte type = this.nextByte();
            this.nextByte();
            // Type n (1 to 15) selects mapObjectSpriteN on screen. Only the first entry of a type
            // loads that sprite and its image; later entries of the same type skip the name and
            // just add their entry.
            switch(type) {
            case 1:
               if (this.screen.mapObjectSprite1 == null) {
                  this.screen.mapObjectSprite1 = new Sprite(true);
                  this.screen.mapObjectSprite1.load("/" + this.nextString());
                  // The image index is one more than the number the sprite parses, for the current
                  // level; a parsed 2 asks loadTileImage for index 3.
                  this.screen.mapObjectSprite1
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite1.parseLabelNumber()), 0);
                  // The entry is added with the record's type but with the position shorts and
                  // frame byte of entry index, not with values from the record.
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  // The sprite for this type is already in place, so the name is read past without
                  // loading anything.
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 2:
               if (this.screen.mapObjectSprite2 == null) {
                  this.screen.mapObjectSprite2 = new Sprite(true);
                  this.screen.mapObjectSprite2.load("/" + this.nextString());
                  this.screen.mapObjectSprite2
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite2.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 3:
               if (this.screen.mapObjectSprite3 == null) {
                  this.screen.mapObjectSprite3 = new Sprite(true);
                  this.screen.mapObjectSprite3.load("/" + this.nextString());
                  this.screen.mapObjectSprite3
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite3.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 4:
               if (this.screen.mapObjectSprite4 == null) {
                  this.screen.mapObjectSprite4 = new Sprite(true);
                  this.screen.mapObjectSprite4.load("/" + this.nextString());
                  this.screen.mapObjectSprite4
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite4.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 5:
               if (this.screen.mapObjectSprite5 == null) {
                  this.screen.mapObjectSprite5 = new Sprite(true);
                  this.screen.mapObjectSprite5.load("/" + this.nextString());
                  this.screen.mapObjectSprite5
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite5.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 6:
               if (this.screen.mapObjectSprite6 == null) {
                  this.screen.mapObjectSprite6 = new Sprite(true);
                  this.screen.mapObjectSprite6.load("/" + this.nextString());
                  this.screen.mapObjectSprite6
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite6.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 7:
               if (this.screen.mapObjectSprite7 == null) {
                  this.screen.mapObjectSprite7 = new Sprite(true);
                  this.screen.mapObjectSprite7.load("/" + this.nextString());
                  this.screen.mapObjectSprite7
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite7.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 8:
               if (this.screen.mapObjectSprite8 == null) {
                  this.screen.mapObjectSprite8 = new Sprite(true);
                  this.screen.mapObjectSprite8.load("/" + this.nextString());
                  this.screen.mapObjectSprite8
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite8.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 9:
               if (this.screen.mapObjectSprite9 == null) {
                  this.screen.mapObjectSprite9 = new Sprite(true);
                  this.screen.mapObjectSprite9.load("/" + this.nextString());
                  this.screen.mapObjectSprite9
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite9.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 10:
               if (this.screen.mapObjectSprite10 == null) {
                  this.screen.mapObjectSprite10 = new Sprite(true);
                  this.screen.mapObjectSprite10.load("/" + this.nextString());
                  this.screen.mapObjectSprite10
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite10.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 11:
               if (this.screen.mapObjectSprite11 == null) {
                  this.screen.mapObjectSprite11 = new Sprite(true);
                  this.screen.mapObjectSprite11.load("/" + this.nextString());
                  this.screen.mapObjectSprite11
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite11.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 12:
               if (this.screen.mapObjectSprite12 == null) {
                  this.screen.mapObjectSprite12 = new Sprite(true);
                  this.screen.mapObjectSprite12.load("/" + this.nextString());
                  this.screen.mapObjectSprite12
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite12.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 13:
               if (this.screen.mapObjectSprite13 == null) {
                  this.screen.mapObjectSprite13 = new Sprite(true);
                  this.screen.mapObjectSprite13.load("/" + this.nextString());
                  this.screen.mapObjectSprite13
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite13.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 14:
               if (this.screen.mapObjectSprite14 == null) {
                  this.screen.mapObjectSprite14 = new Sprite(true);
                  this.screen.mapObjectSprite14.load("/" + this.nextString());
                  this.screen.mapObjectSprite14
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite14.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
               break;
            case 15:
               if (this.screen.mapObjectSprite15 == null) {
                  this.screen.mapObjectSprite15 = new Sprite(true);
                  this.screen.mapObjectSprite15.load("/" + this.nextString());
                  this.screen.mapObjectSprite15
                     .setImage(this.screen.loadTileImage(Game.getLevel(this.screen), 1 + this.screen.mapObjectSprite15.parseLabelNumber()), 0);
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               } else {
                  this.nextString();
                  Game.addEntry(type, this.slots[index][0], this.slots[index][1], this.entryFrames[index]);
               }
            }

            return true;
         } catch (Exception e) {
            // Any failure, such as the cursor running past the end of recordData or a failing
            // sprite load, is reported only as false.
            return false;
         }
      }
   }

   /**
    * The header holds count records of name, offset and size, and the sizes are summed into a
    * single recordData buffer. A count above 127 reads as negative, so no records are read.
    */
   public final boolean loadIndex(String path) throws IOException {
      DataInputStream input = new DataInputStream(this.openResource(path));
      int totalSize = 0;
      byte count = input.readByte();

      for(int i = 0; i < count; ++i) {
         String key = input.readUTF();
         int offset = input.readInt();
         totalSize += input.readInt();
         // Offsets are stored as given and later used directly as positions in recordData, which
         // holds the record bytes that follow the header.
         this.nameIndex.put(key, new Integer(offset));
      }

      // The buffer size is the sum of every record's size; sizes 10 and 30, for example, give a
      // 40-byte buffer filled with readFully.
      this.recordData = new byte[totalSize];
      input.readFully(this.recordData);
      input.close();
      return true;
   }

   private final byte nextByte() {
      return this.recordData[this.recordCursor++];
   }

   private final short nextShort() {
      // Big-endian: the low byte is masked with 255 so its sign bit does not spread. Bytes 0x01
      // and 0xFF give 0x01FF = 511, not -1.
      return (short)(this.recordData[this.recordCursor++] << 8 | this.recordData[this.recordCursor++] & 255);
   }

   /**
    * Reads a two-byte length, then that many raw bytes decoded with the platform default charset,
    * and leaves the cursor just past them.
    */
   private final String nextString() {
      short length = this.nextShort();
      this.recordCursor += length;
      return new String(this.recordData, this.recordCursor - length, length);
   }

   /**
    * Returns the cached image for path if there is one. On a miss it asks screen.loadTileImage for
    * index 1 of the current level and caches the result under path; a null result is returned but
    * not cached.
    */
   private Image loadImage(String path) {
      Image image;
      if (
         (image = (Image)this.imageCache.get(path)) == null
            && (image = this.screen.loadTileImage(Game.getLevel(this.screen), 1)) != null
      ) {
         this.imageCache.put(path, image);
      }

      return image;
   }

   /**
    * Resolves path against this class's resources and returns null when nothing matches.
    */
   private InputStream openResource(String path) {
      return this.getClass().getResourceAsStream(path);
   }
}
