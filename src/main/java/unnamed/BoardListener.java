/*
 * Drives board sprites whose animation frames depend on their type, with five frames per type
 * starting at typeId * 5, and reports their cell ids to a PieceManager. spawn records each new
 * sprite's cell, type and load value, and update runs the per-state handlers for every slot unless
 * paused. The dead handler calls upgrade and starts a countdown, and the idle handler calls
 * downgrade, so setListener must be called before either runs.
 */
package unnamed;

public class BoardListener extends SpriteGroup2 {
  
  // fields
  private PieceManager listener;
  private int lastWidth;
  private int[] cellIds;
  private int[] countdowns;
  private int[] phases;
  
  // constructor
  public BoardListener(int capacity, int depth) {
    super(capacity, depth);
    cellIds = new int[capacity];
    countdowns = new int[capacity];
    phases = new int[capacity];
  }
  
  // methods
  private void expire(int index) {
	// Counts down by scale on each update. At or below zero the sprite moves to state 0 with
	// pendingAction set, so the next handler starts its frame afresh.
	countdowns[index] -= scale;
	if (countdowns[index] <= 0) {
	  states[index] = 0;
	  pendingAction[index] = true;
	}
  }
  
  @Override
  protected void updateIdle(int index) {
	if (pendingAction[index]) {
	  pendingAction[index] = false;
	  setFrame(index, phases[index] * 5);
	}
	
	// Fires once the animation has moved one frame past the idle frame. For typeId 2 it starts at
	// frame 10 and fires at frame 11.
	if (variants[index] == ((phases[index] * 5) + 1)) {
	  listener.downgrade(cellIds[index]);
	  setState(index, 1);
	}
  }
  
  @Override
  protected void updateWander(int index) {
	if (pendingAction[index]) {
	  pendingAction[index] = false;
	  setFrame(index, (phases[index] * 5) + 1);
	}
  }
  
  @Override
  protected void updateInBeam(int index) {
	if (pendingAction[index]) {
	  pendingAction[index] = false;
	  setFrame(index, (phases[index] * 5) + 2);
	}
	
	if (getVariant(index) == ((phases[index] * 5) + 3)) {
	  setState(index, 8);
	}
  }
  
  public void setListener(PieceManager listener) {
	this.listener = listener;
  }
  
  @Override
  protected void updateDead(int index) {
    if (pendingAction[index]) {
      pendingAction[index] = false;
      // Countdown length comes from rewardParams[3][1], and expire reduces it by scale each
      // update.
      countdowns[index] = GameTables.rewardParams[3][1];
      listener.upgrade(cellIds[index]);
    }
	expire(index);
  }
  
  @Override
  protected void updateCollect(int index) {
	if (attached[index] > -1) {
	  effects.reset(attached[index]);
	  attached[index] = -1;
	}
	
	// Pays out only when the collect animation reaches its last frame, typeId * 5 + 4.
	if (getVariant(index) == ((phases[index] * 5) + 4)) {
	  player.addLoad(loadValues[index]);
	  states[index] = 10;
	  pendingAction[index] = true;
	}
  }
  
  public int getLastWidth() {
	return lastWidth;
  }
  
  public void spawn(int cellId, int typeId, int x, int y) {
	// add and set data
    addSprite(9239, 9226, 4, x, y);
	// The type picks the frame phase; the cell id is what the listener gets back on upgrade and
	// downgrade.
	phases[count - 1] = typeId;
	cellIds[count - 1] = cellId;
	// -1 means no countdown is running; updateDead loads the real length.
	countdowns[count - 1] = -1;
    loadValues[count - 1] = GameTables.rewardParams[3][0];
	setState(count - 1, 1);
	lastWidth = getFrameWidth(count - 1);
  }
  
  @Override
  public void update() {
    if (!isPaused()) {
      for (int i = 0; i < capacity; i++) {
        super.update(i);
      }
	}
  }
}
