/*
 * Sprite layer for a scrolling world. It draws its sprites relative to the layer origin, skips
 * those outside a 320-pixel-wide view, and draws highlight rectangles either at the sprite
 * highlightIndex names or after all sprites. Animation steps each sprite through a frame sequence
 * with per-frame times. Subclasses get helpers for shuffles, point-in-rectangle tests, sound
 * effects and a player reference.
 */
package unnamed;

public class MapLayer extends SpriteLayer {

    protected int worldHeight;
    protected int scrollX;
    protected int[][] tiles;
    protected int worldWidth;
    protected PlayerShip player;
    protected final int tileSize = 32;
    /**
     * Screen-relative box for isOnScreen held as min x, min y, max x, max y: -32 to 352 across and
     * -32 to 512 down, a 32-pixel margin around a 320 by 480 screen.
     */
    private int[] bounds = new int[4];

    public MapLayer() {
        bounds[0] = -32; bounds[1] = -32; bounds[2] = 352; bounds[3] = 512;
    }

    private void drawHighlights(CanvasPainter canvasPainter) {
        // Null entries are skipped, and colors pair with rects by index.
        if(highlightRects != null) {
            for (int i = 0; i < highlightRects.length; i++) {
                if (highlightRects[i] != null) {
                    canvasPainter.setPaintColor(highlightColors[i]);
                    canvasPainter.fillRect(highlightRects[i][0]-origin[0], highlightRects[i][1]-origin[1], highlightRects[i][2],highlightRects[i][3]);
                }
            }
        }
    }


    @Override
    public void allocate(int capacity) {
        super.allocate(capacity);
    }

    @Override
    public void render(CanvasPainter canvasPainter) {
        drawSprites(canvasPainter);
    }


    public void setPlayer(PlayerShip player) {
        this.player = player;
    }

