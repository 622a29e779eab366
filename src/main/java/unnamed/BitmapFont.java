package unnamed;

/**
 * Draws text from a FrameData glyph table when one is set, otherwise from GameFont. In the table,
 * glyphs[0].boxH is the height, [1] the ascent, [2] the advance for missing characters, [3] the
 * unpack marker and [6] the padding.
 */
public class BitmapFont
{
	/**
	 * Shared by every instance and never shrunk; the draw and measure methods overwrite it.
	 */
	private static char[] charBuffer;

	private FrameData[] glyphs;
	private GameFont font = GameFont.get(0, 0, 0);
	private int scale = 1;
	private int glyphTransform;
	private HashTable glyphMap;
	private int color;
	private boolean useColor;

	// Private methods.

	private int kerningOf(char[] chars, int offset)
	{
		int result = 0;
		if (glyphs != null && offset < chars.length) {
			FrameData g = getGlyph(chars[offset]);
			if (g != null) {
				result = g.srcX;
			}
		}
		return result;
	}

	/**
	 * The result is the right edge of the last found glyph, pen position plus srcX plus srcW, not
	 * the summed advance. A negative kerning widens it: -2 adds 2.
	 */
	private int measureCharRange(char[] chars, int offset, int length, int kerning)
	{
		if (glyphs == null) {
			return measureChars(chars, offset, length);
		}
		int result = 0;
		int width = 0;
		int last = length + offset;
		for (int i = offset; i < last; i++) {
			FrameData g = getGlyph(chars[i]);
			if (g != null) {
				result = width + g.srcX + g.srcW;
				width += g.boxW;
			}
			else {
				width += glyphs[2].boxH;
			}
		}
		if (kerning < 0) {
			result -= kerning;
		}
		return result;
	}

	private void copyToBuffer(String string, int offset, int count)
	{
		ensureBuffer(count);
		string.getChars(offset, offset + count, charBuffer, 0);
	}

	private void ensureBuffer(int length)
	{
		// A too-short buffer is replaced without keeping its contents.
		if (charBuffer == null || charBuffer.length < length) {
			charBuffer = new char[length];
		}
	}

	private int getPaddingX()
	{
		// Padding.
		return glyphs != null ? (glyphs[6].boxH) : 0;
	}

	// Package access methods.

	/**
	 * Gets the ascent of the font. The ascent is the distance
	 * from the baseline to the top of the characters in the font.
	 */
	public int getAscent()
	{
		int ascent = 0;
		if (glyphs != null) {
			ascent = glyphs[1].boxH;
		}
		else if (font != null) {
			ascent = font.getAscent();
		}
		return ascent;
	}

	public void drawString(CanvasPainter painter, String string, int x, int y, int anchor)
	{
		int count = string.length();
		copyToBuffer(string, 0, count);
		drawChars(painter, charBuffer, 0, count, x, y, anchor);
	}

	public void drawSubstring(CanvasPainter painter, String string, int offset, int count, int x, int y, int anchor)
	{
		copyToBuffer(string, offset, count);
		drawChars(painter, charBuffer, 0, count, x, y, anchor);
	}

	/**
	 * Draws the specified characters.
	 * The argument offset defines the offset of the first character to be drawn,
	 * while the length argument defines how many characters are to be drawn.
	 * The anchor point is used to position the text (see Graphics for anchor points).
	 * The anchor parameter may combine one horizontal and one vertical constant,
	 * for 2 arbitrary edges of the rectangular text box.
	 *
	 * @param painter CanvasPainter object.
	 * @param chars   Array containing characters to be drawn.
	 * @param offset  Index in the array of the first character to be drawn.
	 * @param length  Number of characters to be drawn.
	 * @param x       Left corner.
	 * @param y       Top corner.
	 * @param anchor  One horizontal and one vertical constant.
	 */
	public void drawChars(CanvasPainter painter, char[] chars, int offset, int length, int x, int y, int anchor)
	{
		// Rotation applies only to glyph drawing; GameFont text is never rotated.
		int rotation = glyphs != null ? glyphTransform : 0;
		boolean rotated = FrameData.swapsAxes(rotation);
		boolean reversed = rotation == 3
			|| rotation == 6;

		int baseline = 0;
		// Bit 0x40 shifts by the ascent, bit 0x20 by the full height.
		if ((anchor & 0x40) != 0) {
			baseline = getAscent();
		}
		else if ((anchor & 0x20) != 0) {
			baseline = getHeight();
		}
		// The shift direction follows the rotation: 3 adds to y, 5 adds to x, 6 subtracts from x,
		// others subtract from y.
		if (rotation == 3) {
			y += baseline;
		}
		else if (rotation == 5) {
			x += baseline;
		}
		else if (rotation == 6) {
			x -= baseline;
		}
		else {
			y -= baseline;
		}
		// Get field size.
		if ((anchor & 9) != 0) {
			// Anchor requires field width.
			int kerning = kerningOf(chars, offset);
			int textWidth;
			// With padding the plain advance sum is used; otherwise the glyph edge, with the first
			// glyph's srcX as kerning.
			if (hasPadding()) {
				textWidth = measureChars(chars, offset, length);
			}
			else {
				textWidth = measureCharRange(chars, offset, length, kerning);
			}
			int offsetX = textWidth >> (anchor & 0x01);
			if (reversed) {
				offsetX += textWidth & (anchor & 0x01);
				offsetX = -offsetX;
			}
			if (rotated) {
				y -= offsetX;
			}
			else {
				x -= offsetX;
			}
		}
		if (glyphs != null) {
			int last = length + offset;
			for (int i = offset; i < last; i++) {
				FrameData fd = getGlyph(chars[i]);
				int width;
				if (fd != null) {
					// Draws one glyph.
					fd.drawFrame(painter,
						x, y,
						rotation);
					width = fd.boxW;
				}
				else {
					width = glyphs[2].boxH;
				}
				// Rotations 3 and 6 run backwards, and rotations where swapsAxes holds advance
				// along y.
				if (reversed) {
					width = -width;
				}
				if (rotated) {
					y += width;
				}
				else {
					x += width;
				}
			}
		}
		else if (length != 0 && font != null) {
			if (painter.getFont() != font) {
				painter.setFont(font);
			}
			int prevColor = 0;
			if (useColor) {
				// Compare RGB only.
				prevColor = painter.getColor() & 0xFFFFFF;
				if (prevColor != color) {
					painter.setColor(color);
				}
			}
			// The anchor shifts are already applied to x and y, so a fixed anchor is passed.
			painter.drawChars(chars, offset, length,
				x, y,
				20);
			if (useColor) {
				if (prevColor != color) {
					painter.setColor(prevColor);
				}
			}
		}
	}

