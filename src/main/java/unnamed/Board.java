/*
 * Builds a five-row grid of slot entries for a stage and draws each row as a static sprite in a
 * horizontal strip. The constructor allocates the layer and the grid, then buildLayout picks the
 * stage's ids, fills up to three consecutive groups of rows through fillSlots with shuffled frame
 * numbers, and finally shuffles whole rows. drawSlots turns each row into a static sprite, and
 * update forwards per-slot updates only for on-screen slots while the layer is not paused.
 */
package unnamed;

public class Board extends MapLayer {
  /**
   * Each row supplies three group counts, used in order as the first, second and third group sizes
   * by the constructor.
   */
  private final int[][] layout = GameTables.levelRatios;
  /**
   * Each row holds {baseId, pieceId, frame}. The three group counts must total at most five, the
   * row count set in the constructor.
   */
  private int[][] grid;
  
  @Override
  public void allocate(int size) {
    super.allocate(size);
  }
  
  // Fills count rows starting at start with a shuffled sequence of piece indices.
  private int fillSlots(int count, int poolSize, int baseId, int pieceId, int[][] slots, int start) {
    // The pool holds 0..poolSize-1 in shuffled order, so count must not exceed poolSize. Rows get
    // distinct frames, e.g. start 0, count 2 fills rows 0 and 1 and returns 2.
    int[] pool = new int[poolSize];
    for (int i = 0; i < pool.length; i++) {
      pool[i] = i;
    }
    this.shuffle(pool, 1);
    for (int i = start; i < start + count; i++) {
      slots[i][0] = baseId;
      slots[i][1] = pieceId;
      slots[i][2] = pool[i - start];
    }
    return start + count;
  }
  
  private void buildLayout(int firstCount, int secondCount, int thirdCount, int stage) {
    int thirdId, secondId, firstId, baseId = 0;
    switch (stage) {
      case 1:
        thirdId = 7168;
        secondId = 7169;
        firstId = 7170;
        baseId = 7187;
        break;
      case 2:
        thirdId = 7171;
        secondId = 7172;
        firstId = 7173;
        baseId = 7190;
        break;
      case 3:
        thirdId = 7174;
        secondId = 7175;
        firstId = 7176;
        baseId = 7192;
        break;
      default:
        // Unknown stages reuse the stage 1 ids, but stageRatios is still indexed by the given
        // stage.
        thirdId = 7168;
        secondId = 7169;
        firstId = 7170;
        baseId = 7187;
        break;
    } 
    // next chains the groups: the second group starts after the first, the third after the second,
    // and a zero count adds no rows.
    int next = 0;
    if (firstCount > 0)
      next = fillSlots(firstCount, GameTables.stageRatios[stage][0], baseId, firstId, this.grid, 0); 
    if (secondCount > 0)
      next = fillSlots(secondCount, GameTables.stageRatios[stage][1], baseId, secondId, this.grid, next); 
    if (thirdCount > 0)
      fillSlots(thirdCount, GameTables.stageRatios[stage][2], baseId, thirdId, this.grid, next); 
    // Each row j is swapped with row nextRandom() % j, so rows never filled by a group stay {0, 0,
    // 0} and are shuffled in with the rest.
    for (int j = 1; j < this.grid.length; j++) {
      this.swapRows(this.grid, j, GameEngine.nextRandom() % j);
    } 
  }
  
  public Board(int layoutIndex, int stage, int size, int depth) {
    allocate(size);
    setDepth(depth);
    setHasBackground(false);
    // The grid must exist before buildLayout, which writes into it.
    this.grid = new int[5][3];
    buildLayout(this.layout[layoutIndex][0], this.layout[layoutIndex][1], this.layout[layoutIndex][2], stage);
  }
  
  public void drawSlots(int y) {
      for (int i = 0; i < this.capacity; i++) {
          final int baseId = this.grid[i][0];
          final int pieceId = this.grid[i][1];
          final int frame = this.grid[i][2];
          // Math.min(480, 320) is 320, so each slot is 320 wide and centered at 320 * i + 160,
          // e.g. slot 2 lands at x = 800.
          final int halfSize = Math.min(480, 320) / 2;
          this.addStatic(baseId, pieceId, frame, Math.min(480, 320) * i + halfSize, y);
      }
  }
  
  @Override
  public void update() {
    if (!isPaused())
      for (int i = 0; i < this.capacity; i++) {
        if (isOnScreen(i))
          super.update(i); 
      }  
  }
}
