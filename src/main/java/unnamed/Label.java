/*
 * Label draws a text panel: either a frame from a cached sprite, whose embedded boxes give the
 * text area and slot positions, or a plain filled rectangle, plus word-wrapped text built by
 * setText and clipped to that area. A second layer of indexed strings is placed through the
 * addText and setTextAt families and drawn after the panel. allocateTexts must run before any
 * indexed call, and setSprite before loadBox. Every drawn coordinate subtracts scrollOffset, and
 * scrolling moves either scrollLine for wrapped text or scrollPosition for lists. The shared
 * TouchTracker supplies hover and selection indexes and the pan range for wrapped text.
 */
package unnamed;

public class Label extends Entity {

    protected int frameWidth;
    protected int frameHeight;
    /**
     * Per slot x and y of the indexed strings, filled by the setTextAtPos family, addText and
     * loadBox.
     */
    private int[][] textPositions;
    private int[] textWidths;
    protected TextWrapper textLayout;
    /**
     * Two values, x then y, subtracted from every position in render and paintText; resetOffset
     * creates it and sets both to 0.
     */
    protected int[] scrollOffset;

    protected int frameX;
    protected int frameY;
    protected int boxX;
    protected int boxY;
    protected int boxWidth;
    protected int boxTextHeight;
    /**
     * Capacity set by allocateTexts; until then it is 0, so the setTextAt and addText families
     * ignore every index.
     */
    private int maxTexts = 0;
    /**
     * render draws only slots below this count, and only the addText family raises it, so a slot
     * written only by setTextAt is drawn just when addText has already passed it.
     */
    private int textCount = 0;
    private int glyphSlot;

    protected boolean boxLoaded = false;
    protected boolean enabled2 = false;
    protected boolean scrollable = false;

    protected FrameBank frameBank;

    private int spriteSlot;
    protected int[] itemList;
    protected int padding = 0;
    protected int maxLines;
    protected int lineSpacing;
    protected int scrollState;
    protected int scrollLimit;
    protected int hoverIndex;
    /**
     * -1 until updateSelection stores the tracker's released region.
     */
    protected int selectedIndex = -1;

    protected int fontBank = 0;

    protected TileRegion touchSprite;

    protected TileRegion spriteRegion;


    private String[] texts;
    protected int offsetX = 0;
    protected int offsetY = 0;
    /**
     * Defaults for the area set by setBounds; getSouthBounds places its control fullHeight below
     * offsetY.
     */
    protected int fullWidth = 320;
    protected int fullHeight = 480;
    protected int anchorX = 0;
    protected int anchorY = 0;
    private int[] textHeights;
    private int[] textBanks;


    protected boolean pressed = false;
    protected boolean released = false;

    /**
     * Wrapped line count, lines that fit in the box, and first shown line; setText sets the first
     * two and sets scrollLine to 0.
     */
    private int lineCount;
    private int visibleLineCount;
    private int scrollLine;

    protected TouchTracker input = TouchTracker.getInstance();
    protected int scrollPosition;
    protected int contentOffsetX;
    private boolean autoUpdate = true;
    /**
     * When true, render passes anchor 24 and uses the x of the width edge instead of centring
     * across the width.
     */
    private boolean[] textCentered;
    protected int fillColor;
    protected int borderColor;
    protected int touchGlyphSlot;
    protected int touchSpriteSlot;
    protected int lastBoxX;
    protected int lastBoxY;

    /**
     * The field has no initializer, so the shared FrameBank is always taken here; scrollOffset is
     * created as (0, 0).
     */
    public Label() {
        if( frameBank == null) {
            frameBank= FrameBank.getInstance();
        }
        fillColor=0;
        borderColor=0;
        resetOffset();
    }

    @Override
    public void load() {
        // Refreshes hoverIndex and selectedIndex from the tracker.
        updateAll();
    }

    /**
     * First has the shared tracker remove the arrow controls of the four edges, then drops both sprite references.
     * The ids are set to -1 so a second unload cannot release the same slot again.
     */
    @Override
    public void unload() {
        // The four edge bounds are derived from touchSprite, so these removals run before
        // touchSprite is cleared below.
        input.removeUpControls(getNorthBounds());
        input.removeDownControls(getSouthBounds());
        input.removeLeftControls(getWestBounds());
        input.removeRightControls(getEastBounds());
        if (spriteRegion != null) {
            spriteRegion = null;
            ResourceCache.unref(glyphSlot, spriteSlot);
            glyphSlot = -1;
            spriteSlot = -1;
        }
        if (touchSprite != null) {
            touchSprite = null;
            ResourceCache.unref(touchGlyphSlot, touchSpriteSlot);
            touchGlyphSlot = -1;
            touchSpriteSlot = -1;
        }
    }

