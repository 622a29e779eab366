package unnamed;

/**
 * Runs two machines each frame: state for walking, alert and damage, and phase for the attack
 * cycle. Both stop once finished is set, while the animations keep updating.
 */
public class EnemyBehavior extends MapLayer
{
	
	private int                  tickA,
	                             facing,
	                             prevFacing,
	                             state;
	private boolean              stateChanged,
	                             finished,           /* enemy is done                                */
	                             alerted;            /* spawn pending for the current alert          */	                             
									       
    /* attack routine     */  
	private int                  phase;
	private boolean              attacking,          /* attack animation is running                  */
	                             playerCaught;
	private int                  health,             /* health (to confirm death)                    */
						         idleTimer,          /* count down until next alert                  */
						         cooldown,           /* count down until next attack attempt         */
	                             attackKind;         /* which attack routine to use next             */
	private int                  moveAnim,            /* animation index for movement                 */
	                             attackAnim;            /* animation index for attacks                  */			

	private MissileManager       missiles;
	
	private final int            ANIM_IDLE=0,        /* animation states                             */
	                             ANIM_WALK=1,
	                             ANIM_HIT=2;
	private final int            SIDE_NONE = 0,      /* player is within the enemy's width           */
	                             SIDE_LEFT = 1,      /* player is to the left of enemy               */
	                             SIDE_RIGHT = 2;     /* player is to the right of enemy              */

	private final int            STATE_IDLE = 0,     /* track the player's side until the alert      */
	                             STATE_STUN = 1,
	                             STATE_DODGE = 2,
	                             STATE_ALERT = 3,    /* spawn through the missiles                   */
	                             STATE_RECOVER = 4,  /* hit reaction after damage                    */
	                             STATE_FINISH = 5,   /* death animation                              */ 
	                             STATE_DONE = 6;     /* don't do anything more                       */
	                             
	private final int            KIND_BEAM = 0,      /* enemy uses a wave attack                     */
	                             KIND_SHOT = 1;      /* enemy shoots projectiles                     */  
	private final int            PHASE_WAIT = 0,     /* not engaged with the player                  */
	                             PHASE_PURSUE = 1;   /* engaged with the player                      */
	private final int            WAIT_LONG = 4000,
	                             WAIT_SHORT = 2000, 
	                             COOLDOWN_LONG = 4000,
	                             COOLDOWN_SHORT = 2000;
	private final int            startHealth;        /* enemy health ticks at start of battle        */
	
	public EnemyBehavior(int depth)
	{
		startHealth = PieceTables.healthTable[1];
		// One slot for each of the two animations added in start().
		allocate(2);
		setDepth(depth);
		resetFields();
	}
	
	/* state handlers    */
	private void updateIdle()
	{
		if(stateChanged)
		{
			stateChanged = false;
			onFacingChange();
		}
		
		checkPlayerSide();
		// delta is subtracted each frame; the alerted flag lets the alert spawn exactly once.
		idleTimer-=scale;
		if (idleTimer<0)
		{
			idleTimer = 0;
			setState(STATE_ALERT);
			alerted = true;
		}
	}
	private void updateStun()
	{
		if (stateChanged)
		{
			stateChanged = false;
		}
	}
	private void updateDodge()
	{
		if (stateChanged)
		{
			stateChanged = false;
		}
	}
	private void updateAlert()
	{
		if (stateChanged)
		{
			stateChanged = false;
			// Restarting at ANIM_IDLE means the spawn below waits until the animation reaches
			// ANIM_WALK.
			setFrame(moveAnim,ANIM_IDLE);
		}
		
		if (variants[moveAnim] == ANIM_WALK && alerted)
		{
			alerted = false;
			int[] spot = getBounds(moveAnim,1);

			missiles.spawn(worldWidth/2,spot[1]);
		}
		
		if (variants[moveAnim] == ANIM_HIT)              /* alert finished           */
		{
			// The next alert waits WAIT_LONG plus a random share of WAIT_SHORT; a random value of
			// 7300 gives 4000 + 1300 = 5300.
			idleTimer = WAIT_LONG +(GameEngine.nextRandom()%WAIT_SHORT);
			setState(STATE_IDLE);
		}
	}
	/**
	 * Health is checked when this state is entered and again when it ends; zero or less goes to
	 * the death sequence instead of back to idle.
	 */
	private void updateRecover()
	{
		if (stateChanged)
		{
			stateChanged = false;
			setFrame(moveAnim,ANIM_WALK+10);
			if (health<=0)
			{
				setState(STATE_FINISH);
			}
		}
		
		if (variants[moveAnim] == ANIM_WALK+11)
			setState(health<=0 ? STATE_FINISH : STATE_IDLE);
	}
	
