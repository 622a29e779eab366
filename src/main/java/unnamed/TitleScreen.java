package unnamed;

public class TitleScreen extends LevelScreen
{
	private SpriteLayer background;

	public TitleScreen()
	{
		// setupHud and setupActors each advance one step.
		Display.setProgressSteps(3);
	}

	@Override
	protected void setupWorld()
	{
		super.setupWorld();

		background = new SpriteLayer();
		background.allocate(5);
		background.setLayer(2);
		background.setHasBackground(false);
		background.addStatic(6173, 6153, 0, 160, 240);
		background.addStatic(6174, 6154, 0, 160, 240);
		background.addStatic(6171, 6151, 0, 160, 240);
		background.addStatic(6172, 6152, 0, 160, 240);
		background.addStatic(6180, 6160, 3, 160, 240);
		addChild(background);

		createBoard(1, 3, 0);
		createBoardFull(6162, 9217, new int[] {6, 4, 5});
		addChild(board);
	}

	@Override
	protected void setupHud()
	{
		Display.advanceProgress();
	}

	@Override
	protected void setupActors()
	{
		textBox = new Label();
		textBox.allocateTexts(1);
		textBox.setStyle(25);
		textBox.setActive(true);
		textBox.setOffset(0, 0);
		// The last background item gives the text box bounds, so the box frame must stay the last
		// addStatic call above.
		bounds = background.getBounds(background.getCount() - 1, 0);
		textBox.setTitle(Strings.get(25), bounds[0], bounds[1], bounds[2], bounds[3]);
		textBox.setSprite(6180, 6160);
		textBox.loadBox(12);
		textBox.setLayer2(1);
		// The version literal follows Strings.get(33) on the same line; a blank line precedes
		// Strings.get(49).
		textBox.setText(Strings.get(32) + "\n" + Strings.get(33) + "0.1.68" + "\n\n" + Strings.get(49));
		textBox.setHighlight(true);
		addChild(textBox);
		Display.advanceProgress();
	}

	@Override
	protected void onLoaded()
	{
		switch (selectedOption) {
		case 0:
			GameEngine.currentScene.switchTo((short) 1);
			break;
		}
	}

	public void handleTouch()
	{
		// Touch takes precedence over keys. A vertical swipe of at least 50 pixels scrolls one
		// line; a downward swipe moves up; shorter swipes do nothing.
		if (input.pressed[0]) {
			if (input.getStartY(0) < input.getEndY(0)
				&& input.getEndY(0) - input.getStartY(0) >= 50) {
				textBox.moveLineUp();
			}
			else if (input.getStartY(0) > input.getEndY(0)
				&& input.getStartY(0) - input.getEndY(0) >= 50) {
				textBox.moveLineDown();
			}
		}
		else if (keys.isPressed(17)) {
			textBox.scrollDown();
		}
		else if (keys.isPressed(14)) {
			textBox.scrollUp();
		}
		else if (keys.isPressed(18)) {
			// The text box is deactivated before leaving for scene 1.
			textBox.setActive(false);
			GameEngine.currentScene.switchTo((short) 1);
		}
	}

	@Override
	public void update2()
	{
		super.update2();
		if (!inputLocked) {
			handleInput(0, 12);
			handleTouch();
		}
	}

	@Override
	protected void paint(CanvasPainter g)
	{
	}
}
