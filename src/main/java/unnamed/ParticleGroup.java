package unnamed;

/**
 * Fixed pool: spawn claims a slot and reset frees it. posX and posY hold the x and y passed to
 * setPosition.
 */
public class ParticleGroup extends MapLayer {

	private boolean[] inUse;

	private int[] posX;

	private int[] posY;

	public ParticleGroup(int size, int depth) {

		allocate(size);

		setDepth(depth);

	}

	@Override
	public void allocate(int size) {

		super.allocate(size);

		inUse = new boolean[size];

		posX = new int[size];

		posY = new int[size];

	}

	public boolean isInUse(int i) {

		return inUse[i];

	}

	public void reset(int index) {

		// Parks the slot at -10,-10 on frame 17.
		posX[index] = -10;
		posY[index] = -10;
		setPosition(index, -10, -10);

		setFrame(index, 17);
		inUse[index] = false;

	}
	
	/**
	 * Takes the first free slot. Returns -1 when all are in use, which the caller must check.
	 */
	public int spawn(int frame, boolean mirrored) {
    	int index = -1;
		for (int i = 0; i < capacity; i++) {
			if (!inUse[i]) {
				inUse[i] = true;
				setFrame(i, frame);
				index = i;
				break;
			}

		}
		return index;
	}

	/**
	 * Expects an empty group, since it writes at count - 1 after each add. It fills the group to
	 * capacity.
	 */
	public void clearAll() {

		for (int i = 0; i < capacity; i++) {
			addAnimated(0x2415, 0x2407, 12, -10, -10);
			inUse[count - 1] = false;
			posX[count - 1] = 0;
			posY[count - 1] = 0;
		}

	}

	public void moveTo(int index, int x, int y) {

		posX[index] = x;
		posY[index] = y;
	}

	@Override
	public void update() {

		if (isPaused()) {
			return;
		}

		for (int i = 0; i < capacity; i++) {

			if (inUse[i]) {
				setPosition(i, posX[i], posY[i]);
				// released once the animation wraps around every third frame
				if (((variants[i] + 1) % 3) == 0) {
					reset(i);
				}
			}

			// Runs for every slot, whether or not it is in use.
			super.update(i);

		}

	}
}
