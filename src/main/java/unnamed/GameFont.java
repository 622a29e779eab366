package unnamed;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

/** 
* Wraps an Android Paint configured from face, style and size values. <p></p>
* 
* Unknown faces are rejected; unknown styles and sizes leave the paint unchanged. <p></p>
*/

public final class GameFont {
	
	/*A cache for reuse of GameFont instances
	 * <p>This allows multiple references
	 * to a single instance of the GameFont.	 */
	private static IntHashMap fontCache = new IntHashMap(5);
  
	// private constructor
	private GameFont(int face, int style, int size) {
		paint = new Paint();
		// Face must come first because the style derives a new typeface from the current one;
		// applying the face afterwards would drop bold or italic.
		applyFace(face);
		applyStyle(style);
		setSize(size);
		this.face = face;
		this.style = style;
		this.size = size;
		metrics = new Paint.FontMetricsInt();
		bounds = new Rect();
		chars = new char[1];
		DisplayHolder.ping(this);
	}
	
	private Paint paint;
	
	// current attributes
	private int face;
	private int style;
	private int size;
	  	
	// String description of this font
	private String description;
	
	// own temp variables (not for use with external methods)
	private Paint.FontMetricsInt metrics;
	private Rect bounds;
	private char[] chars;

    /** Returns the default font (system face, plain style, medium size).
    * @return the cached default font.	 */
    
    static public GameFont getDefault() {
    	GameFont ans = (GameFont) fontCache.get(0);
    	if (ans == null) {
    		ans = new GameFont(0, 0, 0);
    		fontCache.put(0, ans);
    	}
        return ans;
    }

	/** 
	* Returns a font with the specified face, style and size.
	* @param face the face constant for the font
	* @param style the style constant for the font	 
	* @param size the size constant for the font  
	* @return the font with the specified face, style, and size	 
	*/
	static public GameFont get(int face, int style, int size) {
		// Faces 0/32/64, style bits 1/2/4 and sizes 0/8/16 use disjoint bits, so each combination
		// gets its own key; face 32, bold, size 16 gives 49. (0, 0, 0) shares key 0 with
		// getDefault.
		int key = face | style | size;
		GameFont ans = (GameFont) fontCache.get(key);
		
		if (ans == null) {
			ans = new GameFont(face, style, size);
			fontCache.put(key, ans);
		}
		return ans;
	}
	
	private void applyFace(int face) {
		switch (face) {
			// The system face maps to SERIF.
			case 0:                    /* system   */
				paint.setTypeface(Typeface.SERIF);
				break;
			case 32:                   /* monospace   */
				paint.setTypeface(Typeface.MONOSPACE);
				break;
			case 64:                   /* proportional   */
				paint.setTypeface(Typeface.SANS_SERIF);
				break;
			default:
				throw new IllegalArgumentException("Font face is not a known type");
		}
	}
	
	private void applyStyle(int style) {
		if (style == 0) {
			paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
		}
		else {
			// Underline is independent of bold and italic and can combine with either.
			if ((style & 4) == 4) {
				paint.setUnderlineText(true);
			}
			boolean bold = (style & 1) == 1;
			boolean italic = (style & 2) == 2;
			if (bold && italic) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD_ITALIC));
			}
			else if (bold) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.BOLD));
			}
			else if (italic) {
				paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.ITALIC));
			}
		}
	}
	
	/**
	 * Sizes 8, 0 and 16 map to 12, 16 and 22 pixels; any other value keeps the Paint default.
	 */
	private void setSize(int size) {
		if (size == 8) {
			paint.setTextSize(12);
		}
		else if (size == 0) {
			paint.setTextSize(16);
		}
		else if (size == 16) {
			paint.setTextSize(22);
		}
	}
	
	/**
	 * Only single flags are named, so combined styles such as bold italic print as STYLE_PLAIN.
	 */
	private String styleName(int style) {
		switch(style) {
			case 1:
				return "STYLE_BOLD";
			case 2:
				return "STYLE_ITALIC";
			case 4:
				return "STYLE_UNDERLINED";
			default:
				return "STYLE_PLAIN";
		}
	}
	
	private String sizeName(int size) {
		switch (size) {
			case 16:
				return "SIZE_LARGE";
			case 0:
				return "SIZE_MEDIUM";
			default:
				return "SIZE_SMALL";
		}
	}
	
	private String faceName(int face) {
		switch (face) {
			case 32:
				return "FACE_MONOSPACE";
			case 64:
				return "FACE_PROPORTIONAL";
			default:
				return "FACE_SYSTEM";
		}
	}
		

	public int getAscent() {
		paint.getFontMetricsInt(metrics);
		// FontMetricsInt reports ascent as negative (above the baseline); it is negated to give a
		// positive height.
		return -metrics.ascent;
	}

	public int measureWidth(char[] chars, int offset, int length) {
		// Gives the width of the drawn glyph bounds, which can differ from the advance width.
		paint.getTextBounds(chars, offset, length, bounds);
		return bounds.width();
	}

	@Override
	public boolean equals(Object o) {
		// Compares the same three attributes that hashCode combines, keeping equals and hashCode
		// consistent.
		if (o == null || !(o instanceof GameFont)) {
			return false;
		}
		if (((GameFont) o).face != face) {
			return false;
		}
		if (((GameFont) o).style != style) {
			return false;
		}
		if (((GameFont) o).size != size)
			return false;
		
		return true;
	}
	

	
	public int getHeight() {
		paint.getFontMetricsInt(metrics);
		// Ascent -15, descent 4 and leading 1 give 4 + 15 + 1 = 20.
		return metrics.descent - metrics.ascent + metrics.leading;
	}


	protected Paint getPaint() {
		return paint;
    }
	
	@Override
	public int hashCode() {
		return face | style | size;
	}


	@Override
	public String toString() {
		// Built on first call and cached, since face, style and size never change after
		// construction.
		if (description == null) {	
			StringBuilder sb = new StringBuilder();
			sb.append("Font.getFont(").append("Font.").append(faceName(face)).append(", Font.").append(styleName(style)).append(", Font.").append(sizeName(size)).append(")");
			description = sb.toString();
		}
		return description;
	}

}
