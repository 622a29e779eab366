/*
 * Draws frames into an offscreen RGB_565 image kept at the view's size and copies it to the
 * display surface. getRenderTarget rebuilds the image when the view's size changes, recycling the
 * old bitmap first; present locks the holder's canvas, draws the image at 0,0 and posts it,
 * skipping the frame when there is no surface or canvas.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class BufferedSurfaceView extends ScreenBase
{
	boolean enabled;
	private GameImage buffer;
	private Canvas canvas;
	private Rect clipRect;

	protected BufferedSurfaceView(boolean enabled)
	{
		this.enabled = enabled;
		clipRect = new Rect();
		DisplayHolder.ping(this);
	}

	// Allocate offscreen buffer for rendering
	private void ensureBuffer(int w, int h)
	{
		if (buffer != null)
		{
			if (buffer.getWidth() == w && buffer.getHeight() == h)
			{
				return;
			}
			else
			{
				buffer.getBitmap().recycle();
			}
		}

		buffer = GameImage.createBlank(w, h, Bitmap.Config.RGB_565);
	}

	protected CanvasPainter getRenderTarget()
	{
		if (buffer == null || buffer.getHeight() != getHeight()
				|| buffer.getWidth() != getWidth())
		{
			ensureBuffer(getWidth(), getHeight());
		}

		return buffer.getGraphics();
	}

	// Flush buffer to the display surface
	public void present()
	{
		SurfaceHolder surface = DisplayHolder.getSurfaceHolder();
		if (surface != null)
		{
			canvas = surface.lockCanvas();
			if (canvas != null)
			{
				// buffer is null until getRenderTarget runs, so that must be called before the
				// first present.
				canvas.drawBitmap(buffer.getBitmap(), 0, 0, null);
				surface.unlockCanvasAndPost(canvas);
			}
		}
	}
}
