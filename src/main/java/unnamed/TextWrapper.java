/*
 * Breaks a string into lines no wider than a given pixel width using a bitmap font, and draws
 * those lines while skipping any outside the painter's clip. wrap stores each line as a start and
 * length pair in lineOffsets, and draw reads those pairs, so draw shows nothing until wrap has
 * run. A line ends at a newline, at the last space, '@' or '-' before the width runs out, or in
 * mid-word when no such break fits.
 */
package unnamed;

public class TextWrapper {
    /**
     * A '-' directly before a digit is never used as a break, so a minus sign stays with its
     * number.
     */
    private static final char[] breakChars = new char[]{' ', '@', '-'};
    private String text;
    private short[] lineOffsets;
    private char[] activeBreakChars;
    private BitmapFont font;
    private int width;
    private int leading;
    private int fontHeight;
    private int alpha = 255;
    private GameCanvas context;

    public TextWrapper(GameCanvas context) {
        this.context = context;
        this.reset();
    }

    private static void applyToAll(FrameData[] frames, int alpha) {
        FrameData.replaceWithCopies(frames);

        for (int i = 0; i < frames.length; ++i) {
            frames[i].setAlpha(alpha);
        }

    }

    /**
     * Returns the line count. Each line drops its leading spaces, and a space or newline that ends
     * a line is left out of it.
     */
    public int wrap(BitmapFont font, String text, int width) {
        this.text = text;
        this.width = width;
        int length = text.length();
        this.font = font;
        this.fontHeight = this.font.getHeight();
        short[] offsets = null;

        // First pass counts the lines, second pass fills in start and length of each
        for (int pass = 0; pass < 2; ++pass) {
            int idx = 0;
            int cursor = 0;

            while (cursor < length) {
                int lineWidth = 0;
                int lineStart = cursor;
                // set when the separator ending the line is skipped
                boolean skipSeparator = false;
                int advance = 1;

                while (lineWidth <= width && cursor < length) {
                    char c = text.charAt(cursor);
                    if (lineStart == cursor && c == ' ') {
                        ++lineStart;
                        ++cursor;
                        if (cursor >= length) {
                            break;
                        }

                        c = text.charAt(cursor);
                    }

                    if (c == '\n' || c == '\r') {
                        skipSeparator = true;
                        // A \r\n pair counts as one line end, so both characters are stepped over.
                        advance = c == '\r' && cursor + 1 < length && text.charAt(cursor + 1) == '\n' ? 2 : 1;
                        break;
                    }

                    // With 10-pixel glyphs and width 50, five characters fit; a sixth would make
                    // 60 and ends the line.
                    int cw = this.font.charWidth(c);
                    // A character wider than the width still takes a line of its own.
                    if (lineWidth + cw > width && cursor > lineStart) {
                        break;
                    }

                    ++cursor;
                    lineWidth += cw;
                }

                if (!skipSeparator && cursor < length) {
                    int breakPos = -1;

                    for(int i = 0; i < this.activeBreakChars.length; ++i) {
                        char bc = this.activeBreakChars[i];
                        int pos = StringUtil.lastIndexOfChar(text, bc, lineStart + 1, cursor);
                        if (breakPos < pos && (bc != '-' || pos + 1 >= length || !Character.isDigit(text.charAt(pos + 1)))) {
                            breakPos = pos;
                        }
                    }

                    // A space break leaves the space out of the line and skips it, while '-' or
                    // '@' stays at the end of the line. With no usable break inside the line, it
                    // ends in mid-word where the width ran out.
                    if (breakPos != -1 && breakPos > lineStart && breakPos < cursor) {
                        if (text.charAt(breakPos) == ' ') {
                            cursor = breakPos;
                            skipSeparator = true;
                        } else {
                            cursor = breakPos + 1;
                        }
                    }
                }

                if (offsets != null) {
                    offsets[idx] = (short)lineStart;
                    offsets[idx + 1] = (short)(cursor - lineStart);
                }

                idx += 2;
                if (!skipSeparator) {
                    // With no skipped separator, the next line starts exactly at cursor.
                    advance = 0;
                }
                cursor += advance;
            }

            // After the counting pass the array is sized at two shorts per line, and the second
            // pass fills it.
            if (offsets == null) {
                offsets = new short[idx];
            }
        }

        this.lineOffsets = offsets;
        return this.getLineCount();
    }

    public void draw(CanvasPainter painter, int x, int y, int flags) {
        if (this.text != null) {
            // 255 means fully opaque, so the glyphs are left as they are.
            if (this.font.hasGlyphs() && this.alpha != 255) {
                applyToAll(this.font.getGlyphs(), this.alpha);
            }

            int drawX = x;
            // Flag 1 anchors x at the middle of the wrap width and flag 8 at its right edge; the
            // flags also go on to the font.
            if ((flags & 1) == 1) {
                drawX = x + (this.width >> 1);
            } else if ((flags & 8) == 8) {
                drawX += this.width;
            }

            int clipY = painter.getClipY();
            int clipHeight = painter.getClipHeight();
            int lineHeight = this.getLineHeight();
            int offsetIdx = 0;
            int clipBottom = clipY + clipHeight;
            if (y < clipY) {
                offsetIdx = (clipY - y) / lineHeight;
                y += offsetIdx * lineHeight;
            }

            int end = this.lineOffsets.length;

            for(int i = offsetIdx << 1; i < end; i += 2) {
                // Stops at the first line whose top is below the clip bottom.
                if (y > clipBottom) {
                    break;
                }

                short pos = this.lineOffsets[i];
                short len = this.lineOffsets[i + 1];
                // Zero-length lines, such as blank ones, take up height but draw nothing.
                if (len > 0) {
                    this.font.drawSubstring(painter, this.text, pos, len, drawX, y, flags);
                }

                y += lineHeight;
            }
        }

    }

    public int getLineCount() {
        return this.lineOffsets.length >> 1;
    }

    public int getLineHeight() {
        return this.fontHeight + this.leading;
    }

    public void reset() {
        this.text = null;
        this.leading = 0;
        this.fontHeight = 0;
        this.width = 0;
        this.font = null;
        this.lineOffsets = new short[0];
        // Empties the lines, so getLineCount is 0 and draw does nothing until the next wrap.
        this.activeBreakChars = breakChars;
    }
}
