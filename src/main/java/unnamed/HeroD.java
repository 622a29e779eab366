package unnamed;

/**
 * Enemy whose units hop between two points of spawnBox on a timer: spawnBox[0..3] and
 * spawnBox[4..7] as x, y, width, height.
 */
public class HeroD extends EnemyUnit {
  private boolean[] atSecondPoint;
  private int[] hopTimers;
  private int hopInterval;

  public HeroD(int capacity, int depth) {
    super(capacity, depth);
    this.atSecondPoint = new boolean[capacity];
    this.hopTimers = new int[capacity];
    // Row 3 of GameTables.stageParams holds this unit's damage, drain, delays and hopInterval.
    this.stunDelay = GameTables.stageParams[3][2];
    this.maxDelay = GameTables.stageParams[3][3];
  }

  /**
   * Each position is the horizontal centre and bottom edge of its rectangle. Example: x 100 and
   * width 40 give x 120.
   */
  private void swapStartPosition(int i) {
    if (!this.atSecondPoint[i]) {
      this.atSecondPoint[i] = true;
      setStartPosition(i, spawnBox[4] + (spawnBox[6] / 2), spawnBox[5] + spawnBox[7]);
    } else {
      this.atSecondPoint[i] = false;
      setStartPosition(i, spawnBox[0] + (spawnBox[2] / 2), spawnBox[1] + spawnBox[3]);
    }
  }

  @Override
  protected void updateWalk(int i) {
    // Counts delta up to the hopInterval set in spawnHeroD. While it is still 0, every update hops.
    hopTimers[i] += scale;
    if (hopTimers[i] >= hopInterval) {
      hopTimers[i] = 0;
      swapStartPosition(i);
      setState(i, 4);
    }
  }

  @Override
  protected void updateInBeam(int i) {
    if (pendingAction[i]) {
      pendingAction[i] = false;
      setFrame(i, 10);
    }

    if (getVariant(i) == 11) {
      setState(i, 11);
    }
  }

  @Override
  protected void updateRelease(int i) {
    if (pendingAction[i]) {
      setFrame(i, 14);
    }
    super.updateRelease(i);
    if (variants[i] == 15) {
      this.attackTimers[i] = this.maxDelay;
      setState(i, 14);
    }
  }

  @Override
  protected void updateRecover(int i) {
    if (pendingAction[i]) {
      setFrame(i, 16);
    }
    super.updateRecover(i);
    if (variants[i] == 17) {
      this.attackTimers[i] = this.maxDelay;
      setState(i, 14);
    }
  }

  @Override
  protected void updateStun(int i) {
    if (pendingAction[i]) {
      setFrame(i, 13);
      // Home becomes the landing x at ground level.
      setHomePosition(i, getX(i), groundLevel);
    }
    super.updateStun(i);
  }

  @Override
  protected void updateFightStart(int i) {
    int[] m;
    if (pendingAction[i]) {
      pendingAction[i] = false;
      setFrame(i, 2);
    }
    if (variants[i] == 3) {
      // When engaged, this unit, its target and the extraSlot all move to their common
      // midpoint.
      if (engaged) {
        m = midpointWith(i, targetIndex);
        setFrame(extraSlot, 0);
        setPosition(extraSlot, m[0], m[1]);
        setState(i, 15);
        setPosition(i, m[0], m[1]);
        target.setPosition(targetIndex, m[0], m[1]);
      }
    }
  }

  @Override
  protected void updateFighting(int i) {
    if (engaged && variants[extraSlot] == 3) {
      setState(i, 10);
      target.setState(targetIndex, 13);
      engaged = false;
    }
  }

  @Override
  protected void updateReturn(int i) {
    super.updateReturn(i);
    if (variants[i] == 3) {
      setPosition(i, getStartPosition(i)[0], getStartPosition(i)[1]);
      setState(i, 0);
    }
  }

  @Override
  protected void updateHeld(int i) {
    super.updateHeld(i);
    if (variants[i] == 12) {
      this.player.setHoldingUnit(false);
      this.states[i] = 9;
    }
  }

  @Override
  protected void updateShot(int index) {
    int[] bounds;
    if (variants[index] == 5 || variants[index] == 8) {
      if (attacking[index]) {
        attacking[index] = false;

        bounds = getBounds(index, 1);

        bullets.aimAt(bounds[0], bounds[1], hitDamages[index], drainPercents[index], types[index]);

      }

    }

    if (variants[index] == 6 || variants[index] == 9) {
      setState(index, 1);
    }
  }

  @Override
  protected void startShot(int i) {
    projectileIds[i] = projectiles.spawn(12, this.facing[i]);
    // The frame depends on which side of the player's slot 1 this unit stands.
    if (this.player.getX(1) < getX(i)) {
      setFrame(i, 4);
    } else {
      setFrame(i, 7);
    }
    attacking[i] = true;
    setState(i, 12);
  }

  /**
   * Every array index count - 1 refers to the slot addUnit just added.
   */
  public void spawnHeroD() {
    int x = this.spawnBox[0] + (this.spawnBox[2] / 2);
    addUnit(11273, 11267, 1, x, this.spawnBox[1] + this.spawnBox[3]);
    System.err.println("heroD !!");
    // Range is four frame heights.
    setAttackRange(getFrameHeight(this.count - 1) * 4);
    this.types[this.count - 1] = 3;
    setPatrolRange(this.count - 1, 50);
    this.pendingAction[this.count - 1] = true;
    this.states[this.count - 1] = 0;
    this.hitDamages[this.count - 1] = GameTables.stageParams[3][0];
    this.drainPercents[this.count - 1] = GameTables.stageParams[3][1];
    // One shared hopInterval, overwritten by every spawn.
    this.hopInterval = GameTables.stageParams[3][4];
    this.hopTimers[this.count - 1] = 0;
    this.atSecondPoint[this.count - 1] = false;
    addExtraSlot();
  }

  @Override
  public void update() {
    if (isPaused()) {
      return;
    }

    // The loop stops before the last slot and skips stunned units. extraSlot only gets updateBase.
    for (int i = 0; i < this.capacity - 1; i++) {
      if (!this.stunned[i]) {
        super.update(i);
      }
    }

    super.updateBase(this.extraSlot);
  }
}
