/*
 * Draws a loading screen made of optional tiles, a background fill, a centered sprite, a caption
 * and a progress bar on a fixed 320x480 area. setLayerFlags chooses which layers each mode draws.
 * startProgress sets progress to 0 and total, and the first render paints everything. After each
 * advance(), render repaints only the bar fill. Rendering stops once progress exceeds total, which
 * is also the state before startProgress (progress 1, total 0) and after completeProgress.
 */
package unnamed;

public class ProgressLayer extends Entity {

	/**
	 * getInstance creates this lazily, but the constructor is public, so separate instances can
	 * also be built.
	 */
	public static ProgressLayer instance;
	private int bgColor, tileId, textBank, stringId, mode;
	private int[] spriteRef = new int[2], barColors = new int[2], barOrigin;
	private boolean[][] layerFlags = new boolean[3][5];
	private int cellSize, cellStep, maxSteps, progress, total;
	private FrameBank resources;
	private boolean segmented;

	public static ProgressLayer getInstance() {
		if (instance == null) {
			instance = new ProgressLayer();
		}
		return instance;
	}

	public ProgressLayer() {
		barOrigin = new int[2];
		cellSize = 24;
		// With cellSize 24: 320 % 24 = 8, halved to 4, plus 24 gives x 28; y is 480 - 28 - 24 =
		// 428.
		barOrigin[0] = (320 % cellSize / 2) + cellSize;
		barOrigin[1] = 480 - barOrigin[0] - cellSize;
		cellStep = cellSize;
		maxSteps = 10;
		progress = 1;
		total = 0;
		resources = FrameBank.getInstance();
		segmented = false;
	}

	public void setSpriteRef(int spriteId, int meshId) {
		spriteRef[0] = spriteId;
		spriteRef[1] = meshId;
	}

	public void setText(int bank, int string) {
		textBank = bank;
		stringId = string;
	}

	public void setBarColors(int frameColor, int fillColor) {
		barColors[0] = frameColor;
		barColors[1] = fillColor;
	}

	/**
	 * Flag columns: 0 tiles, 1 background fill, 2 sprite, 3 text, 4 bar. mode must be below the
	 * layerFlags length.
	 */
	public void setLayerFlags(int mode, boolean tiles, boolean fill, boolean sprite, boolean text, boolean bar) {
		layerFlags[mode][0] = tiles;
		layerFlags[mode][1] = fill;
		layerFlags[mode][2] = sprite;
		layerFlags[mode][3] = text;
		layerFlags[mode][4] = bar;
	}

	@Override
	public void render(CanvasPainter g) {
		if (progress > total) {

		} else if (progress == 0) {
			// first frame: draw the full screen, later frames only redraw the bar
			g.setClip(0, 0, 320, 480);
			if (layerFlags[mode][1]) {
				g.setColor(bgColor);
				g.fillRect(0, 0, 320, 480);
			}
			if (layerFlags[mode][0]) {
				FrameData[] sprites = ResourceLoader.loadSpritesFromId(tileId);
				// The <= bound adds one extra tile to cover the remainder: 32-pixel tiles give 11
				// columns spanning 352 pixels.
				for (int i = 0; i <= 320 / sprites[0].srcW; i++) {
					for (int j = 0; j <= 480 / sprites[0].srcH; j++) {
						sprites[0].drawFrame(g, i * sprites[0].srcW, j * sprites[0].srcH, 0);
					}
				}
			}
			if (layerFlags[mode][2]) {
				FrameData[] frames = ResourceLoader.loadSpritesFromId(spriteRef[0]);
				// -1 means a single frame drawn at the screen center; any other id composes the
				// frames through a mesh.
				if (spriteRef[1] == -1) {
					frames[0].drawFrame(g, 160, 240, 0);
				} else {
					PackedMesh mesh = ResourceLoader.loadMesh(spriteRef[1]);
					mesh.setParts(frames);
					mesh.drawParts(g, 0, 160, 240, 0);
				}
			}
			if (layerFlags[mode][3]) {
				// The string is read from the current group before selectBank switches to textBank.
				String text = resources.strings.getString(stringId);
				resources.selectBank(textBank);
				resources.renderer.drawString(g, text, (320 - resources.renderer.stringWidth(text))
						/ 2, barOrigin[1] - resources.renderer.getHeight(), 20);
			}
			if (layerFlags[mode][4]) {
				g.setColor(barColors[0]);
				// The frame is five nested rectangles, for i from 6 to 10, each inset by i and 11
				// cells wide minus twice the inset.
				for (int i = cellSize / 4; i < cellSize / 2 - 1; i++) {
					g.drawRect(barOrigin[0] + i, barOrigin[1] + i, cellSize * 11 - i * 2 - 1, cellSize * 2 - i * 2 - 1);
				}
				g.setColor(barColors[1]);
				// This equals floor(progress * maxSteps / total): progress 3, maxSteps 10 and
				// total 6 give 5. In segmented mode the value is a pixel width; otherwise it is a
				// count of cellStep-wide cells.
				int pixels = total == 0 ? 0 : progress * maxSteps * 1000 / total / 1000;
				if (segmented) {
					g.fillRect(barOrigin[0] + cellSize / 2, barOrigin[1] + cellSize / 2, pixels, cellSize);
				} else {
					for (int i = 0; i < pixels; i++) {
						g.fillRect(barOrigin[0] + cellSize / 2 + i * cellStep, barOrigin[1] + cellSize / 2 - 1, cellStep, cellSize);
					}
				}
			}
		} else if (layerFlags[mode][4]) {
			g.setColor(barColors[1]);
			// No zero check is needed here, because this branch requires 1 <= progress <= total.
			int pixels = progress * maxSteps * 1000 / total / 1000;
			g.setClip(0, 0, 320, 480);
			if (!segmented) {
				for (int i = 0; i < pixels; i++) {
					// Each cell is cellStep - 1 wide, leaving 1-pixel gaps between cells; at
					// progress == total the last cell is redrawn at full width.
					g.fillRect(barOrigin[0] + cellSize / 2 + i * cellStep, barOrigin[1] + cellSize / 2, cellStep - 1, cellSize);
				}
				if (progress == total) {
					int finalSeg = barOrigin[0] + cellSize / 2;
					g.fillRect(finalSeg + (pixels - 1) * cellStep, barOrigin[1] + cellSize / 2, cellStep, cellSize);
				}
			} else {
				g.fillRect(barOrigin[0] + cellSize / 2, barOrigin[1] + cellSize / 2, pixels, cellSize);
			}
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void resizeLayers(int newSize) {
		// Existing flags are discarded, and mode must stay below newSize.
		layerFlags = new boolean[newSize][5];
	}

	public void startProgress(int amount) {
		total = amount;
		progress = 0;
	}

	public void setSegments(int mask) {
		// Mask 0 gives a continuous bar up to 240 pixels wide. Masks above 3 are clamped to 3.
		// Mask 2 gives 12-pixel cells with 20 steps.
		segmented = mask == 0;
		if (mask > 3) {
			mask = 3;
		}
		if (!segmented) {
			cellStep = cellSize / mask;
			maxSteps = mask * 10;
		} else {
			maxSteps = cellSize * 10;
		}
	}

	public void setBgColor(int color) {
		bgColor = color;
	}

	@Override
	public void update() {
	}

	public void advance() {
		progress++;
	}

	public void completeProgress() {
		// Going past total makes render draw nothing from now on.
		progress = total + 1;
	}

	@Override
	public void load() {
	}

	@Override
	public void unload() {
	}
}
