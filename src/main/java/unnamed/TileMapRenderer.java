/*
 * Draws a scrolling tile map through an off-screen cache one view in size, used as a ring buffer:
 * map point (x, y) lives at (x mod viewWidth, y mod viewHeight). paint calls refresh. refresh lets
 * updateScroll redraw only the strips uncovered since the last scroll, or the whole view after
 * setTile marks the map dirty, through updateRegion, clipAndDraw and drawTiles. blitBuffer then
 * copies the cache to the screen in up to four pieces so that it appears unwrapped. setupTiles
 * must run before painting to build the map and each tile's source position in the tileset.
 */
package unnamed;

public final class TileMapRenderer
{
    private int scrollX;
    private int scrollY;
    private int lastScrollX;
    private int lastScrollY;
    /**
     * Set by setTile; updateScroll then redraws the whole view on the next paint.
     */
    private boolean mapDirty;

    private int mapWidth;
    private int mapHeight;
    /**
     * Row-major map cells at col + mapWidth * row. Only the low 12 bits are used; 0 draws nothing
     * and n draws tileset tile n - 1.
     */
    private short[] tileIndices;

    private char[] unusedChars;
    private GameImage tileset;
    /**
     * Stored as char, so source coordinates are limited to 0..65535.
     */
    private char[] tileSourceX;
    private char[] tileSourceY;
    private int tileWidth;
    private int tileHeight;
    private boolean[] animFlags;

    private boolean hidden;
    private final boolean active;
    private final int viewWidth;
    private final int viewHeight;
    private GameImage cacheImage;
    private CanvasPainter cacheGraphics;

    private final boolean transparent;
    private final boolean externalTiles;

    /**
     * When externalTiles is true no source image is kept and drawTiles skips every drawRegion. The
     * cache image exists only when active is true.
     */
    private TileMapRenderer(boolean active, boolean externalTiles, boolean transparent, int viewWidth, int viewHeight)
    {
        this.active = active;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;

        // The cache is exactly one view in size, which the modulo wrap in updateRegion and
        // blitBuffer depends on.
        if (active && cacheImage == null)
        {
            cacheImage = GameCanvas.instance.createImage(viewWidth, viewHeight, transparent, 0);
            cacheGraphics = cacheImage.getGraphics();
        }

        // Transparency needs the cache, so it is forced off when the renderer is inactive.
        this.transparent = active && transparent;
        this.externalTiles = externalTiles;
    }

    public static TileMapRenderer create(int viewWidth, int viewHeight)
    {
        return new TileMapRenderer(true, false, false, viewWidth, viewHeight);
    }

    private void fillRegion(CanvasPainter graphics, int x, int y, int width, int height)
    {
        // The painter's mode and color are saved and restored so that callers keep their drawing
        // state.
        int prevMode = graphics.getMode();
        int prevColor = graphics.getPaintColor();
        graphics.setMode(1);
        graphics.setPaintColor(0);
        graphics.fillRect(x, y, width, height);
        graphics.setPaintColor(prevColor);
        graphics.setMode(prevMode);
    }

    private void clipAndDraw(CanvasPainter graphics, int mapX, int mapY, int clipX, int clipY, int clipWidth, int clipHeight)
    {
        // The clip keeps tile pieces inside the buffer rectangle being updated. Without the fill
        // (transparent is false, as create sets it), cells with value 0 leave whatever the buffer
        // already held there.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);

        if (!hidden)
        {
            if (transparent)
            {
                fillRegion(graphics, clipX, clipY, clipWidth, clipHeight);
            }

            if (tileIndices != null)
            {
                drawTiles(graphics, mapX, mapY, clipX, clipY, clipWidth, clipHeight);
            }
        }
    }

