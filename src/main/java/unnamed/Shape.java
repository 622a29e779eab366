/*
 * A drawable rectangle or ellipse with its position, size and optional color in public fields.
 * contains treats type 3 as a rectangle and any other type as a circle; paint draws an ellipse for
 * type 4, a rectangle otherwise, and restores the painter's color.
 */
package unnamed;

public class Shape extends Drawable {
	
	public static final Shape EMPTY = new Shape();
	
	public boolean filled;
	
	public int color;

	public boolean hasColor;

	public int height;

	public int shapeType = 3;

	public int width;

	public int x;

	public int y;
	
	@Override
	public int getWidth(int flags) {
		return width;
	}
	@Override
	public int getHeight(int flags) {
		return height;
	}
	
	@Override
	public void drawFrame(CanvasPainter g, int offX, int offY, int flags) {
		
		// Shifts by the offset only for the paint call, so x and y end unchanged.
		x += offX;
		y += offY;
		
		paint(g);
		
		x -= offX;
		y -= offY;
		
	}
	
	@Override
	public int getBoxCount() {
		return (width > 0 && height > 0) ? 1 : 0;
	}
	
	public boolean contains(int px, int py) {
		if (shapeType == 3) {
			return !(width <= 0 || height <= 0 || px < x || py < y || px >= x + width || py >= y + height);
		}
		// Circle of diameter width in the box's top-left corner; height is ignored. Width 10 at
		// (0, 0) gives centre (5, 5) and radius 5; point (9, 5) has dx 4, and 16 < 25, so it is
		// inside.
		final int radius = width >> 1;

		final int cx = x + radius;
		final int cy = y + radius;

		final int dx = px - cx;
		final int dy = py - cy;

		return dx * dx + dy * dy < radius * radius;
	}
	
	@Override
	public int getType() {
		
		return shapeType;
		
	}
	
	@Override
	public void paint(CanvasPainter g) {
		// Zero or negative size draws nothing, as with EMPTY.
		if (width <= 0 || height <= 0) {
			return;
		}

		int oldColor = 0;
		if (hasColor) {
			oldColor = g.getPaintColor();
			g.setPaintColor(color);
		}

		if (shapeType == 4) {
			if (filled) {
				g.fillArc(x, y, width - 1, height - 1, 0, 360);
			} else {
				g.drawArc(x, y, width - 1, height - 1, 0, 360);
			}
		} else {
			if (filled) {
				g.fillRect(x, y, width, height);
			} else {
				g.drawRect(x, y, width - 1, height - 1);
			}
		}

		if (hasColor) {
			g.setPaintColor(oldColor);
		}
	}
	
	@Override
	public String toString() {
		return "x,y:" + x + "," + y + ", WxH:" + width + "," + height;
	}
	
}
