/*
 * Runs a fixed pool of 100 unit slots on a map layer, with each slot described by parallel arrays
 * and driven by its own state machine: 0 spawning, 1 approach, 2 attack, 3 finish, 4 cooldown, 5
 * retreat. spawnUnit fills the lowest free slot, and update passes every slot through updateSlot.
 * The states act on the player, the owning spawner and the base. reset must run before any
 * spawning, since it adds the slot entries, marks them free and sets the threshold range.
 */
package unnamed;

public class UnitPool extends MapLayer {

    /**
     * Holds the current state of each slot, -1 when free; setState raises stateChanged so that
     * each handler applies its entry frame only once.
     */
    private int[] states;
    private boolean[] stateChanged;
    private int[] baseFrames;
    private EnemySpawner spawner;
    private boolean[] alarmed;
    private int[] owners;
    private GameScreen base;
    /**
     * -1 marks a free slot, and findFreeSlot looks for exactly that value.
     */
    private int[] kinds;
    private int[] thresholds;
    private int[] timers;
    private int[] thresholdRange;
    private int[] timePenalties;
    private int[] hitDamages;
    private int limit;
    private final int maxSlots = 100;
    private final int thresholdPercentMin = 30;
    private final int thresholdPercentSpread = 30;
    private final int baseTimer = 2000;
    private final int timerSpread = 500;
    /**
     * Counts kind 3 units; configure raises it, and it drops when a cooldown timer runs out.
     */
    private int activeCount = 0;

    public UnitPool(int depth) {
        this.allocate(maxSlots);
        this.setDepth(depth);
    }

    /**
     * A unit starts in state 0 unless its kind overrides it. baseFrames keeps the base frame:
     * approach shows base+1 and moves to attack once variants reaches base+2. Kind 3 is counted in
     * activeCount and, for non-negative randoms, gets a timer of 2000 to 2499.
     */
    private void configure(int i, int kind) {
        int[][] t = PieceTables.damageTable;
        this.hitDamages[i] = t[0][kind];
        this.timePenalties[i] = t[1][kind];
        this.kinds[i] = kind;
        this.setState(i, 0);
        int frame;
        switch(kind) {
            case 0:
                frame = 1;
                break;
            case 1:
                frame = 4;
                break;
            case 2:
                frame = 7;
                break;
            case 3:
                this.activeCount++;
                frame = 10;
                timers[i] = GameEngine.nextRandom() % timerSpread + baseTimer;
                this.setState(i, 4);
                break;
            case 4:
                frame = 11;
                break;
            case 5:
                frame = 15;
                this.setState(i, 5);
                break;
            case 6:
                frame = 16;
                this.setState(i, 5);
                break;
            case 7:
                frame = 14;
                this.setState(i, 5);
                break;
            default:
                frame = 0;
                break;
        }
        this.setFrame(i, frame);
        this.baseFrames[i] = frame;
    }

    private void updateAttack(int i) {
        if(this.stateChanged[i]) this.stateChanged[i] = false;
        this.tryHitOwner(i);
    }

    private void updateSpawning(int i) {
        if(this.stateChanged[i]) {
            this.setFrame(i, this.baseFrames[i]);
            this.stateChanged[i] = false;
        }
        this.tryCollide(i);
        // Only kinds 2 and 4 get a threshold in spawnUnit; other kinds keep the 0 from resetSlot
        // and pass here only once y is negative. Passing ends the unit and spawns children at its
        // position: one kind 3 for kind 2, and kinds 5, 7 and 6 for kind 4.
        if(this.getY(i) < this.thresholds[i]) {
            this.setState(i, 3);
            if(this.kinds[i] == 2) {
                this.spawnUnit(this.owners[i], 3, this.getX(i), this.getY(i));
            } else if(this.kinds[i] == 4) {
                this.spawnUnit(this.owners[i], 5, this.getX(i), this.getY(i));
                this.spawnUnit(this.owners[i], 7, this.getX(i), this.getY(i));
                this.spawnUnit(this.owners[i], 6, this.getX(i), this.getY(i));
            }
        }
        if(this.states[i] == 0) this.tryEngage(i);
        // tryHit runs even when an earlier check has already moved the slot to state 3 in this
        // tick.
        this.tryHit(i);
    }

