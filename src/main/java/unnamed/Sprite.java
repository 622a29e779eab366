/*
 * Plays an animation span stored in a PackedMesh. setFrame decodes the span's part count, loop
 * count and start from spanInfo. advance consumes elapsed time against per-part durations, looping
 * or stopping by loopCount. It moves posX/posY by the change in the per-part offsets, optionally
 * interpolated and mirrored or swapped by flipFlags. paint draws the part chosen by
 * frameIndexBase. setMesh must come before setFrame.
 */
package unnamed;

public class Sprite extends Drawable {

	private PackedMesh mesh;
	private byte prevAnim;
	public byte flipFlags;
	public short posX, posY;
	public short lastX, lastY;
	private TileRegion frameSet;
	private char frameCount, animStart, subTime;
	private short frameIndex, frameIndexBase;
	private short deltaX, deltaY;
	private byte loopCount;
	private short frameSetId = -1;
	public byte mirror = -1;

	@Override
	public int getWidth(int flags) {
		return getFrameSet().getWidth(flags);
	}

	@Override
	public int getHeight(int flags) {
		return getFrameSet().getHeight(flags);
	}

	@Override
	public int getBox(int flags, int[] values, int part) {
		return this.frameCount > 0 ? mesh.fillQuads(getFrameId(), flags, values, part) : 0;
	}

	@Override
	public void drawFrame(CanvasPainter g, int dx, int dy, int flipFlags) {
		// Offsets and flip bits are applied only for this paint and then undone, so the sprite's
		// own state is unchanged afterwards.
		this.posX += dx;
		this.posY += dy;
		this.flipFlags ^= flipFlags;
		paint(g);
		this.posX -= dx;
		this.posY -= dy;
		this.flipFlags ^= flipFlags;
	}

	public void setMesh(PackedMesh mesh) {
		this.mesh = mesh;
	}

	@Override
	public int getBoxCount() {
		return this.frameCount > 0 ? mesh.getEntryCount(getFrameId()) : 0;
	}

	public void setFrame(int id) {
		frameSetId = (short) id;
		frameSet = null;
		// packed: low 10 bits frame count, bits 10..15 loop count, high 16 bits first part
		int span = mesh.spanInfo[id];
		frameCount = (char) (span & 1023);
		animStart = (char) (span >>> 16);
		// The arithmetic shift sign-extends bits 10..15, so a loop count can be negative. advance
		// only decrements positive counts, so a negative count never reaches zero.
		loopCount = (byte) (span << 16 >> 26);
		setSubFrame(0);
		deltaX = 0;
		deltaY = 0;
	}

	public void setSubFrame(int frame) {
		subTime = 0;
		int partRef = mesh.partRefs[animStart + frame];
		// The part word holds a signed 10-bit x offset in bits 12..21 and a y offset in bits
		// 2..11. Its top 10 bits are the frame id and its low 2 bits are the interpolation flag.
		deltaX = (short) (partRef << 10 >> 22);
		deltaY = (short) (partRef << 20 >> 22);
		frameIndex = frameIndexBase = (short) frame;
		// The top two bits of indexBytes give a part's priority; the low six bits index
		// mesh.extras for its duration.
		prevAnim = (byte) (mesh.indexBytes[animStart + frameIndexBase] >> 6 & 3);
	}