    /**
     * The bank is selected before slot index is drawn. The index is not range-checked,
     * and allocateTexts must run first.
     */
    public void setTextBank(int index, int bank) {
        textBanks[index] = bank;
    }

    public void setSprite(int glyphRowId, int spriteId) {
        // Releases the previous pair only when loadBox has already taken a frame from it.
        if( spriteRegion != null) {
            spriteRegion = null;
            ResourceCache.unref(this.glyphSlot, this.spriteSlot);
            this.glyphSlot =-1;
            this.spriteSlot =-1;
        }

        // The new slot ids are read after acquire and kept for loadBox and for the later unref.
        ResourceCache.acquire(glyphRowId, spriteId);
        this.glyphSlot = ResourceCache.getGlyphSlot();
        this.spriteSlot = ResourceCache.getSpriteSlot();
    }

    /**
     * Out-of-range indexes are ignored; textCount is not changed.
     */
    public void setTextAt(int index, String text) {
        if (index < maxTexts) {
            texts[index] = text;
        }
    }

    public void setTextAtPos(int index, String text, int x, int y) {
        setTextAt(index, text);
        if (index < maxTexts) {
            textPositions[index][0] = x;
            textPositions[index][1] = y;
            // Width goes back to 0 so a reused slot drops any centring width set earlier by
            // setTextAtWidth.
            textWidths[index] = 0;
        }
    }

    public void setTextAtWidth(int index, String text, int x, int y, int width) {
        // Each wider setter calls the narrower one and adds one field. Example: setTextAtSize(0,
        // "A", 10, 20, 100, 30) leaves pos (10, 20), width 100, height 30.
        setTextAtPos(index, text, x, y);
        if (index < maxTexts) {
            textWidths[index] = width;
        }
    }

    public void setTextAtSize(int index, String text, int x, int y, int width, int height) {
        setTextAtWidth(index, text, x, y, width);
        if (index < maxTexts) {
            textHeights[index] = height;
        }
    }