	private void updateFinish()
	{
		if (stateChanged)
		{
			stateChanged = false;
			// -1 matches no case in dispatchPhase, so no attack routine runs afterwards.
			phase = -1;                  /* prevent any other attack states    */
			if (playerCaught && attackKind == KIND_BEAM)
				player.setSlowed(false);
			setFrame(moveAnim,ANIM_WALK+12);
			setFrame(attackAnim,ANIM_WALK+26);
		}
		
		// Both animations must reach their last variants before the enemy counts as done.
		if (variants[moveAnim] == ANIM_WALK+13 && variants[attackAnim] == ANIM_WALK+27)
		{
			finished = true;
			setState(STATE_DONE);
		}
	}
	
	private void updateDone()
	{
		if (stateChanged)
		{
			stateChanged = false;
			finished = true;
		}
	}
	
	/* enemy attack routines       */
	
	private void updateWait()
	{
		// The first attack comes WAIT_SHORT after resetFields; the COOLDOWN_LONG set here covers
		// both the warm-up and the attack itself.
		if (!finished)
		{
			cooldown -= scale;
			if (cooldown <= 0)
			{
				cooldown = COOLDOWN_LONG;
				phase = PHASE_PURSUE;
				attackKind = randomChoice();
				setFrame(attackAnim,ANIM_WALK+22);                   /* start warm-up to attack   */
			}
		}
	}
	
	/**
	 * Sequence: warm-up (+22) until +23, then attack (+14 beam, +18 shot) until the cooldown ends
	 * it with +16/+20, then at +17/+21 play +24 and return to waiting with COOLDOWN_SHORT.
	 */
	private void updatePursue()
	{
		if (!finished)
		{
			cooldown -= scale;
			if (cooldown <= 0)                            /* attack time is up    */
			{
				attacking = false;
				cooldown = COOLDOWN_SHORT;
				if (playerCaught)
				{
					playerCaught = false;
					// Releases the beam's slow-down if the attack ends while the player is still
					// inside the hitbox.
					player.setSlowed(false);
				}
				if (attackKind == KIND_BEAM)
					setFrame(attackAnim,ANIM_WALK+16);
				else if (attackKind == KIND_SHOT)
					setFrame(attackAnim,ANIM_WALK+20);
			}
			
			if (attacking)
			{
				checkHitbox();
			}
			else if (variants[attackAnim] == ANIM_WALK+17 || variants[attackAnim] == ANIM_WALK+21)
			{
				setFrame(attackAnim,ANIM_WALK+24);          /* attack finished     */
				phase = PHASE_WAIT;
			}
			if (variants[attackAnim] == ANIM_WALK+23)           /* warm-up finished              */
			{                    
				attacking = true;
				if (attackKind == KIND_BEAM)
					setFrame(attackAnim,ANIM_WALK+14);
				else if (attackKind == KIND_SHOT)
					setFrame(attackAnim,ANIM_WALK+18);
			}
		}
	}
	
	private void dispatchState()
	{
		switch (state)
		{
			case STATE_IDLE:
			{
				updateIdle();
				break;
			}
			case STATE_STUN:
			{
				updateStun();
				break;
			}
			case STATE_DODGE:
			{
				updateDodge();
				break;
			}
			case STATE_ALERT:
			{
				updateAlert();
				break;
			}
			case STATE_RECOVER:
			{
				updateRecover();
				break;
			}
			case STATE_FINISH:
			{
				updateFinish();
				break;
			}
			case STATE_DONE:
			{
				updateDone();
				break;
			}
		}
	}
	
	private void dispatchPhase()
	{
		switch (phase)
		{
			case PHASE_WAIT:
			{
				updateWait();
				break;
			}
			case PHASE_PURSUE:
			{
				updatePursue();
				break;
			}
		}
	}
	
