/*
 * Runs a fixed pool of enemy sprites on SpriteGroup2, each slot driven by a numbered state held in
 * states[]. spawnWave appends every slot in three contiguous blocks, one per spawn type, with each
 * slot starting dead. setAnchor later revives the first dead slot of a block at a tile rectangle
 * that loadTiles read and registered with spawnPool, and updateDead hands that tile id back to the
 * pool. Transitions go through setTimedState, which arms pendingAction and a random timer so the
 * next handler can run its entry step once. update advances the pool by scale, then passes live
 * sprites to super.update.
 */
package unnamed;

public class EnemyManager extends SpriteGroup2
{
    /**
     * Spawn-type indices; spawnWave and setAnchor use the same values as literals to index
     * spawnStart, spawnCount, spawnType and the rows of glyphRowIds.
     */
    public final int SPAWN_NORMAL = 0;
    public final int SPAWN_FAST = 1;
    public final int SPAWN_SLOW = 2;

    public final int minDelay = 1000;
    public final int delayRange = 500;

    /**
     * One row per spawn type; spawnWave reads only column 0 of each row.
     */
    private int[][] glyphRowIds = {{9233,9233,9233,9233},{9234,9234,9234,9234},{9236,9236,9236,9236}};

    /**
     * Set by startChase and cleared when setAnchor revives the slot; while set, the wander and run
     * handlers track the player's x instead of the roam timer.
     */
    private boolean[] chasing;
    /**
     * 0 chases, 1 flees and anything else idles, as updateReact dispatches it; chooseBehavior
     * picks it once per revival.
     */
    private int[] behaviorType;
    private int[] spawnType;
    /**
     * First slot index and slot count of each spawn type's block, indexed 0 to 2 and filled by
     * spawnWave.
     */
    private int[] spawnStart;
    private int[] spawnCount;

    public EnemyManager(int capacity, int depth)
    {
        super(capacity, depth);

        this.spawnPool = new SpawnPool(capacity, GameTables.rewardParams[0][1]);
        spawnPool.setTarget(this);

        chasing = new boolean[capacity];
        behaviorType = new int[capacity];
        spawnType = new int[capacity];
        // Three entries, one per spawn type, while the other arrays hold one entry per sprite
        // slot.
        spawnStart = new int[3];
        spawnCount = new int[3];
    }

    /**
     * pendingAction marks the first update in the new state. The timer is minDelay plus
     * nextRandom()%delayRange.
     */
    private void setTimedState(int id, int state)
    {
        pendingAction[id] = true;
        // With nextRandom() returning 1734 the timer is 234 + 1000 = 1234; the walk and wander
        // handlers count it down by scale each update.
        timers[id] = GameEngine.nextRandom()%delayRange + minDelay;
        states[id] = state;
    }

    /**
     * Only states 1 to 3 change here; any other state passes through the switch untouched. From
     * state 1 a roll of 90 to 99 picks 2, 80 to 89 picks 3 and anything lower re-enters 1 with a
     * fresh timer, so r = 85 gives state 3. From 2 or 3 the roll splits evenly between 1 and the
     * other of the two.
     */
    private void chooseNextState(int id)
    {
        switch(states[id])
        {
            case 1:
                int r = GameEngine.nextRandom()%100;
                if(r >= 90) setTimedState(id, 2);
                else if(r >= 80) setTimedState(id, 3);
                else setTimedState(id, 1);
                break;

            case 2:
                if(GameEngine.nextRandom()%100 >= 50) setTimedState(id,
                        1);
                else setTimedState(id, 3);
                break;

            case 3:
                if(GameEngine.nextRandom()%100 >= 50) setTimedState(id,
                        1);
                else setTimedState(id, 2);
                break;
        }
    }

    private void chooseBehavior(int id)
    {
        // Size-2 sprites, the third block in spawnWave, always get behavior 0.
        if(sizes[id] == 2)
        {
            behaviorType[id] = 0;
        }
        else
        {
            // Rolls above 80 (19 of 100) give 0, 61 to 80 give 1 and the rest give 2, so r = 70
            // makes the sprite flee when updateReact runs.
            int r = GameEngine.nextRandom()%100;
            if(r > 80) 
                behaviorType[id] = 0;
            else if(r > 60) 
                behaviorType[id] = 1;
            else 
                behaviorType[id] = 2;
        }
    }

