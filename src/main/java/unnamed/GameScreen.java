/*
 * Draws and drives a lane-and-timer strip of static sprites on a MapLayer, in one of two layouts
 * chosen by the constructor's timed flag. Untimed, drawLanes lays out three buttons with six level
 * markers each, and addLaneScore fills the lanes, spilling overflow into the next lane until all
 * three reach the per-lane goal set by resetLanes. Timed, drawRows lays out a single row,
 * reduceTime drains timeLeft and update refills it. Reaching maxTime starts a bonus phase that
 * ends the round through the particle state, while a drain below zero marks it failed. The top
 * bar, particles, spawner and units must be set before the methods that read them run.
 */
package unnamed;

public class GameScreen extends MapLayer {
    private UnitPool units;
    /**
     * Per-lane goal in points; the three lanes together need three times this to clear.
     */
    private int targetScore;
    /**
     * Filled per lane by measure and read as five-int records per marker, with x, y and width at
     * offsets 0, 1 and 2.
     */
    private int[][] markerBounds;
    /**
     * topSlot and headerSlot both hold the index of the centre sprite that drawRows adds first.
     */
    private int topSlot;
    private int baseSlot;
    private int headerSlot;
    private BarPanel topBar;
    private EnemySpawner spawner;
    private EnemyBehavior boss;
    private MissileManager missiles;
    private ParticleField particles;
    private final int slotCount;
    private final int timerLimit;
    private final int laneCount;
    /**
     * Order in which showLaneFill visits a lane's six markers; the first entries receive the extra
     * partial level.
     */
    private int[] laneOffsets;
    private final int fullHeight;
    private boolean timedMode;
    private boolean finished;
    private boolean cleared;
    private boolean failed;
    private boolean bonusPhase;
    /**
     * Grows by scale each timed frame and is set to timerLimit by reduceTime; idleTicks /
     * timerLimit, capped at 3, multiplies the refill.
     */
    private int idleTicks;
    private int[] buttonSlots;
    private int[] laneScores;
    /**
     * Index of each lane's first marker sprite; its six markers follow in sequence.
     */
    private int[] laneBase;
    private int buttonWidth;
    private int buttonHeight;
    private int spacing;
    private int rowCount;
    private int maxTime;
    private int timeLeft;
    private int timeStep;
    private boolean timeUp;
    private int tickAccumulator;

    public GameScreen(int width, int height, int depth, boolean timed) {
        this.slotCount = 6;
        this.timerLimit = 8000;
        this.laneCount = 3;
        this.laneOffsets = new int[]{0, 1, 2, 3, 4, 5};
        this.fullHeight = 600;
        this.timedMode = timed;
        this.finished = false;
        this.cleared = false;
        this.failed = false;
        this.bonusPhase = false;
        this.idleTicks = 0;
        this.worldWidth = width;
        this.worldHeight = height;
        this.buttonSlots = new int[this.laneCount];
        this.laneScores = new int[this.laneCount];
        this.laneBase = new int[this.laneCount];
        // A throwaway layer supplies frame sizes: frame 0 gives the button width, and frame 1
        // gives the cell spacing and the button height.
        SpriteLayer temp = new SpriteLayer();
        temp.allocate(2);
        temp.addStatic(7194, 7178, 0, 0, 0);
        temp.addStatic(7194, 7178, 27, 0, 0);
        this.buttonWidth = temp.getFrameWidth(0);
        this.buttonHeight = temp.getFrameHeight(1);
        this.spacing = temp.getFrameWidth(1);
        if (this.timedMode) {
            // Cells beside one button: width 320, button 40 and spacing 20 give (320-40)/20 = 14.
            // The capacity covers drawRows' centre sprite plus 2 × rowCount cells.
            this.rowCount = (this.worldWidth - temp.getFrameWidth(0)) / this.spacing;
            allocate(this.rowCount * 2 + 2 + 4);
            this.maxTime = 1000;
            // The timer starts at a third of full, 333, and timeStep is 1000/600 = 1 by integer
            // division.
            this.timeLeft = this.maxTime / 3;
            this.timeStep = this.maxTime / this.fullHeight;
            this.timeUp = false;
            this.tickAccumulator = 0;
        } else {
            // Width left after three buttons, in cells: (320-120)/20 = 10, so rowCount is 5. The
            // capacity matches drawLanes: 10 inner cells, 3 buttons, 4 outer cells and 3 × 6
            // markers, 35 in all.
            int sideCells = (this.worldWidth - temp.getFrameWidth(0) * 3) / this.spacing;
            this.rowCount = sideCells / 2;
            allocate(sideCells + 3 + 4 + 18);
        }
        temp.release();
        setDepth(depth);
        shuffle(this.laneOffsets, 2);
    }

    public void setSpawner(EnemySpawner spawner) {
        this.spawner = spawner;
    }

    public void setParticles(ParticleField particles) {
        this.particles = particles;
    }

    public void setUnits(UnitPool units) {
        this.units = units;
    }

    public void setBoss(EnemyBehavior boss) {
        this.boss = boss;
    }

