/*
 * Keeps a row of seven slots on a map layer, each with health, a frame offset from its base frame
 * and a small state machine. buildRow places the slots. update adds scale to a timer and, each
 * time the timer reaches the per-type interval, runs one step of a randomly chosen sequence whose
 * steps list slot indices. A step makes an intact slot launch a unit from its anchor through the
 * UnitPool, or revives a destroyed slot that waits in state 2. hit and hitBy destroy slots, and
 * checkState moves them on by watching their frames. setUnitPool and loadKinds must be called
 * before the first step runs.
 */
package unnamed;

public class EnemySpawner extends MapLayer {
    private final int NORMAL = 0;
    private final int STATE_B = 1;
    private final int STATE_C = 1;
    private final int STATE_D = 2;
    private final int STATE_E = 3;
    private final int STATE_F = 4;
    private final int STATE_G = 7;
    private int typeIndex;
    /**
     * Per-slot flag, true from the moment health reaches 0 until checkState finishes state 3.
     */
    private boolean[] destroyed;
    private UnitPool unitPool;
    /**
     * Per-slot flag: 1 launches from kind set B and 0 from kind set A.
     */
    private int[] sideFlags;
    private int[] baseFrame;
    /**
     * Bounds taken once at spawn time, used to put a revived slot back in place.
     */
    private int[][] rect;
    private int[] kindSetA;
    private int[] kindSetB;
    private int[][] sequence;
    /**
     * Launch point per slot: the sprite x at spawn time and the vertical middle of its spawn rect.
     */
    private int[][] anchor;
    private int interval;
    private int timer;
    private int cursor;
    private final int defaultHealth;
    private int[] health;
    /**
     * Slot states used here: 1 idle, 4 dying, 2 waiting to revive, 3 reviving.
     */
    private int[] state;
    private boolean active;

    /**
     * typeCode 3, 10, 18 and 26 map to types 0 to 3, and any other code leaves type 0. rowWidth is the
     * row width used by buildRow, and seven slots hold one row.
     */
    public EnemySpawner(int typeCode, int rowWidth, int mapHeight, int depth) {
        // Every type starts its slots with the same health, the first entry of the table.
        this.defaultHealth = PieceTables.healthTable[0];
        switch (typeCode) {
            case 3:
                this.typeIndex = 0;
                break;
            case 10:
                this.typeIndex = 1;
                break;
            case 18:
                this.typeIndex = 2;
                break;
            case 26:
                this.typeIndex = 3;
                break;
        }
        active = true;
        this.worldHeight = mapHeight;
        this.worldWidth = rowWidth;
        allocate(7);
        setDepth(depth);
        // The step interval depends on the type, so each type advances its sequences at its own
        // rate.
        this.interval = PieceTables.intervalTable[this.typeIndex];
        this.timer = 0;
        pickSequence(this.typeIndex);
    }

    private void pickSequence(int type) {
        this.cursor = 0;
        switch (type) {
            case 0:
                // Picks one sequence at random from this type's table: with four sequences,
                // nextRandom 9 gives index 1.
                this.sequence = PieceTables.level3Sequences[GameEngine.nextRandom() % PieceTables.level3Sequences.length];
                break;
            case 1:
                this.sequence = PieceTables.level10Sequences[GameEngine.nextRandom() % PieceTables.level10Sequences.length];
                break;
            case 2:
                this.sequence = PieceTables.level18Sequences[GameEngine.nextRandom() % PieceTables.level18Sequences.length];
                break;
            case 3:
                this.sequence = PieceTables.level26Sequences[GameEngine.nextRandom() % PieceTables.level26Sequences.length];
                break;
        }
    }