    @Override
    public void render(CanvasPainter graphics) {

        // A loaded box draws its background, either the sprite frame or a filled and outlined
        // rectangle in the two colours; without one, only wrapped text is drawn.
        if (boxLoaded) {
            if (spriteRegion == null) {
                graphics.setColor(fillColor);
                graphics.fillRect(frameX - scrollOffset[0], frameY - scrollOffset[1], frameWidth, frameHeight);
                graphics.setColor(borderColor);
                graphics.drawRect(frameX - scrollOffset[0], frameY - scrollOffset[1], frameWidth, frameHeight);
            } else {
                spriteRegion.drawFrame(graphics, frameX - scrollOffset[0], frameY - scrollOffset[1], 0);
            }
            // The text block is clipped to the inner text area. restoreClip afterwards restores the
            // screen clip.
            setClip(graphics, boxX - scrollOffset[0], boxY - scrollOffset[1], boxWidth, boxTextHeight);
            paintText(graphics);
            restoreClip(graphics);
            if (scrollable) {
                // lineCount is above visibleLineCount here, so it is at least 1 and the division
                // is safe.
                if (lineCount > visibleLineCount) {
                    graphics.setColor(fillColor);
                    int lineHeight = boxTextHeight / lineCount;
                    // A 5-pixel bar at the right edge of the text area: track of lineCount line
                    // heights, thumb from scrollLine. Example: height 100, 10 lines, 4 visible,
                    // scrollLine 3 gives lineHeight 10, a 100-high track and a 40-high thumb
                    // starting 30 down.
                    graphics.drawRect(boxX + boxWidth - 5 - scrollOffset[0], boxY - scrollOffset[1], 5, lineCount * lineHeight);
                    graphics.fillRect(boxX + boxWidth - 5 - scrollOffset[0], boxY + (scrollLine * lineHeight) - scrollOffset[1], 5, lineHeight * visibleLineCount);

                }
            }
        } else if (textLayout != null) {
            setClip(graphics, boxX - scrollOffset[0], boxY - scrollOffset[1], boxWidth, boxTextHeight);
            paintText(graphics);
            restoreClip(graphics);
            if (scrollable) {
                if (lineCount > visibleLineCount) {
                    graphics.setColor(fillColor);
                    int lineHeight = boxTextHeight / lineCount;
                    graphics.drawRect(boxX + boxWidth - 5 - scrollOffset[0], boxY - scrollOffset[1], 5, lineCount * lineHeight);
                    graphics.fillRect(boxX + boxWidth - 5 - scrollOffset[0], boxY + (scrollLine * lineHeight) - scrollOffset[1], 5, lineHeight * visibleLineCount);
                }
            }
        }

        for (int i = 0; i < textCount; i++) {
            // Each slot selects its own bank before drawing, so the font can differ per slot.
            frameBank.selectBank(textBanks[i]);
            if (textCentered[i]) {
                // Vertical centring adds (height - font height) / 2. Example: height 30, font 12
                // moves the text 9 down.
                if (textHeights[i] > 0) {
                    if (textWidths[i] > 0) {
                        frameBank.renderer.drawString(graphics, this.texts[i], (this.textPositions[i][0] + this.textWidths[i]) - scrollOffset[0],
                                (this.textPositions[i][1] + (this.textHeights[i] - frameBank.renderer.getHeight()) / 2) - scrollOffset[1], 24);
                    } else {
                        frameBank.renderer.drawString(graphics, this.texts[i], this.textPositions[i][0]  - scrollOffset[0], (this.textPositions[i][1] + (this.textHeights[i] - frameBank.renderer.getHeight()) / 2)  - scrollOffset[1], 24);
                    }
                } else if (textWidths[i] > 0) {
                    frameBank.renderer.drawString(graphics, this.texts[i], (this.textPositions[i][0]+ this.textWidths[i] - scrollOffset[0]), (this.textPositions[i][1]  - scrollOffset[1]), 24);
                } else {
                    frameBank.renderer.drawString(graphics, this.texts[i],
                            this.textPositions[i][0]  - scrollOffset[0],
                            (this.textPositions[i][1]  - scrollOffset[1]), 24);
                }
            } else if (textHeights[i] > 0) {

                if (textWidths[i] > 0) {
                    // Horizontal centring adds (width - string width) / 2. Example: width 100,
                    // string 40 starts 30 in.
                    frameBank.renderer.drawString(graphics, this.texts[i],
                            (this.textPositions[i][0]  + (textWidths[i] - frameBank.renderer.stringWidth(this.texts[i])) / 2)  - scrollOffset[0],
                            (this.textPositions[i][1] + (textHeights[i] - frameBank.renderer.getHeight()) / 2 - scrollOffset[1]), 20);
                } else {
                    frameBank.renderer.drawString(graphics, this.texts[i], (this.textPositions[i][0]  - scrollOffset[0]), (this.textPositions[i][1] + (textHeights[i] - frameBank.renderer.getHeight()) / 2 - scrollOffset[1]), 20);
                }
            } else if (textWidths[i] > 0) {
                frameBank.renderer.drawString(graphics, this.texts[i],
                        (this.textPositions[i][0]  + (this.textWidths[i] - frameBank.renderer.stringWidth(this.texts[i])) / 2  - scrollOffset[0]),
                        (this.textPositions[i][1] - scrollOffset[1]), 20);
            } else {
                frameBank.renderer.drawString(graphics, this.texts[i], (this.textPositions[i][0]  - scrollOffset[0]), (this.textPositions[i][1] - scrollOffset[1]), 20);
            }
        }
    }

    /**
     * Appends at textCount; once the slots are full the text is dropped. Width and height of the
     * slot stay as they were.
     */
    public void addText(String text, int x, int y) {
        if (textCount < maxTexts) {
            texts[textCount]  = text;
            textPositions[textCount][0] = x;
            textPositions[textCount][1] = y;
            textCount++;
        }
    }

    public void addTextWidth(String text, int x, int y, int paragraphWidth) {
        if (textCount < maxTexts) {
            // Width is stored before addText because addText advances textCount.
            textWidths[textCount] = paragraphWidth;
            addText(text, x, y);
        }
    }

    public void addTextBox(String text, int x, int y, int width, int height) {
        if (textCount < maxTexts) {
            // Height is stored first for the same reason, then the width call stores width and
            // appends.
            textHeights[textCount]  = height;
            addTextWidth(text, x, y, width);
        }
    }

