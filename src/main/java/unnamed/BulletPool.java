/*
 * Pools bullets aimed at the player, one sprite slot each, with parallel arrays for velocity,
 * damage, drain, kind and a state of 0 free, 1 flying or 2 hit. aimAt turns a firing point into a
 * velocity and claims a slot, then update moves flying slots, applies hits and frees slots whose
 * hit animation ended or that left the screen.
 */
package unnamed;

public class BulletPool extends MapLayer {
	private final int kindSmall  = 0;
	private final int kindMedium = 1;
	private final int kindLarge  = 2;

	private int[] drainPercents;
	private int[] state;

	private int[] velocityX;
	private int[] velocityY;

	private int[] hitDamages;
	private int[] kind;


	private int speed;

	public BulletPool(int capacity, int depth) {
		allocate(capacity);
		setDepth(depth);
		// Evaluates to 16, and aimAt multiplies each axis delta by it.
		speed = Math.max(480, 320) / 30;
	}

	private void spawn(int velX, int velY, int x, int y, int hitDamage, int drainPercent, int size) {
		int i = findFreeSlot();

		if (i > -1) {
			hitDamages[i] = hitDamage;
			drainPercents[i] = drainPercent;

			setPosition(i, x, y);
			// Each kind owns three frames starting at size * 3: flying, hit, and the last one
			// clearIfFinished waits for. Size 1 uses frames 3, 4 and 5.
			setFrame(i, size * 3 + 0);

			// velocityX and velocityY hold the velocity. syncPosition adds it to the current
			// position on each update.
			velocityX[i] = velX;
			velocityY[i] = velY;

			kind[i] = size;
		}
	}

	private void clearIfFinished(int i) {
		if (variants[i] == kind[i] * 3 + 2 && state[i] == 2) {
			freeSlot(i);
		}
	}

	private int isqrt(int n) {
		int r;
		if (n <= 1) {
			r = n;
		} else {
			r = n / 2;

			do {
				// Newton steps stop once the guess no longer shrinks. For 100 the guess runs 50,
				// 26, 14, 10.
				r = (r + n / r) / 2;
			} while (r > ((n / r + r) / 2));
		}

		return r;
	}

	private void syncPosition(int i) {
		if (state[i] == 1) {
			int x = velocityX[i] * scale / 750;
			int y = velocityY[i] * scale / 750;

			setPosition(i, x + getX(i), y + getY(i));
		}
	}

	private void tryHit(int i) {
		if (state[i] == 1 && contains(new int[]{getX(i), getY(i)}, player.getBounds(1, 0))) {
			player.startWaiting();
			player.drain(drainPercents[i]);
			player.takeDamage(hitDamages[i]);

			// Steps to the kind's hit frame and snaps to the player, and state 2 keeps the bullet
			// from hitting again.
			setFrame(i, variants[i] + 1);
			setPosition(i, player.getX(1), player.getY(1));

			state[i] = 2;
		}
	}

	@Override
	public void allocate(int capacity) {
		super.allocate(capacity);

		hitDamages = new int[capacity];
		drainPercents = new int[capacity];
		state = new int[capacity];
		kind = new int[capacity];
		velocityX = new int[capacity];
		velocityY = new int[capacity];
	}

	public void resetAll() {
		for (int i = 0; i < capacity; ++i) {
			addAnimated(11274, 11268, 11, 0, 0);

			state[i] = 0;
			hitDamages[i] = 0;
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

	public void freeSlot(int i) {
		state[i] = 0;

		setFrame(i, 11);
		setPosition(i, 0, 0);
	}

	public void aimAt(int x, int y, int hitDamage, int drainPercent, int size) {
		int px = player.getX(1);
		int py = player.getY(1);

		// Deltas are scaled by 100 under the root, so dist is ten times the distance. From (0, 0)
		// to a player at (300, 400) it is 5000, dist / 100 is 50 and the velocity is (96, 128). A
		// player closer than 10 units gets no bullet.
		int dist = isqrt((px - x) * (px - x) * 100 + (py - y) * (py - y) * 100);

		// the velocity is divided by dist / 100, so it must not be zero
		if (dist / 100 > 0) {
			spawn((px - x) * speed / (dist / 100), (py - y) * speed / (dist / 100), x, y, hitDamage, drainPercent, size);
		}
	}

	@Override
	public void update() {
		if (!isPaused()) {
			for (int i = 0; i < capacity; ++i) {
				// Off-screen slots are freed whatever their state. Moving runs before the hit test
				// so that the test sees the new position.
				if (isOnScreen(i)) {
					if (state[i] != 0) {
						syncPosition(i);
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
