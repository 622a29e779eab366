package unnamed;

public class ItemPanel extends SpawnerUnit {

	public ItemPanel(int charId, int depth) {
		super(charId, depth);
	}

	public void layoutButtons() {
		super.spawnGroup(9242, 9229, GameTables.setpoints[0][0], GameTables.setpoints[0][1]);
		hudRenderer.setValue(GameTables.setpoints[0][2]);
	}

	@Override
	public void update() {
		if (isPaused()) {

		} else {
			hudRenderer.tick(scale);
			// Only live units that are on screen are updated.
			for (int i = 0; i < capacity; i++) {
				if (!dead[i] && isOnScreen(i)) {
					super.update(i);
				}
			}
		}
	}
}
