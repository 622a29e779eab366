package unnamed;

/**
 * Enemy unit whose damage, drain and delays come from row 2 of GameTables.stageParams; HeroA uses
 * row 0.
 */
public class HeroC extends EnemyUnit {
	public HeroC(int capacity, int depth){
		super(capacity, depth);

		stunDelay = GameTables.stageParams[2][2];
		maxDelay = GameTables.stageParams[2][3];
	}

	@Override
	protected void updateWalk(int index){

	}

	@Override
	protected void updateInBeam(int index){
		if(pendingAction[index]){
			pendingAction[index] = false;
			setFrame(index, 10);
		}

		if(getVariant(index) == 11){
			setState(index, 11);
		}
	}

	@Override
	protected void updateRelease(int index){
		if(pendingAction[index]){
			setFrame(index, 14);
		}


		super.updateRelease(index);
		// At variant 15 the attack timer restarts at maxDelay and the unit goes to state 14.
		if(variants[index] == 15){
			attackTimers[index] = maxDelay;
			setState(index, 14);
		}
	}

	@Override
	protected void updateRecover(int index){
		if(pendingAction[index]){
			setFrame(index, 16);
		}

		super.updateRecover(index);
		if(variants[index] == 17){
			attackTimers[index] = maxDelay;
			setState(index, 14);
		}
	}

	@Override
	protected void updateStun(int index){
		if(pendingAction[index]){
			setFrame(index, 13);
			// Home is pinned to the current x at ground level when the stun starts.
			setHomePosition(index, getX(index), groundLevel);
		}

		super.updateStun(index);
	}

	@Override
	protected void updateFightStart(int index){
		if(pendingAction[index]){
			pendingAction[index] = false;

			setFrame(index, 2);
		}

		// On variant 3 while engaged, this unit and the target meet at their midpoint, and the
		// extraSlot sprite is shown there.
		if(variants[index] == 3 && engaged){
			int[] link = midpointWith(index, targetIndex);

			setFrame(extraSlot, 0);
			setPosition(extraSlot, link[0], link[1]);
			setState(index, 15);

			// move both units to the shared point
			setPosition(index, link[0], link[1]);
			target.setPosition(targetIndex, link[0], link[1]);


		}

	}

	@Override
	protected void updateFighting(int index){
		// Tests the variant of the extraSlot sprite, not of this unit.
		if(engaged && variants[extraSlot] == 3){
			setState(index, 10);

			target.setState(targetIndex, 13);
			engaged = false;
		}

	}

	@Override
	protected void updateReturn(int index){
		super.updateReturn(index);


		if(variants[index] == 3){
			setPosition(index, getStartPosition(index)[0], getStartPosition(index)[1]);
			setState(index, 0);
		}
	}


	@Override
	protected void updateHeld(int index){
		super.updateHeld(index);

		if(variants[index] == 12){
			player.setHoldingUnit(false);

			states[index] = 9;
		}
	}

	@Override
	protected void updateShot(int index){
		// startShot starts at frame 4 or 7 by the player's side. Variant 5 or 8 fires once,
		// guarded by attacking, and 6 or 9 returns to state 1.
		if((variants[index] == 5 || variants[index] == 8) && attacking[index]){
			attacking[index] = false;
			int[] box = getBounds(index, 1);
			bullets.aimAt(box[0], box[1], hitDamages[index], drainPercents[index], types[index]);
		}

		if(variants[index] == 6 || variants[index] == 9){
			setState(index, 1);
		}
	}

	@Override
	protected void startShot(int index){
		projectileIds[index] = projectiles.spawn(12, facing[index]);

		if(player.getX(1) < getX(index)){
			setFrame(index, 4);
		} else{
			setFrame(index, 7);
		}

		attacking[index] = true;
		setState(index, 12);
	}

	public void spawnHeroC(){
		// spawnBox is x, y, width, height, and the unit spawns at the middle of the bottom edge.
		// Example: {100, 50, 40, 60} gives (120, 110).
		int x = spawnBox[0] + spawnBox[2] / 2;


		addUnit(11272, 11266, 1, x, spawnBox[1] + spawnBox[3]);


		System.err.println("heroC !!");
		// count - 1 is the slot just added by addUnit. The range is four of its frame heights.
		setAttackRange( 4 * getFrameHeight(count - 1));


		types[count - 1] = 2;
		setPatrolRange(count - 1, 50);


		pendingAction[count - 1] = true;
		states[count - 1] = 0;

		hitDamages[count - 1] = GameTables.stageParams[2][0];
		drainPercents[count - 1] = GameTables.stageParams[2][1];


		addExtraSlot();
	}

	@Override
	public void update(){
		if(!isPaused()){
			// The last slot is left out of this loop; extraSlot gets updateBase instead.
			for(int i = 0; i < capacity - 1; ++i){
				if(!stunned[i]){

					super.update(i);
				}
			}

			super.updateBase(extraSlot);
		}
	}
}
