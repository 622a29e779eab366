/*
 * Runs a group of enemy units as one sprite layer, keeping each unit's data in parallel arrays
 * indexed by its slot. Each tick, update(i) first lets the player's beam, the lock-on check and
 * the attack timer change the unit's state, then runs the handler for that state, then advances
 * the animation through MapLayer. State changes go through setState, which records the previous
 * state and raises pendingAction so a handler does its entry work once. A falling unit can land on
 * a unit of another EnemyUnit layer picked by chooseTarget, and then both move to stateFightStart.
 */
package unnamed;

public class EnemyUnit extends MapLayer {

    protected ParticleGroup projectiles;
    protected BulletPool bullets;
    /**
     * Other layer whose units this one can land on. It is null until chooseTarget sets it, and
     * while it is null updateFalling skips the engagement check.
     */
    protected EnemyUnit target;
    protected boolean[]stunned;
    protected int[] hitDamages;
    protected int[] drainPercents;
    protected boolean[]hidden;
    private int[]patrolRanges;
    protected int extraSlot;
    /**
     * Countdown with two uses: startProjectile sets it to maxDelay for updateAttackTimer, and
     * updateDying waits on it too.
     */
    protected int[] attackTimers;
    protected int[] stunTimers;
    protected int[]states;
    protected int[]previousStates;
    protected int[]spawnBox;
    protected boolean[]attacking;
    /**
     * Pool index of the unit's projectile, or -1 when it has none.
     */
    protected int[] projectileIds;
    /**
     * tryLockOnPlayer reaches this far on each side of a unit; findUnitAt uses half of it on each
     * side.
     */
    protected int attackRange;
    protected int groundLevel;
    /**
     * Set by setState and cleared by a handler on its first run, marking entry work as still to
     * do.
     */
    protected boolean[]pendingAction;
    protected boolean[]facing;
    protected int[] timers;
    protected int[][] startPositions;
    protected int[][] homePositions;
    protected boolean[]active;
    protected int[] types;
    /**
     * Names for states 0 to 5; states 6 to 15 are used as bare numbers and matched to handlers in
     * update.
     */
    public final int stateIdle = 0,stateWalk = 1,statePatrolLeft = 2,statePatrolRight = 3,
            stateReturn = 4,stateFightStart = 5;
    /**
     * Counted down by delta; stunDelay arms the state 8 timer in updateFalling.
     */
    protected int stunDelay = 15000,maxDelay = 30000;
    /**
     * Set true in updateFalling when an engagement starts; only the constructor sets it false.
     */
    protected  boolean engaged;
    /**
     * Index in target of the unit last found by updateFalling, or -1.
     */
    protected int targetIndex;

    public void setAttackRange(int attackRange) {
        this.attackRange = attackRange;
    }

    public void setGroundLevel(int groundLevel) {
        this.groundLevel = groundLevel;
    }

    public int getPatrolRange(int index) {
        return patrolRanges[index];
    }

    public int getState(int index) {
        return states[index];
    }

    public int[] getStartPosition(int index) {
        return startPositions[index];
    }



    public int[] getHomePosition(int index) {
        return homePositions[index];
    }



    /**
     * Ends an attack when its timer runs out, then moves to stateReturn; paused in state 7.
     */
    protected void updateAttackTimer(int i) {
        if(attacking[i] && states[i] != 7) {
            attackTimers[i] -= scale;
           if(attackTimers[i] <= 0) {
               attackTimers[i] = 0;
               attacking[i] = false;
               setState(i,stateReturn);
           }
        }
    }

    /**
     * Spawns a projectile from the ParticleGroup in the unit's facing, arms attackTimers with
     * maxDelay and moves to state 6 (updateShoot). Skipped while the unit is in the beam.
     */
    protected void startProjectile(int i) {
        if(states[i] != 7) {
            projectileIds[i] = projectiles.spawn(12,facing[i]);
            attackTimers[i] = maxDelay;
            setState(i, 6);
        }
    }


