package unnamed;

public class TitleScene extends GameScreen3 {

	@Override
	public void setupWorld() {
		menu = new SpriteLayer();
		menu.setBgColor(0xffffff);
		menu.setHasBackground(true);
		menu.allocate(1);
		menu.addAnimated(2049, 2048, 0, 0, 0);
		// Centers the single frame on a 320x480 screen.
		menu.setPosition(0, (320 - menu.getFrameWidth(0)) / 2, (480 - menu.getFrameHeight(0)) / 2);
		addObject(menu);
	}

	@Override
	public void setupHud() {
	}

	@Override
	public void setupActors() {
	}

	@Override
	public void update2() {
		super.update2();
		// Switches to state 6 once elapsedTime reaches 3000.
		if (elapsedTime >= 3000) {
			GameEngine.currentScene.changeState((short) 6);
		}
	}

	@Override
	public void paint(CanvasPainter g) {
	}
}
