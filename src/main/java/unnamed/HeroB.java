package unnamed;

/**
 * Enemy that patrols around its home x, turning at ±patrol range. Row 1 of GameTables.stageParams
 * holds its damage, drain and delays.
 */
public class HeroB extends EnemyUnit {

  public HeroB(int capacity, int depth) {
    super(capacity, depth);
    this.stunDelay = GameTables.stageParams[1][2];
    this.maxDelay = GameTables.stageParams[1][3];
  }

  @Override
  protected void updateWalk(int i) {
    // For a non-negative roll, remainders 51 to 99 pick state 2, about 49%. Everything else picks
    // state 3.
    if (GameEngine.nextRandom() % 100 > 50) {
      setState(i, 2);
    } else {
      setState(i, 3);
    }
  }

  @Override
  protected void updateInBeam(int i) {
    if (pendingAction[i]) {
      pendingAction[i] = false;
      // Units of type 1 coming from state 8 use frame 23. All others use frame 14.
      if (previousStates[i] == 8 && types[i] == 1) {
        setFrame(i, 23);
      } else {
        setFrame(i, 14);
      }
    }

    if ((types[i] == 0 || types[i] == 1) && (getVariant(i) == 15 || getVariant(i) == 24)) {
      setState(i, 11);
    }
  }

  @Override
  protected void updateRelease(int i) {
    if (pendingAction[i]) {
      setFrame(i, 18);
    }
    super.updateRelease(i);
    if (variants[i] == 19) {
      this.attackTimers[i] = this.maxDelay;
      setState(i, 14);
    }
  }

  @Override
  protected void updateRecover(int i) {
    if (pendingAction[i]) {
      setFrame(i, 20);
    }
    super.updateRecover(i);
    if (variants[i] == 21) {
      this.attackTimers[i] = this.maxDelay;
      setState(i, 14);
    }
  }

  /**
   * Leg with facing true. Once x passes home - patrol range it switches to state 3. Example: home
   * 200 with range 50 turns at 150.
   */
  @Override
  protected void updatePatrolLeft(int index) {
    if (pendingAction[index]) {
      setFrame(index, 1);
      this.facing[index] = true;
      this.pendingAction[index] = false;
    }

    if (this.getX(index) < this.getHomePosition(index)[0] - this.getPatrolRange(index)) {
      setState(index, 3);
    }
  }

  /**
   * Leg with facing false. Once x passes home + patrol range it switches to state 2, which is 250 in the
   * same example.
   */
  @Override
  protected void updatePatrolRight(int index) {
    if (pendingAction[index]) {
      setFrame(index, 3);
      this.facing[index] = false;
      this.pendingAction[index] = false;
    }

    if (this.getX(index) > this.getHomePosition(index)[0] + this.getPatrolRange(index)) {
      setState(index, 2);
    }
  }

  @Override
  protected void updateStun(int i) {
    if (pendingAction[i]) {
      setFrame(i, 17);
      // Home is reset to the landing x, so patrolling re-centres there.
      setHomePosition(i, getX(i), groundLevel);
    }
    super.updateStun(i);
  }

  @Override
  protected void updateFightStart(int i) {
    int[] m;
    if (pendingAction[i]) {
      pendingAction[i] = false;
      setFrame(i, 6);
    }
    if (variants[i] == 7) {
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
    // Tests the variant of the extraSlot, not of slot i.
    if (engaged && variants[extraSlot] == 3) {
      setState(i, 10);
      target.setState(targetIndex, 13);
      engaged = false;
    }
  }

  @Override
  protected void updateReturn(int i) {
    super.updateReturn(i);
    if (variants[i] == 5 || variants[i] == 7) {
      setPosition(i, getStartPosition(i)[0], getStartPosition(i)[1]);
      setState(i, 0);
    }
  }

  @Override
  protected void updateHeld(int i) {
    super.updateHeld(i);
    if (variants[i] == 16 || variants[i] == 25) {
      this.player.setHoldingUnit(false);
      this.states[i] = 9;
    }
  }

  @Override
  protected void updateShot(int index) {
    int[] bounds;
    if (variants[index] == 9 || variants[index] == 12) {
      if (attacking[index]) {
        attacking[index] = false;
        bounds = getBounds(index, 1);
        bullets.aimAt(bounds[0], bounds[1], hitDamages[index], drainPercents[index], types[index]);

      }

    }

    if (variants[index] == 10 || variants[index] == 13) {
      setState(index, 1);
    }
  }

  @Override
  protected void startShot(int i) {
    projectileIds[i] = projectiles.spawn(12, this.facing[i]);
    if (this.player.getX(1) < getX(i)) {
      setFrame(i, 8);
    } else {
      setFrame(i, 11);
    }
    attacking[i] = true;
    setState(i, 12);
  }

  public void spawnHeroB() {
    int x = this.spawnBox[0] + (this.spawnBox[2] / 2);
    addUnit(11271, 11265, 1, x, this.spawnBox[1] + this.spawnBox[3]);
    System.err.println("heroB !!");
    // Range is three frame widths. Type 1 enables the frame 23 branch in updateInBeam.
    setAttackRange(getFrameWidth(this.count - 1) * 3);
    this.types[this.count - 1] = 1;
    // This value is the patrol half-width used by updatePatrolLeft and updatePatrolRight.
    setPatrolRange(this.count - 1, 50);
    this.pendingAction[this.count - 1] = true;
    this.states[this.count - 1] = 0;
    this.hitDamages[this.count - 1] = GameTables.stageParams[1][0];
    this.drainPercents[this.count - 1] = GameTables.stageParams[1][1];
    addExtraSlot();
  }

  @Override
  public void update() {
    if (isPaused()) {
      return;
    }

    // Same loop as HeroD: the last slot is left to updateBase.
    for (int i = 0; i < this.capacity - 1; i++) {
      if (!this.stunned[i]) {
        super.update(i);
      }
    }

    super.updateBase(this.extraSlot);
  }
}