	public int measureString(String string, int offset, int count)
	{
		copyToBuffer(string, offset, count);
		return measureChars(charBuffer, 0, count);
	}

	/**
	 * Determines the width of the string specified by the character array
	 * chars, starting at the position indicated by offset, and including
	 * the number of characters specified by length.
	 *
	 * @param chars  Array containing characters whose width is to be measured.
	 * @param offset Index in the array of the first character to be measured.
	 * @param length Number of characters to be measured.
	 * @return int   Length of the string.
	 */
	public int measureChars(char[] chars, int offset, int length)
	{
		int width = 0;
		if (glyphs != null) {
			int last = length + offset;
			for (int i = offset; i < last; i++) {
				FrameData fd = getGlyph(chars[i]);
				width += (fd != null) ? fd.boxW : glyphs[2].boxH;
			}
		}
		else if (length != 0 && font != null) {
			width = font.measureWidth(chars, offset, length);
		}
		return width;
	}

	/**
	 * Looks in glyphMap first, then binary-searches offsetX, which needs the table sorted by
	 * character code. Returns null when the character has no glyph.
	 */
	public FrameData getGlyph(char key)
	{
		FrameData value = null;
		if (glyphs != null) {
			if (glyphMap != null) {
				value = (FrameData) glyphMap.get(key);
			}
			if (value == null) {
				// Binary search over the glyphs sorted by character code.
				int high = glyphs.length - 1, low = 0;
				while (low <= high) {
					int mid = (low + high) >> 1;
					// The char cast undoes the short wrap from setGlyphs: code 40000 is stored as
					// -25536 and read back as 40000.
					char cursor = (char) glyphs[mid].offsetX;
					if (cursor < key) {
						low = mid + 1;
					}
					else if (cursor > key) {
						high = mid - 1;
					}
					else {
						value = glyphs[mid];
						break;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Determines the width of the specified character ch.
	 *
	 * @param ch int the interested character
	 * @return int the width of the character
	 */
	public int charWidth(char ch)
	{
		// Uses the shared buffer, so its earlier contents are lost.
		ensureBuffer(1);
		charBuffer[0] = ch;
		return measureChars(charBuffer, 0, 1);
	}

	public void setGlyphs(FrameData[] glyphs)
	{
		this.glyphs = glyphs;
		// Unpacking turns each entry's code into a running sum of deltas (srcX << 8) + (srcY &
		// 0xff): deltas 32, 1, 1 give codes 32, 33, 34. The old offsets move to srcX and srcY, and
		// the caller's array is changed in place.
		if (this.glyphs != null
			&& this.glyphs[3].boxH == 255)
		{
			// Unpack the glyph table once; the marker is cleared so it is not done again.
			this.glyphs[3].boxH = 0;
			int size = 0;
			for (int i = 0; i < this.glyphs.length; ++i) {
				FrameData gp = this.glyphs[i];
				size += (gp.srcX << 8) + (gp.srcY & 0xff);
				gp.srcX = gp.offsetX;
				gp.srcY = gp.offsetY;
				gp.offsetX = (short) size;
			}
		}
	}

	public boolean hasGlyphs()
	{
		return glyphs != null;
	}

	public FrameData[] getGlyphs()
	{
		return glyphs;
	}

	public boolean hasPadding()
	{
		return getPaddingX() != 0;
	}

	public int getHeight()
	{
		int result = 0;
		if (glyphs != null) {
			result = glyphs[0].boxH;
		}
		else if (font != null) {
			result = font.getHeight();
		}
		return result;
	}

	public int stringWidth(String str)
	{
		return measureString(str, 0, str.length());
	}
}
