/*
 * Drives every java.util.Random method from one 64-bit xorshift state. nextLong advances the
 * state, next(bits) keeps its low bits, and the floating-point methods scale those bits into [0,
 * 1).
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random {

	private long seed;

	public XorShiftRandom() {
		super();
		setSeed(System.currentTimeMillis());
	}

	public XorShiftRandom(long seed) {
		super();
		setSeed(seed);
	}

	@Override
	protected int next(int bits) {
		if (bits <= 0) {
			throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
		}
		// For 32 bits the mask keeps the low 32 bits of a fresh nextLong.
		return (int) (nextLong() & ((1L << bits) - 1L));
	}

	@Override
	public double nextDouble() {
		// 26 + 27 = 53 random bits divided by 2^53 give a double in [0, 1).
		return (((long) (next(26)) << 27) + next(27)) / ((double) (1L << 53));
	}

	@Override
	public float nextFloat() {
		return next(24) / ((float) (1 << 24));
	}

	@Override
	public int nextInt() {
		return (int) nextLong();
	}

	@Override
	public int nextInt(int bound) {
		// For a positive bound the result lies in 0..bound-1.
		return Math.abs(nextInt() % bound);
	}

	// xorshift step (21, 35, 4)
	@Override
	public long nextLong() {
		long t = seed;
		t ^= t << 21;
		t ^= t >>> 35;
		t ^= t << 4;
		return seed = t;
	}

	@Override
	public void setSeed(long seed) {
		// A zero state stays zero under xorshift, so seed 0 starts from 1 instead.
		this.seed = seed != 0 ? seed : 1;
	}
}