	public boolean advance(int time) {
		if (loopCount == 0) {
			lastX = posX;
			lastY = posY;
			return false;
		}
		if (frameCount != 0) {
			int t = subTime + time;
			int duration;
			int partRef;
			int t2;
			short oldFrameIndex;
			oldFrameIndex = this.frameIndex;
			// Whole part durations are consumed in turn. With subTime 30, time 50 and durations 40
			// then 100, t drops to 40 on part 1 and stops there.
			while (t >= (duration = mesh.extras[mesh.indexBytes[animStart + this.frameIndex] & 63])) {
				t -= duration;
				if (++this.frameIndex == frameCount) {
					if (loopCount > 0) {
						loopCount--;
						// On the last loop the sprite holds the final part with its time fully
						// used.
						if (loopCount == 0) {
							this.frameIndex--;
							t = duration;
							break;
						}
					}
					this.frameIndex = 0;
					partRef = mesh.partRefs[animStart + frameCount - 1];
					// Subtracting the final part's offset rebases the accumulated offset, so the
					// next cycle keeps moving forward instead of jumping back.
					deltaX = (short) (deltaX - (partRef << 10 >> 22));
					deltaY = (short) (deltaY - (partRef << 20 >> 22));
				}
				t2 = mesh.indexBytes[animStart + this.frameIndex] >> 6 & 3;
				// A part with lower priority than the last accepted one is passed over and does
				// not become the drawn part. Priority 3 stops consuming time early.
				if (prevAnim > t2) {
					continue;
				}
				prevAnim = (byte) t2;
				oldFrameIndex = this.frameIndex;
				if (t2 == 3) {
					break;
				}
			}
			t2 = mesh.partRefs[animStart + this.frameIndex];
			int cx = t2 << 10 >> 22;
			int cy = t2 << 20 >> 22;
			// interpolate the offset towards the next frame
			if ((t2 & 3) > 0) {
				if (loopCount != 0) {
					if (this.frameIndex + 1 != frameCount || loopCount != 1) {
						int cx2, cy2, i;
						if (this.frameIndex + 1 == frameCount) {
							cx2 = cx;
							cy2 = cy;
							i = 0;
						} else {
							cx2 = cy2 = 0;
							i = this.frameIndex + 1;
						}
						partRef = mesh.partRefs[i + animStart];
						cx2 += partRef << 10 >> 22;
						cy2 += partRef << 20 >> 22;
						// alpha is the elapsed fraction in 4096ths: 20 of 40 gives 2048, the
						// halfway point toward the next part's offset.
						int alpha = (t << 12) / duration;
						cy += alpha * (cy2 - cy) >> 12;
						cx += alpha * (cx2 - cx) >> 12;
					}
				}
			}
			// Only the change since the previous offset moves the sprite. Bit 4 of flipFlags swaps
			// axes, bit 2 negates the x delta and bit 1 negates the y delta.
			int cdx = cx - deltaX;
			int cdy = cy - deltaY;
			subTime = (char) t;
			deltaX = (short) cx;
			deltaY = (short) cy;
			frameIndexBase = (short) oldFrameIndex;
			this.lastX = this.posX;
			this.lastY = this.posY;
			if (flipFlags == 0) {
				this.posX += cdx;
				this.posY += cdy;
			} else if ((flipFlags & 4) == 0) {
				this.posX += (flipFlags & 2) == 0 ? cdx : -cdx;
				this.posY += (flipFlags & 1) == 0 ? cdy : -cdy;
			} else {
				this.posX += (flipFlags & 1) == 0 ? cdy : -cdy;
				this.posY += (flipFlags & 2) == 0 ? cdx : -cdx;
			}
			// This stays true while loops remain, and always for negative counts.
			return loopCount != 0;
		}
		return false;
	}

	public int getLoops() {
		return loopCount < 0 ? -1 : loopCount;
	}

	public TileRegion getFrameSet() {
		if (frameSet == null) {
			// The cached frame set is cleared by setFrame and reloaded here on first use.
			frameSet = mesh.getCellFrame(frameSetId);
		}
		return frameSet;
	}

	public int getFrameId() {
		return this.mesh.partRefs[this.animStart + this.frameIndexBase] >>> 22;
	}

	public int getFlip() {
		return flipFlags;
	}

	@Override
	public int getType() {
		return 2;
	}

	public int getX() {
		return posX;
	}

	public int getY() {
		return posY;
	}

	@Override
	public void paint(CanvasPainter g) {
		if (mesh != null && this.frameCount != 0) {
			int frameId = this.mesh.partRefs[this.animStart + this.frameIndexBase] >>> 22;
			mesh.drawParts(g, frameId, posX, posY, flipFlags);
			// Clearing prevAnim lets the next advance accept a part of any priority.
			prevAnim = 0;
		}
	}

	public void setX(int x) {
		this.posX = (short) x;
	}

	public void setY(int y) {
		this.posY = (short) y;
	}
}