    // Draws the visible tiles from the bottom-right corner towards the top-left one.
    private void drawTiles(CanvasPainter graphics, int mapX, int mapY, int clipX, int clipY, int clipWidth, int clipHeight)
    {
        // Example with tileWidth 16, mapX 40 and clipWidth 30: maxColIndex is 69 / 16 = 4 and
        // numCols is 4 - 2 = 2, meaning three columns (2 to 4). offsetX is 8. term is -38 % 16 =
        // -6, so clipRight is 10, matching tile end 80 minus clip end 70.
        int maxColIndex = (mapX + clipWidth - 1) / tileWidth;
        int numCols = maxColIndex - mapX / tileWidth;
        int maxRowIndex = (mapY + clipHeight - 1) / tileHeight;
        // Start at the bottom-right cell of the area; the index decreases as the loops move left
        // and up.
        int tileIndex = maxColIndex + mapWidth * maxRowIndex;
        int numRows = maxRowIndex - mapY / tileHeight;

        int offsetX = mapX % tileWidth;
        int offsetY = mapY % tileHeight;
        int term = -(offsetX + clipWidth) % tileWidth;
        int clipRight = term < 0 ? term + tileWidth : term;
        term = -(offsetY + clipHeight) % tileHeight;
        int clipBottom = term < 0 ? term + tileHeight : term;

        int drawX = clipX - offsetX + tileWidth * numCols;
        int drawY = clipY - offsetY + tileHeight * numRows;

        for (int row = numRows; row >= 0; --row)
        {
            for (int col = numCols; col >= 0; --col)
            {
                int tileValue = tileIndices[tileIndex--] & 0xFFF;
                if (tileValue > 0)
                {
                    tileValue -= 1;

                    // Edge tiles are trimmed. The leftmost tile skips offsetX source pixels and
                    // its draw position shifts by the same amount, while the rightmost tile drops
                    // clipRight pixels. In the example above, column 2 draws 8 pixels and column 4
                    // draws 6.
                    int startX = (col == 0) ? offsetX : 0;
                    int rightCompensate = (col == numCols) ? clipRight : 0;
                    int startY = (row == 0) ? offsetY : 0;
                    int bottomCompensate = (row == numRows) ? clipBottom : 0;

                    if (!externalTiles)
                    {
                        graphics.drawRegion(tileset,
                            tileSourceX[tileValue] + startX,
                            tileSourceY[tileValue] + startY,
                            tileWidth - startX - rightCompensate,
                            tileHeight - startY - bottomCompensate,
                            0,
                            startX + drawX, startY + drawY,
                            20);
                    }

                }
                drawX -= tileWidth;
            }

            // The row's loop moved the index numCols + 1 cells left; adding that back and
            // subtracting mapWidth lands on the right end of the row above.
            tileIndex += numCols + 1 - mapWidth;
            drawX += tileWidth * (numCols + 1);
            drawY -= tileHeight;
        }
    }

    private void updateRegion(int logicalX, int logicalY, int width, int height)
    {
        // Buffer position comes from the modulo, which relies on non-negative coordinates because
        // Java's % keeps the sign of logicalX.
        int bufferStartX = logicalX % viewWidth;
        int bufferStartY = logicalY % viewHeight;

        // A part past the right or bottom edge wraps to 0. Example with viewWidth 240, logicalX
        // 460 and width 40: bufferStartX is 220 and excessWidth is 20, so map x 460..480 goes to
        // cache 220..240 and map x 480..500 goes to 0..20.
        int excessWidth = (bufferStartX + width) - viewWidth;
        int excessHeight = (bufferStartY + height) - viewHeight;

        if (excessWidth <= 0)
        {
            if (excessHeight <= 0)
            {
                clipAndDraw(cacheGraphics, logicalX, logicalY, bufferStartX, bufferStartY, width, height);
                return;
            }

            int firstPartHeight = height - excessHeight;

            clipAndDraw(cacheGraphics, logicalX, logicalY, bufferStartX, bufferStartY, width, firstPartHeight);
            clipAndDraw(cacheGraphics, logicalX, logicalY + firstPartHeight, bufferStartX, 0, width, excessHeight);
            return;
        }

        int firstPartWidth = width - excessWidth;

        if (excessHeight <= 0)
        {
            clipAndDraw(cacheGraphics, logicalX, logicalY, bufferStartX, bufferStartY, firstPartWidth, height);
            clipAndDraw(cacheGraphics, logicalX + firstPartWidth, logicalY, 0, bufferStartY, excessWidth, height);
        }
        else
        {
            int firstPartHeight = height - excessHeight;

            clipAndDraw(cacheGraphics, logicalX, logicalY, bufferStartX, bufferStartY, firstPartWidth, firstPartHeight);
            clipAndDraw(cacheGraphics, logicalX, logicalY + firstPartHeight, bufferStartX, 0, firstPartWidth, excessHeight);
            // When the region wraps both ways it splits into four quadrants, each drawn from its
            // own map origin.
            clipAndDraw(cacheGraphics, logicalX + firstPartWidth, logicalY + firstPartHeight, 0, 0, excessWidth, excessHeight);
            clipAndDraw(cacheGraphics, logicalX + firstPartWidth, logicalY, 0, bufferStartY, excessWidth, firstPartHeight);
        }
    }

    private void updateScroll()
    {
        if (mapDirty)
        {
            mapDirty = false;
            // Placing the last scroll a full view away makes both changes equal the view size, so
            // the branch below redraws everything.
            lastScrollX = scrollX - viewWidth;
            lastScrollY = scrollY - viewHeight;
        }

        if (lastScrollX != scrollX || lastScrollY != scrollY)
        {
            int oldEdgeX = scrollX;
            // The strip is capped at one view. Moving right redraws the newly exposed right strip;
            // for example, viewWidth 240 going from 100 to 108 gives changeWidth 8 and oldEdgeX
            // 340, so map x 340..348 is redrawn. Moving left redraws the strip starting at
            // scrollX.
            int changeWidth = Math.min(viewWidth, Math.abs(lastScrollX - scrollX));
            if (lastScrollX < scrollX)
            {
                oldEdgeX += viewWidth - changeWidth;
            }
            lastScrollX = scrollX;

            int oldEdgeY = scrollY;
            int changeHeight = Math.min(viewHeight, Math.abs(lastScrollY - scrollY));
            if (lastScrollY < scrollY)
            {
                oldEdgeY += viewHeight - changeHeight;
            }
            lastScrollY = scrollY;

            // A full jump redraws the view as one region instead of two overlapping strips.
            if (changeWidth == viewWidth && changeHeight == viewHeight)
            {
                updateRegion(scrollX, scrollY, changeWidth, changeHeight);
            }
            else
            {
                // The column strip spans the full height and the row strip the full width, so a
                // diagonal scroll redraws their shared corner twice.
                if (changeWidth > 0)
                {
                    updateRegion(oldEdgeX, scrollY, changeWidth, viewHeight);
                }

                if (changeHeight > 0)
                {
                    updateRegion(scrollX, oldEdgeY, viewWidth, changeHeight);
                }
            }
        }
    }

