package unnamed;

public class ModeScreen extends LevelScreen
{
	private ShopScreen cursor;
	private boolean bonusMode = false;

	public ModeScreen(int worldMapActiveLevel)
	{
		// Levels 9 and 11 select bonus mode; 12 and any other level keep it off.
		switch (worldMapActiveLevel) {
		case 9:
		case 11:
			bonusMode = true;
			break;
		case 12:
			bonusMode = false;
			break;
		}
		// Four steps: two in setupWorld, one in setupHud, one in setupActors.
		progress.startProgress(4);
	}

	@Override
	protected void setupWorld()
	{
		super.setupWorld();

		createButtons(6, 3, 0);
		if (bonusMode) {
			addRightButton(6162, 9217, new int[] {21, 19, 20});
		}
		else {
			addLeftButton(6162, 9217, new int[] {6, 4, 5});
		}
		addObject(buttons);
		progress.advance();
		cursor = new ShopScreen(2);
		cursor.buildLayout();
		addObject(cursor);
		progress.advance();
	}

	@Override
	protected void setupHud()
	{
		progress.advance();
	}

	@Override
	protected void setupActors()
	{
		cursor.onShow();
		progress.advance();
	}

	@Override
	protected void handleSelection()
	{
		switch (selection) {
		case 0:
			if (bonusMode) {
				// The counter is raised before switching to scene 10, so the new scene sees the
				// new value.
				++GameTables.tickCount;
				GameEngine.currentScene.setState((short) 10);
			}
			else {
				System.out.println("left activate");
				GameEngine.currentScene.setState((short) 12);
			}
			break;
		}
	}

	@Override
	public void update()
	{
		super.update();
		if (!paused) {
			if (bonusMode) {
				handleInput(0, 13);
			}
			else {
				handleInput(0, 12);
			}
			// The cursor gets keys and pointer events only after the screen's own input handling,
			// and only while input is unlocked.
			cursor.handleKeys(keys);
			cursor.handlePointer(input);
		}
	}

	@Override
	protected void paint(CanvasPainter g)
	{
	}
}