    public void setTopBar(BarPanel topBar) {
        this.topBar = topBar;
    }

    public void resetLanes(int amount) {
        // amount 30 gives a goal of (30/3)*100 = 1000 per lane; a remainder, as in 31, is dropped.
        this.targetScore = (amount / 3) * 100;
        for (int i = 0; i < this.laneCount; i++) {
            this.laneScores[i] = 0;
        }
    }

    public void reduceTime(int delta) {
        // Ignored in the bonus phase and once the timer is at 0. Each hit sets idleTicks to
        // timerLimit, so later refills use a multiplier of at least 1.
        if (!this.bonusPhase && this.timeLeft > 0) {
            this.timeLeft -= delta;
            this.idleTicks = this.timerLimit;
            // Only a drop below zero sets timeUp and shows the time-up frames; landing exactly on
            // 0 leaves timeUp false, so update keeps refilling.
            if (this.timeLeft < 0) {
                this.timeLeft = 0;
                this.timeUp = true;
                this.topBar.setTimerProgress(0);
                showTimeUp();
            }
        }
    }

    public int[] getButtonBounds(int buttonId) {
        // buttonSlots is filled only by drawLanes: 0 is the centre button, 1 the left and 2 the
        // right.
        return getBounds(this.buttonSlots[buttonId], 0);
    }

    public void clearButton(int buttonId) {
        setFrame(this.buttonSlots[buttonId], 0);
    }

    public void setMissiles(MissileManager missiles) {
        this.missiles = missiles;
    }

    public void drawRows() {
        this.topBar.setTimerProgress(this.timeLeft);
        this.headerSlot = this.topSlot = count;
        addStatic(7194, 7178, 14, this.worldWidth / 2, 0);
        // The first cells sit half a button plus half a spacing from the centre, e.g. 160 − 20 −
        // 10 = 130 and 160 + 20 + 10 = 190. Each pass then steps one spacing outward.
        int leftX = (this.worldWidth / 2 - (this.buttonWidth / 2)) - (this.spacing / 2);
        int rightX = (this.worldWidth / 2 + (this.buttonWidth / 2)) + (this.spacing / 2);
        // Cells are added in left-right pairs from here, which showTimeUp walks as 2 × rowCount
        // slots.
        this.baseSlot = count;
        for (int i = 0; i < this.rowCount; i++) {
            addStatic(7194, 7178, 6, leftX, 0);
            addStatic(7194, 7178, 6, rightX, 0);
            leftX -= this.spacing;
            rightX += this.spacing;
        }
    }

    public void drawLanes() {
        int leftX = (this.worldWidth / 2 - (this.buttonWidth / 2)) - (this.spacing / 2);
        int rightX = (this.worldWidth / 2 + (this.buttonWidth / 2)) + (this.spacing / 2);
        this.buttonSlots[0] = count;
        addStatic(7194, 7178, 2, this.worldWidth / 2, 0);
        for (int i = 0; i < this.rowCount; i++) {
            addStatic(7194, 7178, 6, leftX, 0);
            addStatic(7194, 7178, 6, rightX, 0);
            leftX -= this.spacing;
            rightX += this.spacing;
        }
        // After the loop both x values are already one spacing past the last cells. These shifts
        // place the side buttons, with the right one a unit further in.
        leftX -= (this.buttonWidth / 2) - (this.spacing / 2);
        rightX += (this.buttonWidth / 2) - (this.spacing / 2) - 1;
        this.buttonSlots[1] = count;
        addStatic(7194, 7178, 2, leftX, 0);
        this.buttonSlots[2] = count;
        addStatic(7194, 7178, 2, rightX, 0);
        leftX -= (this.buttonWidth / 2) + (this.spacing / 2);
        rightX += (this.buttonWidth / 2) + (this.spacing / 2);
        for (int i = 0; i < 2; i++) {
            addStatic(7194, 7178, 6, leftX, 0);
            addStatic(7194, 7178, 6, rightX, 0);
            leftX -= this.spacing;
            rightX += this.spacing;
        }
        // Six markers of five ints each give 30 per lane, measured from that lane's button.
        this.markerBounds = new int[this.laneCount][30];
        for (int lane = 0; lane < this.laneCount; lane++) {
            measure(this.buttonSlots[lane], this.markerBounds[lane], 2);
            this.laneBase[lane] = count;
            for (int part = 0; part < this.slotCount; part++) {
                // Each marker starts at 9, the value setLevel writes for level 0, centred at x +
                // width/2 on the record's y.
                addStatic(7194, 7178, 9, this.markerBounds[lane][part * 5] + (this.markerBounds[lane][(part * 5) + 2] / 2), this.markerBounds[lane][(part * 5) + 1]);
            }
        }
    }

    public int getButtonHeight() {
        return this.buttonHeight;
    }

    public boolean isCleared() {
        return this.cleared;
    }

    public boolean isFailed() {
        return this.failed;
    }