    private boolean checkFall(int id)
    {
        // Hits only while above groundY and farther than the roam range from the stored
        // position, on either side.
        if(getY(id) < groundY && (getX(id) > homePositions[id][0] + getRoamRange(id) || getX(id) <
                homePositions[id][0] - getRoamRange(id)))
        {
            // Marking the sprite active stops onGrab from reacting, and returning true makes the
            // run handlers skip their entry and chase steps for this update.
            active[id] = true;
            setTimedState(id, 9);
            return true;
        }

        return false;
    }

    /**
     * Enters state 9 without a timer and with pendingAction already cleared, so a handler that
     * runs an entry step on pendingAction treats the state as already entered.
     */
    private void startFalling(int id)
    {
        pendingAction[id] = false;
        states[id] = 9;

        // falling frame for the facing
        if(mirrored[id]) setFrame(id, 16);
        else if(!mirrored[id]) setFrame(id, 12);
    }

    private boolean updatesOffScreen(int id)
    {
        // 4 and 5 are the states startChase and startFlee enter, 9 and 10 the ones checkFall and
        // updateFalling enter; these keep moving while the sprite is off-screen.
        return states[id] == 4 ||
                states[id] == 5 ||
                states[id] == 9 ||
                states[id] == 10;
    }

    private void startChase(int id)
    {
        // The effect index returned by spawn is kept in attached so updateFalling can reset it on
        // landing.
        attached[id] = effects.spawn(0, mirrored[id]);
        chasing[id] = true;

        // The x of player slot 1 picks the direction: to the right gives state 5, otherwise 4;
        // startFlee picks the opposite pair.
        if(player.getX(1) > getX(id))
            setTimedState(id, 5);
        else
            setTimedState(id, 4);
    }

    private void startFlee(int id)
    {
        attached[id] = effects.spawn(12, mirrored[id]);
        if(player.getX(1) > getX(id))
            setTimedState(id, 4);
        else
            setTimedState(id, 5);
    }

    private void startIdle(int id)
    {
        attached[id] = effects.spawn(6, mirrored[id]);
        // Returns to state 1 without setting chasing, so the roam timer drives the sprite again.
        setTimedState(id, 1);
    }

    @Override
    public void setAnchor(int id, int type)
    {
        // id is a tile index into tiles and type a spawn type; only the block spawnWave reserved
        // for that type is searched, the first dead slot is revived and the loop stops, and if
        // none is dead nothing changes.
        for(int i=spawnStart[type];i<spawnStart[type]+spawnCount[type];i++)
        {
            if(dead[i])
            {
                // Anchors at the bottom centre of the frame, with the roam range set to half its
                // width. For a frame {100, 40, 32, 16} this gives position (116, 56) and range 16.
                setPosition(i, tiles[id][0] + tiles[id][2] / 2, tiles[id][1] + tiles[id][3]);
                setRoamRange(i, tiles[id][2] / 2);
                setHomePosition(i, getX(i), getY(i));
                chasing[i] = false;
                chooseBehavior(i);
                // The tile id goes into tags so updateDead can return it to spawnPool.
                tags[i] = id;

                dead[i] = false;
                // Cleared so onGrab can react to this sprite until checkFall marks it active.
                this.active[i] = false;

                // -1 means no effect is attached; updateFalling checks for it before resetting.
                attached[i] = -1;
                setTimedState(i, 0);
                
                break;
            }
        }
    }

    @Override
    protected void onGrab(int id)
    {
        // Grabbing switches to state 6 only for an inactive sprite that is not in state 4, 5, 7 or
        // 8.
        if(states[id] != 5 && states[id] != 4
                && states[id] != 8 && states[id] != 7 &&
                this.active[id] == false)
            setState(id, 6);
    }

