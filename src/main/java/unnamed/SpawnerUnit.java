package unnamed;

/**
 * Units that move between idle, walking and attacking on random timers, and fire shots through
 * missiles.
 */
public class SpawnerUnit extends SpriteGroup2 {
  
  // fields
  protected MissilePool missiles;
  /**
   * States 6, 7, 8 and 12 are used as bare numbers below.
   */
  public final int stateIdle = 0;
  public final int stateWander = 1;
  public final int stateWalkLeft = 2;
  public final int stateWalkRight = 3;
  public final int stateRunLeft = 4;
  public final int stateRunRight = 5;
  public final int minDelay = 800;
  public final int delayRange = 1000;
  
  protected int[] hitDamages;
  protected int[] flags;
  protected int[] pieceTypes;
  protected int[] pieceIds;
  private int quotaA = 0;
  private int quotaB = 0;
  private int quotaC = 0;
  
  // constructors
  public SpawnerUnit(int capacity, int depth) {
    super(capacity, depth);
    hitDamages = new int[capacity];
    flags = new int[capacity];
    pieceTypes = new int[capacity];
    pieceIds = new int[capacity];
  }
  
  // methods
  private void setAction(int index, int state) {
	pendingAction[index] = true;
	// With a non-negative random value the delay is 800 to 1799. For example, random 2345 gives
	// 800 + 345 = 1145.
	timers[index] = minDelay + (GameEngine.nextRandom() % delayRange);
	states[index] = state;
  }
  
  private void fireAt(int index, int type) {
	missiles.fire(type, getBounds(index, 1)[0], getBounds(index, 1)[1], hitDamages[index]);
  }
  
  private void chooseAction(int index) {
	attached[index] = effects.spawn(12, mirrored[index]);
	
	// Faces the player: frame 9 with shot types 0-2 when the player is to the left, frame 11 with
	// types 3-5 otherwise.
	if (player.getX(1) < getX(index)) {
	  setFrame(index, 9);
	  // The player counts as above or below only when more than one frame height away vertically;
	  // otherwise the middle type is used.
	  if (player.getY(1) < getY(index) - getFrameHeight(index)) {
		fireAt(index, 0);
	  }
	  else if (player.getY(1) > getY(index) + getFrameHeight(index)) {
		fireAt(index, 2);
	  }
	  else {
		fireAt(index, 1);
	  }
	}
	else {
	  setFrame(index, 11);
	  if (player.getY(1) < getY(index) - getFrameHeight(index)) {
		fireAt(index, 3);
	  }
	  else if (player.getY(1) > getY(index) + getFrameHeight(index)) {
		fireAt(index, 5);
	  }
	  else {
		fireAt(index, 4);
	  }
	}
	// State 12 blocks onGrab.
	setAction(index, 12);
  }
  
  private void updatePiece(int index) {
	if (pieceIds[index] != -1) {
	  int[] b = getBounds(index, 2);
	  pieces.relocate(pieceIds[index], b[0], b[1]);
	}
  }
  
  private void pickNextAction(int index) {
	switch(states[index]) {
	  // Idle has no transition from here.
	  case (stateIdle):
		break;
	  case (stateWander):
		// With a non-negative random value: 10% walk left, 10% walk right, 80% keep wandering.
		int r = GameEngine.nextRandom() % 100;
	  
	    // choose a probability and direction
	    if (r >= 90) {
		  setAction(index, stateWalkLeft);
	    }
	    else if (r >= 80) {
		  setAction(index, stateWalkRight);
	    }
		else {
		  setAction(index, stateWander);
	    }
		break;
	  case (stateWalkLeft):
		if ((GameEngine.nextRandom() % 100) >= 50) {
		  setAction(index, stateWander);
	    }
	    else {
		  setAction(index, stateWalkRight);
	    }
		break;
	  case (stateWalkRight):
		if ((GameEngine.nextRandom() % 100) >= 50) {
		  setAction(index, stateWander);
	    }
	    else {
		  setAction(index, stateWalkLeft);
	    }
		break;
	  default:
		break;
	}
  }
  
  @Override
  public void setAnchor(int box, int type) {
	// Revives the first dead unit only. If none is dead, the box is not used.
	for (int i = 0; i < capacity; i++) {	
	  if (dead[i]) {
		// place object above ground
		setPosition(i, tiles[box][0] + (tiles[box][2] / 2), tiles[box][1] + tiles[box][3]);

		// The roam range is half the box width. The walk handlers use it as the distance allowed from
		// home.
		setRoamRange(i, tiles[box][2] / 2);
		setHomePosition(i, getX(i), getY(i));

		tags[i] = box;
		dead[i] = false;
		onScreen[i] = true;
		attached[i] = -1;
	    setAction(i, 0);

		// place piece
		if (pieceTypes[i] != -1) {
		  // A piece is placed only for units given a type by the quotas.
		  pieceIds[i] = pieces.spawn(pieceTypes[i]);
		}
		
		break;
	  }
    }
  }
  
