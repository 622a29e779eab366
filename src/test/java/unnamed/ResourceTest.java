/*
 * Loads the game's resource packs by numeric id, where 7 << 10 names entry 0 of pack 7, as 4098
 * lies in pack 4 and 1024 in pack 1. The tests check decoded sprites, meshes, strings, fonts and a
 * hand-built PNG by drawing them through CanvasPainter into buffers and reading pixels back. Only
 * the first test starts the game; the others call the loaders directly. tearDown stops any game
 * and calls ResourceLoader.releaseAll, so loaded packs do not carry into the next test. One test
 * writes a pack file onto the class path to make loading fail, then deletes it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Resource packs in the game's own format (ResourceLoader, FrameData, PackedMesh, StringTable,
 * BitmapFont) and drawing through CanvasPainter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h480dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceTest {
    /**
     * Opaque black as an ARGB int, the colour of the cleared buffer and of the loading screen.
     */
    private static final int BLACK = 0xff000000;
    private GameHarness game;

    @After
    public void tearDown() throws Exception {
        // Only the first test starts a game, and it clears this field after stopping it, so
        // tearDown does not stop a game twice.
        if (game != null) {
            game.stop();
        }
        ResourceLoader.releaseAll();
    }

    /** The loading screen the game draws from packs 1 and 4, then the same packs loaded and drawn here. */
    @Test
    public void packLoadsAndDrawsThroughCanvasPainter() throws Exception {
        game = new GameHarness().start();
        // ProgressLayer: sprite 4098 (160x60 at 80,210) and string 42 in font 1024 above the bar;
        // the game's buffer is RGB_565, so colours come near, not exact.
        assertTrue("progress sprite on screen",
                game.waitFor(() -> near(game.frame.getPixel(85, 215), 0x455a64), 20000));
        // Five pixels left of the sprite's left edge at x 80, the screen is still black.
        assertEquals(BLACK, game.frame.getPixel(75, 215));
        assertTrue("text drawn above the bar", countNot(game.frame, BLACK, 100, 395, 120, 30) > 0);
        game.stop();
        game = null;

        // The string table is loaded directly after the game has stopped; 1030 lies in pack 1,
        // like the font.
        StringTable strings = ResourceLoader.loadStringTable(1030);
        assertEquals("Loading...", strings.getString(42));

        GameImage buffer = GameImage.createBlank(320, 480, Bitmap.Config.ARGB_8888);
        CanvasPainter g = buffer.getGraphics();
        // Colour 0 fills the buffer opaque black, so the later checks can compare against BLACK.
        g.setColor(0);
        g.fillRect(0, 0, 320, 480);
        // ChoiceScreen's panel: bank 4099 with its image, mesh 4097 frame 5 (240x64 about 160,240).
        FrameData[] bank = ResourceLoader.loadSpritesFromId(4099);
        assertNotNull(bank);
        assertNotNull(bank[0].texture);
        PackedMesh mesh = ResourceLoader.loadMesh(4097);
        mesh.setParts(bank);
        // A 240x64 frame drawn about (160, 240) covers x 40 to 279 and y 208 to 271, since 160 -
        // 120 = 40 and 240 - 32 = 208.
        TileRegion panel = mesh.getFrame(5);
        assertEquals(240, panel.getWidth(0));
        assertEquals(64, panel.getHeight(0));
        panel.drawFrame(g, 160, 240, 0);
        Bitmap b = buffer.getBitmap();
        // Both corners inside the panel are checked, and then the pixels just outside it: x 39 on
        // the left and y 272 below.
        assertEquals(0xff37474f, b.getPixel(42, 210));
        assertEquals(0xff37474f, b.getPixel(279, 271));
        assertEquals(BLACK, b.getPixel(39, 240));
        assertEquals(BLACK, b.getPixel(160, 272));

        BitmapFont font = new BitmapFont();
        font.setGlyphs(ResourceLoader.loadSpritesFromId(1024));
        int width = font.stringWidth("Loading...");
        assertTrue(width > 0 && font.getHeight() > 0);
        // The text is drawn at 10, 10; a strip two pixels past its measured width must stay black,
        // so stringWidth matches what is drawn.
        font.drawString(g, "Loading...", 10, 10, 20);
        assertTrue(countNot(b, BLACK, 10, 10, width, font.getHeight()) > 0);
        assertEquals(0, countNot(b, BLACK, 10 + width + 2, 0, 20, 40));
    }

    /** setClip limits drawing after a translate; drawRegion with alpha narrows the clip and undoes it. */
    @Test
    public void clipLimitsDrawingAndDrawRegionRestoresIt() {
        GameImage buffer = GameImage.createBlank(320, 480, Bitmap.Config.ARGB_8888);
        Bitmap b = buffer.getBitmap();
        CanvasPainter g = buffer.getGraphics();
        // As a frame does: translate to the play area, then clip to a part of it.
        g.translate(10, 20);
        g.setClip(0, 0, 50, 50);
        g.setColor(0xff0000);
        g.fillRect(-10, -20, 320, 480);
        assertEquals(0xffff0000, b.getPixel(10, 20));
        assertEquals(0xffff0000, b.getPixel(59, 69));
        // -1 is opaque white, the blank buffer's starting colour; pixels just outside each clip
        // edge keep it.
        assertEquals(-1, b.getPixel(9, 20));
        assertEquals(-1, b.getPixel(60, 69));
        assertEquals(-1, b.getPixel(30, 70));

        // This clip spans the whole bitmap again, so later draws are limited only by what
        // drawRegion changes.
        g.setClip(-10, -20, 320, 480);
        GameImage green = GameImage.createImage(8, 8, true, 0xff00ff00);
        g.setAlpha(128);
        // The 8x8 region drawn at 100, 100 lands at device 110, 120, so pixel (112, 122) is inside
        // it.
        g.drawRegion(green, 0, 0, 8, 8, 0, 100, 100, 20);
        assertNotEquals(-1, b.getPixel(112, 122));
        g.setColor(0x0000ff);
        // The fill lands at device 160, 170; it shows only if drawRegion put back the full clip
        // instead of leaving its own 8x8 one.
        g.fillRect(150, 150, 10, 10);
        assertEquals(0xff0000ff, b.getPixel(160, 170));

        // The next frame's painter starts with no clip.
        g = buffer.getGraphics();
        g.setColor(0x0000ff);
        g.fillRect(0, 0, 320, 480);
        assertEquals(0xff0000ff, b.getPixel(0, 0));
        assertEquals(0xff0000ff, b.getPixel(319, 479));
    }

    /** The cache shares a glyph row and a mesh, takes a mesh with no glyph row and starts again after reset; a level card's size follows its frame (0 locked, 4 a star). */
    @Test
    public void cacheSharesEntriesAndSpriteSizeFollowsFrame() {
        // A glyph id of -1 loads only a glyph row; a later call with both ids must return the same
        // slots again.
        ResourceCache.acquire(6176, -1);
        int rowSlot = ResourceCache.getGlyphSlot();
        ResourceCache.acquire(6176, 6156);
        int meshSlot = ResourceCache.getSpriteSlot();
        ResourceCache.acquire(6176, 6156);
        assertEquals(rowSlot, ResourceCache.getGlyphSlot());
        assertEquals(meshSlot, ResourceCache.getSpriteSlot());
        // With -1 for the glyph row, the glyph slot reads -1 while the mesh is still taken.
        ResourceCache.acquire(-1, 6156);
        assertEquals(-1, ResourceCache.getGlyphSlot());
        // After reset the cache loads again, and the new glyph row must not be null.
        ResourceCache.reset();
        ResourceCache.acquire(6176, 6156);
        assertNotNull(ResourceCache.glyphRows[ResourceCache.getGlyphSlot()]);

        PackedMesh mesh = ResourceCache.spriteEntries[ResourceCache.getSpriteSlot()];
        Sprite sprite = new Sprite();
        sprite.setMesh(mesh);
        // Frame 0 (locked) gives a size other than cell frame 4's; after setFrame(4) the sprite's
        // width follows that cell.
        sprite.setFrame(0);
        assertNotEquals(sprite.getWidth(0), mesh.getCellFrame(4).getWidth(0));
        sprite.setFrame(4);
        assertEquals(mesh.getCellFrame(4).getWidth(0), sprite.getWidth(0));
    }

    /** Text narrower than a character, a filtered gray PNG and text in the system font. */
    @Test
    public void narrowTextGrayImageAndSystemFontDraw() throws Exception {
        BitmapFont glyphFont = new BitmapFont();
        glyphFont.setGlyphs(ResourceLoader.loadSpritesFromId(1024));
        // A width of 1 is narrower than any character, so each of the two characters goes on its
        // own line.
        TextWrapper wrapper = new TextWrapper(null);
        int[] lines = {-1};
        // The wrap runs on a daemon thread with a 10 second join, so a wrap that never ends leaves
        // -1 and fails instead of hanging.
        Thread wrap = new Thread(() -> lines[0] = wrapper.wrap(glyphFont, "Hi", 1));
        wrap.setDaemon(true);
        wrap.start();
        wrap.join(10000);
        assertEquals("a character on each line", 2, lines[0]);

        // A 4x2 gray PNG: row 0 (10, 20, 30, 40) with the Sub filter, row 1 (15, 25, 35, 45) with Up.
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(rows)) {
            // Each row starts with its filter byte: Sub adds the pixel to the left, giving 10, 20,
            // 30, 40, and Up adds the pixel above, giving 15, 25, 35, 45.
            z.write(new byte[]{1, 10, 10, 10, 10, 2, 5, 5, 5, 5});
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream png = new DataOutputStream(bytes);
        // Each chunk is its length, its type, its data and a four-byte check, written here as 0.
        png.writeLong(0x89504e470d0a1a0aL);
        png.writeInt(13);
        png.writeInt(0x49484452);
        // Header data: width 4, height 2, then bit depth 8 and zero bytes for the type and the
        // methods, giving an 8-bit gray image.
        png.writeInt(4);
        png.writeInt(2);
        png.writeInt(0x08000000);
        png.writeByte(0);
        png.writeInt(0);
        png.writeInt(rows.size());
        png.writeInt(0x49444154);
        rows.writeTo(png);
        png.writeInt(0);
        png.writeInt(0);
        png.writeInt(0x49454e44);
        png.writeInt(0);
        Bitmap decoded = new RawImage(bytes.toByteArray(), 0, bytes.size()).toImageData().getBitmap();
        for (int x = 0; x < 4; x++) {
            // The decoded gray value v is compared as v in each of the three colour bytes.
            assertTrue(near(decoded.getPixel(x, 0), (10 + x * 10) * 0x010101));
            assertTrue(near(decoded.getPixel(x, 1), (15 + x * 10) * 0x010101));
        }

        // With no glyphs, BitmapFont draws through the system font: filled, as a filled paint does.
        GameImage buffer = GameImage.createBlank(320, 480, Bitmap.Config.ARGB_8888);
        Bitmap b = buffer.getBitmap();
        CanvasPainter g = buffer.getGraphics();
        g.setColor(0);
        // Colour 0 applies to the system-font path as well; this first draw goes to the top half
        // at 10, 10.
        new BitmapFont().drawString(g, "MW", 10, 10, 20);
        Paint filled = new Paint(GameFont.get(0, 0, 0).getPaint());
        filled.setStyle(Paint.Style.FILL);
        // The same text drawn straight onto the canvas at y 300, with a filled copy of the font's
        // paint, must change exactly as many pixels in the bottom half as the first draw did in
        // the top.
        new Canvas(b).drawText("MW", 10, 300, filled);
        int drawn = countNot(b, -1, 0, 0, 320, 240);
        assertTrue(drawn > 0);
        assertEquals(countNot(b, -1, 0, 240, 320, 240), drawn);
    }

    /** A chunked pack with a bad marker, and one whose image file is missing. */
    @Test
    public void badHeaderAndMissingFileFail() throws Exception {
        // Written under the test classes, which come before the main ones on the class path, so
        // this file stands in for the shipped pack 7 until it is deleted.
        File root = new File(ResourceTest.class.getResource("ResourceTest.class").toURI()).getParentFile().getParentFile();
        File file = new File(root, "res/raw/rp7part0.rp");
        file.getParentFile().mkdirs();
        try {
            write(file, pack(ChunkReader.fourCC('%', 'R', 'Q', '%')));
            // A marker other than ChunkReader.headerMarker makes openPack throw, and loading any
            // id in pack 7 fails the same way.
            RuntimeException e = assertThrows(RuntimeException.class, () -> new ChunkedResourcePack().openPack(7));
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid chunked RP file marker"));
            assertThrows(RuntimeException.class, () -> ResourceLoader.loadSpritesFromId(7 << 10));
            // The next pack still loads.
            assertNotNull(ResourceLoader.loadSpritesFromId(4098));

            // Entry 0 is a PNG at offset 0 of rp7part9.png, which is not there.
            write(file, pack(ChunkReader.headerMarker));
            e = assertThrows(RuntimeException.class, () -> ResourceLoader.getImage(7 << 10));
            assertTrue(e.getMessage(), e.getMessage().contains("resource not found: /res/raw/rp7part9.png"));
        } finally {
            // Deleting the file in finally keeps the other tests from loading it in place of pack
            // 7.
            file.delete();
        }
    }

    /** "%RP%"-style header with the given marker, RPHe with one entry, VFSO with its row: png, part 9, offset 0. */
    private static byte[] pack(int marker) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The marker is the only field that differs between the two calls; the rest builds the
        // RPHe entry chunk and then the VFSO row for entry 0.
        out.writeInt(marker);
        out.writeShort(4);
        out.writeShort(2);
        out.writeInt(ChunkReader.fileChunkId);
        out.writeInt(6);
        out.writeInt(1);
        out.writeByte(0);
        out.writeShort(1);
        out.writeShort(100);
        out.writeByte(0);
        out.writeInt(ChunkReader.offsetChunkId);
        out.writeInt(20);
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(1);
        // Entry 0's row: type byte -3, then part 9 and offset 0, which getImage turns into
        // rp7part9.png.
        out.writeByte(-3);
        out.writeByte(0);
        out.writeShort(9);
        out.writeInt(0);
        out.writeInt(100);
        return bytes.toByteArray();
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static boolean near(int color, int rgb) {
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares the low three bytes and ignores alpha; a difference of up to 8 per channel
            // covers the low bits that the game's 5- and 6-bit RGB_565 channels lose.
            if (Math.abs((color >> shift & 0xff) - (rgb >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static int countNot(Bitmap b, int color, int x, int y, int w, int h) {
        int n = 0;
        for (int i = x; i < x + w; i++) {
            for (int j = y; j < y + h; j++) {
                // The comparison is exact, alpha included, so anything drawn at all over the
                // background is counted.
                if (b.getPixel(i, j) != color) {
                    n++;
                }
            }
        }
        return n;
    }
}