    private int findFreeSlot() {
        // The lowest free index wins; the result is -1 when every slot is taken, and spawnUnit
        // then does nothing.
        for(int i = 0; i < this.capacity; ++i) {
            if(this.kinds[i] == -1) {
                return i;
            }
        }
        return -1;
    }

    private void tryEngage(int i) {
        int x = this.getX(i);
        // The engage, disengage and hit checks test the top-centre point of the unit's frame,
        // while tryHitOwner tests the bottom-centre point.
        int y = this.getY(i) - getFrameHeight(i) / 2;
        if(inRect(x, y, player.getTargetBox())) this.setState(i, 1);
    }

    private void tryDisengage(int i) {
        int x = this.getX(i);
        int y = this.getY(i) - getFrameHeight(i) / 2;
        if(!inRect(x, y, player.getTargetBox())) this.setState(i, 0);
    }

    private void tryHit(int i) {
        int x = this.getX(i);
        int y = this.getY(i) - getFrameHeight(i) / 2;
        if(inRect(x, y, player.getCoreBox())) {
            player.takeDamage(this.hitDamages[i]);
            this.setState(i, 3);
        }
    }

    /**
     * alarmed makes setSlowed(false) fire once, on leaving the box, rather than on every tick spent
     * outside it.
     */
    private void updateAlarm(int i) {
        int x = player.getPosX();
        int y = player.getPosY();
        if(inRect(x, y, this.getBounds(i, 0))) {
            this.alarmed[i] = true;
            player.setSlowed(true);
        } else if(this.alarmed[i]) {
            this.alarmed[i] = false;
            player.setSlowed(false);
        }
    }

    private void tryHitOwner(int i) {
        int x = this.getX(i);
        int y = this.getY(i) + getFrameHeight(i) / 2;
        // A destroyed owner is skipped, so the unit stays in the attack state.
        if(!spawner.isDestroyed(this.owners[i]) && inRect(x, y, spawner.getRect(this.owners[i]))) {
            spawner.hit(this.owners[i]);
            this.setState(i, 3);
        }
    }

    private void tryCollide(int i) {
        int x = this.getX(i);
        // Inside the world's width and with y at most limit, the unit costs the base its time
        // penalty and ends.
        if(x > 0 && x < worldWidth && this.getY(i) <= limit) {
            base.reduceTime(this.timePenalties[i]);
            this.playEffect(3);
            this.setState(i, 3);
        }
    }

    private void resetSlot(int i) {
        this.stateChanged[i] = false;
        this.kinds[i] = -1;
        this.timePenalties[i] = 0;
        this.hitDamages[i] = 0;
        this.states[i] = -1;
        this.thresholds[i] = 0;
        this.alarmed[i] = false;
        // Freed slots are parked at -32, -32. timers, owners and baseFrames keep their old values
        // until spawnUnit or configure overwrites them.
        this.setPosition(i, -32, -32);
    }

    private void updateApproach(int i) {
        if(this.stateChanged[i]) {
            this.stateChanged[i] = false;
            this.setFrame(i, this.baseFrames[i] + 1);
        }
        this.tryDisengage(i);
        this.tryHit(i);
        // Attack starts when the animation reaches base + 2, unless a hit in this tick has already
        // ended the unit.
        if(this.states[i] != 3 && this.variants[i] == this.baseFrames[i] + 2) this.setState(i, 2);
    }

    private void updateFinish(int i) {
        if(this.stateChanged[i]) {
            this.stateChanged[i] = false;
            this.setFrame(i, 17);
        }
        // Frame 17 plays until the animation reaches 18, and then the slot is freed.
        if(this.variants[i] == 18) this.resetSlot(i);
    }

