/*
 * Wraps an Android Canvas behind integer drawing calls that share one Paint for lines, rectangles
 * and arcs, and the current font's paint for text. Positions are moved by anchor bit flags.
 * drawRegion copies a rectangle from an image, optionally through one of eight flip or rotation
 * codes and the instance's rotation, scale and pivot state, then puts the saved matrix back.
 * setCanvas must run before drawing, since it resets the clip, matrix, colour, font and
 * translation. Scratch rectangles and matrices, including the saved matrix, are static, so all
 * instances share them and each call overwrites what the last one left there.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;

public class CanvasPainter {
    /**
     * Dash pattern of two units drawn and two skipped; noEffect clears any effect, as resetState
     * does.
     */
    public static final PathEffect dashEffect = new DashPathEffect(new float[] { 2, 2 }, 0);
    public static final PathEffect noEffect = null;
    /**
     * Static scratch objects shared by all instances; each call overwrites them, so their contents
     * last only until the next call that uses the same one.
     */
    private static final Region clipRegion = new Region();
    private static final RectF arcRect = new RectF();
    private static final Rect tempRect = new Rect();
    private static final Rect destRect = new Rect();
    private static final Path tempPath = new Path();
    private static final Matrix savedMatrix = new Matrix();
    /**
     * One base matrix per transform code 0..7, built once; buildTransform copies from it before
     * adding the translation, so the table itself never changes.
     */
    private static final Matrix[] flipMatrices = buildFlipMatrices();
    private static char[] charBuffer = new char[256];
    private static final Matrix transformMatrix = new Matrix();
    /**
     * SRC mode, chosen by setMode(1), writes source colour and alpha over the destination instead
     * of blending.
     */
    private static final PorterDuffXfermode srcXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC);
    private int mode = 0;
    protected int flags;
    private Paint paint;
    public int translateX;
    public int translateY;
    private Canvas canvas;
    private GameFont font;
    /**
     * Rotation, scale and pivot are applied by beginTransform only while hasTransform is set, and
     * about the pivot only while usePivot is set.
     */
    private float scaleX;
    private float scaleY;
    private float rotation;
    private float pivotX;
    private float pivotY;
    private boolean hasScale;
    private boolean usePivot;
    private boolean hasTransform;

    public CanvasPainter(Canvas canvas) {
        this.flags = 0;
        this.paint = new Paint();
        // Smoothing is off for edges, colour dithering and bitmap scaling, so pixels are drawn
        // hard-edged.
        this.paint.setAntiAlias(false);
        this.paint.setDither(false);
        this.paint.setFilterBitmap(false);
        // setCanvas also runs resetState, so colour, font and translation start from their
        // defaults.
        this.setCanvas(canvas);
        DisplayHolder.ping(this);
    }

    /**
     * Appends a translation to a matrix that already holds the rotation or mirror for the code,
     * moving the result back into place. Any code outside 0..7 throws IllegalArgumentException.
     * Example: code 2 with x 10 and width 3 shifts x by (10<<1)+3 = 23.
     */
    protected static void applyTransform(int transform, Matrix matrix, int x, int y, int width, int height) {
        float dx = 0.0f;
        float dy;
        // Each translation moves the mirrored or rotated rectangle back so its top-left sits at
        // (x, y), with width and height swapped for codes 4..7.
        switch (transform) {
            case 0: {
                dx = 0.0f;
                dy = 0.0f;
                break;
            }
            case 1: {
                dx = 0.0f;
                dy = (y << 1) + height;
                break;
            }
            case 2: {
                dx = (x << 1) + width;
                dy = 0.0f;
                break;
            }
            case 3: {
                dx = (x << 1) + width;
                dy = (y << 1) + height;
                break;
            }
            case 4: {
                // Code 4 maps (x, y) to (y, x), so adding x - y and y - x puts the corner back; x
                // 10 and y 4 give dx 6 and dy -6.
                dx = x - y;
                dy = y - x;
                break;
            }
            case 5: {
                dx = y + x + height;
                dy = y - x;
                break;
            }
            case 6: {
                dx = x - y;
                dy = x + y + width;
                break;
            }
            case 7: {
                dx = x + y + height;
                dy = x + y + width;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid transformation: " + transform);
            }
        }
        matrix.postTranslate(dx, dy);
    }

    private static void setAlignment(Paint paint, int anchor) {
        // Anchor 0 or bit 4 gives left, then bit 8 right, then bit 1 centre; an anchor with none
        // of these, such as 2 alone, leaves the paint's alignment as it was.
        if (anchor == 0 || (anchor & 0x4) != 0x0) {
            paint.setTextAlign(Paint.Align.LEFT);
        } else if ((anchor & 0x8) != 0x0) {
            paint.setTextAlign(Paint.Align.RIGHT);
        } else if ((anchor & 0x1) != 0x0) {
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }

    private boolean beginTransform(int transform, int x, int y, int width, int height) {
        final boolean needsFlip = transform != 0;
        final boolean needsTransform = this.hasTransform | needsFlip;
        if (needsTransform) {
            // The matrix is saved before any change; when true is returned the caller sets
            // savedMatrix back. Rotation and scale happen about the pivot by translating to it and
            // back.
            this.canvas.getMatrix(savedMatrix);
            if (this.hasTransform) {
                if (this.usePivot) {
                    this.canvas.translate(this.pivotX, this.pivotY);
                }
                if (this.rotation != 0.0f) {
                    this.canvas.rotate(this.rotation);
                }
                if (this.hasScale) {
                    this.canvas.scale(this.scaleX, this.scaleY);
                }
                if (this.usePivot) {
                    this.canvas.translate(-this.pivotX, -this.pivotY);
                }
            }
            // concat post-multiplies, so the flip acts on the drawn points first, in the region's
            // own coordinates, before the instance rotation and scale.
            if (needsFlip) {
                final Matrix matrix = buildTransform(transform, x, y, width, height);
                this.canvas.concat(matrix);
            }
        }
        return needsTransform;
    }

    /**
     * restoreToCount(1) drops any earlier clip, so the clip becomes the whole canvas. savedMatrix is
     * also left as identity.
     */
    private void resetState() {
        this.canvas.restoreToCount(1);
        this.font = GameFont.getDefault();
        // -16777216 is 0xFF000000, opaque black.
        this.paint.setColor(-16777216);
        this.paint.setPathEffect(noEffect);
        this.translateX = 0;
        this.translateY = 0;
        savedMatrix.reset();
        this.canvas.setMatrix(savedMatrix);
    }

    private static Matrix[] buildFlipMatrices() {
        // Index 0 stays identity; codes 4 and 7 mirror x before rotating, so 4 maps (x, y) to (y,
        // x) and 7 maps it to (-y, -x).
        final Matrix[] transforms = new Matrix[8];
        for (int i = 0; i < 8; ++i) {
            final Matrix matrix = new Matrix();
            transforms[i] = matrix;
            switch (i) {
                case 1: {
                    matrix.setScale(1.0f, -1.0f);
                    break;
                }
                case 2: {
                    matrix.setScale(-1.0f, 1.0f);
                    break;
                }
                case 3: {
                    matrix.setRotate(180.0f);
                    break;
                }
                case 4: {
                    matrix.setScale(-1.0f, 1.0f);
                    matrix.postRotate(270.0f);
                    break;
                }
                case 5: {
                    matrix.setRotate(90.0f);
                    break;
                }
                case 6: {
                    matrix.setRotate(270.0f);
                    break;
                }
                case 7: {
                    matrix.setScale(-1.0f, 1.0f);
                    matrix.postRotate(90.0f);
                    break;
                }
            }
        }
        return transforms;
    }

    public static Matrix buildTransform(int transform, int x, int y, int width, int height) {
        // transform & 7 keeps the table index in range, but applyTransform still throws for codes
        // outside 0..7. The returned matrix is the shared static one and is overwritten by the
        // next call.
        CanvasPainter.transformMatrix.set(CanvasPainter.flipMatrices[transform & 0x7]);
        applyTransform(transform, CanvasPainter.transformMatrix, x, y, width, height);
        return CanvasPainter.transformMatrix;
    }

    static int anchorOffsetX(int anchor, int width) {
        // Bit 8 shifts left by the full width, else bit 1 by half; -width >> 1 rounds down, so
        // width 5 gives -3. Anchor 0 or other bits give 0.
        int offset = 0;
        if (anchor != 0) {
            if ((anchor & 0x8) != 0x0) {
                offset = -width;
            } else if ((anchor & 0x1) != 0x0) {
                offset = -width >> 1;
            }
        }
        return offset;
    }

    static int anchorOffsetY(int anchor, int height) {
        // Bit 0x20 shifts up by the full height, else bit 2 or 0x40 by half, rounded down, so
        // height 9 gives -5.
        int offset = 0;
        if (anchor != 0) {
            if ((anchor & 0x20) != 0x0) {
                offset = -height;
            } else if ((anchor & 0x2) != 0x0 || (anchor & 0x40) != 0x0) {
                offset = -height >> 1;
            }
        }
        return offset;
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
        this.resetState();
    }

    public int getMode() {
        return this.mode;
    }

    public int getPaintColor() {
        return this.paint.getColor();
    }

    /**
     * Mode 1 selects SRC and mode 0 normal blending; any other value is stored but leaves the
     * paint as it was.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            this.paint.setXfermode(CanvasPainter.srcXfermode);
        } else if (mode == 0) {
            this.paint.setXfermode(null);
        }
    }

    public void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    public void drawArc(int x, int y, int arcWidth, int arcHeight, int startAngle, int arcAngle) {
        this.paint.setStyle(Paint.Style.STROKE);
        CanvasPainter.arcRect.set(x, y, x + arcWidth, y + arcHeight);
        // Angles are negated because Android sweeps clockwise; start 0 with sweep 90 draws the
        // quarter from the oval's right-hand point up to its top.
        this.canvas.drawArc(CanvasPainter.arcRect, -startAngle, -arcAngle, false, this.paint);
    }

    /**
     * The horizontal anchor goes through Paint alignment. The vertical anchor goes through
     * anchorOffsetY on the font height plus the font ascent. The font paint is shared, so its
     * alignment is restored afterwards.
     */
    public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
        final Paint fontPaint = this.font.getPaint();
        fontPaint.setStyle(Paint.Style.FILL);
        final Paint.Align align = fontPaint.getTextAlign();
        setAlignment(fontPaint, anchor);
        final int baseline = y + anchorOffsetY(anchor, this.font.getHeight()) + this.font.getAscent();
        this.canvas.drawText(data, offset, length, x, baseline, fontPaint);
        fontPaint.setTextAlign(align);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        if (this.canvas != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            // Both end coordinates grow by one, so a line from (0, 0) to (0, 0) still draws a
            // short stroke.
            this.canvas.drawLine(x1, y1, x2 + 1, y2 + 1, this.paint);
        }
    }

    public void drawRect(int x, int y, int width, int height) {
        if (this.canvas != null) {
            this.paint.setStyle(Paint.Style.STROKE);
            CanvasPainter.tempRect.set(x, y, x + width, y + height);
            this.canvas.drawRect(CanvasPainter.tempRect, this.paint);
        }
    }

    public void drawRegion(GameImage image, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor) {
        // Full alpha uses drawBitmap from the source rectangle into an equal-size destination, so
        // nothing is scaled. Any other alpha draws the whole image as a drawable, offset and
        // clipped so only the region shows.
        final int alpha = this.getAlpha();
        final boolean customAlpha = alpha != 255;
        // Saved before the transform and the clipRect below, so restore after drawing undoes both.
        if (customAlpha) {
            this.canvas.save();
        }
        // Anchor offsets move the top-left before the transform, so a flip turns the region in
        // place at its final position.
        x_dest += anchorOffsetX(anchor, width);
        y_dest += anchorOffsetY(anchor, height);
        final boolean needsTransform = this.beginTransform(transform, x_dest, y_dest, width, height);
        if (!customAlpha) {
            CanvasPainter.destRect.set(x_dest, y_dest, x_dest + width, y_dest + height);
            CanvasPainter.tempRect.set(x_src, y_src, x_src + width, y_src + height);
            this.canvas.drawBitmap(image.getBitmap(), CanvasPainter.tempRect, CanvasPainter.destRect, this.paint);
        } else {
            this.canvas.clipRect(x_dest, y_dest, x_dest + width, y_dest + height);
            // x_src 16 with x_dest 100 gives xOff 84, so the image's column 16 lands at 100 and
            // the clip hides everything else.
            final int xOff = x_dest - x_src;
            final int yOff = y_dest - y_src;
            final BitmapDrawable drawable = image.getDrawable();
            drawable.setAlpha(alpha);
            drawable.setBounds(xOff, yOff, xOff + image.getWidth(), yOff + image.getHeight());
            drawable.draw(this.canvas);
        }
        // The flip and instance transform were applied straight to the canvas, so the matrix saved
        // in beginTransform is set back here.
        if (needsTransform) {
            this.canvas.setMatrix(CanvasPainter.savedMatrix);
        }
        if (customAlpha) {
            this.canvas.restore();
        }
    }

    public void fillArc(int x, int y, int arcWidth, int arcHeight, int startAngle, int arcAngle) {
        if (this.canvas != null) {
            this.paint.setStyle(Paint.Style.FILL);
            CanvasPainter.arcRect.set(x, y, x + arcWidth, y + arcHeight);
            // useCenter true closes the arc through the oval's centre, giving a filled wedge;
            // angles are negated as in drawArc.
            this.canvas.drawArc(CanvasPainter.arcRect, -startAngle, -arcAngle, true, this.paint);
        }
    }

    public void fillRect(int x, int y, int width, int height) {
        if (this.canvas != null) {
            this.paint.setStyle(Paint.Style.FILL);
            this.canvas.drawRect(x, y, x + width, y + height, this.paint);
        }
    }

    public int getAlpha() {
        return this.paint.getAlpha();
    }

    public int getClipHeight() {
        if (this.canvas != null) {
            // Clip bounds come back through the current matrix, so after translate they are in
            // translated coordinates. Without a canvas all four clip getters return 0.
            this.canvas.getClipBounds(CanvasPainter.tempRect);
            return CanvasPainter.tempRect.height();
        }
        return 0;
    }

    public int getClipWidth() {
        if (this.canvas != null) {
            this.canvas.getClipBounds(CanvasPainter.tempRect);
            return CanvasPainter.tempRect.width();
        }
        return 0;
    }

    public int getClipX() {
        if (this.canvas != null) {
            this.canvas.getClipBounds(CanvasPainter.tempRect);
            return CanvasPainter.tempRect.left;
        }
        return 0;
    }

    public int getClipY() {
        if (this.canvas != null) {
            this.canvas.getClipBounds(CanvasPainter.tempRect);
            return CanvasPainter.tempRect.top;
        }
        return 0;
    }

    public int getColor() {
        if (this.canvas != null) {
            // The alpha byte is masked off, so this returns 0xRRGGBB, while getPaintColor keeps
            // the alpha.
            return this.paint.getColor() & 0xFFFFFF;
        }
        return 0;
    }

    public GameFont getFont() {
        return this.font;
    }

    public int getTranslateX() {
        return this.translateX;
    }

    public int getTranslateY() {
        return this.translateY;
    }

    public void setAlpha(int alpha) {
        // setColor forces alpha back to 255, so a value set here lasts only until the next
        // setColor.
        this.paint.setAlpha(alpha);
    }

    public void setClip(int x, int y, int width, int height) {
        if (this.canvas != null) {
            // The rectangle is taken in translated coordinates and moved to canvas ones: after
            // translate(10, 5), setClip(0, 0, 20, 20) clips x 10..30 and y 5..25.
            x += this.translateX;
            y += this.translateY;
            // From the base clip and an identity matrix, so the clip is unmapped; then the translate.
            this.canvas.restoreToCount(1);
            this.canvas.save();
            this.canvas.setMatrix(null);
            // Each call replaces any earlier clip instead of intersecting with it.
            this.canvas.clipRect(x, y, x + width, y + height);
            this.canvas.translate(this.translateX, this.translateY);
        }
    }

    public void setColor(int color) {
        if (this.canvas != null) {
            // The alpha byte is forced to 255, so 0x123456 becomes 0xFF123456. The font paint gets
            // the same colour so text matches shapes.
            color |= 0xFF000000;
            this.paint.setColor(color);
            this.font.getPaint().setColor(color);
        }
    }

    public void setFont(GameFont font) {
        if (this.canvas != null) {
            if (font == null) {
                // A null font falls back to the default, and the new font takes the current paint
                // colour, alpha included.
                font = GameFont.getDefault();
            }
            this.font = font;
            this.font.getPaint().setColor(this.paint.getColor());
        }
    }

    /**
     * The running total is kept because setClip must add it back for its clip and apply it again
     * after restoring.
     */
    public void translate(int x, int y) {
        if (this.canvas != null) {
            this.translateX += x;
            this.translateY += y;
            this.canvas.translate(x, y);
        }
    }
}
