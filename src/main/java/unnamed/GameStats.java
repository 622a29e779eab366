/*
 * Loads and saves player progress through ResourceCache2 callbacks, passing ints through
 * GameCanvas in a fixed order that loading must read back the same way. The constructor sets
 * defaults before loadAll, so stored values replace them and a missing entry resets them again.
 */
package unnamed;

/**
 * Keeps two cache entries. Entry 0 holds gold, hullLevel, holdLevel and speedLevel; entry 1
 * holds stage and 27 stage counts.
 */
public class GameStats extends ResourceCache2 {
	public static int hullLevel;
	public static int holdLevel;
	public static int gold;
	public static int speedLevel;
	public static int[] stageCounts;
	public static int stage;
	public static int spareCounter;

	public GameStats() {
		initCache(2);
		resetStats();
		resetCounters();
		loadAll();
	}

	private void resetStats() {
		gold = 0;

		hullLevel = 0;
		holdLevel = 0;
		speedLevel = 0;
	}

	private void resetCounters() {
		stage = 0;

		stageCounts = new int[27];

		for (int i = 0; i < 27; ++i) {
			stageCounts[i] = 0;
		}
	}

	@Override
	public void onEntryMissing(int index) {
		switch (index) {
			case 0:
				// Sixteen bytes fit the four ints saved for this entry.
				cache[index] = new byte[16];

				resetStats();

				break;
			case 1:
				// 112 bytes fit 28 ints, which are stage plus 27 counts.
				cache[index] = new byte[112];

				resetCounters();

				break;
			default:
		}
	}

	@Override
	public void onEntryLoaded(int index) {
		switch (index) {
			case 0:
				gold = GameCanvas.readInt();

				hullLevel = GameCanvas.readInt();
				holdLevel = GameCanvas.readInt();
				speedLevel = GameCanvas.readInt();

				break;
			case 1:
				stage = GameCanvas.readInt();

				// Fills the array that resetCounters made, so the constructor must have run that
				// first.
				for (int i = 0; i < 27; ++i) {
					stageCounts[i] = GameCanvas.readInt();
				}

				break;
			default:
		}
	}

	@Override
	public void onEntrySaved(int index) {
		switch (index) {
			case 0:
				GameCanvas.writeInt(gold);
				GameCanvas.writeInt(hullLevel);
				GameCanvas.writeInt(holdLevel);
				GameCanvas.writeInt(speedLevel);

				break;
			case 1:
				GameCanvas.writeInt(stage);

				for (int i = 0; i < 27; ++i) {
					GameCanvas.writeInt(stageCounts[i]);
				}

				break;
			default:
		}
	}
}
