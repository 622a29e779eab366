/*
 * Pools missiles that hit the player, each slot a sprite with a damage and a state of 0 free, 1
 * flying or 2 hit. fire claims a slot and sets only its position and starting frame. update
 * applies hits, frees slots that finish the hit frames or leave the screen, and animates the rest.
 */
package unnamed;

public class MissilePool extends MapLayer {
	// 0 = idle
	// 1 = flying
	// 2 = hit

	private final int kindSmall  = 0;
	private final int kindMedium = 1;
	private final int kindLarge  = 2;

	private int[] hitDamages;
	private int[] state;

	public MissilePool(int capacity, int depth) {
		hitDamages = new int[capacity];
		state = new int[capacity];

		allocate(capacity);
		setDepth(depth);
	}

	private void clearIfFinished(int i) {
		if (variants[i] == 7 && state[i] == 2) {
			freeSlot(i);
		}
	}

	private void tryHit(int i) {
		if (state[i] == 1 && contains(new int[]{getX(i), getY(i)}, player.getBounds(1, 0))) {
			player.takeDamage(hitDamages[i]);

			// Frame 6 starts the hit animation. clearIfFinished frees the slot at frame 7, the
			// same frame freeSlot parks on.
			setFrame(i, 6);
			state[i] = 2;
		}
	}

	public int findFreeSlot() {
		int i = -1;

		for (int index = 0; index < capacity; ++index) {
			if (state[index] == 0) {
				state[index] = 1;
				i = index;

				break;
			}
		}

		return i;
	}

	public void resetAll() {
		for (int i = 0; i < capacity; ++i) {
			addAnimated(9232, 9218, 7, 0, 0);

			state[i] = 0;
			hitDamages[i] = 0;
		}
	}

	public void freeSlot(int i) {
		state[i] = 0;

		setFrame(i, 7);
		setPosition(i, 0, 0);
	}

	public void fire(int type, int x, int y, int hitDamage) {
		int i = findFreeSlot();

		if (i > -1) {
			hitDamages[i] = hitDamage;

			setPosition(i, x, y);
			// The type argument is used directly as the starting frame.
			setFrame(i, type);
		}
	}

	@Override
	public void update() {
		if (!isPaused()) {
			for (int i = 0; i < capacity; ++i) {
				// Off-screen slots are freed even when idle.
				if (isOnScreen(i)) {
					if (state[i] != 0) {
						tryHit(i);
						clearIfFinished(i);

						super.update(i);
					}
				} else {
					freeSlot(i);
				}
			}
		}
	}
}
