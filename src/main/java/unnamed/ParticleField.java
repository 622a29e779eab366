/*
 * Runs a 40-slot layer whose slot 0 leads and whose other slots follow. setThresholds should come
 * before spawnParticles, because the leader is placed at y = threshold. Each update moves
 * followers that are above threshold down to y = target. It then watches the leader's frame: after
 * dismiss() sets frame 18, reaching target swaps to frame 4 and sets reached; frame 5 swaps to
 * frame 3 and sets dismissed.
 */
package unnamed;

public class ParticleField extends MapLayer {

	private int threshold, target;
	private int dismissDepth, spread;
	private boolean finished, reached, dismissed;

	public ParticleField(int depth, int dismissDepth) {
		this.dismissDepth = dismissDepth;
		allocate(40);
		setDepth(depth);
		spread = 256;
		finished = false;
		reached = false;
		dismissed = false;
	}

	private void checkThreshold(int index) {
		// Only the y coordinate is replaced; x is kept.
		if (getY(index) < threshold) {
			setPosition(index, getX(index), target);
		}
	}

	public void spawnParticles(int screenWidth, int screenHeight) {
		addAnimated(7194, 7178, 17, screenWidth / 2, threshold);
		// Every third index gets frame 19 and is checked before the even test, so index 6 uses 19
		// rather than 20. Remaining even indices use 20 and odd ones use 21.
		for (int i = 1; i < capacity; i++) {
			if (i % 3 == 0) {
				// Followers start in a band spread pixels wide centered horizontally: with a width
				// of 320 and spread 256 the band starts at 32, shifted by nextRandom() % spread.
				int start = screenWidth / 2 - spread / 2;
				addAnimated(7194, 7178, 19, start + GameEngine.nextRandom() % spread, GameEngine.nextRandom() % screenHeight);
			} else if (i % 2 == 0) {
				int start = screenWidth / 2 - spread / 2;
				addAnimated(7194, 7178, 20, start + GameEngine.nextRandom() % spread, GameEngine.nextRandom() % screenHeight);
			} else {
				int start = screenWidth / 2 - spread / 2;
				addAnimated(7194, 7178, 21, start + GameEngine.nextRandom() % spread, GameEngine.nextRandom() % screenHeight);
			}
		}
	}

	public void setThresholds(int entry, int exit) {
		threshold = entry;
		target = exit;
	}

	@Override
	public void render(CanvasPainter g) {
		super.render(g);
	}

	public boolean isReached() {
		return reached;
	}

	public boolean isDismissed() {
		return dismissed;
	}

	/**
	 * Sets followers to frame 17 and the leader to 18, and moves the field to dismissDepth.
	 */
	public void dismiss() {
		if (finished) {

		} else {
			for (int i = 1; i < capacity; i++) {
				setFrame(i, 17);
			}
			setFrame(0, 18);
			setDepth(dismissDepth);
		}
	}

	@Override
	public void update() {
		if (isPaused()) {

		} else {
			// Followers are updated before the leader, so the leader's frame checks below see its
			// state after this tick's update.
			for (int i = 1; i < capacity; i++) {
				checkThreshold(i);
				super.update(i);
			}
			super.update(0);
			if (!dismissed) {
				// 18 is the frame dismiss() gives slot 0; once dismissed is true these checks
				// stop.
				if (variants[0] == 18) {
					if (getY(0) >= target) {
						setFrame(0, 4);
						reached = true;
					}
				} else if (variants[0] == 5) {
					setFrame(0, 3);
					dismissed = true;
				}
			}
		}
	}
}
