/*
 * Screen built on LevelScreen. setupWorld stacks five background sprites, all placed at (160,
 * 240), and one left button; setupActors puts a scrollable text label inside the bounds of the
 * last background sprite. update handles the button and then scrolling, and choosing the button or
 * pressing key 18 sets the scene state to 1.
 */
package unnamed;

public class TitleScreen extends LevelScreen
{
	private SpriteLayer background;
	private int[] bounds;

	public TitleScreen()
	{
		progress.startProgress(3);
	}

	@Override
	protected void setupWorld()
	{
		super.setupWorld();

		background = new SpriteLayer();
		background.allocate(5);
		background.setDepth(2);
		background.setHasBackground(false);
		background.addStatic(6173, 6153, 0, 160, 240);
		background.addStatic(6174, 6154, 0, 160, 240);
		background.addStatic(6171, 6151, 0, 160, 240);
		background.addStatic(6172, 6152, 0, 160, 240);
		background.addStatic(6180, 6160, 3, 160, 240);
		addObject(background);

		createButtons(1, 3, 0);
		addLeftButton(6162, 9217, new int[] {6, 4, 5});
		addObject(buttons);
	}

	@Override
	protected void setupHud()
	{
		progress.advance();
	}

	@Override
	protected void setupActors()
	{
		label = new Label();
		label.allocateTexts(1);
		label.setDepth(25);
		label.setVisible(true);
		label.setTextBank(0, 0);
		// The box takes the bounds of the last background sprite added, the one using frame 3, so
		// setupWorld must run first.
		bounds = background.getBounds(background.getCount() - 1, 0);
		label.addTextBox(strings.getString(25), bounds[0], bounds[1], bounds[2], bounds[3]);
		label.setSprite(6180, 6160);
		label.loadBox(12);
		label.setFontBank(1);
		// The version literal follows strings.getString(33) on the same line; a blank line precedes
		// strings.getString(49).
		label.setText(strings.getString(32) + "\n" + strings.getString(33) + "0.1.68" + "\n\n" + strings.getString(49));
		label.setScrollable(true);
		addObject(label);
		progress.advance();
	}

	@Override
	protected void handleSelection()
	{
		switch (selection) {
		case 0:
			GameEngine.currentScene.setState((short) 1);
			break;
		}
	}

	public void handleScroll()
	{
		// While the pointer is down, the key checks below are skipped for that update.
		if (input.pressed[0]) {
			// A drag counts only once the pointer is at least 50 pixels from where it went down:
			// down at y 100 and now at y 160 moves a line up.
			if (input.getDownY(0) < input.getY(0)
				&& input.getY(0) - input.getDownY(0) >= 50) {
				label.moveLineUp();
			}
			else if (input.getDownY(0) > input.getY(0)
				&& input.getDownY(0) - input.getY(0) >= 50) {
				label.moveLineDown();
			}
		}
		else if (keys.isJustPressed(17)) {
			label.scrollDown();
		}
		else if (keys.isJustPressed(14)) {
			label.scrollUp();
		}
		else if (keys.isJustPressed(18)) {
			label.setVisible(false);
			GameEngine.currentScene.setState((short) 1);
		}
	}

	@Override
	public void update()
	{
		super.update();
		// Button and scroll input are handled only while the screen is not paused.
		if (!paused) {
			handleInput(0, 12);
			handleScroll();
		}
	}

	@Override
	protected void paint(CanvasPainter g)
	{
	}
}
