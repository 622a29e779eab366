package unnamed;

public class ModeScreen extends LevelScreen
{
	private ShopScreen shop;
	private boolean fromLevel = false;

	public ModeScreen(int lastState)
	{
		// States 9 and 11 (the two level screens) set fromLevel; 12 and any other state leave it off.
		switch (lastState) {
		case 9:
		case 11:
			fromLevel = true;
			break;
		case 12:
			fromLevel = false;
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
		if (fromLevel) {
			addRightButton(6162, 9217, new int[] {21, 19, 20});
		}
		else {
			addLeftButton(6162, 9217, new int[] {6, 4, 5});
		}
		addObject(buttons);
		progress.advance();
		shop = new ShopScreen(2);
		shop.buildLayout();
		addObject(shop);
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
		shop.onShow();
		progress.advance();
	}

	@Override
	protected void handleSelection()
	{
		switch (selection) {
		case 0:
			if (fromLevel) {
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
			if (fromLevel) {
				handleInput(0, 13);
			}
			else {
				handleInput(0, 12);
			}
			// The shop gets keys and pointer events only after the screen's own input handling,
			// and only while input is unlocked.
			shop.handleKeys(keys);
			shop.handlePointer(input);
		}
	}

	@Override
	protected void paint(CanvasPainter g)
	{
	}
}