    /**
     * Returns the first unit whose square of half-side attackRange/2 contains the point, or -1.
     * The last layer slot is skipped, which is the extra slot allocate adds beyond the per-unit
     * arrays. Example: with attackRange 40, a unit at (100,200) matches x 80..120 and y 180..220.
     */
    private int findUnitAt(int x,int y) {
        int result = -1;
        for(int i = 0; i < capacity-1;i++) {
            if(x >= getX(i)-(attackRange/2) && x <= getX(i)+(attackRange/2) &&
                    y >= getY(i) - (attackRange/2) && y <= getY(i) + (attackRange/2)) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Touching the player's bounds enters state 7. On leaving, the unit returns to state 8 if it
     * came from there, otherwise to stateWalk.
     */
    private void checkBeam(int i) {
        if(player == null) return;
        // The beam applies only while the player can still take a unit and the unit is in state 1,
        // 2, 3, 6, 7, 8, 11 or 12. Otherwise a unit still in state 7 drops back to stateWalk.
        if(!player.isFull() && !player.isHoldingUnit() && states[i] != stateIdle && states[i] != 9
                && states[i] != stateReturn && states[i] != stateFightStart && states[i] != 10
                && states[i] != 13 && states[i] != 14 && states[i] != 15) {
            // Tests the point half a frame above the unit's position against the player's bounds.
            if (this.contains(new int[]{getX(i),getY(i)-(getFrameHeight(i) / 2)},player.getBounds(0,0))) {
                setState(i,7);
            } else if (states[i] == 7) {
                // Repeat calls to setState(i,7) are ignored, so previousStates still holds the
                // state from before the beam caught the unit.
                if(previousStates[i] == 8) setState(i,8);
                else setState(i,stateWalk);
            }
        } else if(states[i] == 7) setState(i,stateWalk);
    }


    /**
     * Starts a projectile when the player, read at its layer index 1, is within attackRange of the
     * unit on both axes and the unit has no projectile, is not stunned and is not idle. Otherwise
     * a live projectile is kept above the unit's frame and released once the pool reports it
     * unused. Nothing happens while the player has no load, is holding a unit, or the unit is in
     * one of the states listed.
     */
    private void tryLockOnPlayer(int i) {
        if(player.isLoadEmpty() || player.isHoldingUnit() || states[i] == 7 ||
                states[i] == 11 || states[i] == 9 || states[i] == 8 || states[i] == stateFightStart
                || states[i] == 10 || states[i] == 13 || states[i] == stateReturn ||
                states[i] == 14 || states[i] == 15 || states[i] == 12);
        else {
            int playerX = player.getX(1);
            int playerY = player.getY(1);
            if(playerX >= getX(i)-this.attackRange && playerX <= getX(i)+attackRange &&
                    playerY >= getY(i)-attackRange && playerY <= getY(i)+attackRange &&
                    projectileIds[i] == -1 && !stunned[i] && states[i] != stateIdle) {
                startProjectile(i);
            } else if(projectileIds[i] >= 0) {
                projectiles.moveTo(projectileIds[i],getX(i),getY(i)-getFrameHeight(i));
                if(!projectiles .isInUse(projectileIds[i])) {
                    projectiles.reset(projectileIds[i]);
                    projectileIds[i] = -1;
                }
            }

        }
    }

    public EnemyUnit(int capacity,int depth) {
        allocate(capacity);
        setDepth(depth);
        setHasBackground(false);
        engaged =false;
        targetIndex = -1;

    }


    /**
     * The layer gets one slot more than the per-unit arrays; addExtraSlot fills that extra slot.
     */
    @Override
    public void allocate(int capacity) {
        // Gives capacity+1 layer slots against capacity entries per array, so index capacity
        // exists only in the layer.
        super.allocate(capacity+1);
        states = new int[capacity];
        previousStates = new int[capacity];
        patrolRanges = new int[capacity];
        startPositions = new int[capacity][2];
        pendingAction = new boolean[capacity];
        stunned = new boolean[capacity];
        facing = new boolean[capacity];
        timers = new int[capacity];
        projectileIds = new int[capacity];
        active = new boolean[capacity];
        types = new int[capacity];
        homePositions = new int[capacity][2];
        attacking = new boolean[capacity];
        attackTimers = new int[capacity];
        stunTimers = new int[capacity];
        hitDamages = new int[capacity];
        drainPercents = new int[capacity];
        hidden = new boolean[capacity];
    }

    /**
     * On entry, types 0 and 1 face a random way by nextRandom() % 100 >= 50 and show frame 0 or 2;
     * other types show frame 0. Later ticks change state once the variant advances: types 0 and 1
     * at variant 1 or 3 patrol left when facing and right otherwise, and other types walk at
     * variant 1.
     */
    protected void updateIdle(int i) {
        if (pendingAction[i]) {
            pendingAction[i] = false;
            if (types[i] == 0 || types[i] == 1) {
                facing[i] = GameEngine.nextRandom() % 100 >= 50;
                if (facing[i]) setFrame(i, 0);
                else setFrame(i, 2);
            } else setFrame(i, 0);
        }
        if(types[i] == 0 || types[i] == 1) {
            if (variants[i] == 1 || variants[i] == 3) {
                if (facing[i]) setState(i, 2);
                else setState(i, 3);
            }
        } else {
            if (variants[i] == 1) {
                setState(i, 1);
            }
        }
    }




    protected void updateWalk(int i) {
        if(pendingAction[i]) {
            pendingAction[i] = false;
            setFrame(i,1);
        }
    }

    /**
     * Shows the beam frame (14 for types 0 and 1, else 7) and moves to state 11, held, once the
     * variant reaches 15 or 8 respectively.
     */
    protected void updateInBeam(int i) {
        if(pendingAction[i]) {
            pendingAction[i] = false;
            if(types[i] == 0 || types[i] == 1) setFrame(i,14);
            else setFrame(i, 7);
        }
        if(types[i] == 0 || types[i] == 1) {
            if(getVariant(i) == 15) setState(i,11);
        } else {
            if(getVariant(i) == 8) setState(i,11);
        }
    }

    /**
     * Ignored when the state is unchanged or the unit is in state 11, so a held unit stays held.
     * reset gets round this by writing the arrays directly.
     */
    public void setState(int i,int state) {
        if(states[i] == state || states[i] == 11) return;
        previousStates[i] = states[i];
        this.states[i] = state;
        pendingAction[i] = true;
    }

    /**
     * Resets the new last slot after adding its sprite, so it starts idle with start and home both
     * at (x, y).
     */
    public void addUnit(int glyphRowId,int spriteId,int frame,int x,int y) {
        addAnimated(glyphRowId,spriteId,frame,x,y);
        this.reset(count-1,x,y);
    }

    @Override
    public void render(CanvasPainter canvasPainter) {
        super.render(canvasPainter);
    }

    public void setBullets(BulletPool bullets) {
        this.bullets = bullets;
    }

    public void setProjectiles(ParticleGroup projectiles) {
        this.projectiles = projectiles;
    }


    /**
     * Takes the first argument that is neither null nor this layer; when all four are excluded,
     * target keeps its old value.
     */
    public void chooseTarget(EnemyUnit first, EnemyUnit second, EnemyUnit third,
                             EnemyUnit fourth) {
        if(first != this && first != null) {
            target = first;
        } else if(second != this && second != null) {
            target = second;
        } else if(third != this && third != null) {
            target = third;
        } else if(fourth != this && fourth != null) {
            target = fourth;
        }
    }

    /**
     * Integer midpoint of unit i and the target's unit other; target must be set. Example: (10,20)
     * and (31,40) give (20,30).
     */
    protected int[] midpointWith(int i,int other) {
        return new int[]{(getX(i)+target.getX(other)) / 2,(getY(i)+target.getY(other)) / 2};
    }

    public void setSpawnBox(int[] spawnBox) {
        this.spawnBox = spawnBox;
    }

    /**
     * count is read before addAnimated grows it, so extraSlot is the index the new sprite takes.
     */
    public void addExtraSlot() {
        extraSlot = count;
        addAnimated(11275, 11269, 3, -32, -32);
    }

    /**
     * On entry, drops any projectile the pool still holds in use.
     */
    protected void updateRelease(int i) {
        if(pendingAction[i]) {
            pendingAction[i] = false;
            if(projectileIds[i] > -1 && projectiles.isInUse(projectileIds[i])) {
                projectiles.reset(projectileIds[i]);
                projectileIds[i] = -1;
            }
        }
    }


    /**
     * Same entry work as updateRelease.
     */
    protected void updateRecover(int i) {
        if(pendingAction[i]) {
            pendingAction[i] = false;
            if(projectileIds[i] > -1 && projectiles.isInUse(projectileIds[i])) {
                projectiles.reset(projectileIds[i]);
                projectileIds[i] = -1;
            }
        }
    }

    /**
     * Uses attackTimers as its countdown; when it drops below zero, home is reset to
     * startPositions and the unit goes idle.
     */
    protected void updateDying(int i) {
        attackTimers[i]-=scale;
        // The < 0 test lets the timer run one more tick when it lands exactly on zero.
        if(attackTimers[i] < 0) {
            attackTimers[i] = 0;
            setHomePosition(i,startPositions[i][0],startPositions[i][1]);
            setPosition(i,getStartPosition(i)[0],getStartPosition(i)[1]);
            // Going idle raises pendingAction, so updateIdle runs its entry work again and types 0
            // and 1 pick a new facing.
            setState(i,0);
        }
    }





    protected void updatePatrolLeft(int i) {
    }




    protected void updatePatrolRight(int i) {
    }


    /**
     * Calls startShot on every tick in state 6; startShot does nothing in this class.
     */
    protected void updateShoot(int i) {
        startShot(i);
    }

    /**
     * Has no entry work and leaves pendingAction set. Reaching groundLevel arms stunTimers from
     * stunDelay and asks for state 8. In the same tick, landing on a target unit that is not
     * falling, held or returning moves both units to stateFightStart, and this later setState wins
     * over the stun.
     */
    protected void updateFalling(int i) {
        if(getY(i) >= groundLevel) {
            stunTimers[i] = stunDelay;
            setState(i,8);
        }
        if(target != null) {
            // Looks up the target's unit at this unit's mid-frame point, using the target layer's
            // own attackRange.
            this.targetIndex = target.findUnitAt(getX(i),getY(i)-(getFrameHeight(i) / 2));
            if(targetIndex > -1 && target.getState(targetIndex) != 9 && target.getState(targetIndex) != 11 &&
                    target.getState(targetIndex) != stateReturn) {
                engaged = true;
                setState(i,5);
                target.setState(targetIndex,5);
            }
        }
    }



    /**
     * When the timer runs out, home is reset to startPositions and the unit moves to stateReturn.
     */
    protected void updateStun(int i) {
        if(pendingAction[i]) {
            pendingAction[i] = false;
        }
        // Counts down by scale from the stunDelay value that updateFalling armed.
        stunTimers[i] -= scale;
        if(stunTimers[i] <= 0){
            setHomePosition(i,startPositions[i][0],startPositions[i][1]);
            setState(i,stateReturn);
        }
    }

    protected void updateFightStart(int i) {
    }

    protected void updateFighting(int i) {
    }

    /**
     * On entry shows frame 6 for types 0 and 1, frame 2 otherwise.
     */
    protected void updateReturn(int i) {
        if(pendingAction[i]) {
            pendingAction[i] = false;
            if(types[i] == 0 || types[i] == 1) setFrame(i,6);
            else setFrame(i,2);
        }
    }

    /**
     * On entry it marks the player as holding a unit and drops any projectile; each tick it pins
     * the unit to the player's slot box.
     */
    protected void updateHeld(int i) {
        if(pendingAction[i]) {
            player.setHoldingUnit(true);
            pendingAction[i] = false;
            if(projectileIds[i] > -1) {
                projectiles.reset(projectileIds[i]);
                projectileIds[i] = -1;
            }
        }
        setPosition(i,player.getSlotBox()[0],player.getSlotBox()[1]);
    }



    protected void updateShot(int i) {
    }


    protected void startShot(int i) {
    }


    /**
     * Runs only the animation step from MapLayer, skipping the beam, lock-on, timer and state
     * handlers.
     */
    public void updateBase(int i) {
        super.update(i);
    }

    /**
     * Writes states directly, so it also leaves state 11 and raises no pendingAction, and idle
     * entry work does not run on the first tick. types, facing, patrol range, hit damage and drain
     * percent keep their values.
     */
    public void reset(int i, int x, int y) {
        states[i] = 0;
        previousStates[i] = 14;
        startPositions[i][0] = x;
        startPositions[i][1] = y;
        homePositions[i][0] = x;
        homePositions[i][1] = y;
        pendingAction[i] = false;
        stunned[i] = false;
        timers[i] = 0;
        projectileIds[i] = -1;
        active[i] = false;
        attacking[i] = false;
        attackTimers[i] = 0;
        stunTimers[i] = 0;
        hidden[i] = false;
    }

    public void setStartPosition(int index, int x, int y) {
        startPositions[index][0] = x;
        startPositions[index][1] = y;
    }

    public void setPatrolRange(int i,int value) {
        patrolRanges[i] = value;
    }

    public void setHomePosition(int i,int x,int y) {
        homePositions[i][0] = x;
        homePositions[i][1] = y;
    }

    /**
     * The beam, lock-on and timer checks run before the dispatch, so a state they set is handled
     * in the same tick with pendingAction raised.
     */
    @Override
    public void update(int i) {
        checkBeam(i);
        tryLockOnPlayer(i);
        updateAttackTimer(i);
        switch (states[i]) {
            case stateIdle:
                updateIdle(i);
                break;
            case stateWalk:
                updateWalk(i);
                break;
            case statePatrolLeft:
                updatePatrolLeft(i);
                break;
            case statePatrolRight:
                updatePatrolRight(i);
                break;
            case stateReturn:
                updateReturn(i);
                break;
            case stateFightStart:
                updateFightStart(i);
                break;
            case 6:
                updateShoot(i);
                break;
            case 7:
                updateInBeam(i);
                break;
            case 8:
                updateStun(i);
                break;
            case 9:
                updateFalling(i);
                break;
            case 10:
                updateRelease(i);
                break;
            case 11:
                updateHeld(i);
                break;
            case 12:
                updateShot(i);
                break;
            case 13:
                updateRecover(i);
                break;
            case 14:
                updateDying(i);
                break;
            case 15:
                updateFighting(i);
                break;
        }
        super.update(i);
    }
}
