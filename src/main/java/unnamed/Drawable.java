/*
 * Base for anything drawn as a frame: subclasses supply size, type and drawing, box queries
 * default to none, and paint draws at the origin without flags.
 */
package unnamed;

public abstract class Drawable {
	protected Drawable() {
	}

	public abstract int getWidth(int flags);

	public abstract int getHeight(int flags);

	public int getBox(int flags, int[] values, int part) {
		return 0;
	}

	public abstract void drawFrame(CanvasPainter g, int x, int y, int flags);

	public int getBoxCount() {
		return 0;
	}

	public abstract int getType();

	public void paint(CanvasPainter g) {
		this.drawFrame(g, 0, 0, 0);
	}
}
