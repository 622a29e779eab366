/*
 * Manages up to ten falling sprites, each slot running a phase machine once per update: idle (0),
 * approach (1), exit (2) and reset (3), with -1 meaning free. setPhase marks a change in pending,
 * so each step applies its entry frame once on the next update. Idle checks use the GameScreen
 * timer, limitY and the player, and exit checks the boss. So setBase and setLimitY must be called
 * before a slot goes idle, and setBoss before a slot reaches exit.
 */
package unnamed;

public class MissileManager extends MapLayer{
	private int[] baseFrames;
	private GameScreen base;
	private boolean[] pending;
	private int[] phases;	
	private final int slotCount=10;	
	private int count2=0;
	private EnemyBehavior boss;
	private int limitY;
	private int[] timePenalties;
	private int[] hitDamages;
	private int[] slotIds;	
	public MissileManager(int depth){
		// The slot arrays always hold slotCount (10) entries; the argument only goes to setDepth.
		allocate(slotCount);
		setDepth(depth);
	}
	private void exitStep(int i)
	{
		if (this.pending[i]) 
		{
			this.pending[i] = false;
		}
		tryHitBoss(i);
	}
	private void idleStep(int i)
	{
		if(pending[i]){
			this.setFrame(i, this.baseFrames[i]);
			this.pending[i] = false;
		}
		// All three checks run in order and the last setPhase wins. For example, if tryEngage sets
		// phase 1 and tryHitPlayer then hits, the player still takes damage and the phase ends as
		// 3.
		tryDamage(i);
		tryEngage(i);
		tryHitPlayer(i);
	}
	/**
	 * clearSlot leaves phases at -1, so setPhase(i, 0) always counts as a change and idleStep
	 * reapplies frame 4 on the next update.
	 */
	private void claimSlot(int i)
	{
		this.hitDamages[i] = PieceTables.damageTable[0][8];
		this.timePenalties[i] = PieceTables.damageTable[1][8];
		this.slotIds[i] = 0;
		this.setPhase(i, 0);
		this.setFrame(i, 4);
		this.baseFrames[i] = 4;
	}	
	private int findFreeSlot()
	{
		// Returns the lowest free index, or -1 when all slots are taken, in which case spawn drops
		// the request.
		int index = -1;

		for(int i = 0; i < this.capacity; ++i) {
			// -1 marks a free slot. clearSlot sets it, and claimSlot claims a slot by setting
			// it to 0.
			if(this.slotIds[i] == -1) {
				index = i;
				break;
			}
		}

		return index;
	}
	private void tryEngage(int slot) {
		// The test point is half a frame height above y, the same point tryHitPlayer uses.
		if (this.inRect(getX(slot), getY(slot) - this.getFrameHeight(slot) / 2, player.getTargetBox())) {
			this.setPhase(slot, 1);
		}

	}	
	private void tryDisengage(int slot) {
		if (!this.inRect(getX(slot), getY(slot) - this.getFrameHeight(slot) / 2, player.getTargetBox())) {
			this.setPhase(slot, 0);
		}
	}	
	private void tryHitPlayer(int i)
	{
		if( this.inRect (getX(i),
				 getY(i)-getFrameHeight(i)/2,
		 player.getCoreBox())
		){
			player.takeDamage(hitDamages[i]);
			setPhase(i,3);
		}
	}	
	private void tryHitBoss(int i)
	{
		// Unlike the player checks, this point is half a frame height below y. A finished boss is
		// ignored, and each hit costs the boss 1.
		int x = this.getX(i);
		int y = this.getY(i) + this.getFrameHeight(i) / 2;
		if(!this.boss.isFinished() && this.inRect(x, y, this.boss.getCurrentRect())) {
			this.boss.takeDamage(1);
			this.setPhase(i, 3);
		}
	}	
	private void tryDamage(int i)
	{
		// Fires when x lies strictly between 0 and worldWidth and y is at most limitY. The timer
		// then loses timePenalties[i] and the slot moves to reset.
		if(getX(i)>0
			&& getX(i)<worldWidth
			&& getY(i)<=limitY
		){
			base.reduceTime(timePenalties[i]);
			this.playEffect(3);
			setPhase(i,3);
		}

	}
	private void clearSlot(int i)
	{
		this.pending[i] = false;
		this.slotIds[i] = -1;
		this.timePenalties[i] = 0;
		this.hitDamages[i] = 0;
		this.phases[i] = -1;
		this.setPosition(i, -32, -32);
	}
	private void approachStep(int slot)
	{
		if (this.pending[slot]) 
		{
			this.pending[slot] = false;
			this.setFrame(slot, this.baseFrames[slot] + 1);
		}
		tryDisengage(slot);
		tryHitPlayer(slot);
		// With baseFrames 4, approach shows frame 5 and moves to exit when frame 6 is reached.
		if (variants[slot] == 2+baseFrames[slot])//last frame in this direction
		{
			this.setPhase(slot, 2);//EXIT
		}
	}
	private void resetStep(int slot){
		
		if(pending[slot]){
			this.pending[slot] = false;
			this.setFrame(slot, 17);
		}
		
		// Once variants reaches 18, one past the entry frame 17, the slot is freed.
		if(this.variants[slot] == 18) {
			this.clearSlot(slot);
		}		
	}	
	private void runState(int i)
	{
		switch (phases[i]) {
			case 0: idleStep(i);
				break;
			case 1: approachStep(i);
				break;
			case 2: exitStep(i);
				break;
			case 3: resetStep(i);
				break;
			default:
				break;
		}
	}
	private void setPhase(int slot, int phase)
	{
		if (this.phases[slot] != phase) {
			this.phases[slot] = phase;
			this.pending[slot] = true;
		}
	}		
	@Override
	public void allocate(int capacity)
	{
		// super.allocate runs first, and the six parallel arrays below share its capacity and are
		// indexed by slot number.
		super.allocate(capacity);

		this.slotIds = new int[capacity];
		this.timePenalties= new int[capacity];
		this.hitDamages = new int[capacity];
		this.pending = new boolean[capacity];
		this.phases = new int[capacity];
		this.baseFrames = new int[capacity];
	}	
	public void spawn(int x,int y)
	{
		int slotId = findFreeSlot();
		if(slotId > -1) {
			this.setPosition(slotId, x, y);
			this.claimSlot(slotId);
			// The clip bounds are {0, 0, worldWidth, y}, set for each slot at spawn time.
			int[] bounds = new int[4];
			bounds[2] = worldWidth;
			bounds[3] = y;
			this.setClipBounds(slotId, bounds);
		}
	}
	public void setBase(GameScreen base) {
		this.base = base;
		
	}
	@Override
	public void render(CanvasPainter g) {
		super.render(g);
	}
	public void setBoss(EnemyBehavior boss) {
		this.boss=boss;}
	
	public void clearAll(){
		// Each pass adds one sprite and clears the entry at count-1, marking it free at -32,-32.
		// allocate zero-fills slotIds, so spawn finds no free slot until this has run.
		for(int i=0;i<capacity;i++){
			addAnimated(9240,9227,0,0,0);
			clearSlot(count-1);
		}
	}
	
	public void setLimitY(int y) {
		this.limitY=y;
	}
	@Override
	public void update(){
		if(this.isPaused())return;

		// The phase logic runs before super.update(i) for each entry up to count.
		for(int i = 0; i < this.count; ++i) {
			runState(i);
			super.update(i);
		}
	}
	public void finishAll(){
		// Every slot in use, whatever its phase, is sent to reset, which frees it after frame 18.
		for(int i=0;i<count;i++)
			if(this.slotIds[i]!=-1)
				this.setPhase(i, 3);
	}	
}
