/*
 * Shows one animated sprite centered on a white 320x480 screen and switches the scene to state 6
 * once elapsedTime reaches 3000.
 */
package unnamed;

public class TitleScene extends GameScreen3 {

	@Override
	public void setupWorld() {
		spriteLayer = new SpriteLayer();
		spriteLayer.setBgColor(0xffffff);
		spriteLayer.setHasBackground(true);
		spriteLayer.allocate(1);
		spriteLayer.addAnimated(2049, 2048, 0, 0, 0);
		// A frame 200 wide and 100 high is placed at (60, 190).
		spriteLayer.setPosition(0, (320 - spriteLayer.getFrameWidth(0)) / 2, (480 - spriteLayer.getFrameHeight(0)) / 2);
		addObject(spriteLayer);
	}

	@Override
	public void setupHud() {
	}

	@Override
	public void setupActors() {
	}

	@Override
	public void update() {
		super.update();
		if (elapsedTime >= 3000) {
			GameEngine.currentScene.setState((short) 6);
		}
	}

	@Override
	public void paint(CanvasPainter g) {
	}
}