    private void updateCooldown(int i) {
        if(this.stateChanged[i]) this.stateChanged[i] = false;
        // With scale 50, a timer of 2000 drops below zero on the 41st update, since 2000 - 40 * 50
        // is still 0.
        this.timers[i] -= scale;
        if(this.timers[i] < 0) {
            this.timers[i] = 0;
            this.activeCount--;
            if(this.alarmed[i]) {
                this.alarmed[i] = false;
                player.setSlowed(false);
            }
            this.setFrame(i, 18);
            this.resetSlot(i);
        }
        this.updateAlarm(i);
    }

    private void updateRetreat(int i) {
        if(this.stateChanged[i]) {
            this.stateChanged[i] = false;
        }
        // Kinds 5, 6 and 7 start in this state; they end only on the limit line or by hitting the
        // player's core box.
        this.tryCollide(i);
        this.tryHit(i);
    }

    private void updateSlot(int i) {
        switch(this.states[i]) {
            case 0:
                this.updateSpawning(i);
                break;
            case 1:
                this.updateApproach(i);
                break;
            case 2:
                this.updateAttack(i);
                break;
            case 3:
                this.updateFinish(i);
                break;
            case 4:
                this.updateCooldown(i);
                break;
            case 5:
                this.updateRetreat(i);
        }
    }

    private void setState(int i, int state) {
        if(this.states[i] != state) {
            this.states[i] = state;
            this.stateChanged[i] = true;
        }
    }

    @Override
    public void allocate(int capacity) {
        super.allocate(capacity);
        this.kinds = new int[capacity];
        this.timePenalties = new int[capacity];
        this.hitDamages = new int[capacity];
        this.stateChanged = new boolean[capacity];
        this.alarmed = new boolean[capacity];
        this.timers = new int[capacity];
        this.owners = new int[capacity];
        this.states = new int[capacity];
        this.baseFrames = new int[capacity];
        this.thresholds = new int[capacity];
        // thresholdRange holds the minimum and the random spread; reset fills both.
        this.thresholdRange = new int[2];
    }

    public void setSpawner(EnemySpawner spawner) {
        this.spawner = spawner;
    }

    public void setBase(GameScreen base) {
        this.base = base;
    }

    @Override
    public void render(CanvasPainter g) {
        super.render(g);
    }

    public void reset() {
        for(int i = 0; i < this.capacity; ++i) {
            // Each pass adds one entry and frees it through resetSlot, using index count - 1, the
            // entry just added.
            this.addAnimated(9240, 9227, 0, 0, 0);
            this.resetSlot(this.count - 1);
        }
        // With d = worldHeight*30/100, thresholds fall in d to 2d-1 for non-negative randoms;
        // worldHeight 1000 gives 300 to 599. Below 4, d is 0 and the modulo in spawnUnit throws
        // ArithmeticException.
        this.thresholdRange[0] = worldHeight * thresholdPercentMin / 100;
        this.thresholdRange[1] = worldHeight * thresholdPercentSpread / 100;
    }

    public void setLimit(int y) {
        this.limit = y;
    }

    public void spawnUnit(int owner, int kind, int x, int y) {
        int slot = this.findFreeSlot();
        if(slot > -1) {
            if(kind == 2 || kind == 4) {
                this.thresholds[slot] = this.thresholdRange[0] + GameEngine.nextRandom() % this.thresholdRange[1];
            }
            this.setPosition(slot, x, y);
            this.owners[slot] = owner;
            this.configure(slot, kind);
        }
    }

    @Override
    public void update() {
        if(!this.isPaused()) {
            for(int i = 0; i < this.count; ++i) {
                this.updateSlot(i);
                super.update(i);
            }
        }
    }

    public void retreatAll() {
        for(int i = 0; i < this.count; ++i) {
            if(this.kinds[i] != -1) {
                // Slowing is lifted for every alarmed unit; alarmed itself is cleared when
                // resetSlot frees the slot after the finish animation.
                if(this.alarmed[i]) player.setSlowed(false);
                this.setState(i, 3);
            }
        }
    }
}