    private void buildRowA(int startY) {
        // Seven slots are made: the centre plus three on each side. With row width 320 the centre is 160
        // and the step 40, giving left 120, 80, 40 and right 200, 240, 280.
        spawnItem(1, this.worldWidth / 2, startY);
        this.sideFlags[this.count - 1] = 1;
        int step = this.worldWidth / 8;
        int left = (this.worldWidth / 2) - step;
        int right = (this.worldWidth / 2) + step;
        for (int i = 0; i < 3; i++) {
            // i == 1 is the middle pair, 80 and 240 in the 320 example, which gets frame 1 and
            // flag 1 like the centre. The inner and outer pairs get frame 10 and flag 0, so they
            // launch from kind set A.
            if (i == 1) {
                spawnItem(1, left, startY);
                this.sideFlags[this.count - 1] = 1;
                spawnItem(1, right, startY);
                this.sideFlags[this.count - 1] = 1;
            } else {
                spawnItem(10, left, startY);
                this.sideFlags[this.count - 1] = 0;
                spawnItem(10, right, startY);
                this.sideFlags[this.count - 1] = 0;
            }
            left -= step;
            right += step;
        }
    }

    /**
     * Places the same seven positions as buildRowA, but every slot gets frame 1 and flag 1, so all
     * launch from kind set B.
     */
    private void buildRowB(int startY) {
        spawnItem(1, this.worldWidth / 2, startY);
        this.sideFlags[this.count - 1] = 1;
        int step = this.worldWidth / 8;
        int left = (this.worldWidth / 2) - step;
        int right = (this.worldWidth / 2) + step;
        for (int i = 0; i < 3; i++) {
            spawnItem(1, left, startY);
            this.sideFlags[this.count - 1] = 1;
            spawnItem(1, right, startY);
            this.sideFlags[this.count - 1] = 1;
            left -= step;
            right += step;
        }
    }

    /**
     * A slot that is not destroyed hands a unit to the unitPool, with flag 1 taking kind set B
     * and 0 taking set A, so setUnitPool and loadKinds must run first. A destroyed slot in state 2
     * returns to the bottom-centre of its spawn rect with full health and enters state 3.
     */
    private void updateSlot(int i) {
        if (!this.destroyed[i]) {
            if (this.sideFlags[i] == 1) {
                this.unitPool.spawnUnit(i, pickKind(false), this.anchor[i][0], this.anchor[i][1]);
            } else {
                this.unitPool.spawnUnit(i, pickKind(true), this.anchor[i][0], this.anchor[i][1]);
            }
            // Launching shows base + 1; a slot that is destroyed but not yet in state 2 is left
            // untouched by this step.
            setFrame(i, this.baseFrame[i] + 1);
        } else if (this.state[i] == 2) {
            // The slot returns to the bottom centre of its spawn rect: rect x 100, width 40, y 300
            // and height 40 give 120, 340.
            setPosition(i, this.rect[i][0] + (this.rect[i][2] / 2), this.rect[i][1] + this.rect[i][3]);
            setFrame(i, this.baseFrame[i] - 1);
            this.health[i] = this.defaultHealth;
            setState(i, 3);
        }
    }

    /**
     * Runs every slot listed in the current step, then moves on; after the last step a new
     * sequence is drawn at random, so the same one may come again.
     */
    private void advanceSequence() {
        for (int i = 0; i < this.sequence[this.cursor].length; i++) {
            updateSlot(this.sequence[this.cursor][i]);
        }
        this.cursor++;
        if (this.cursor >= this.sequence.length) {
            this.cursor = 0;
            pickSequence(this.typeIndex);
        }
    }

    private void setState(int i, int next) {
        if (this.state[i] != next) {
            this.state[i] = next;
        }
    }

    /**
     * Slots are appended, so the index used below is count - 1; seven calls fill the seven
     * allocated slots.
     */
    private void spawnItem(int frame, int x, int startY) {
        // startY counts up from the map bottom. Every new slot starts in state 1, not destroyed,
        // with full health.
        addAnimated(9241, 9228, frame, x, this.worldHeight - startY);
        this.state[this.count - 1] = 1;
        this.destroyed[this.count - 1] = false;
        this.health[this.count - 1] = this.defaultHealth;
        this.baseFrame[this.count - 1] = frame;
        this.rect[this.count - 1] = getBounds(this.count - 1, 0);
        this.anchor[this.count - 1][0] = getX(this.count - 1);
        // Rect y 400 and height 40 give an anchor y of 420.
        this.anchor[this.count - 1][1] = this.rect[this.count - 1][1] + (this.rect[this.count - 1][3] / 2);
    }