    @Override
    protected void updateWander(int id)
    {
        super.updateWander(id);

        // A Y that differs from the stored home Y after super's movement means the sprite has left
        // its ground line, so it starts falling.
        if(getY(id) != getHomePosition(id)[1])
        {
            startFalling(id);
        }
        else if(!chasing[id])
        {
            timers[id] -= scale;
            if(timers[id] <= 0) chooseNextState(id);
        }
        else if(getX(id) > player.getX(1) + getRoamRange(id))
        {
            // Chasing sprites skip the timer; once outside the roam range around the player they
            // run back. With the player at x 200 and range 16, x 220 exceeds 216 and enters state
            // 4, while x 180 is below 184 and enters state 5.
            setTimedState(id, 4);
        }
        else if(getX(id) < player.getX(1) - getRoamRange(id))
        {
            setTimedState(id, 5);
        }
    }

    @Override
    protected void updateInBeam(int id)
    {
        super.updateInBeam(id);
    }

    @Override
    public void loadTiles(ObjectList positions) 
    {
        // Each tile takes five list entries of which only the first four are copied, and integer
        // division drops a trailing partial group, so 12 entries yield two tiles; setAnchor reads
        // the four as x, y, width and height.
        tiles = new int[positions.size()/5][4];
        for(int i=0;i<tiles.length;i++)
        {
            // Every tile index is registered with spawnPool as its values are copied.
            spawnPool.addId(i);
            for(int j=0;j<4;j++)
            {
                tiles[i][j] = (Integer) positions.get(i *5 +j);
            }
        }
    }

    @Override
    protected void updateDead(int id)
    {
        // Runs only while pendingAction is still set, handing the tile id from tags and the
        // sprite's size back to spawnPool.
        if(pendingAction[id]) spawnPool.add(tags[id], sizes[id]);

        super.updateDead(id);
    }

    @Override
    protected void updateWalkLeft(int id)
    {
        if(pendingAction[id])
        {
            // Entry step: the left-facing frame is set and mirrored, and later updates skip this
            // block.
            setFrame(id, 4);
            mirrored[id] = true;
            pendingAction[id] = false;
        }

        timers[id] -= scale;
        // Leaves when the timer runs out or x passes the left end of the roam range; home x 116
        // with range 16 ends the walk below x 100.
        if(timers[id] <= 0 || getX(id) < getHomePosition(id)[0] - getRoamRange(id)) chooseNextState(id);
    }

    @Override
    protected void updateWalkRight(int id)
    {
        if(pendingAction[id])
        {
            setFrame(id, 5);
            mirrored[id] = false;
            pendingAction[id] = false;
        }

        timers[id] -= scale;
        if(timers[id] <= 0 || getX(id) > getHomePosition(id)[0] + getRoamRange(id)) chooseNextState(id);
    }

    @Override
    protected void updateReact(int id)
    {
        // Dispatches on the behaviorType chosen when the slot was revived, so the reaction stays
        // the same until the slot is anchored again.
        if(behaviorType[id] == 0)
            startChase(id);
        else if(behaviorType[id] == 1)
            startFlee(id);
        else startIdle(id);
    }

    @Override
    protected void updateFalling(int id) 
    {
        if (pendingAction[id]) {
            pendingAction[id] = false;
            // The roam range is cleared on entering this state. Once Y reaches groundY, any attached
            // sprite is released and the state moves to 10.
            setRoamRange(id, 0);
            if (mirrored[id]) setFrame(id, 15);
            else setFrame(id, 11);
        }

        if(getY(id) >= groundY)
        {
            // The effect is reset only if it is still in use, then attached is set to -1 so it is
            // not reset twice.
            if(attached[id] > -1 && effects.isInUse(attached[id]))
            {
                effects.reset(attached[id]);
                attached[id] = -1;
            }

            if (mirrored[id]) setFrame(id, 17);
            else setFrame(id, 13);

            // setTimedState sets pendingAction again so state 10 gets its own entry step.
            setTimedState(id, 10);
        }
    }

    @Override
    protected void updateHurt(int id)
    {
    }

    @Override
    protected void updateFade(int id) 
    {
    }

    @Override
    protected void updateCollect(int id)
    {
        super.updateCollect(id);
    }

