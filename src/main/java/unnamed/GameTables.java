/*
 * Holds static int tables and one mutable counter, tickCount, which starts at 0. The four
 * per-level tables, levelRatios, levelSettings, levelSpawns and levelFlags, have 27 rows each. The
 * other tables have 3 or 4 rows.
 */
package unnamed;

public class GameTables {
    public static int tickCount = 0;
    /**
     * Three columns per row. Each non-zero row sums to 5, and the rows at indexes 3, 10, 18 and 26
     * are all zeros.
     */
    public static final int[][] levelRatios = {new int[]{5, 0, 0}, new int[]{5, 0, 0}, new int[]{5, 0, 0}, new int[]{0, 0, 0}, new int[]{4, 1, 0}, new int[]{4, 1, 0}, new int[]{4, 1, 0}, new int[]{3, 1, 1}, new int[]{3, 1, 1}, new int[]{2, 2, 1}, new int[]{0, 0, 0}, new int[]{2, 2, 1}, new int[]{2, 2, 1}, new int[]{1, 3, 1}, new int[]{1, 3, 1}, new int[]{0, 3, 2}, new int[]{0, 3, 2}, new int[]{0, 2, 3}, new int[]{0, 0, 0}, new int[]{0, 2, 3}, new int[]{0, 2, 3}, new int[]{0, 1, 4}, new int[]{0, 1, 4}, new int[]{0, 0, 5}, new int[]{0, 0, 5}, new int[]{0, 0, 5}, new int[]{0, 0, 0}};
    /**
     * Four rows of three, each summing to 16.
     */
    public static final int[][] stageRatios = {new int[]{9, 4, 3}, new int[]{9, 4, 3}, new int[]{3, 7, 6}, new int[]{0, 5, 11}};
    /**
     * Three values per level. Only at indexes 3, 10, 18 and 26, the rows that are all zeros in
     * levelRatios and levelSpawns, is the third value 50 rather than 80.
     */
    public static final int[][] levelSettings = {new int[]{30, 120000, 80}, new int[]{50, 120000, 80}, new int[]{50, 120000, 80}, new int[]{100, 120000, 50}, new int[]{70, 180000, 80}, new int[]{70, 180000, 80}, new int[]{80, 180000, 80}, new int[]{80, 180000, 80}, new int[]{80, 180000, 80}, new int[]{100, 180000, 80}, new int[]{100, 120000, 50}, new int[]{100, 180000, 80}, new int[]{120, 180000, 80}, new int[]{120, 200000, 80}, new int[]{120, 180000, 80}, new int[]{130, 200000, 80}, new int[]{130, 180000, 80}, new int[]{130, 180000, 80}, new int[]{100, 120000, 50}, new int[]{150, 230000, 80}, new int[]{150, 210000, 80}, new int[]{150, 210000, 80}, new int[]{170, 210000, 80}, new int[]{170, 210000, 80}, new int[]{170, 210000, 80}, new int[]{200, 300000, 80}, new int[]{100, 200000, 50}};
    /**
     * Three rows of four values, each row rising from left to right.
     */
    public static final int[][] upgradeTable = {new int[]{100, 130, 180, 250}, new int[]{30, 60, 120, 200}, new int[]{8, 9, 10, 11}};
    /**
     * Four entries, the last being 0.
     */
    public static final int[] upgradeSteps = {12, 18, 24, 0};
    /**
     * Ten counts per level. The rows at indexes 3, 10, 18 and 26 are all zeros here too.
     */
    public static final int[][] levelSpawns = {new int[]{1, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, new int[]{1, 0, 0, 1, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 0, 0, 1, 0, 0, 0, 1, 0, 0}, new int[]{1, 0, 0, 0, 0, 1, 0, 1, 0, 0}, new int[]{1, 0, 0, 0, 0, 1, 0, 1, 0, 1}, new int[]{1, 0, 0, 1, 0, 1, 0, 1, 0, 1}, new int[]{1, 0, 0, 1, 0, 1, 0, 2, 1, 0}, new int[]{1, 3, 0, 1, 0, 1, 0, 1, 1, 1}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 3, 0, 0, 1, 0, 0, 0, 2, 0}, new int[]{1, 3, 0, 0, 0, 0, 1, 0, 0, 1}, new int[]{1, 4, 0, 0, 1, 0, 1, 2, 0, 0}, new int[]{1, 4, 0, 1, 0, 0, 1, 2, 0, 0}, new int[]{1, 4, 0, 0, 1, 1, 0, 3, 0, 0}, new int[]{1, 5, 0, 0, 0, 0, 0, 3, 0, 0}, new int[]{1, 5, 0, 0, 0, 0, 0, 0, 2, 1}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 4, 2, 1, 1, 0, 0, 0, 0, 0}, new int[]{1, 4, 2, 0, 0, 1, 1, 2, 0, 1}, new int[]{0, 4, 3, 1, 0, 0, 1, 0, 3, 0}, new int[]{0, 2, 4, 0, 0, 0, 0, 3, 0, 2}, new int[]{1, 5, 2, 1, 0, 0, 1, 1, 2, 0}, new int[]{0, 0, 5, 0, 0, 0, 0, 2, 0, 2}, new int[]{1, 3, 0, 0, 0, 0, 0, 2, 2, 2}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Twelve 0/1 flags per level; the first 14 rows are all zeros.
     */
    public static final int[][] levelFlags = {new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0}, new int[]{1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, new int[]{0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0}, new int[]{0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0}, new int[]{1, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0}, new int[]{1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1}, new int[]{1, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0}, new int[]{0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0}, new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}};
    /**
     * Four rows of five values; the first two rows have 0 in the first and last columns.
     */
    public static final int[][] stageParams = {new int[]{0, 100, 10000, 40000, 0}, new int[]{0, 100, 15000, 30000, 0}, new int[]{30, 25, 20000, 45000, 0}, new int[]{25, 30, 22000, 42000, 2000}};
    public static final int[][] bonusParams = {new int[]{1, 1, 13000}, new int[]{2, 2, 15000}, new int[]{2, 2, 18000}};
    /**
     * Four rows of two; the first three share the second value 2000.
     */
    public static final int[][] rewardParams = {new int[]{1, 2000}, new int[]{3, 2000}, new int[]{5, 2000}, new int[]{5, 40000}};
}
