/*
 * Wraps an Android Bitmap as a game image. Static factories build images from a size and fill
 * color, a raw-resource path, a stream, encoded bytes or an ARGB int array. Most of them end in
 * the protected constructor, which attaches a Canvas and CanvasPainter only to mutable bitmaps.
 * getGraphics hands out that painter, and getDrawable lazily wraps the bitmap for unfiltered
 * drawing.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.javaground.android.AndroidBridgeActivity;

import java.io.IOException;
import java.io.InputStream;

public class GameImage
{
	private BitmapDrawable drawable;
	private Bitmap bitmap;
	private Canvas canvas;
	private CanvasPainter graphics;

	protected GameImage(Bitmap aBitmap)
	{
		bitmap = aBitmap;
		// getGraphics needs a mutable bitmap, since an immutable one gets no canvas or painter.
		if (bitmap.isMutable()) {
			canvas = new Canvas(bitmap);
			graphics = new CanvasPainter(canvas);
		}
		DisplayHolder.ping(this);
	}

	public static GameImage createBlank(int width, int height, Bitmap.Config config)
	{
		Bitmap b = Bitmap.createBitmap(width, height, config);
		// -1 is 0xFFFFFFFF, so a new image starts opaque white.
		b.eraseColor(-1);
		return new GameImage(b);
	}

	public static GameImage createImage(int width, int height, boolean withAlpha, int color)
	{
		GameImage image = GameImage.createBlank(width, height,
			withAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		CanvasPainter g = image.getGraphics();
		int old = g.getPaintColor();
		// The fill runs in painter mode 1; mode 0 and the old paint color are then restored so
		// later drawing is unaffected.
		g.setMode(1);
		if (withAlpha) {
			g.setPaintColor(color);
		}
		else {
			g.setColor(color);
		}
		g.fillRect(0, 0, width, height);
		g.setMode(0);
		g.setPaintColor(old);
		return image;
	}

	public static GameImage createImage(InputStream stream)
	{
		byte[] data = AndroidBridgeActivity.readAll(stream);
		return GameImage.createImage(data, 0, data.length);
	}

	public static GameImage createImage(String path) throws IOException
	{
		// Paths are moved under /res/raw: "img.png" and "/img.png" both become "/res/raw/img.png",
		// while "/res/raw/x.png" is left as is.
		if (!path.startsWith("/res/raw")) {
			StringBuffer sb = new StringBuffer();
			sb.append("/res/raw");
			if (!path.startsWith("/")) {
				sb.append('/');
			}
			sb.append(path);
			path = sb.toString();
		}
		InputStream stream = GameImage.class.getResourceAsStream(path);
		if (stream == null) {
			throw new IOException("Image.createImage failed, resource not found: " + path);
		}
		try {
			return GameImage.createImage(stream);
		}
		finally {
			try {
				stream.close();
			}
			catch (IOException ignore) {
			}
		}
	}

	public static GameImage createImage(byte[] data, int offset, int length)
	{
		int size = data.length;
		// Only the end is checked: offset 10 and length 20 on 25 bytes throws.
		if (offset + length > size) {
			throw new ArrayIndexOutOfBoundsException(
				"Failed to create image, invalid offset/length: "
					+ offset + " + " + length + " > " + size);
		}
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length);
		GameImage image = null;
		// decodeByteArray returns null for data it cannot decode; PNG data is then decoded by
		// RawImage, and anything else is rejected.
		if (b != null) {
			image = new GameImage(b);
		}
		else if (RawImage.isPng(data, offset, length)) {
			image = new RawImage(data, offset, length).toImageData();
		}
		else {
			throw new IllegalArgumentException("Failed to decode image!");
		}
		return image;
	}

	public static GameImage createRGBImage(int[] rgb, int width, int height,
		boolean hasAlpha)
	{
		// Alpha is kept only when it is asked for and some pixel is not fully opaque; otherwise
		// the RGB_565 format is used.
		hasAlpha = hasAlpha ?
			GameImage.hasAlpha(rgb) : hasAlpha;
		Bitmap b;
		try {
			b = Bitmap.createBitmap(rgb, width, height,
				hasAlpha ?
				Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		}
		catch (Throwable ee) {
			System.out.println("Exception in createRGBImage: " + (rgb
				== null ? rgb : (rgb.length + " " + width + " " + height)));
			ee.printStackTrace();
			throw new RuntimeException(ee);
		}
		return new GameImage(b);
	}

	public static boolean hasAlpha(int[] rgb)
	{
		boolean hasAlpha = false;
		// Stops at the first pixel whose alpha byte is not 0xFF; an empty array gives false.
		for (int i = rgb.length - 1; i >= 0; i--) {
			int c = rgb[i] & 0xff000000;
			if (c != 0xff000000) {
				hasAlpha = true;
				break;
			}
		}
		return hasAlpha;
	}

	public CanvasPainter getGraphics()
	{
		graphics.setCanvas(canvas);
		return graphics;
	}

	protected BitmapDrawable getDrawable()
	{
		if (drawable == null) {
			drawable = new BitmapDrawable(bitmap);
			// Dithering, anti-aliasing and filtering are turned off so that scaled draws keep hard
			// pixel edges.
			drawable.setDither(false);
			drawable.setAntiAlias(false);
			drawable.setFilterBitmap(false);
		}
		return drawable;
	}

	public Bitmap getBitmap()
	{
		return bitmap;
	}

	public int getHeight()
	{
		return bitmap.getHeight();
	}

	public int getWidth()
	{
		return bitmap.getWidth();
	}
}