    public void addLaneScore(int lane, int amount) {
        // amount is in units of 100 points. Reaching or passing the combined goal of 3 ×
        // targetScore clears the strip at once instead.
        if (this.laneScores[0] + this.laneScores[1] + this.laneScores[2] + (amount * 100) < this.targetScore * 3) {
            this.laneScores[lane] = this.laneScores[lane] + (amount * 100);
            if (this.laneScores[lane] < this.targetScore) {
                // A lane shows 18 steps of targetScore/18: with a goal of 1000 a step is 55, so
                // 550 points shows 10.
                showLaneFill(lane, this.laneScores[lane] / (this.targetScore / 18));
            } else {
                // the overflow spills into the next lane
                int overflow = (this.laneScores[lane] - this.targetScore) / 100;
                // Example with a goal of 1000: lane 0 at 900 plus 2 units reaches 1100, is capped
                // at 1000, and 1 unit goes to lane 1. Lane 2 wraps to lane 0.
                this.laneScores[lane] = this.targetScore;
                int next = lane + 1;
                if (next > 2) {
                    next = 0;
                }
                addLaneScore(next, overflow);
                showLaneFill(lane, this.laneScores[lane] / (this.targetScore / 18));
            }
        } else {
            // Every lane is forced to its goal and shown at the full 18 steps, whatever lane was
            // passed.
            this.cleared = true;
            for (int i = 0; i < this.laneCount; i++) {
                this.laneScores[i] = this.targetScore;
                showLaneFill(i, 18);
            }
        }
        // Total as a percentage of the combined goal: 1500 of 3000 gives 1500 / (3000/100) = 50.
        // After a spill, the outer call's value replaces the one the recursive call set.
        this.topBar.setStaminaTarget((this.laneScores[0] + this.laneScores[1] + this.laneScores[2]) / ((this.targetScore * 3) / 100));
    }

    public void showLaneFill(int lane, int fill) {
        // fill 10 gives level 1 on every marker, plus one more on the first 4 offsets; fills 0 to
        // 18 give levels 0 to 3.
        int fullLevels = fill / this.slotCount;
        int partial = fill % this.slotCount;
        for (int i = 0; i < this.slotCount; i++) {
            int slot = this.laneBase[lane] + this.laneOffsets[i];
            if (i < partial) {
                setLevel(slot, fullLevels + 1);
            } else {
                setLevel(slot, fullLevels);
            }
            // Slot and bounds use the same offset, so each marker is re-centred on its own record.
            setPosition(slot, this.markerBounds[lane][this.laneOffsets[i] * 5] + (this.markerBounds[lane][(this.laneOffsets[i] * 5) + 2] / 2), this.markerBounds[lane][(this.laneOffsets[i] * 5) + 1]);
        }
    }

    private void showTimeUp() {
        int i = 0;
        // Both names point at one sprite, so frame 16, set second, is the one that stays; update's
        // failure check looks for it.
        setFrame(this.headerSlot, 17);
        setFrame(this.topSlot, 16);
        int slot = this.baseSlot;
        while (i < this.rowCount * 2) {
            setFrame(slot, 8);
            slot++;
            i++;
        }
    }

    private void setLevel(int slot, int level) {
        setFrame(slot, level + 9);
    }

    private void beginBonus() {
        this.particles.dismiss();
    }

    @Override
    public void update() {
        if (this.timedMode) {
            if (isPaused()) {
                return;
            }
            if (!this.timeUp) {
                this.tickAccumulator += scale;
                this.idleTicks += scale;
                if (!this.bonusPhase) {
                    // refill the timer every 100 ms
                    if (this.tickAccumulator >= 100) {
                        this.tickAccumulator = 0;
                        // The refill is 0 before 8000 idle ticks and at most 3 × timeStep from
                        // 24000. timeLeft itself is not capped at maxTime, only the value shown.
                        this.timeLeft += this.timeStep * Math.min(3, this.idleTicks / this.timerLimit);
                        if (this.timeLeft < this.maxTime) {
                            this.topBar.setTimerProgress(this.timeLeft);
                        } else {
                            this.topBar.setTimerProgress(this.maxTime);
                            // bonusPhase then blocks further refills and reduceTime.
                            beginBonus();
                            this.bonusPhase = true;
                        }
                    }
                } else if (this.particles.isReached() && !this.finished) {
                    // The finished flag makes this end sequence run once. missiles and
                    // boss are optional, while spawner and units must be set.
                    this.finished = true;
                    this.spawner.stopAll();
                    if (this.missiles != null) {
                        this.missiles.finishAll();
                    }
                    this.units.retreatAll();
                    if (this.boss != null) {
                        this.boss.finish();
                    }
                } else if (this.particles.isDismissed()) {
                    this.cleared = true;
                }
            }
            // Failure needs both an empty timer and the time-up frame that showTimeUp sets.
            if (this.timeLeft <= 0 && variants[this.topSlot] == 16) {
                this.failed = true;
            }
            // In timed mode each slot up to capacity is updated one by one instead of through the
            // base update.
            for (int i = 0; i < this.capacity; i++) {
                super.update(i);
            }
            return;
        }
        super.update();
    }
}