  @Override
  protected void updateGrab(int index) {
	// States 7 and 8 skip grab and shot handling.
	if (!(states[index] == 7 || states[index] == 8)) {
	  int x = player.getX(1), y = player.getY(1);
	  
	  // hit or grab?
      if (x >= getX(index) - range && x <= getX(index) + range && 
	    y >= getY(index) - range && y <= getY(index) + range && 
	    attached[index] == -1 && !dead[index]) {
        onGrab(index);
      }
	  // shooting?
	  else if (attached[index] >= 0) {
	    // The shot follows the unit, one frame height above it.
	    effects.moveTo(attached[index], getX(index), getY(index) - getFrameHeight(index));

		if (!effects.isInUse(attached[index])) {
		  // unbind shot
          effects.reset(attached[index]);
		  attached[index] = -1;
		}
      }
	}
  }
  
  @Override
  protected void onGrab(int index) {
    if (!(states[index] == stateRunRight || states[index] == stateRunLeft ||
		  states[index] == 8 || states[index] == 7 ||
		  states[index] == 12)) {
	  setState(index, 6);
    } // end if
  }
  
  @Override
  protected void updateWander(int index) {
	super.updateWander(index);

	// count down to the next action
    timers[index] -= scale;
	if (timers[index] <= 0) {
	  pickNextAction(index);
	}
  }
  
  @Override
  protected void updateInBeam(int index) {
	super.updateInBeam(index);
  }
  
  public void setMissiles(MissilePool missiles) {
	this.missiles = missiles;
  }
  
  @Override
  public void loadTiles(ObjectList list) {
	// Five values per box, of which only the first four are read. A trailing partial group is
	// ignored by the integer division.
	tiles = new int[list.size() / 5][4];
	// A release needs 3000 accumulated power.
	spawnPool = new SpawnPool(tiles.length, 3000);
	spawnPool.setTarget(this);
	  
	for (int i = 0; i < tiles.length; i++) {
	  // add box id to pool
	  spawnPool.addId(i);
		
	  for (int j = 0; j < 4; j++) {
		tiles[i][j] = ((Integer)list.get((i * 5) + j)).intValue(); 
	  }				
	}
  }
  
  @Override
  protected void updateDead(int index) {
	if (pendingAction[index]) {
	  // register empty box
	  spawnPool.add(tags[index], -1);
	}
	super.updateDead(index);
  }
  
  @Override
  protected void updateWalkLeft(int index) {
	if (pendingAction[index]) {
      // Runs once per state entry, until pendingAction is set again.
      setFrame(index, 4);
	  mirrored[index] = true;
	  pendingAction[index] = false;
	} // end if

	timers[index] -= scale;
	// Leaves early if it walks further left of home than its roam range.
	if (timers[index] <= 0 || getX(index) < getHomePosition(index)[0] - getRoamRange(index)) {
	  pickNextAction(index);
	}
  }
  
  @Override
  protected void updateWalkRight(int index) {
    if (pendingAction[index]) {
      setFrame(index, 5);					
      mirrored[index] = false;
      pendingAction[index] = false;
    } // end if

	timers[index] -= scale;
	if (timers[index] <= 0 || getX(index) > getHomePosition(index)[0] + getRoamRange(index)) {
	  pickNextAction(index);
	}
  }
  
  @Override
  protected void updateReact(int index) {
	chooseAction(index);
  }
  
  @Override
  protected void updateFalling(int index) {}
  
  @Override
  protected void updateHurt(int index) {}
  
  @Override
  protected void updateFade(int index) {
	if (variants[index] == 10 || variants[index] == 12) {
	  setAction(index, stateWander);
	}
  }
  
  @Override
  protected void updateCollect(int index) {
	// Removes the unit's piece before collection.
	if (pieceIds[index] != -1) {
	  pieces.despawn(pieceIds[index]);
	}
	super.updateCollect(index);
  }
  
  public void spawnGroup(int glyphRowId, int spriteId, int hitDamage, int loadValue) {
	for (int i = 0; i < capacity; i++) {
	  addSprite(glyphRowId, spriteId, 1, 0, 0);
	  loadValues[count - 1] = loadValue;
	  timers[count - 1] = 0;
	  dead[i] = true;
	  pendingAction[i] = true;
	  onScreen[i] = true;
	  hitDamages[i] = hitDamage;
	  pieceIds[i] = -1;
	  // Range is set on every pass, so the last sprite's frame height times 4 is the one kept.
	  setRange(getFrameHeight(count - 1) * 4);
	  
	  // set piece types
	  if (quotaA > 0) {
	    // Types are filled from quotaA first, then B, then C, and the rest get -1. For example,
	    // quotas 2,1,0 over capacity 4 give 0,0,1,-1.
	    pieceTypes[count - 1] = 0;
	    quotaA--;
	  }
	  else if (quotaB > 0) {
		pieceTypes[count - 1] = 1;
		quotaB--;
	  }
	  else if (quotaC > 0) {
		pieceTypes[count - 1] = 2;
		quotaC--;
	  }
	  else {
		pieceTypes[count - 1] = -1;
	  }
	}
	
	// activate spawns
	for (int i = 0; i < capacity; i++) {
	  // Needs at least capacity ids in the pool, otherwise pickRandom throws once ids is empty.
	  setAnchor(spawnPool.pickRandom(), 0);
	}
	
	// have spawn pool generate placements immediately after group
	spawnPool.setMinFillPercent(0);
	spawnPool.setReleaseFillPercent(10);
  }
  
  public void setQuotas(int quotaA, int quotaB, int quotaC) {
	this.quotaA = quotaA;
	this.quotaB = quotaB;
	this.quotaC = quotaC;
  }
  
  @Override
  public void update(int index) {
	super.update(index);
	updatePiece(index);
  }
}