    /**
     * Reads the list in records of five values and keeps the first four of each; integer division
     * drops a trailing partial record. Example: 12 values give 2 rows, from indices 0-3 and 5-8.
     */
    public void loadTiles(ObjectList objectList) {
        tiles = new int[objectList.size() / 5][4];
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < 4; j++) {
                tiles[i][j] = (Integer)objectList.get((i*5)+j);
            }
        }
    }


    /**
     * Each pass swaps every index j from 1 upward with index nextRandom() % j, and this repeats
     * steps times; zero steps leaves the array untouched.
     */
    protected void shuffle(int[] array,int steps) {
        for (int i = 0; i < steps; i++) {
            for (int j = 1; j < array.length; j++) {
                int location = GameEngine.nextRandom() % j;
                swap(array, j, location);
            }
        }
    }

    protected void swap(int[] array,int i,int location) {
        int temp = array[i];
        array[i] = array[location];
        array[location] = temp;
    }

    protected void swapRows(int[][] array,int i,int location) {
        int[] temp = array[i];
        array[i] = array[location];
        array[location] = temp;
    }


    /**
     * Edges count as inside, so rect {0,0,10,10} contains both (0,0) and (10,10); inRect uses the
     * same rule.
     */
    public boolean contains(int[] pointArray,int[] bounds) {
        return pointArray[0] >= bounds[0] && pointArray[0] <= bounds[0]+bounds[2] && pointArray[1] >= bounds[1] && pointArray[1] <= bounds[1]+bounds[3];
    }

    public boolean inRect(int x,int y,int[] rectArray) {
        return x >= rectArray[0] && x <= rectArray[0] + rectArray[2] && y >= rectArray[1] && y <= rectArray[1] + rectArray[3];
    }

    public void setWorldHeight(int height) {
        worldHeight = height;
    }

    public void setWorldWidth(int width) {
        worldWidth = width;
    }

    /**
     * Stops the running effects and starts this one, only when either sound flag is set.
     */
    protected void playEffect(int effect) {
        if(BattleScreen.soundOn || OptionsScreen.soundOn) {
            SoundController.getInstance().stopEffects();
            SoundController.getInstance().startEffect(effect);
        }
    }

    /**
     * Tests only the sprite's position against bounds, not its frame size.
     */
    public boolean isOnScreen(int i)  {
        return ((getX(i) - getOriginX() >= bounds[0] && getX(i) - getOriginX() <= bounds[2]) &&
                (getY(i) - getOriginY() >= bounds[1] && getY(i) - getOriginY() <= bounds[3]));
    }

    /**
     * Horizontal only: true while any part of the frame overlaps screen x 0 to 320. Example: width
     * 40 at screen x -20 still counts, because its right edge is at 0.
     */
    public boolean isInView(int i) {
        return getX(i) - getOriginX() + (getFrameWidth(i) / 2) >= 0 &&
                getX(i) - getOriginX() - (getFrameWidth(i) / 2) <= 320;
    }

    /**
     * With a frame sequence, the sprite first switches to the sequence's frame and counts down
     * that frame's time on later ticks. A type 2 sprite counts down by scale too, but marks the
     * frame done (-1) once it reports zero loops. A time below zero moves to the next entry. Past
     * the end, or with no sequence, a type 2 sprite steps to the next variant whenever its loops
     * reach zero.
     */
    protected void updateAnimation(int i) {
        if(sprites[i] != null) {
            if((frameSeqs[i] != null) && (seqIndex[i] >= 0 && seqIndex[i] < frameSeqs[i].length)) {
                if(variants[i] != frameSeqs[i][seqIndex[i]])
                    setFrame(i,frameSeqs[i][seqIndex[i]]);
                else  {
                    if(sprites[i].getType() == 2) {
                        animSprites[i].advance(scale);
                        if(animSprites[i].getLoops() == 0) {
                            frameTimes[i][seqIndex[i]] = -1;
                        } else frameTimes[i][seqIndex[i]] -= scale;
                    } else frameTimes[i][seqIndex[i]] -= scale;
                    if(frameTimes[i][seqIndex[i]] < 0)
                        seqIndex[i]++;
                }
            } else if(sprites[i].getType() == 2) {
                animSprites[i].advance(scale);
                if(animSprites[i].getLoops() == 0) {
                    variants[i]++;
                    animSprites[i].setFrame(variants[i]);
                }
            }
        }
    }

    public void drawSprites(CanvasPainter canvasPainter) {
        // The fill is a flat color when the start and end colors match, and a gradient between
        // them otherwise.
        if(hasBackground) {
            canvasPainter.setClip(0,0,320,480);
            if(bgColor == bgColorEnd) {
                canvasPainter.setPaintColor(bgColor);
                canvasPainter.fillRect(0,0,320,480);
            } else {
                GameCanvas.drawGradient(canvasPainter,canvasPainter.getTranslateX(),canvasPainter.getTranslateY (),320, 480, bgColor, bgColorEnd);
            }
        }
        boolean highlightsDone = false;
        for(int i = 0; i < count; i++) {
            if(isInView(i)) {
                if (highlightIndex == i) {
                    drawHighlights(canvasPainter);
                    highlightsDone = true;
                }
                if (sprites[i] == null) continue;
                // A nonzero clip width and height limits the sprite to its clip box, and the
                // previous clip is restored after drawing.
                if (clipBounds[i][2] != 0 && clipBounds[i][3] != 0) {
                    savedClip[0] = canvasPainter.getClipX();
                    savedClip[1] = canvasPainter.getClipY();
                    savedClip[2] = canvasPainter.getClipWidth();
                    savedClip[3] = canvasPainter.getClipHeight();
                    canvasPainter.setClip(clipBounds[i][0] - origin[0], clipBounds[i][1] - origin[1], clipBounds[i][2], clipBounds[i][3]);
                    sprites[i].drawFrame(canvasPainter, positions[i][0] - origin[0], positions[i][1] - origin[1], flips[i]);
                    canvasPainter.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                } else {
                    sprites[i].drawFrame(canvasPainter, positions[i][0] - origin[0], positions[i][1] - origin[1], flips[i]);
                }
            }
        }
        // The clip is reset to the full 320 by 480 screen. Highlights not yet drawn, because the
        // highlightIndex sprite was out of view or past count, go on top of everything.
        canvasPainter.setClip(0,0,320,480);
        if(!highlightsDone) drawHighlights(canvasPainter);
    }

    @Override
    public void update() {
        super.update();
    }

    public void update(int i) {
        updateAnimation(i);
    }
}