    @Override
    protected void updateRunLeft(int id)
    {
        // checkFall runs first and, when it fires, skips both the entry step and the chase stop,
        // under which a chasing sprite returns to state 1 once x drops below the player's x plus
        // the roam range.
        if(!checkFall(id))
        {
            if(pendingAction[id])
            {
                setFrame(id, 9);
                mirrored[id] = true;
                pendingAction[id] = false;
            }
            else if(chasing[id] && getX(id) < player.getX(1) + getRoamRange(id))
                setTimedState(id, 1);
        }

        // Leaving past the left edge ends in state 9. updateRunRight does the same at screenRight.
        if(getX(id) < 0) setTimedState(id, 9);
    }

    @Override
    protected void updateRunRight(int id)
    {
        // Same as updateRunLeft in the other direction: a chasing sprite stops once x rises above
        // the player's x minus the roam range.
        if(!checkFall(id))
        {
            if(pendingAction[id])
            {
                setFrame(id, 10);
                mirrored[id] = false;
                pendingAction[id] = false;
            }
            else if(chasing[id] && getX(id) > player.getX(1) - getRoamRange(id))
                setTimedState(id, 1);
        }

        if(getX(id) > worldWidth) setTimedState(id, 9);
    }

    /**
     * Each addSprite appends one slot and raises count, so count-1 is the new slot and equals i
     * because each block starts at the current count. Counts of 3, 2 and 1 on an empty group give
     * blocks starting at 0, 3 and 5. A zero fast or slow count leaves that type's spawnStart and
     * spawnCount as they were.
     */
    public void spawnWave(int normalCount, int fastCount, int slowCount)
    {
        spawnStart[0] = count;
        spawnCount[0] = normalCount;

        for(int i=spawnStart[0];i<spawnStart[0]+normalCount;i++)
        {
            addSprite(glyphRowIds[0][0], 9219, 1, 0, 0);

            loadValues[count-1] = GameTables.rewardParams[0][0];
            sizes[count-1] = 0;
            spawnType[i] = 0;

            // New slots start dead with pendingAction set, so update skips them until setAnchor
            // revives them.
            dead[i] = true;
            this.pendingAction[i] = true;
            onScreen[i] = true;
            setRange(getFrameHeight(count-1)*2);
        }

        if(fastCount > 0)
        {
            spawnStart[1] = count;
            spawnCount[1] = fastCount;

            for(int i=spawnStart[1];i<spawnStart[1]+fastCount;i++)
            {
                addSprite(glyphRowIds[1][0], 9220, 1, 0, 0);

                loadValues[count-1] = GameTables.rewardParams[1][0];
                sizes[count-1] = 1;
                spawnType[i] = 1;

                dead[i] = true;
                this.pendingAction[i] = true;
                onScreen[i] = true;
                setRange(getFrameHeight(count-1)*2);
            }
        }

        if(slowCount > 0)
        {
            spawnStart[2] = count;
            spawnCount[2] = slowCount;

            for(int i=spawnStart[2];i<spawnStart[2]+slowCount;i++)
            {
                addSprite(glyphRowIds[2][0], 9222, 1, 0, 0);

                loadValues[count-1] = GameTables.rewardParams[2][0];
                sizes[count-1] = 2;
                spawnType[i] = 2;

                dead[i] = true;
                this.pendingAction[i] = true;
                onScreen[i] = true;
                setRange(getFrameHeight(count-1)*2);
            }
        }

        // Makes capacity setAnchor calls, each with a random tile from spawnPool and the spawn
        // type of slot i; each call revives at most one dead slot of that type.
        for(int i=0;i<capacity;i++)
            this.setAnchor(spawnPool.pickRandom(), spawnType[i]);
    }

    @Override
    public void update()
    {
        if(isPaused()) return;
        
        // update spawn queues
        spawnPool.release(scale);

        // update enemy sprites
        for(int i=0;i<capacity;i++)
        {
            if(dead[i]) continue;
            // Off-screen enemies update only in the states updatesOffScreen lists.
            if(!isOnScreen(i) && !updatesOffScreen(i)) continue;

            super.update(i);
        }
    }
}
