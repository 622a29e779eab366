package unnamed;

/**
 * Same layout as HeroC, using row 0 of GameTables.stageParams and its own frame numbers.
 */
public class HeroA extends EnemyUnit {
	public HeroA(int capacity, int depth){
		super(capacity, depth);

		stunDelay = GameTables.stageParams[0][2];
		maxDelay = GameTables.stageParams[0][3];
	}

	@Override
	protected void updateWalk(int index){
		// nextRandom % 100 is 0..99 here. 51..99 (49 of 100) pick state 2, and 0..50 pick state 3.
		if((GameEngine.nextRandom() % 100) > 50){
			setState(index, 2);
		} else{
			setState(index, 3);
		}
	}

	@Override
	protected void updateInBeam(int index){
		if(pendingAction[index]){
			pendingAction[index] = false;

			// The beam entered from state 8 uses frame 23 for kind 1; every other case uses 14.
			if(previousStates[index] == 8 && types[index] == 1){
				setFrame(index, 23);
			} else{
				setFrame(index, 14);
			}
		}

		// Only kinds 0 and 1 leave the beam state here, at variant 15 or 24.
		if((types[index] == 0 || types[index] == 1) && (getVariant(index) == 15 || getVariant(index) == 24)){
			setState(index, 11);
		}
	}

	@Override
	protected void updateRelease(int index){
		if(pendingAction[index]){
			setFrame(index, 18);
		}


		super.updateRelease(index);
		if(variants[index] == 19){
			attackTimers[index] = maxDelay;
			setState(index, 14);
		}
	}

	@Override
	protected void updateRecover(int index){
		if(pendingAction[index]){
			setFrame(index, 20);
		}

		super.updateRecover(index);
		if(variants[index] == 21){
			attackTimers[index] = maxDelay;
			setState(index, 14);
		}
	}

	@Override
	protected void updatePatrolLeft(int index){
		if(pendingAction[index]){
			setFrame(index, 1);

			facing[index] = true;
			pendingAction[index] = false;
		}

		// updatePatrolLeft and updatePatrolRight pace between home minus and plus
		// getPatrolRange. With range 50 from spawnHeroA and home x 120, the unit turns at 70 and 170.
		if(getX(index) < getHomePosition(index)[0] - getPatrolRange(index)){
			setState(index, 3);
		}
	}

	@Override
	protected void updatePatrolRight(int index){
		if(pendingAction[index]){
			setFrame(index, 3);
			facing[index] = false;
			pendingAction[index] = false;
		}

		if(getX(index) > getHomePosition(index)[0] + getPatrolRange(index)){
			setState(index, 2);
		}
	}

	@Override
	protected void updateStun(int index){
		if(pendingAction[index]){
			setFrame(index, 17);
			setHomePosition(index, getX(index), groundLevel);
		}

		super.updateStun(index);
	}

	@Override
	protected void updateFightStart(int index){
		if(pendingAction[index]){
			pendingAction[index] = false;

			setFrame(index, 6);
		}

		if(variants[index] == 7 && engaged){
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
		if(engaged && variants[extraSlot] == 3){
			setState(index, 10);

			target.setState(targetIndex, 13);
			engaged = false;
		}
	}

	@Override
	protected void updateReturn(int index){
		super.updateReturn(index);


		// The return ends at variant 5 or 7, back at the anchor in state 0.
		if(variants[index] == 5 || variants[index] == 7){
			setPosition(index, getStartPosition(index)[0], getStartPosition(index)[1]);
			setState(index, 0);
		}
	}


	@Override
	protected void updateHeld(int index){
		super.updateHeld(index);

		// The hold ends at variant 16 or 25. The player lets go and state 9 is assigned
		// directly.
		if(variants[index] == 16 || variants[index] == 25){
			player.setHoldingUnit(false);

			states[index] = 9;
		}
	}

	@Override
	protected void updateShot(int index){
		// startShot starts at frame 8 or 11 by the player's side. Variant 9 or 12 fires once,
		// guarded by attacking, and 10 or 13 returns to state 1.
		if((variants[index] == 9 || variants[index] == 12) && attacking[index]){
			attacking[index] = false;
			int[] box = getBounds(index, 1);
			bullets.aimAt(box[0], box[1], hitDamages[index], drainPercents[index], types[index]);
		}

		if(variants[index] == 10 || variants[index] == 13){
			setState(index, 1);
		}
	}

	@Override
	protected void startShot(int index){
		// A new projectile is made on every startShot, turned by facing.
		projectileIds[index] = projectiles.spawn(12, facing[index]);

		if(player.getX(1) < getX(index)){
			setFrame(index, 8);
		} else{
			setFrame(index, 11);
		}

		attacking[index] = true;
		setState(index, 12);
	}

	public void spawnHeroA(){
		int x = spawnBox[0] + spawnBox[2] / 2;


		addUnit(11270, 11264, 1, x, spawnBox[1] + spawnBox[3]);


		System.err.println("heroA !!");
		setAttackRange( 4 * getFrameHeight(count - 1));


		// Kind 0. setPatrolRange(50) is the half-width that updatePatrolLeft and
		// updatePatrolRight pace within.
		types[count - 1] = 0;
		setPatrolRange(count - 1, 50);


		pendingAction[count - 1] = true;
		states[count - 1] = 0;

		hitDamages[count - 1] = GameTables.stageParams[0][0];
		drainPercents[count - 1] = GameTables.stageParams[0][1];


		addExtraSlot();
	}

	@Override
	public void update(){
		if(!isPaused()){
			for(int i = 0; i < capacity - 1; ++i){
				if(!stunned[i]){

					super.update(i);
				}
			}

			super.updateBase(extraSlot);
		}
	}
}
