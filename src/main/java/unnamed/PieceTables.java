/*
 * Holds constant lookup tables: per-level piece sequences indexed by row, then slot, then a short
 * list of values, plus small interval, damage, health and kind tables. The fields are final, but
 * in Java that fixes only the references, so any code can change entries and every reader sees the
 * change.
 */
package unnamed;

/**
 * Each three-level table row has seven int-array entries, where new int[1] is a single 0. Rows 0
 * of level3Sequences, level10Sequences, level18Sequences and level26Sequences are identical.
 * Rows 1 of level3Sequences, level10Sequences and level26Sequences are also identical.
 */
public class PieceTables {

	/**
	 * Rows 0 to 3 are each an ordering of 0 to 6; rows 2 and 3 match those of level26Sequences,
	 * and row 1 of level18Sequences matches row 2.
	 */
	public static final int[][][] level3Sequences = { { { 5 }, { 3 }, { 1 }, new int[1], { 2 }, { 4 }, { 6 } },
			{ { 6 }, { 4 }, { 2 }, new int[1], { 1 }, { 3 }, { 5 } },
			{ new int[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 } },
			{ new int[1], { 2 }, { 1 }, { 4 }, { 3 }, { 6 }, { 5 } },
			{ { 5, 3 }, { 4, 6 }, { 3, 1 }, { 2, 4 }, new int[1], { 1 }, { 2 } } };

	/**
	 * Rows come in pairs; rows 2 and 3 use only 0 to 2, and rows 4 and 5 are orderings of 0 to 6.
	 */
	public static final int[][][] level10Sequences = {

			{ { 5 }, { 3 }, { 1 }, new int[1], { 2 }, { 4 }, { 6 } },
			{ { 6 }, { 4 }, { 2 }, new int[1], { 1 }, { 3 }, { 5 } },

			{ { 1 }, new int[1], { 2 }, new int[1], { 1 }, new int[1], { 2 } },
			{ { 2 }, new int[1], { 1 }, new int[1], { 1 }, new int[1], { 2 } },

			{ { 6 }, { 4 }, { 2 }, { 5 }, { 3 }, { 1 }, new int[1] },
			{ { 5 }, { 3 }, { 1 }, { 6 }, { 4 }, { 2 }, new int[1] },

			{ { 5 }, { 2 }, { 2, 6 }, { 1 }, { 0, 3 }, { 4 }, new int[1] } };

	public static final int[][][] level18Sequences = { { { 5 }, { 3 }, { 1 }, new int[1], { 2 }, { 4 }, { 6 } },
			{ new int[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 } } };

	public static final int[][][] level26Sequences = { { { 5 }, { 3 }, { 1 }, new int[1], { 2 }, { 4 }, { 6 } },
			{ { 6 }, { 4 }, { 2 }, new int[1], { 1 }, { 3 }, { 5 } },
			{ new int[1], { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 } },
			{ new int[1], { 2 }, { 1 }, { 4 }, { 3 }, { 6 }, { 5 } },
			{ { 5 }, { 2 }, { 6 }, { 1 }, { 3 }, { 4 }, new int[1] } };

	public static final int[] intervalTable = { 2400, 2300, 2200, 2200 };

	/**
	 * Two rows of nine values, the same row count as healthTable has entries.
	 */
	public static final int[][] damageTable = { { 7, 10, 12, 15, 8, 1, 1, 1, 15 }, { 30, 50, 40, 50, 30, 10, 10, 10, 70 } };

	public static final int[] healthTable = { 3, 12 };

	/**
	 * intervalTable, kindTableA and kindTableB each have four entries.
	 */
	public static final int[][] kindTableA = { { 1 }, { 1, 2 }, { 1 }, { 1 } };

	public static final int[][] kindTableB = { new int[1], { 4 }, new int[1], { 0, 4 } };

}
