/*
 * Queues spawn box ids and optional extra values, and hands them to a target SpriteGroup2 through
 * setAnchor, pacing the releases by accumulated power. add counts the queued ids and turns
 * releasing on once the pool reaches minFillPercent of capacity. release turns it off again when
 * the fill drops below releaseFillPercent, so releasing switches between the two levels.
 */
package unnamed;

public class SpawnPool {
  
  // fields
  private SpriteGroup2 target;
  private final int maxSize = 2000;
  private final int defaultMinFill = 40;
  private final int defaultReleaseFill = 20;
  private int minFillPercent = defaultMinFill;
  private int releaseFillPercent = defaultReleaseFill;
  private ObjectList ids = new ObjectList();
  private ObjectList extras = new ObjectList();
  private int accumulator = 0;
  private int count = 0;
  private boolean active = false;
  private int capacity;
  private int threshold;
  private int[] slots;
  private int[] phases;
  private boolean[] used;
  
  // constructors
  public SpawnPool(int count, int threshold) {
	capacity = count;
	this.threshold = threshold;
	
	slots = new int[count];
	phases = new int[count];
	used = new boolean[count];
	
	for (int i = 0; i < count; i++) {
	  slots[i] = -1;
	  used[i] = false;
	  phases[i] = 0;
	}
  }
  
  // methods
  public void setTarget(SpriteGroup2 target) {
	this.target = target;
  }
  
  /**
   * capacity must be above zero because fill is computed as count*100/capacity. For example, with
   * capacity 10 and the default 40%, releasing turns on at the fourth add.
   */
  public void add(int box, int extra) {
	ids.add(new Integer(box));
	if (extra > -1) {
	  extras.add(new Integer(extra));
	}
	
	count++;
	
	// start releasing once the pool is filled enough
	if ((count * 100 / capacity) >= minFillPercent) {
	  active = true;
	}
  }
  
  // accessors
  public void setThreshold(int amount) {
    threshold = amount;
  }
  
  public void setMinFillPercent(int percent) {
	minFillPercent = percent;
  }
  
  public void setReleaseFillPercent(int percent) {
    releaseFillPercent = percent;
  }
  
  public void addId(int box) {
	// used for picking spawn locations
	ids.add(new Integer(box));
  }
  
  // updates
  public void release(int power) {
	if (!active) return;
	
	// cap spawn count
	if ((count * 100 / capacity) >= releaseFillPercent) {		
	  accumulator += power;
	  
	  // Power builds up across calls until it reaches threshold. Then one id is used up and the
	  // accumulator restarts at zero.
	  if (accumulator >= threshold) {
		// pick location and hitbox
		int index = GameEngine.nextRandom() % ids.size();
		
		// bind object to hitbox and set frame
		if (extras.size() > 0) {
		  int extraIndex = GameEngine.nextRandom() % extras.size();
		  target.setAnchor(((Integer)ids.get(index)).intValue(), ((Integer)extras.get(extraIndex)).intValue());
		  extras.remove(extraIndex);
		}
		else {
		  target.setAnchor(((Integer)ids.get(index)).intValue(), 0);
		}
		ids.remove(index);
		accumulator = 0;
		count--;
	  }
	  
	}
	else {
	  // stop releasing until the pool fills up again
	  active = false;
	}
  }
  
  public int pickRandom() {
	// ids must not be empty, or the modulo divides by zero.
	int index = GameEngine.nextRandom() % ids.size();
	int value = ((Integer)ids.get(index)).intValue();
	ids.remove(index);
	return value;
  }
}
