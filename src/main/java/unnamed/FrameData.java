/*
 * One sprite frame: a rectangle in a shared texture, its offset from the draw anchor and an
 * optional collision box. Bit 4 of the flags swaps the axes. Without it, bit 2 mirrors x and bit 1
 * mirrors y; with it, the two bits trade roles. load unpacks ten shorts into the fields,
 * loadFrames binds one image to every frame of a set, and copy and replaceWithCopies turn frames
 * into AlphaSprite copies.
 */
package unnamed;

import java.io.DataInputStream;

public class FrameData extends Drawable {
  private static int reservedValue = 55524;
  public byte flags;
  short texX;
  short texY;
  public short srcX;
  public short srcY;
  public short srcW;
  public short srcH;
  public short offsetX;
  public short offsetY;
  public short boxW;
  public short boxH;
  GameImage texture;

  FrameData() {
  }

  static void loadFrames(FrameData[] frames, int id, byte[] palette, DataInputStream stream) {
    GameImage image = ResourceLoader.loadImage(id, palette);
    for (int i = 0; i < frames.length; ++i) {
      // Every frame of the set shares this one image object.
      frames[i].texture = image;
    }
  }

  public static void replaceWithCopies(FrameData[] frames) {
    // Only the first frame is checked, and an empty array is left as it is.
    if (frames.length <= 0 || frames[0].isDerived()) {
      return;
    }
    for (int j = 0; j < frames.length; ++j) {
      frames[j] = frames[j].copy();
    }
  }

  public static boolean swapsAxes(int flags) {
    return (flags & 4) != 0;
  }

  @Override
  public int getWidth(int flags) {
    // With bit 4 set a 16x32 frame reports width 32 and height 16.
    if ((flags & 4) == 0) {
      return srcW;
    }
    return srcH;
  }

  @Override
  public int getHeight(int flags) {
    if ((flags & 4) == 0) {
      return srcH;
    }
    return srcW;
  }

  @Override
  public int getBox(int flags, int[] values, int part) {
    // A box exists only when both sides are positive. With fewer than five slots values is left
    // untouched, but 1 is still returned.
    boolean hasBox = boxW > 0 && boxH > 0;
    if (hasBox && values.length >= 5) {
      values[0] = getBoxX(flags);
      values[1] = getBoxY(flags);
      values[2] = getBoxWidth(flags);
      values[3] = getBoxHeight(flags);
      values[4] = -1;
    }
    return hasBox ? 1 : 0;
  }

  @Override
  public void drawFrame(CanvasPainter g, int x, int y, int flags) {
    // srcX and srcY act as the offset from the anchor, and mirroring maps it to -(offset + size).
    // For example srcX = -8 and srcW = 16 give -8 again, so a centered frame stays centered.
    final int drawX = x + getDrawX(flags);
    final int drawY = y + getDrawY(flags);
    // Empty frames are skipped after the offsets are computed, so nothing is drawn for them.
    if (srcW <= 0 || srcH <= 0) {
      return;
    }
    g.drawRegion(texture, texX, texY, srcW, srcH, flags, drawX, drawY, 20);
  }

  /**
   * Texture coordinates and the image are not copied here; copyTexCoords and copyTexture handle
   * them separately.
   */
  void copyTo(FrameData target) {
    target.srcX = this.srcX;
    target.srcY = this.srcY;
    target.srcW = this.srcW;
    target.srcH = this.srcH;
    target.offsetX = this.offsetX;
    target.offsetY = this.offsetY;
    target.boxW = this.boxW;
    target.boxH = this.boxH;
    target.flags = this.flags;
  }

  /**
   * Order of the values: srcX, srcY, texX, texY, srcW, srcH, offsetX, offsetY, packed box width,
   * box height.
   */
  void load(short[] values) {
    srcX = values[0];
    srcY = values[1];
    texX = values[2];
    texY = values[3];
    srcW = values[4];
    srcH = values[5];
    offsetX = values[6];
    offsetY = values[7];
    // Bit 15 of the packed value becomes flags and the low 15 bits become boxW, e.g. 0x8010 gives
    // boxW 16 and flags 1.
    boxW = (short) (values[8] & 32767);
    boxH = values[9];
    flags = (byte) ((values[8] & 65535) >>> 15);
  }

  public int getDrawX(int flag) {
    if ((flag & 4) != 0) {
      if ((flag & 1) == 0) {
        return srcY;
      }
      return -(srcY + srcH);
    } else {
      if ((flag & 2) == 0) {
        return srcX;
      }
      return -(srcX + srcW);
    }
  }

  public int getDrawY(int flag) {
    if ((flag & 4) != 0) {
      if ((flag & 2) == 0) {
        return srcX;
      }
      return -(srcX + srcW);
    } else {
      if ((flag & 1) == 0) {
        return srcY;
      }
      return -(srcY + srcH);
    }
  }

  @Override
  public int getBoxCount() {
    return boxW > 0 && boxH > 0 ? 1 : 0;
  }

  public void setAlpha(int alpha) {
  }

  void copyTexCoords(FrameData target) {
    target.texX = texX;
    target.texY = texY;
  }

  void copyTexture(FrameData target) {
    target.texture = this.texture;
  }

  public FrameData copy() {
    ResourceLoader.ensureLoaded();
    return new AlphaSprite(this);
  }

  /**
   * The box origin is the frame offset plus the box offset, mirrored over the box's own size in
   * the same way as getDrawX.
   */
  public final int getBoxX(int flag) {
      if ((flag & 4) != 0) {
          if ((flag & 1) == 0) {
              return this.srcY + this.offsetY;
          }
          return -(this.srcY + this.offsetY + this.boxH);
      }
      else {
          if ((flag & 2) == 0) {
              return this.srcX + this.offsetX;
          }
          return -(this.srcX + this.offsetX + this.boxW);
      }
  }

  public final int getBoxY(int flag) {
      if ((flag & 4) != 0) {
          if ((flag & 2) == 0) {
              return this.srcX + this.offsetX;
          }
          return -(this.srcX + this.offsetX + this.boxW);
      }
      else {
          if ((flag & 1) == 0) {
              return this.srcY + this.offsetY;
          }
          return -(this.srcY + this.offsetY + this.boxH);
      }
  }

  public final int getBoxWidth(int flag) {
    if ((flag & 4) == 0) {
      return boxW;
    }
    return boxH;
  }

  public boolean isDerived() {
    return false;
  }

  public final int getBoxHeight(int flag) {
    if ((flag & 4) == 0) {
      return boxH;
    }
    return boxW;
  }

  @Override
  public int getType() {
    return 0;
  }
}