    public void setClip(CanvasPainter graphics, int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Replaces every array, discarding earlier texts, and sets textCount back to 0.
     */
    public void allocateTexts(int count) {
        this.maxTexts = count;
        textPositions  = new int[this.maxTexts][2];
        texts = new String[this.maxTexts];
        textWidths = new int[this.maxTexts];
        textHeights = new int[this.maxTexts];
        textBanks =  new int[this.maxTexts];
        textCentered =  new boolean[this.maxTexts];
        for (int i = 0; i < maxTexts; i++) {
            textWidths[i] = 0;
            textHeights[i] = 0;
            textBanks[i] = 0;
            textCentered[i] = false;
        }
        textCount = 0;
    }


    /**
     * Needs setSprite and allocateTexts first, because spriteSlot selects the cache entry and the
     * text arrays must exist. The frame is drawn at the fixed origin (160, 240), and box offsets
     * are added to it. Example: box x 10 gives boxX 170.
     */
    public void loadBox(int frameIndex) {
        int[] box = new int[5];
        // Needs a prior setSprite, since spriteSlot selects the cache entry.
        spriteRegion = ResourceCache.spriteEntries[spriteSlot].getFrame(frameIndex);
        // box 1 of the frame is the text area
        spriteRegion.getBox(0, box, 1);
        frameWidth = spriteRegion.getWidth(0) ;
        frameHeight = spriteRegion.getHeight(0) ;
        frameX = 160;
        frameY = 240;
        boxLoaded = true;
        boxX = box[0] + frameX;
        boxY = box[1] + frameY;
        boxWidth = box[2] ;
        boxTextHeight = box[3] ;
        // The text area also becomes the bounds used by the four edge controls.
        setBounds(boxX, boxY, boxWidth, boxTextHeight);
        // With one slot it takes box 0; with two, slot 0 takes box 0 and slot 1 takes box 1, the
        // text area. Other counts keep positions set by the caller.
        if (maxTexts == 1) {
            spriteRegion.getBox(0, box, 0);
            this.textPositions[0][0] = frameX + box[0];
            this.textPositions[0][1] = frameY + box[1];
            this.textWidths[0] = box[2];
            this.textHeights[0] = box[3];
        } else if (maxTexts == 2) {
            spriteRegion.getBox(0, box, 0);
            this.textPositions[0][0] = frameX + box[0];
            this.textPositions[0][1] = frameY + box[1];
            this.textWidths[0] = box[2];
            this.textHeights[0] = box[3];
            spriteRegion.getBox(0, box, 1);
            this.textPositions[1][0] = frameX + box[0];
            this.textPositions[1][1] = frameY + box[1];
            this.textWidths[1] = box[2];
            this.textHeights[1] = box[3];
        }
    }

    public void setFontBank(int bank) {
        // Used by paintText and by setText when measuring the wrap.
        this.fontBank = bank;
    }

    public void resetOffset() {
        if( scrollOffset == null) {
            scrollOffset = new int[2];
        }

        for (int i = 0; i < 2 ; i++) {
            scrollOffset[i] = 0;
        }
    }

    /**
     * Box 5 of touchSprite placed above the area by its own height. Example: box height 20,
     * offsetY 100 gives y 80. Without touchSprite all values stay 0.
     */
    public int[] getNorthBounds() {
        int[] box = new int[5];
        if (this.touchSprite != null) {
            this.touchSprite.getBox(0, box, 5);
            box[0] = box[0] + offsetX + contentOffsetX;
            box[1] = box[1] + offsetY - box[3];
        }
        return box;
    }

    public int[] getSouthBounds() {
        int[] box = new int[5];
        if (this.touchSprite != null) {
            this.touchSprite.getBox(0, box, 5);
            box[0] = box[0] + offsetX + contentOffsetX;
            // Same box 5, placed fullHeight below offsetY.
            box[1] = box[1] + offsetY + fullHeight;
        }
        return box;
    }

    public int[] getWestBounds() {
        int[] box = new int[5];
        if (this.touchSprite != null) {
            // West uses box 3 and east box 4, both at the area's top.
            this.touchSprite.getBox(0, box, 3 );
            box[0] = box[0] + offsetX + contentOffsetX;
            box[1] = box[1] + offsetY;
        }
        return box;
    }

    public int[] getEastBounds() {
        int[] box = new int[5];
        if (this.touchSprite != null) {
            this.touchSprite.getBox(0, box, 4);
            box[0] = box[0] + offsetX + contentOffsetX;
            box[1] = box[1] + offsetY;
        }
        return box;
    }

    public void updateAll() {
        updateHover();
        updateSelection();
    }

    public void updateHover() {
        // Without an item list there is nothing to hover.
        if (itemList == null) {
            hoverIndex = -1;
            return;
        }

        int hit = input.findPressedRegion(0);
        // Regions outside the item list count as no hover.
        if (hit >= 0 && hit < itemList.length) {
            hoverIndex = hit ;
        } else {
            hoverIndex = -1;
        }
    }

    public void updateSelection() {
        selectedIndex = input.findReleasedRegion(0);
    }

    public void scrollUp() {
        if (!visible) return;
        // pressed or released switch scrolling to list steps on scrollPosition; otherwise wrapped
        // text moves by lines.
        scrollState = 0;
        if (pressed || released) {
            stepScrollUp();
        } else if (boxLoaded || textLayout != null) {
            moveLineUp();
        }
    }

    public void scrollDown() {
        if (!visible) return;
        scrollState = 0;
        if (pressed || released) {
            stepScrollDown();
        } else if (boxLoaded || textLayout != null) {
            moveLineDown();
        }
    }

    public void moveLineUp() {
        if (this.visible && this.scrollLine > 0) {
            this.scrollLine--;
        }
    }

    public void moveLineDown() {
        // Stops once the last line is shown. Example: 10 lines, 4 visible allows scrollLine up to
        // 6.
        if (this.visible && this.scrollLine + this.visibleLineCount + 1 <= this.lineCount) {
            this.scrollLine++;
        }
    }

    public void stepScrollDown() {
        if (!this.visible) {
            return;
        }

        // scrollPosition stays at most maxLines - scrollLimit.
        if (this.scrollPosition + this.scrollLimit < this.maxLines) {
            this.scrollPosition++;
        }
    }

    public void stepScrollUp() {
        if (!this.visible) {
            return;
        }

        // Clamped at 0 after decrementing.
        this.scrollPosition--;
        if (this.scrollPosition < 0) {
            this.scrollPosition = 0;
        }
    }

    /**
     * Only stores the values; nothing is drawn or resized here.
     */
    public void setBounds(int x, int y, int width, int height) {
        offsetX = x;
        offsetY = y;
        fullWidth = width;
        fullHeight = height;
    }

    public void paintText(CanvasPainter graphics) {
        frameBank.selectBank(fontBank);

        if (this.textLayout != null) {
            if (this.scrollable) {
                // When scrollable, the block is shifted up by scrollLine font heights.
                this.textLayout.draw(graphics, (this.boxX  - scrollOffset[0]), boxY - (scrollLine* frameBank.renderer.getHeight())- scrollOffset[1] , 4);
            } else {
                this.textLayout.draw(graphics, this.boxX  - scrollOffset[0], boxY  - scrollOffset[1], 4);
            }
        }
    }

    public void setText(String text) {

        // Keeps the box position as the top of the pan range set below.
        lastBoxX=boxX;
        lastBoxY=boxY;
        scrollLine = 0;
        frameBank.selectBank( this.fontBank);
        textLayout = new TextWrapper(this.screen);
        // Wraps to boxWidth - 5, leaving room for the 5-pixel scroll bar.
        this.textLayout.wrap(  frameBank.renderer, text, boxWidth-5);
        this.lineCount = textLayout.getLineCount();

        // Visible lines are the lesser of lineCount and boxTextHeight / line height. Example:
        // height 100, line height 12 gives 8.
        this.visibleLineCount =  textLayout.getLineCount() >=  boxTextHeight / this.textLayout.getLineHeight() ?  boxTextHeight / this.textLayout.getLineHeight() : this.lineCount;

        input.resetPanX();
        input.resetPanY();
        input.setPanY(0);
        // vertical panning covers the lines that do not fit in the box
        int panTopY = this.lastBoxY;
        // Example: 10 lines, 8 visible, spacing 2, line height 12 gives -28.
        int panBottomY =  lineCount > visibleLineCount?  ((lineCount - visibleLineCount) * (lineSpacing+this.textLayout.getLineHeight())) * -1: 0;
        input.setBounds(0,panTopY, 0, panBottomY);
    }

    public void restoreClip(CanvasPainter graphics) {
        // Puts back the clip held by screen after the text clip.
        screen.setClipRegion(graphics);
    }

    @Override
    public void update() {

    }
    public void setScrollable(boolean isScrollable) {
        scrollable = isScrollable;
    }
}
