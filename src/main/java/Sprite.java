/*
 * Loads an animated sprite from a binary resource, then steps, draws and hit-tests it. readData
 * fills the shared tables: rectangles cut from the images, frames built from pieces placed from
 * those rectangles, each with a collision box and a hit box, and animations as lists of frame and
 * duration steps. The main sprite walks its current animation through step or playAnimation and
 * sums a per-advance offset that draw adds to the position minus the view. Parallel per-layer
 * arrays, sized by setLayerCount, let layer n run animation n on its own frame, timer, origin and
 * offset. readData sizes images without filling it, so setImage must supply each image.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {

	/**
	 * Indexed by group: draw picks entry 0 or 1 from bit 14 of a rectangle's x, while paintObject
	 * uses imageIndex.
	 */
	public Image[] images = null;
	public int groupCount;

	/**
	 * Each entry is {x, y, width, height} in the image; x also carries flag bits above its low 12
	 * bits.
	 */
	public short[][] sourceRects = null;
	/**
	 * Each frame holds the collision box as left, top, right, bottom in slots 0 to 3 and the hit
	 * box the same way in slots 4 to 7, relative to the position.
	 */
	public short[][] frameBounds = null;
	/**
	 * framePieces[frame][piece] is {rectangle index, x, y, orientation}.
	 */
	public short[][][] framePieces = null;
	/**
	 * Per animation; slots 0 and 1 are the x and y added to the offset each time a step advances.
	 */
	public byte[][] animationOffsets = null;
	/**
	 * animations[anim][step] is {frame index, duration in ticks}.
	 */
	public byte[][][] animations = null;
	
	/**
	 * While set, step, moveToAnim and placeObject change nothing.
	 */
	public boolean locked = false;
	private int offsetX, offsetY;
	/**
	 * stepTimer counts ticks spent on currentStep and is compared with that step's duration in
	 * nextStep.
	 */
	private int currentStep = 0, stepTimer = 0;
	/**
	 * prevAnim holds the animation before the last moveToAnim, so a change there or in
	 * playAnimation triggers rewind.
	 */
	private int prevAnim = 0, animation = 0;
	
	/**
	 * Camera position; draw subtracts it, while paintObject does not.
	 */
	public int viewX = 0, viewY = 0;
	public int posX, posY;
	public Rect bounds;
	private boolean visible = true;
	String label;
	
	
	private byte objectCount = 0;
	private byte[] objectFrames;
	private byte[] objectTimers;
	private byte[] objectAnims;
	private int[] objectInitialX, objectInitialY;
	private boolean[] objectActive;
	
	/**
	 * Subtracted from posX and posY when placing, painting and bounding a layer.
	 */
	private int[] objectOriginX;
	private int[] objectOriginY;
	public Rect[] objectBounds;
	public Rect[] objectHitBounds;
	private byte imageIndex;
	private int[] objectOffsetX;
	private int[] objectOffsetY;

	public Sprite(boolean visible) {
		this.visible = visible;
	}
	
	public final void copyFrom(Sprite s) {
		this.images = s.images;
		this.groupCount = s.groupCount;
		this.sourceRects = s.sourceRects;
		this.frameBounds = s.frameBounds;
		this.framePieces = s.framePieces.clone();
		this.animations = s.animations.clone();
		this.animationOffsets = s.animationOffsets;
		// Shares the tables by reference; only the outer framePieces and animations arrays, which
		// release() empties, are copied, so release() on either sprite clears only its own fields.
		// A bounds failure is printed, not thrown, leaving bounds unchanged.
		try{
		initBounds();
		buildTempBounds();
		} catch (RuntimeException e) {e.printStackTrace();}
	}
	
	public final void setImage(Image image, int index)
	{
		this.images[index] = image;
	}
	
	/**
	 * With a label such as "walk-12.png", the text between the first '-' (index 4) and the first
	 * '.' (index 7) is "12", which parses to 12. label is overwritten with those digits, so later
	 * calls see only them.
	 */
	public final int parseLabelNumber() {
		int strStart = label.indexOf("-") + 1;
		int strEnd = label.indexOf(".");
		label = label.substring(strStart,strEnd);
		return Integer.parseInt(label);
	}
	
	public final boolean load(String filename) throws IOException {
       return readData(filename,false);
    }
	
	/**
	 * scale halves every coordinate with integer division, e.g. 37 becomes 18; rectangle indices,
	 * orientations and animation bytes are left unscaled. load always passes false.
	 */
	private boolean readData(String filename, boolean scale) throws IOException{
		InputStream dat = Game.openResource("a".getClass(), filename);
		DataInputStream imf = new DataInputStream(dat);
		int half = 1;
		if (scale) half = 2;
		byte head[] = new byte[8]; 
		imf.readFully(head); //just skip some info
		// Read as a signed byte; the counts below use read(), which gives 0 to 255.
		int count = imf.readByte();
		
		images = new Image[count];
		String filen = null;
		// Only the last name read is kept, as label.
		for (int k = 0; k < count; k++)
		{ filen = imf.readUTF(); }
		label = filen;
		int sourceRectCount = imf.read();
		sourceRects = new short[sourceRectCount][4];
		for (int k = 0; k < sourceRects.length; k++) {
			sourceRects[k][0] = (short)(imf.readShort()/half);
			sourceRects[k][1] = (short)(imf.readShort()/half);
			sourceRects[k][2] = (short)(imf.readShort()/half);
			sourceRects[k][3] = (short)(imf.readShort()/half);
		}
		int frameBoundsCount = imf.read();
		frameBounds = new short[frameBoundsCount][8];
		framePieces = new short[frameBounds.length][][];
		for (int k = 0; k < frameBounds.length; k++) {
			frameBounds[k][0] = (short)(imf.readShort()/half);
			frameBounds[k][1] = (short)(imf.readShort()/half);
			frameBounds[k][2] = (short)(imf.readShort()/half);
			frameBounds[k][3] = (short)(imf.readShort()/half);
			frameBounds[k][4] = (short)(imf.readShort()/half);
			frameBounds[k][5] = (short)(imf.readShort()/half);
			frameBounds[k][6] = (short)(imf.readShort()/half);
			frameBounds[k][7] = (short)(imf.readShort()/half);
			int frameLen = imf.read();
			framePieces[k] = new short[frameLen][4];
			for (int m = 0; m < framePieces[k].length; m++) {
				framePieces[k][m][0] = imf.readShort();
				framePieces[k][m][1] = (short)(imf.readShort()/half);
				framePieces[k][m][2] = (short)(imf.readShort()/half);
				framePieces[k][m][3] = (short) imf.readShort();
			}
		}
		int animationCount = imf.read();
		animationOffsets = new byte[animationCount][4];
		animations = new byte[animationOffsets.length][][];
		for (int f = 0; f < animationOffsets.length; f++) {
			animationOffsets[f][0] = imf.readByte(); //offsetX  		
			animationOffsets[f][1] = imf.readByte(); //offsetY                   	    
			animationOffsets[f][2] = imf.readByte();
			animationOffsets[f][3] = imf.readByte();
			// Unsigned byte, so an animation has 0 to 255 steps.
			int animLen = imf.read(); //number of states
			animations[f] = new byte[animLen][2];
			for (int g = 0; g < animations[f].length; g++) {     
				animations[f][g][0] = imf.readByte(); //frame number
				animations[f][g][1] = imf.readByte(); //duration
			}
		}
		// Needs at least one animation with a first step, since initBounds looks up
		// animations[0][0].
		initBounds();
		buildTempBounds();
		imf.close();
		return true;
	}
	
	private void buildTempBounds(){
		int mirX=0; if(animations == null) mirX = 100; else mirX = -100;
		int fn = animations[animation][currentStep][0];
		int width = frameBounds[fn][6] - frameBounds[fn][4];
		int height = frameBounds[fn][7] - frameBounds[fn][5];
		
	    Rect bounds = new Rect(mirX,-100,width,height);
		
	}
	
	public final int[] getHitBox(int frame) {
		int[] fb = new int[4];
		fb[0] = frameBounds[frame][4];
		fb[1] = frameBounds[frame][5];
		fb[2] = frameBounds[frame][6];
		fb[3] = frameBounds[frame][7];
		return fb;
	}
	
	/**
	 * With animations loaded the box starts at (-100, -100), sized from the current step's
	 * collision box; updateBounds moves it to the sprite's position before each test.
	 */
	private void initBounds() {
		int mirX=0; if(animations == null) mirX = 100; else mirX = -100;
		int fn = animations[animation][currentStep][0];
		int width = frameBounds[fn][2] - frameBounds[fn][0];
		int height = frameBounds[fn][3] - frameBounds[fn][1];
		
	    this.bounds = new Rect(mirX,-100,width,height);
		
	}

	/**
	 * If the step lookup fails, frame 0 is used; if the box update fails, bounds keeps its old
	 * values.
	 */
	private void updateBounds() {

		int fn = 0;
		try{ fn = animations[animation][currentStep][0]; } catch(Exception e){};
		try{bounds.x = posX+frameBounds[fn][0]; 
	    bounds.y = posY+frameBounds[fn][1]; 
	    bounds.width = (frameBounds[fn][2] - frameBounds[fn][0]);
	    bounds.height = (frameBounds[fn][3] - frameBounds[fn][1]);}catch(RuntimeException e){}
		
	}

	/**
	 * Compares centres against summed half-sizes, which are halved with integer division. Touching
	 * edges do not count: a box at x 0 width 10 (centre 5) and one at x 10 width 10 (centre 15)
	 * are 10 apart, which is not less than 5 + 5.
	 */
	public final boolean intersects(Rect rect) {
		updateBounds();
		if (!visible) return false;

		int cX1 = bounds.x + bounds.width / 2;
		int cY1 = bounds.y + bounds.height / 2;
		int cX2 = rect.x + rect.width / 2;
		int cY2 = rect.y + rect.height / 2;

		if ((Math.abs(cX1 - cX2) < bounds.width / 2 + rect.width / 2)
				&& (Math.abs(cY1 - cY2) < bounds.height / 2 + rect.height / 2)) {
			return true;
		} else
			return false;
	}
	
	/**
	 * After this, draw and paintObject return early, while bounds and animation queries would
	 * throw.
	 */
	public final void release()
	  {
	    if (sourceRects != null)
	      sourceRects = null;
	    if (frameBounds != null)
	      frameBounds = null;
	    if (framePieces != null) {
	      for (int i = 0; i < framePieces.length; i++) {
	        framePieces[i] = null;
	      }
	      framePieces = null;
	    }
	    if (animationOffsets != null)
	      animationOffsets = null;
	    if (animations != null) {
	      for (int i = 0; i < animations.length; i++) {
	        animations[i] = null;
	      }
	      animations = null;
	    }
	    images = null;
	  }

	/**
	 * Returns the next step index. A skipped tick returns 0, sending the caller to the first step.
	 * With a duration of 3 the step advances on the third call; a duration of 1 or less advances
	 * on every call. After the last step it wraps to 0.
	 */
	private int nextStep(int anim, int frame) {
		if (Game.shouldSkipFrameUpdate()) return 0;
		
		int time = animations[animation][frame][1];
		stepTimer++;
		if (stepTimer >= time) {
			offsetX += animationOffsets[anim][0];
			offsetY += animationOffsets[anim][1];
			stepTimer = 0;
			return frame < animations[anim].length - 1 ? frame + 1 : 0;
		}

		return frame;
	}
	
	public final int getStep() {
		return this.currentStep;
	}
	
	/**
	 * Because nextStep wraps, this holds only while the last step is showing.
	 */
	public final boolean isFinished() {
		if (this.currentStep == animations[animation].length-1) {
			return true;
		}		
		return false;
	}

	public final void draw(Graphics g) {
		
		if (images == null)
			return;
		if (!visible)
			return;
		
		// Catches a step left past the end by setAnimRaw or setStep with a shorter animation.
		if(currentStep > animations[animation].length-1) currentStep = 0;

		int p = animations[animation][currentStep][0];
		for (int i = 0; i < framePieces[p].length; i++) {
			short[] piece = framePieces[p][i];
			short[] cut = sourceRects[piece[0]];
			short x = piece[1];
			short y = piece[2];
			int xx = x + posX - viewX + offsetX;
			int yy = y + posY - viewY + offsetY;

			// bit 14 of the source x selects the second image
			int group = (cut[0] & (1 << 14)) == 0 ? 0 : 1;
			// map the stored piece orientation to a draw transform
			int type;
			switch (piece[3]) {
			case 1:
				type = 5;
				break;
			case 2:
				type = 3;
				break;
			case 3: type = 6;
				break;
			case 4: type = 2;
				break;
			case 5:
				type = 7;
				break;
			case 6:
				type = 1;
				break;
			case 7:
				type = 4;
				break;
			case 0:
			default:
				type = 0;
				break;
			}

			// Only the low 12 bits of x are the source x, so the flag bit does not shift the cut.
			// 20 equals Graphics.TOP | Graphics.LEFT.
			Game.drawImageRegion(g, images[group], cut[0] & 0xfff, cut[1],
					cut[2], cut[3], xx, yy, type, 20);
		}
	}

	public final void step(int vX, int vY) {
		if(!locked) moveToAnim(vX, vY, this.animation);
	}
	
	/**
	 * On an animation change, rewind runs before the advance, so the new animation starts with its
	 * timer already at 1.
	 */
	private void moveToAnim(int vX, int vY, int anim) {

		if (locked) return;
		
		viewX = vX;
		viewY = vY;
		prevAnim = animation;
		animation = anim; 
		if (prevAnim != animation)
			rewind();
		currentStep = nextStep(anim, currentStep);
	}

	public final void playAnimation(int anim) {
		if (Game.shouldSkipStateUpdate()) return;
		
		// prevAnim is only updated by moveToAnim, so this resets whenever anim differs from the
		// animation at the last step.
		animation = anim;
		if (prevAnim != animation)
			rewind();
	}
	
	/**
	 * Unlike playAnimation, this neither resets the step and offsets nor checks for skipped
	 * updates.
	 */
	public final void setAnimRaw(int anim) { 
		animation = anim;
	}

	/**
	 * Unchecked; draw turns an index past the end back into 0.
	 */
	public final void setStep(int step) { 
		currentStep = step;
	}

	public final int getAnimation() {
		return animation;
	}

	public final void setPosition(int aX, int aY) {
		posX = aX;
		posY = aY;
	}

	public final void rewind() {

		offsetX = 0;
		offsetY = 0;
		currentStep = 0;
		stepTimer = 0;
	}
	
	public final int frameOfStep(byte anim, byte step) {
		return animations[anim][step][0];
	}
	
	public final void hide() {
		visible = false;
	}

	public final void show() {
		visible = true;
	}
	
	/**
	 * Must run before any layer method, as every layer array is created here; layers start active
	 * with zero origin, offset, frame and timer.
	 */
	public final void setLayerCount(byte size) {
		objectCount = size;
		objectFrames = new byte[size];
		objectTimers = new byte[size];
		objectAnims = new byte[size];
		objectInitialX = new int[size];
		objectInitialY = new int[size];
		objectActive = new boolean[size];
		objectBounds = new Rect[size];
		objectHitBounds = new Rect[size];
		objectOriginX = new int[size];
		objectOriginY = new int[size];
		objectOffsetX = new int[size];
		objectOffsetY = new int[size];
		for (int i = 0; i < size; i++) {
			objectInitialX[i] = objectInitialY[i] = 5000;
			objectActive[i] = true;
			objectBounds[i] = new Rect();
			objectHitBounds[i] = new Rect();
		}
	}
	
	public final byte getLayerCount() {
		return objectCount;
	}
	
	/**
	 * Layer n always plays animation n once drawn; before its first draw objectAnims holds 0, so
	 * bounds and frame tests use animation 0.
	 */
	private void initObject(byte o) {
		objectAnims[o] = (byte) o;
	}
	
	/**
	 * Unlike paintObject, the layer's offset is not added, so the box follows origin and position
	 * only. Failures print a message and keep the old box.
	 */
	private void updateObjectBounds(byte objId) {
		int fn = 0;
		try{fn = animations[objectAnims[objId]][objectFrames[objId]][0]; } catch(Exception e){ System.out.println("updateCollision1 ");};
		try{objectBounds[objId].x = (posX - objectOriginX[objId]) + frameBounds[fn][0];
	        objectBounds[objId].y = posY - objectOriginY[objId] + frameBounds[fn][1]; 
	        objectBounds[objId].width = (frameBounds[fn][2] - frameBounds[fn][0]);
	        objectBounds[objId].height = (frameBounds[fn][3] - frameBounds[fn][1]);
	       }catch(RuntimeException e){System.out.println("updateCollision2 ");};
	}

	private void updateObjectHitBounds(byte objId) {
		int fn = 0;
		try{fn = animations[objectAnims[objId]][objectFrames[objId]][0]; } catch(Exception e){ System.out.println("updateCollision1 ");};
		try{objectHitBounds[objId].x = (posX - objectOriginX[objId]) + frameBounds[fn][4];
	        objectHitBounds[objId].y = posY - objectOriginY[objId] + frameBounds[fn][5]; 
	        objectHitBounds[objId].width = (frameBounds[fn][6] - frameBounds[fn][4]);
	        objectHitBounds[objId].height = (frameBounds[fn][7] - frameBounds[fn][5]);
	       }catch(RuntimeException e){System.out.println("updateCollision2 ");};
	}
	
	/**
	 * Inactive layers are still tested here, unlike layerContains and layerTouches.
	 */
	public final boolean checkHit(Rect rect, byte objId) {
		if (Game.shouldSkipStateUpdate()) return false;

		if (!visible) return false;

		updateObjectBounds(objId);

		int cX1 = objectBounds[objId].x + objectBounds[objId].width / 2;
		int cY1 = objectBounds[objId].y + objectBounds[objId].height / 2;
		int cX2 = rect.x + rect.width / 2;
		int cY2 = rect.y + rect.height / 2;

		if ((Math.abs(cX1 - cX2) < objectBounds[objId].width / 2 + rect.width / 2)
				&& (Math.abs(cY1 - cY2) < objectBounds[objId].height / 2 + rect.height / 2)) {
			return true;
		} else
			return false;
		
	}
	
	/**
	 * The hit box is widened by Game.contactPadding on each side. For a box at x 10 width 20
	 * (centre 20) and padding 2, x from 9 to 31 passes.
	 */
	public final boolean hitsPoint(int x, int y, byte objId) {
		updateObjectHitBounds(objId);

		int cX1 = objectHitBounds[objId].x + objectHitBounds[objId].width / 2;
		int cY1 = objectHitBounds[objId].y + objectHitBounds[objId].height / 2;
		int cX2 = x;
		int cY2 = y;

		if ((Math.abs(cX1 - cX2) < objectHitBounds[objId].width / 2 + Game.contactPadding[0])
				&& (Math.abs(cY1 - cY2) < objectHitBounds[objId].height / 2 + Game.contactPadding[1])) {
			return true;
		} else
		return false;
	}
	
	private void placeObject(int aX, int aY, int objId) {
		if(!locked) {
			objectOriginX[objId] = aX;
			objectOriginY[objId] = aY;
			objectFrames[objId] = (byte) advanceObject(objId);
		}
	}
	
	/**
	 * Same timing as nextStep, but per layer; the offset comes from animationOffsets[objId], which
	 * matches objectAnims[objId] after initObject. The result is stored as a byte, so frame
	 * indices above 127 would wrap.
	 */
	private int advanceObject(int objId) {
		if (Game.shouldSkipFrameUpdate()) return 0;
		
		int time = animations[objectAnims[objId]][objectFrames[objId]][1];   
		objectTimers[objId]++;
		if (objectTimers[objId] >= time) {
			objectOffsetX[objId] += animationOffsets[objId][0];
			objectOffsetY[objId] += animationOffsets[objId][1];
			objectTimers[objId] = 0;
			return objectFrames[objId] < animations[objectAnims[objId]].length - 1 ? objectFrames[objId] + 1 : 0;
		}
		else
       return objectFrames[objId];
	}
	
	public final void setImageIndex(byte i) {      
	    imageIndex = i;
	 }
	
	private void paintObject(Graphics g, int obj) {
		if (images == null)
			return;
		if (!visible)
			return;
		if (!objectActive[obj]) return;

		// A frame past the end, as setLayerFrame can leave, restarts at 0.
		if(objectFrames[obj] > animations[objectAnims[obj]].length-1) objectFrames[obj] = 0;

		int p = animations[objectAnims[obj]][objectFrames[obj]][0];
		for (int i = 0; i < framePieces[p].length; i++) {
			short[] piece = framePieces[p][i];
			short[] cut = sourceRects[piece[0]];
			short x = piece[1];
			short y = piece[2];
      	
			// The layer's origin and offset are used instead of the view, which this path never
			// subtracts.
			int xx = x + posX - objectOriginX[obj] + objectOffsetX[obj];
			int yy = y + posY - objectOriginY[obj] + objectOffsetY[obj];

			byte group = imageIndex;
			// map the stored piece orientation to a draw transform
			int type;
			switch (piece[3]) {
			case 1:
				type = 5;
				break;
			case 2:
				type = 3;
				break;
			case 3: type = 6;
				break;
			case 4: type = 2;
				break;
			case 5:
				type = 7;
				break;
			case 6:
				type = 1;
				break;
			case 7:
				type = 4;
				break;
			case 0:
			default:
				type = 0;
				break;
			}

			Game.drawImageRegion(g, images[group], cut[0] & 0xfff,
					cut[1], cut[2], cut[3], xx, yy, type, 20);
		}

	}
	
	/**
	 * The origin is subtracted from posX and posY, so drawLayerOffset(g, o, x, y) shifts the object
	 * left by x and up by y.
	 */
	public final void drawLayer(Graphics g, byte obj) { 
		// Each call advances the layer one tick, so drawing a layer twice in one frame advances it
		// twice.
		initObject(obj);
		placeObject(0,0,obj);
		paintObject(g, obj);
		
	}
	
	public final void drawLayerOffset(Graphics g, byte obj, int x, int y) {
		initObject(obj);
		placeObject(x,y,obj);
		paintObject(g, obj);
	}
	
	
	public final byte getLayerFrame(byte obj) {
		return objectFrames[obj];
	}
	
	public final void setLayerFrame(byte obj, byte val) {
		if (Game.shouldSkipFrameUpdate()) return;
		
		objectFrames[obj] = val;
	}
	
	public final boolean isLayerFinished(byte obj) {
		if (objectFrames[obj] == animations[objectAnims[obj]].length-1) {
			return true;
		}
		return false;
	}
	
	/**
	 * The timer is not cleared, so the first step may advance early.
	 */
	public final void resetLayer(byte obj) {
		objectOffsetX[obj] = 0;
		objectOffsetY[obj] = 0;
		objectFrames[obj] = 0;
	}

	public final void setLayerVisible(byte num, boolean state) {
		objectActive[num] = state;
	}
	
	/**
	 * Uses the frame's collision box at posX and posY without the layer origin, and stores the box
	 * relative to the frame in objectBounds. For left 0, top 0, right 10, bottom 20 at posX 100,
	 * posY 50, the centre is (105, 60) and x from 101 to 109 with y from 51 to 69 passes.
	 */
	public final boolean layerContains(byte anim, int x, int y) {
		if (!visible) return false;
		
		int p = animations[objectAnims[anim]][objectFrames[anim]][0];
		short w1 = frameBounds[p][0];
        short h1 = frameBounds[p][1];
        int ww = Math.abs(frameBounds[p][2] - frameBounds[p][0]);
        int hh = Math.abs(frameBounds[p][3] - frameBounds[p][1]);
        objectBounds[anim].set(w1,h1,ww,hh); 
        if ((objectActive[anim]) && 
		(Math.abs(x - (posX+w1 + (ww>>1))) < (ww>>1)) &&
		(Math.abs(y - (posY+h1 + (hh>>1))) < (hh>>1))){
        
        	return true;
        } else
        	return false;
		
	}
	
	/**
	 * Same horizontal test as layerContains, but vertically the point only has to lie below the
	 * box centre; with centre y 60, any y of 61 or more passes.
	 */
	public final boolean layerTouches(byte anim, int x, int y) {
		if (!visible) return false;
		int p = animations[objectAnims[anim]][objectFrames[anim]][0];
		short w1 = frameBounds[p][0];
        short h1 = frameBounds[p][1];
        int ww = Math.abs(frameBounds[p][2] - frameBounds[p][0]);
        int hh = Math.abs(frameBounds[p][3] - frameBounds[p][1]);
        objectBounds[anim].set(w1,h1,ww,hh); 
        if ((objectActive[anim]) && 
		(Math.abs(x - (posX+w1 + (ww>>1))) < (ww>>1)) &&
		((posY+h1 + (hh>>1)) < y)){
        
        	return true;
        } else
        	return false;
		
	}
}