    /**
     * Draws one kind at random from the chosen set, using the same random source as pickSequence.
     */
    private int pickKind(boolean fromSetA) {
        return fromSetA ? this.kindSetA[GameEngine.nextRandom() % this.kindSetA.length] : this.kindSetB[GameEngine.nextRandom() % this.kindSetB.length];
    }

    /**
     * Every per-slot array is made anew with the given size, next to the arrays the base class
     * allocates.
     */
    @Override
    public void allocate(int capacity) {
        super.allocate(capacity);
        this.sideFlags = new int[capacity];
        this.baseFrame = new int[capacity];
        this.destroyed = new boolean[capacity];
        this.rect = new int[capacity][4];
        this.anchor = new int[capacity][2];
        this.health = new int[capacity];
        this.state = new int[capacity];
    }

    public void setUnitPool(UnitPool unitPool) {
        this.unitPool = unitPool;
    }

    /**
     * Unlike rect, this reads the current bounds each time.
     */
    public int[] getRect(int i) {
        return getBounds(i, 0);
    }

    public boolean isDestroyed(int i) {
        return this.destroyed[i];
    }

    /**
     * State 3 ends when the frame returns to the base frame, leaving the slot in state 1 and not
     * destroyed. State 4 ends at base + 7 and moves to state 2.
     */
    public void checkState(int i) {
        switch (this.state[i]) {
            case 3:
                // variants[i] is compared with the base frame, so the slot stays in state 3 until
                // that frame is reached.
                if (this.variants[i] == this.baseFrame[i]) {
                    setState(i, 1);
                    this.destroyed[i] = false;
                    return;
                }
                return;
            case 4:
                if (this.variants[i] == this.baseFrame[i] + 7) {
                    setState(i, 2);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public void buildRow(int startY, boolean mixed) {
        if (!mixed) {
            buildRowB(startY);
        } else {
            buildRowA(startY);
        }
    }

    public void loadKinds() {
        this.kindSetA = PieceTables.kindTableA[this.typeIndex];
        this.kindSetB = PieceTables.kindTableB[this.typeIndex];
    }

    /**
     * At health 0 or below the slot shows base + 5, is destroyed and enters state 4. checkState
     * and updateSlot then lead it through 4, 2, 3 and back to 1.
     */
    public void hit(int i) {
        this.health[i] = this.health[i] - 1;
        // Every hit shows base + 3; when health falls to 0 or below this is replaced by base + 5.
        // With health 3, the third hit destroys the slot.
        setFrame(i, this.baseFrame[i] + 3);
        if (this.health[i] <= 0) {
            setFrame(i, this.baseFrame[i] + 5);
            this.destroyed[i] = true;
            this.state[i] = 4;
        }
    }

    public void hitBy(int i, int damage) {
        // Same as hit but takes any damage; damage equal to defaultHealth destroys a slot at full
        // health in one call.
        this.health[i] = this.health[i] - damage;
        setFrame(i, this.baseFrame[i] + 3);
        if (this.health[i] <= 0) {
            setFrame(i, this.baseFrame[i] + 5);
            this.destroyed[i] = true;
            this.state[i] = 4;
        }
    }

    @Override
    public void update() {
        if (!isPaused()) {
            if (this.active) {
                // With interval 10 and scale 3 the timer reaches 12 on the fourth update; it is
                // reset to 0, so the extra 2 are dropped.
                this.timer = this.timer + this.scale;
                if (this.timer >= this.interval) {
                    this.timer = 0;
                    advanceSequence();
                }
            }
            // Slot states move on even while active is false; only the sequence steps stop.
            for (int i = 0; i < this.count; i++) {
                checkState(i);
                super.update(i);
            }
        }
    }

    /**
     * After this, dying slots still reach state 2 through checkState, but no sequence step runs to
     * revive them.
     */
    public void stopAll() {
        this.active = false;
        for (int i = 0; i < this.capacity; i++) {
            // Deals defaultHealth damage to each allocated slot, which destroys any slot whose
            // health has not risen above that value.
            hitBy(i, this.defaultHealth);
        }
    }
}
