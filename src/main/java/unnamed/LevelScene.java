/*
 * Raises GameStats.stage to tickCount (capped at 26) on entry. Each update then picks the next
 * scene state from tickCount.
 */
package unnamed;

public class LevelScene extends GameScreen3 {

	public LevelScene() {
		// With tickCount 30 and stage 12, stage becomes 26; with tickCount 5 and stage 12, it
		// stays 12.
		if (Math.min(GameTables.tickCount, 26) > GameStats.stage) {
			GameStats.stage = Math.min(GameTables.tickCount, 26);
		}
		GameEngine.overlay.saveEntry(1);
	}

	@Override
	protected void setupWorld() {
	}

	@Override
	protected void setupHud() {
	}

	@Override
	protected void setupActors() {
	}

	@Override
	public void update() {
		super.update();
		if (GameTables.tickCount <= 26) {
			// Ticks 3, 10, 18 and 26 select state 11; other ticks up to 26 select state 9.
			if (GameTables.tickCount == 3 || GameTables.tickCount == 10 || GameTables.tickCount == 18 || GameTables.tickCount == 26) {
				GameEngine.currentScene.setState((short) 11);
			} else {
				GameEngine.currentScene.setState((short) 9);
			}
		} else {
			// Past 26, tickCount is clamped back to 26 and state 12 is chosen.
			GameTables.tickCount = 26;
			GameEngine.currentScene.setState((short) 12);
		}
	}

	@Override
	protected void paint(CanvasPainter g) {
	}
}
