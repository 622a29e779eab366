/*
 * Wraps an existing frame so it can be drawn at its own alpha. The constructor copies the base
 * frame's fields, texture and texture coordinates. drawFrame then sets the painter's alpha around
 * a single region draw and restores it afterwards.
 */
package unnamed;

/**
 * Sprite drawn with its own alpha, 255 by default, which setAlpha replaces.
 */
class AlphaSprite extends FrameData {

    private short alpha = 255;

    AlphaSprite(FrameData base) {
        base.copyTo(this);
        base.copyTexture(this);
        base.copyTexCoords(this);
    }

    @Override
    public void drawFrame(CanvasPainter g, int originX, int originY, int flags) {
        // Zero alpha skips drawing entirely, with no painter calls at all.
        if(alpha == 0) return;
        int drawX = originX + this.getDrawX(flags);
        int drawY = originY + this.getDrawY(flags);
        GameImage tex = this.texture;
        short texX = this.texX;
        short texY = this.texY;
        int prevAlpha = g.getAlpha();
        // The painter's alpha is switched and restored only when it differs from this sprite's
        // alpha.
        if(prevAlpha != this.alpha) {
            g.setAlpha(this.alpha);
            g.drawRegion(tex, texX, texY, this.srcW, this.srcH, flags, drawX, drawY, 20);
            g.setAlpha(prevAlpha);
        } else {
            g.drawRegion(tex, texX, texY, this.srcW, this.srcH, flags, drawX, drawY, 20);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = (short) alpha;
    }

    @Override
    public FrameData copy() {
        return this;
    }

    @Override
    public boolean isDerived() {
        return true;
    }
}
