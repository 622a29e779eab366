package unnamed;

public class PlayerSprite extends SpawnerUnit{

	public PlayerSprite(int capacity,int depth) {
		super(capacity,depth);

	}
	public void spawnUnits(){	
		super.spawnGroup(9238,9224, 
		GameTables.bonusParams[2][0],
		GameTables.bonusParams[2][1]);
		spawnPool.setThreshold(GameTables.bonusParams[2][2]);
	}
	
	@Override
	public void update(){
		if(this.isPaused())return;
		// The spawn pool advances every unpaused frame, even when no unit is updated.
		spawnPool.release(this.scale);
		
		// Only units that are alive and on screen are updated.
		for(int i = 0; i < this.capacity; ++i) {
			if(!this.dead[i] && this.isOnScreen(i))
				super.update(i);
		}
	}
}
