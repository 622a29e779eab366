/*
 * Holds a fixed-capacity list of drawables in parallel arrays indexed by slot, each slot
 * referencing shared ResourceCache entries and drawn in slot order over an optional background.
 * allocate must run before any slot is filled. The add methods write at count without checking
 * capacity, so adding past it throws. The type switches treat 0 as a glyph row, 1 as a frame of a
 * sprite entry and 2 as a Sprite holding its own position. update steps optional per-slot frame
 * sequences by subtracting scale from each step's time.
 */
package unnamed;

public class SpriteLayer extends Entity {
	protected int count,capacity, savedClip[];
	protected Sprite animSprites[];
	protected Drawable sprites[];
	protected int glyphSlots[],spriteSlots[];
	protected int flips[], variants[];
	protected int positions[][], origin[], clipBounds[][];
	protected int frameTimes[][], frameSeqs[][], seqIndex[];
	protected int highlightRects[][], highlightColors[];
	protected boolean hasBackground = false;
	protected int highlightIndex = -1;
	protected int bgColorEnd, bgColor;
	/**
	 * bgColor 1 and bgColorEnd 0 differ, so a layer with a background but no setBgColor call is
	 * painted through renderRegion rather than a solid fill.
	 */
	public SpriteLayer(){super();count = 0;capacity = 0;bgColor=1;bgColorEnd=0;resetOrigin();savedClip = new int[5];}
	public void addStatic(int glyphRowId, int spriteId, int frame, int x, int y) {setSprite(count, glyphRowId, spriteId, frame, x, y);count++;}
	public void addAnimated(int glyphRowId, int spriteId, int frame, int x, int y) {setAnimatedSprite(count, glyphRowId, spriteId, frame, x, y);count++;}
	/**
	 * Acquires only a glyph row (sprite id -1) and uses its first entry, leaving the slot at 0,0
	 * until setPosition moves it.
	 */
	public void assignSprite(int index, int glyphRowId){release(index);ResourceCache.acquire(glyphRowId, -1);glyphSlots[index] = ResourceCache.getGlyphSlot();spriteSlots[index] = ResourceCache.getSpriteSlot();sprites[index] = ResourceCache.glyphRows[glyphSlots[index]][0];flips[index] = 0;positions[index][0]=0;positions[index][1]=0;variants[index] = 0;}
	/**
	 * The position goes into the Sprite and positions stays 0, so setPosition, getX and getY use
	 * the Sprite for type 2.
	 */
	public void setAnimatedSprite(int index, int glyphRowId, int spriteId, int frame, int x, int y) {release(index);ResourceCache.acquire(glyphRowId, spriteId);glyphSlots[index]=ResourceCache.getGlyphSlot();spriteSlots[index]=ResourceCache.getSpriteSlot();animSprites[index] = new Sprite();animSprites[index].setMesh(ResourceCache.spriteEntries[spriteSlots[index]]);animSprites[index].setFrame(frame); animSprites[index].setX(x);animSprites[index].setY(y);sprites[index] = animSprites[index];flips[index] = 0;positions[index][0]=0;positions[index][1]=0;variants[index] = frame;}
	/**
	 * release runs first so the slot's previous resources are unreferenced before the new pair is
	 * acquired. variants records the frame so setFrame can skip a request for the same frame.
	 */
	public void setSprite(int index, int glyphRowId, int spriteId, int frame, int x, int y) {release(index);ResourceCache.acquire(glyphRowId, spriteId);glyphSlots[index]=ResourceCache.getGlyphSlot();spriteSlots[index]=ResourceCache.getSpriteSlot();sprites[index] = ResourceCache.spriteEntries[spriteSlots[index]].getFrame(frame);flips[index] = 0;positions[index][0]=x;positions[index][1]=y;variants[index] = frame;}
	/**
	 * Copies four values. render clips this slot only when both the width and height entries are
	 * nonzero.
	 */
	public void setClipBounds(int index, int bounds[]) {for (int i = 0; i < 4; i++) {clipBounds[index][i] = bounds[i];}}
	public void setBgColor(int color){bgColor = color;bgColorEnd = color;}
	/**
	 * An index past the arrays or an empty slot is ignored without error.
	 */
	public void setPosition(int index, int x, int y){if (sprites.length>index&&sprites[index]!=null){if (sprites[index].getType()!=2){positions[index][0]=x;positions[index][1]=y;}else {animSprites[index].setX(x);animSprites[index].setY(y);}}}
	public int getBoxCount(int index){if (sprites.length>index&&sprites[index]!=null){switch(sprites[index].getType()){case 0:return ResourceCache.glyphRows[glyphSlots[index]][0].getBoxCount();case 1:return ResourceCache.spriteEntries[spriteSlots[index]].getEntryCount(variants[index]);case 2:return animSprites[index].getBoxCount();}}return 0;}
	/**
	 * bounds is read in groups of five, and each group's x and y are shifted by the slot's
	 * position. For example, a type 1 slot at 160,240 with ten entries adds 160 to bounds[0] and
	 * bounds[5] and 240 to bounds[1] and bounds[6]. Type 0 boxes stay unshifted.
	 */
	public int measure(int index, int bounds[], int part){if (sprites.length>index&&sprites[index]!=null){int res=sprites[index].getBox(getFlip(index),bounds,part);for (int i = 0; i < (bounds.length/5); i++){switch(sprites[index].getType()){case 1: bounds[i*5]+=positions[index][0];bounds[i*5+1]+=positions[index][1]; break;case 2:bounds[i*5]+=animSprites[index].getX();bounds[i*5+1]+=animSprites[index].getY(); break;}}return res;} else return 0;}
	public int getCount(){return count;}public int getX(int index){if (sprites.length>index&&sprites[index]!=null){if (sprites[index].getType()!=2){return positions[index][0];} else return animSprites[index].getX();} else return 0;}public int getY(int index){if (sprites.length>index&&sprites[index]!=null){if (sprites[index].getType()!=2){return positions[index][1];} else return animSprites[index].getY();} else return 0;} public int getFrameWidth(int index){if (sprites.length>index&&sprites[index]!=null)return sprites[index].getWidth(0); else return 0;}public int getFrameHeight(int index){if (sprites.length>index&&sprites[index]!=null)return sprites[index].getHeight(0); else return 0;}public int getVariant(int index){if (sprites.length>index&&sprites[index]!=null){switch(sprites[index].getType()){case 0:return variants[index];case 1:return variants[index];case 2:return variants[index];default: return -1;}}else return -1;}
	public int getFlip(int index){if (sprites.length>index&&sprites[index]!=null){if (sprites[index].getType()==2) return animSprites[index].getFlip();else return flips[index];}else return -1;}
	public int getOriginX(){return origin==null?0:origin[0];}
	public int getOriginY(){return origin==null?0:origin[1];}public int getCapacity(){return capacity;}public int getSpriteSlot(int index){return spriteSlots.length>index?spriteSlots[index]:-1;}
	/**
	 * resetOrigin allocates origin on first use, and the constructor calls it so setOrigin and
	 * render always find the array.
	 */
	public void setOrigin(int x, int y){origin[0] = x;origin[1] = y;}public void resetOrigin(){if (origin==null)origin = new int[2];for (int i = 0; i < 2; i++)origin[i]=0;}
	public void setHasBackground(boolean flag) {hasBackground = flag;}
	public void addSprite(int glyphRowId){assignSprite(count,glyphRowId);count++;}
	/**
	 * allocate replaces every array and leaves count unchanged. unload unreferences each slot's
	 * glyph and sprite pair and marks both slots -1.
	 */
	public void allocate(int capacity){this.capacity = capacity;sprites = new Drawable[this.capacity];flips = new int[this.capacity];glyphSlots = new int[this.capacity];spriteSlots = new int[this.capacity];animSprites = new Sprite[this.capacity];positions = new int[this.capacity][2];variants = new int[this.capacity];clipBounds = new int[this.capacity][5];frameTimes = new int[this.capacity][];frameSeqs=new int[this.capacity][];seqIndex=new int[this.capacity];for (int i = 0; i < this.capacity; i++){clipBounds[i][0] = 0;clipBounds[i][1] = 0;clipBounds[i][2] = 0;clipBounds[i][3] = 0;}}public void load(){}public void unload(){if (sprites != null)for (int i = 0; i < sprites.length; i++) {sprites[i] = null;}if (animSprites != null)for (int i = 0; i < animSprites.length; i++) {animSprites[i] = null;}if ((spriteSlots != null) && (glyphSlots != null)) {for (int i = 0; i < glyphSlots.length; i++) {ResourceCache.unref(glyphSlots[i], spriteSlots[i]);spriteSlots[i] = -1;glyphSlots[i] = -1;}}}
	/**
	 * release() clears the same arrays as unload but does not unreference. getBounds returns a
	 * fresh five-int array, all zeros for an empty slot. After the type-specific box is filled,
	 * the slot's positions are added. Those are 0 for type 2, where the Sprite's own x and y
	 * supply the offset.
	 */
	public void release() {if (sprites != null)for (int i = 0; i < sprites.length; i++) {sprites[i] = null;}if (animSprites != null)for (int i = 0; i < animSprites.length; i++) {animSprites[i] = null;}if ((spriteSlots != null) && (glyphSlots != null)) {for (int i = 0; i < glyphSlots.length; i++) {spriteSlots[i] = -1;glyphSlots[i] = -1;}}}public int[] getBounds(int index, int part){int res[] = new int[5];if (sprites.length>index&&sprites[index]!=null){switch(sprites[index].getType()){case 0:res[0]=ResourceCache.glyphRows[glyphSlots[index]][0].srcX+ResourceCache.glyphRows[glyphSlots[index]][0].offsetX;res[1]=ResourceCache.glyphRows[glyphSlots[index]][0].srcY+ResourceCache.glyphRows[glyphSlots[index]][0].offsetY;res[2]=ResourceCache.glyphRows[glyphSlots[index]][0].boxW;res[3]=ResourceCache.glyphRows[glyphSlots[index]][0].boxH;break;case 1: ResourceCache.spriteEntries[spriteSlots[index]].fillQuads(variants[index],getFlip(index),res, part);break;case 2:animSprites[index].getBox(getFlip(index),res,part);res[0]+=animSprites[index].getX();res[1]+=animSprites[index].getY();break;}res[0]+=positions[index][0];res[1]+=positions[index][1];}return res;}
	/**
	 * Rectangles are shifted by the origin like the sprites are, and a null row is skipped.
	 */
	private void drawHighlights(CanvasPainter g){if (highlightRects==null) return;for (int i = 0; i < highlightRects.length; i++) {if (highlightRects[i]!=null){g.setColor(highlightColors[i]);g.fillRect(highlightRects[i][0]-origin[0], highlightRects[i][1]-origin[1], highlightRects[i][2], highlightRects[i][3]);}}}
	/**
	 * Slots draw in index order. Highlights are drawn just before slot highlightIndex, or after
	 * all slots when no slot matched it (for example, highlightIndex -1). A slot's own clip is
	 * saved and restored around its draw, and the clip is left at the full 320×480 area on return.
	 */
	public void render(CanvasPainter g) {if (hasBackground){g.setClip(0, 0, 320, 480);if (bgColor == bgColorEnd){g.setColor(bgColor);g.fillRect(0, 0, 320, 480);}else screen.renderRegion(g, g.getTranslateX(), g.getTranslateY(), 320, 480, bgColor, bgColorEnd);}boolean drawn=false;for (int i = 0; i < count; i++) {if (highlightIndex==i){drawHighlights(g);drawn=true;}if (sprites[i] != null){if ((clipBounds[i][2] != 0) && (clipBounds[i][3] != 0)) {savedClip[0] = g.getClipX();savedClip[1] = g.getClipY();savedClip[2] = g.getClipWidth();savedClip[3] = g.getClipHeight();g.setClip(clipBounds[i][0] - origin[0], clipBounds[i][1] - origin[1], clipBounds[i][2], clipBounds[i][3]);sprites[i].drawFrame(g, positions[i][0] - origin[0], positions[i][1] - origin[1], flips[i]);g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);} else sprites[i].drawFrame(g, positions[i][0] - origin[0], positions[i][1] - origin[1], flips[i]);}}g.setClip(0, 0, 320, 480);if (!drawn)drawHighlights(g);}
	/**
	 * With a frame sequence, a slot whose frame differs from the current step switches on that
	 * tick without spending time. Otherwise scale is subtracted from the step's time, and a
	 * negative time moves to the next step. For example, with steps {3,5}, times {2,2}, scale 1
	 * and frame 3, three ticks bring the time to -1 and the fourth switches to frame 5. Times are
	 * consumed in place, so a finished sequence does not restart. Past its end, type 2 slots step
	 * one frame whenever the Sprite reports zero loops.
	 */
	public void update(){if (isPaused())return;for (int i = 0; i < count; i++) {if (sprites[i] != null){if ((frameSeqs[i]!=null)&&(seqIndex[i]>=0)&&(seqIndex[i]<frameSeqs[i].length)){if (variants[i]!=frameSeqs[i][seqIndex[i]]){setFrame(i, frameSeqs[i][seqIndex[i]]);}else{if (sprites[i].getType()==2){animSprites[i].advance(scale);if (animSprites[i].getLoops()==0){frameTimes[i][seqIndex[i]] = -1;} else {frameTimes[i][seqIndex[i]] -= scale;}} else {frameTimes[i][seqIndex[i]] -= scale;} if (frameTimes[i][seqIndex[i]] < 0){seqIndex[i]++;}}} else {if (sprites[i].getType()==2){animSprites[i].advance(scale);if (animSprites[i].getLoops() == 0) {variants[i]++;animSprites[i].setFrame(variants[i]);}}}}}}
	/**
	 * A request for the current frame does nothing. For type 0 the slot swaps to another entry of
	 * the same glyph row.
	 */
	public void setFrame(int index, int frame){if (sprites.length > index)if (sprites[index] != null){if (variants[index] != frame){switch(sprites[index].getType()){case 0:sprites[index] = ResourceCache.glyphRows[glyphSlots[index]][frame];variants[index] = frame;break;case 1:sprites[index] = ResourceCache.spriteEntries[spriteSlots[index]].getFrame(frame);variants[index] = frame;break;case 2:animSprites[index].setFrame(frame);variants[index] = frame;}}}}
	/**
	 * Type 2 falls through to the slot reset. An index at or past capacity throws, since it is not
	 * range-checked.
	 */
	public void release(int index) {if (sprites[index] != null) {ResourceCache.unref(glyphSlots[index], spriteSlots[index]);switch(sprites[index].getType()){case 2:animSprites[index] = null;case 0:case 1:spriteSlots[index] = -1;glyphSlots[index] = -1;break;}sprites[index] = null;}}
}
