/*
 * Spawns one bonus group from GameTables.bonusParams[0] and, on each unpaused update, releases
 * spawnPool by scale before updating the units.
 */
package unnamed;

public class ItemPanel extends SpawnerUnit {

	public ItemPanel(int capacity, int depth) {
		super(capacity, depth);
	}

	public void spawnUnits() {
		super.spawnGroup(9242, 9229, GameTables.bonusParams[0][0], GameTables.bonusParams[0][1]);
		spawnPool.setThreshold(GameTables.bonusParams[0][2]);
	}

	@Override
	public void update() {
		if (isPaused()) {

		} else {
			spawnPool.release(scale);
			// Dead and off-screen slots are skipped entirely and are not updated.
			for (int i = 0; i < capacity; i++) {
				if (!dead[i] && isOnScreen(i)) {
					super.update(i);
				}
			}
		}
	}
}