	/**
	 * Re-entering the current state does nothing, so a hit taken during STATE_RECOVER lowers
	 * health without rerunning the recover entry; its death check runs when the recover ends.
	 */
	private void setState(int next)
	{
		if (state != next)
		{
			stateChanged = true;
			state = next;
		}
	}
	
	
	/**
	 * state is assigned directly without setting stateChanged, so no entry step runs for it.
	 */
	private void resetFields()
	{
		tickA = 0;  
        facing = 0;        
	    prevFacing = 0;     
		state = STATE_IDLE;
		stateChanged = false;
		playerCaught = false;
		finished = false;
		phase = PHASE_WAIT;
		attacking = false;
		health = startHealth;
		idleTimer = 0;
		cooldown = WAIT_SHORT;
	
	}
	
	/**
	 * Compares the player's x with the bounds of animation 0 ({x, y, width, height}); a player
	 * exactly on an edge counts as SIDE_NONE.
	 */
	private void checkPlayerSide()
	{
		int playerX = player.getPosX();
		
		if (playerX < getBounds(0,0)[0])
			facing = SIDE_LEFT;
		else if (playerX >  getBounds(0,0)[0] + getBounds(0,0)[2])
			facing = SIDE_RIGHT;
		else
			facing = SIDE_NONE;
					
		updateFacing();
	}		
	
	private void onFacingChange()
	{
		prevFacing = facing;
		switch (facing)
		{
			case SIDE_LEFT:
			{
				setFrame(moveAnim,ANIM_WALK+2); 
				break;
			}
			case SIDE_RIGHT:
			{
				setFrame(moveAnim,ANIM_WALK+6); 
				break;
			}
		}
	}		
	
	private void updateFacing()
	{
		// A direct jump between LEFT and RIGHT updates prevFacing without setting a new variant.
		if (facing != prevFacing)
		{
			if (prevFacing == SIDE_NONE && facing == SIDE_LEFT)           /* now on the left    */
				setFrame(0,ANIM_WALK+2);
			else if (prevFacing == SIDE_NONE && facing == SIDE_RIGHT)     /* now on the right   */
				setFrame(0,ANIM_WALK+6);
			else if (prevFacing == SIDE_LEFT && facing == SIDE_NONE)      /* back from the left    */
				setFrame(0,ANIM_WALK+4);
			else if (prevFacing == SIDE_RIGHT && facing == SIDE_NONE)     /* back from the right   */
				setFrame(0,ANIM_WALK+8);
			prevFacing = facing;
		}
	}
	
	/**
	 * The effect starts once on entering the hitbox: a beam slows the player until it leaves, a shot
	 * reverses the controls once per entry.
	 */
	private void checkHitbox ()
	{
		if (inRect(player.getX(1),player.getY(1),getBounds(attackAnim,0)))
		{
			if (!playerCaught)
			{
				playerCaught = true;
				switch (attackKind)
				{
					case KIND_BEAM:
					{
						player.setSlowed(true);
						break;
					}
					case KIND_SHOT:
					{
						player.startReverse();
						break;
					}
				}
			}
		}
		else if (playerCaught == true)
		{
			playerCaught = false;
			if (attackKind == KIND_BEAM)
					player.setSlowed(false);
		}
	}
	private int randomChoice()
	{
		// % 2 picks 0 or 1, which match KIND_BEAM and KIND_SHOT.
		return GameEngine.nextRandom() % 2;
	}

	public boolean isFinished ()
	{
		return finished;
	}
	
	public void setMissiles (MissileManager missiles)
	{
		this.missiles = missiles;
	}
	
	/**
	 * Health has no lower bound; death is decided in updateRecover.
	 */
	public void takeDamage (int amount)
	{
		health -= amount;
		setState(STATE_RECOVER);	
	}
	
	public void start()
	{
		/* animation A - walking and alert actions   */
		moveAnim = count;
		addAnimated(0x240F,0x2400,2,worldWidth/2,worldHeight);
		
		/* animation B - attacking        */
		attackAnim = count;
		addAnimated(0x240F,0x2400,24,worldWidth/2,worldHeight);

		setState(STATE_IDLE);
	}
	
	
	@Override
	public void update()
	{
		if (isPaused())
			return;
		
		if (!finished)
		{
			dispatchState();
			dispatchPhase();
		}
		
		for (int i=0;i<capacity;i++)
		{
			super.update(i);
		}
	}
	
	/**
	 * Forces the death variants at once and skips the STATE_FINISH wait for both animations to
	 * end.
	 */
	public void finish ()
	{
		if (!finished)
		{
			finished = true;
			setFrame(moveAnim,ANIM_WALK+12);
			setFrame(attackAnim,ANIM_WALK+26);
		}
	}

	public int[] getCurrentRect()
	{
		return getBounds(moveAnim,0);
	}

	
}
