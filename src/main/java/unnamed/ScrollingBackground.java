/*
 * Paints a background image as a two-row tile map that wraps sideways and shifts vertically. The
 * constructor picks the image by variant, measures one frame for the tile size, fills every tile
 * and derives the vertical factor. moveLeft and moveRight shift X with wrap-around,
 * setVerticalOffset sets Y, and draw paints the map.
 */
package unnamed;

public class ScrollingBackground {
    private int imageHeight;
    private int imageWidth;
    private int tileCount;
    private TileMapRenderer tileMap;
    private int offsetX;
    private int offsetY = 0;
    private int speedFactor;

    public ScrollingBackground(int variant, int screenHeight) {
        int imageId = 7200;
        // Variants 1 to 3 pick their own image; any other value keeps the default.
        switch (variant) {
            case 1:
                imageId = 7201;
                break;
            case 2:
                imageId = 7202;
                break;
            case 3:
                imageId = 7203;
                break;
        }
        GameImage image = ResourceLoader.getImage(imageId);
        SpriteLayer layer = new SpriteLayer();
        layer.allocate(1);
        layer.addSprite(7184);
        // Two rows are stacked, so the full height is twice one frame's height.
        this.imageHeight = layer.getFrameHeight(0) * 2;
        System.out.println(new StringBuilder(String.valueOf(this.imageHeight)).append("************************imgH").toString());
        System.out.println(new StringBuilder(String.valueOf(layer.getFrameHeight(0))).append("************************tmpbg.getGobAnimateHeight(0)").toString());
        this.imageWidth = layer.getFrameWidth(0);
        // Columns for a 320-wide view plus three: an image 100 wide gives 3 + 3 = 6.
        this.tileCount = (320 / image.getWidth()) + 3;
        this.tileMap = TileMapRenderer.create(320, Math.min(480, this.imageHeight));
        this.tileMap.setupTiles(this.tileCount, 2, image, this.imageWidth, layer.getFrameHeight(0));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < this.tileCount; col++) {
                // In every column, row 0 uses tile 1 and row 1 uses tile 2.
                this.tileMap.setTile(col, row, row + 1);
            }
        }
        this.offsetX = 0;
        this.offsetY = 0;
        this.tileMap.setScrollPosition(this.offsetX, this.offsetY);
        // With an image height of 640 and a screen of 800 this is 160 × 100 / 320 = 50, so
        // setVerticalOffset(100) gives a Y of 50. screenHeight must not be 480, or the division
        // throws.
        this.speedFactor = (this.imageHeight - 480) * 100 / (screenHeight - 480);
        layer.unload();
    }

    private void scrollLeft(int amount) {
        // Starts from the map's current scroll, not offsetX, and wraps once by imageWidth: with a
        // width of 100, 5 − 12 = −7 becomes 93.
        this.offsetX = this.tileMap.getScrollX() - amount;
        if (this.offsetX < 0) {
            this.offsetX = this.offsetX + this.imageWidth;
        }

        this.tileMap.setScrollPosition(this.offsetX, this.offsetY);
    }

    private void scrollRight(int amount) {
        this.offsetX = this.tileMap.getScrollX() + amount;
        // Wraps only above imageWidth, so exactly imageWidth stays: 95 + 10 = 105 becomes 5 for a
        // width of 100.
        if (this.offsetX > this.imageWidth) {
            this.offsetX = this.offsetX - this.imageWidth;
        }

        this.tileMap.setScrollPosition(this.offsetX, this.offsetY);
    }

    public void moveRight(int amount) {
        this.scrollRight(amount);
    }

    public void moveLeft(int amount) {
        this.scrollLeft(amount);
    }

    public void setVerticalOffset(int percent) {
        // Y is recomputed from percent on each call, not added to the previous value.
        this.offsetY = (this.speedFactor * percent) / 100;
        this.tileMap.setScrollPosition(this.offsetX, this.offsetY);
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void draw(CanvasPainter canvasPainter) {
        this.tileMap.paint(canvasPainter);
    }
}