    private void refresh(CanvasPainter graphics)
    {
        updateScroll();
        // The cache must be brought up to date before it is copied, or the newly exposed strips
        // would show old tiles.
        blitBuffer(graphics);
    }

    private void blitBuffer(CanvasPainter graphics)
    {
        // The cache point for scrollX is the screen's left edge. With viewWidth 240 and scrollX
        // 300, cache 60..240 goes to screen 0..180 and cache 0..60 goes to 180..240.
        int bufferStartX = scrollX % viewWidth;
        int bufferStartY = scrollY % viewHeight;

        if (bufferStartX == 0)
        {
            if (bufferStartY == 0)
            {
                GameCanvas.drawRegion(cacheImage, 0, 0, viewWidth, viewHeight, graphics, 0, 0);
            }
            else
            {
                int firstHeight = viewHeight - bufferStartY;
                GameCanvas.drawRegion(cacheImage, 0, bufferStartY, viewWidth, firstHeight, graphics, 0, 0);
                GameCanvas.drawRegion(cacheImage, 0, 0, viewWidth, bufferStartY, graphics, 0, firstHeight);
            }
        }
        else if (bufferStartY == 0)
        {
            int firstWidth = viewWidth - bufferStartX;
            GameCanvas.drawRegion(cacheImage, bufferStartX, 0, firstWidth, viewHeight, graphics, 0, 0);
            GameCanvas.drawRegion(cacheImage, 0, 0, bufferStartX, viewHeight, graphics, firstWidth, 0);
        }
        else
        {
            int firstWidth = viewWidth - bufferStartX;
            int firstHeight = viewHeight - bufferStartY;
            GameCanvas.drawRegion(cacheImage, bufferStartX, bufferStartY, firstWidth, firstHeight, graphics, 0, 0);
            GameCanvas.drawRegion(cacheImage, 0, bufferStartY, bufferStartX, firstHeight, graphics, firstWidth, 0);
            GameCanvas.drawRegion(cacheImage, bufferStartX, 0, firstWidth, bufferStartY, graphics, 0, firstHeight);
            GameCanvas.drawRegion(cacheImage, 0, 0, bufferStartX, bufferStartY, graphics, firstWidth, firstHeight);
        }
    }

    /**
     * Only records the position; the cache catches up on the next paint.
     */
    public void setScrollPosition(int x, int y)
    {
        scrollX = x;
        scrollY = y;
    }

    public void setupTiles(int tileCols, int tileRows, GameImage tileset, int tileWidth, int tileHeight)
    {
        // The dimensions are read before clearTiles, so tileset must be a valid image.
        int imageWidth = tileset.getWidth();
        int imageHeight = tileset.getHeight();
        clearTiles();
        mapWidth = tileCols;
        mapHeight = tileRows;
        tileIndices = new short[tileCols * tileRows];
        unusedChars = new char[0];
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        // Partial tiles at the right and bottom are dropped, and tiles are numbered row by row.
        // For example, a 64x32 image with 16x16 tiles gives 8 tiles, and tile 5 sits at (16, 16).
        int totalTiles = (imageWidth / this.tileWidth) * (imageHeight / this.tileHeight);
        int xLimit = imageWidth - this.tileWidth;
        int yLimit = imageHeight - this.tileHeight;

        if (!externalTiles)
        {
            this.tileset = tileset;
            tileSourceX = new char[totalTiles];
            tileSourceY = new char[totalTiles];
            int tileIndex = 0;

            for (int yOffset = 0; yOffset <= yLimit; yOffset += this.tileHeight)
            {
                for (int xOffset = 0; xOffset <= xLimit; xOffset += this.tileWidth)
                {
                    tileSourceX[tileIndex] = (char)xOffset;
                    tileSourceY[tileIndex] = (char)yOffset;
                    tileIndex++;
                }
            }
        }

        animFlags = new boolean[0];
    }

    public int getScrollX()
    {
        return scrollX;
    }

    public void clearTiles()
    {
        tileIndices = null;
        if (!externalTiles)
        {
            tileset = null;
            tileSourceX = null;
            tileSourceY = null;
        }
        animFlags = null;
    }

    public void paint(CanvasPainter graphics)
    {
        // An inactive renderer has no cache, so it draws nothing.
        if (active)
        {
            refresh(graphics);
        }
    }

    public void setTile(int col, int row, int index)
    {
        // No bounds check beyond the array itself. Marking the map dirty means one changed cell
        // redraws the entire view on the next paint.
        tileIndices[col + (mapWidth * row)] = (short)index;
        mapDirty = true;
    }
}
