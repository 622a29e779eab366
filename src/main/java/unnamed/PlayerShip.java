/*
 * Controls the player's ship, a map layer whose animated entries are all moved to one shared
 * position on each update. The steer methods move the ship by a step scaled by scrollX, the frame
 * scale and speedFactor. addLoad and drain change a cargo load that lowers scrollX and, at full
 * load, locks movement until the body animation reaches a release frame. update delivers load to
 * the base's lanes, counts down reversed controls, releases locks, latches destruction and then
 * advances every entry. setHud must be called before any load or damage change, since those push
 * percentages to the HUD.
 */
package unnamed;

public class PlayerShip extends MapLayer {

    private int coreIndex;
    private BarPanel hud;
    private GameScreen base;
    private int bodyIndex;
    private int footOffset;
    private int halfFrameHeight;
    private int halfFrameWidth;
    private int reverseTimer;
    private int loadPercent;
    /**
     * A step is scrollX * scale * speedFactor / speedDivisor; scrollX 320, scale 10 and
     * speedFactor 2 give 6400 / 80 = 80.
     */
    private final int speedDivisor = 80;
    /**
     * tickReverse subtracts scale from the timer each update, so with scale 50 a reversal lasts 40
     * updates.
     */
    private final int reverseDuration = 2000;
    private int speedFactor = 2;
    private boolean reversed = false;
    private int[] position = new int[2];
    private int baseSpeed;
    private int maxLoad;
    private int health;
    private int maxHealth;
    private int load;
    private boolean full;
    private boolean waiting;
    private boolean locked;
    private boolean holdingUnit;
    private boolean destroyed;
    /**
     * Holds 0 normally and 6 while full; every body frame that the move, wait and shoot methods
     * pick is offset by it.
     */
    private int animOffset;

    public PlayerShip(int depth) {
        // Math.min(480, 320) is 320, so an upgrade value of 300 gives 320 and 150 gives 160;
        // baseSpeed keeps this value for the load bands in updateLevel.
        this.scrollX = Math.min(480, 320) * GameTables.upgradeTable[2][GameStats.speedLevel] / 300;
        this.baseSpeed = this.scrollX;
        this.maxLoad = GameTables.upgradeTable[1][GameStats.holdLevel];
        this.health = GameTables.upgradeTable[0][GameStats.hullLevel];
        this.maxHealth = GameTables.upgradeTable[0][GameStats.hullLevel];
        this.load = 0;
        this.full = false;
        this.waiting = false;
        this.locked = false;
        this.holdingUnit = false;
        this.destroyed = false;
        this.animOffset = 0;
        this.allocate(2);
        this.setDepth(depth);
        this.setHasBackground(false);
    }

    private void moveUp() {
        // Movement is ignored while locked or waiting.
        if(this.locked || this.waiting) return;
        this.position[1] = this.position[1] - (this.scrollX * scale * this.speedFactor) / speedDivisor;
        // Body frames relative to animOffset are: up +2, down +3, right +4, left +5.
        this.setFrame(this.bodyIndex, this.animOffset + 2);
    }

    private void moveDown() {
        if(this.locked || this.waiting) return;
        this.position[1] = this.position[1] + this.scrollX * scale * this.speedFactor / speedDivisor;
        this.setFrame(this.bodyIndex, this.animOffset + 3);
    }

    private void moveLeft() {
        if(locked || waiting) return;
        this.position[0] = this.position[0] - (this.scrollX * scale * this.speedFactor) / speedDivisor;
        this.setFrame(this.bodyIndex, this.animOffset + 5);
    }

    private void moveRight() {
        if(this.locked || this.waiting) return;
        this.position[0] = this.position[0] + (this.scrollX * scale * this.speedFactor) / speedDivisor;
        this.setFrame(this.bodyIndex, this.animOffset + 4);
    }

    private void startFullCycle() {
        // Clears full, resets animOffset and locks with entry 1 on frame 16; update releases the
        // lock when that entry reaches frame 17.
        if(this.full) {
            this.animOffset = 0;
            this.full = false;
            this.locked = true;
            this.setFrame(1, 16);
        }
    }

    private void finishWaiting() {
        if(!this.waiting) return;
        // Frames 1 and 7 are animOffset + 1 for the two offsets 0 and 6, the frame after the one
        // startWaiting sets.
        if(this.variants[1] == 1 || this.variants[1] == 7) {
            this.setFrame(1, this.animOffset + 1);
            this.waiting = false;
        }
    }

    private void deliverLoad() {
        if(this.base == null || this.load <= 0) return;
        for(int i = 0; i < 3; ++i) {
            // The first of lanes 0 to 2 whose button bounds contain the position takes the whole
            // load; if none does, nothing happens.
            if(contains(this.position, this.base.getButtonBounds(i))) {
                this.base.clearButton(i);
                this.base.addLaneScore(i, this.load);
                this.setEmpty();
                this.hud.setEnergyTarget(0);
                return;
            }
        }
    }

    private void tickReverse() {
        if(this.reversed) {
            this.reverseTimer -= scale;
            if(this.reverseTimer <= 0) this.reversed = false;
        }
    }

    @Override
    public void allocate(int capacity) {
        super.allocate(capacity);
    }

    public void placeAt(int x, int y) {
        this.position[0] = x;
        this.position[1] = y;
        // Indexes are taken from count before each add, so on an empty layer coreIndex is 0 and
        // bodyIndex is 1, which the literal indexes 0 and 1 used elsewhere rely on.
        this.coreIndex = this.count;
        this.addAnimated(8199, 8192, 0, x, y);
        this.footOffset = getFrameHeight(this.count - 1);
        this.bodyIndex = this.count;
        // The summed upgrade levels pick one of four sprite pairs, by totals above 7, above 5,
        // above 3 or lower; a total of 6 takes the 8197 pair.
        int total = GameStats.holdLevel + GameStats.hullLevel + GameStats.speedLevel;
        int spriteId, glyphRowId;
        if(total > 7) {
            spriteId = 8198; glyphRowId = 8205;
        } else if(total > 5) {
            spriteId = 8197; glyphRowId = 8204;
        } else if(total > 3) {
            spriteId = 8196; glyphRowId = 8203;
        } else {
            spriteId = 8195; glyphRowId = 8202;
        }
        this.addAnimated(glyphRowId, spriteId, 1, x, y);
        // getTop and getBottom use halfFrameHeight, getLeft and getRight use halfFrameWidth.
        this.halfFrameHeight = getFrameHeight(this.count - 1) / 2;
        this.halfFrameWidth = getFrameWidth(this.count - 1) / 2;
    }

    @Override
    public void render(CanvasPainter g) {
        super.render(g);
    }

    public void setHud(BarPanel hud) {
        this.hud = hud;
    }

    public void takeDamage(int amount) {
        this.health -= amount;
        // Health is not clamped, so the percentage can go negative, and maxHealth must be nonzero.
        // A hit of 30 at 100 of 100 health sends 70.
        this.hud.setHealthTarget(this.health * 100 / this.maxHealth);
        if(this.health <= 0) {
            // destroyed is not set here; update latches it once the body moves from this frame 12
            // to frame 13.
            this.setFrame(this.coreIndex, 1);
            this.setFrame(this.bodyIndex, 12);
            this.playEffect(2);
        } else {
            this.playEffect(3);
        }
    }

    public void setBase(GameScreen base) {
        this.base = base;
    }

    public boolean isDestroyed() {
        return this.destroyed;
    }

    public void setY(int y) {
        this.position[1] = y;
    }

    public void addLoad(int amount) {
        this.load += amount;
        this.updateLevel();
    }

    public void drain(int percent) {
        if(this.isLoadEmpty()) return;
        // startFullCycle clears full first, but updateLevel sets it again if the remaining load is
        // still at or above maxLoad.
        if(this.isFull()) this.startFullCycle();
        // Rounds up when the remainder is at least 10: load 7 at 10 percent drains (70 + 90) / 100
        // = 1, while load 5 at 1 percent drains 0.
        int drained = (this.load * percent + 90) / 100;
        this.load -= drained;
        this.updateLevel();
    }

    public int getMoveStep() {
        // Divides before multiplying, so the result can fall below the real step: scrollX 100 and
        // scale 3 give 300 / 80 * 2 = 6, while moveUp moves 600 / 80 = 7.
        return this.scrollX * scale / speedDivisor * this.speedFactor;
    }

    public int getX() {
        return this.position[0];
    }

    public void steerNorth() {
        if(this.health > 0) {
            // Reversed controls swap each direction for its opposite, and a ship at zero health or
            // less ignores steering.
            if(!this.reversed) this.moveUp(); else this.moveDown();
        }
    }

    public void steerSouth() {
        if(this.health > 0) {
            if(!this.reversed) this.moveDown(); else this.moveUp();
        }
    }

    public void setX(int x) {
        this.position[0] = x;
    }

    public void steerEast() {
        if(this.health > 0) {
            if(!this.reversed) this.moveRight(); else this.moveLeft();
        }
    }

    public void shoot() {
        if(!this.locked && this.getSpriteSlot(1) != 0 && this.health > 0) {
            this.setFrame(this.bodyIndex, this.animOffset + 1);
        }
    }

    public int getY() {
        return this.position[1];
    }

    public int getHalfFrameHeight() {
        return this.halfFrameHeight;
    }

    public int getHalfFrameWidth() {
        return this.halfFrameWidth;
    }

    public int getTop() {
        return this.position[1] - this.halfFrameHeight;
    }

    public int getBottom() {
        return this.position[1] + this.halfFrameHeight;
    }

    public int getFootY() {
        return this.position[1] + this.footOffset;
    }

    public int getLeft() {
        return this.position[0] - this.halfFrameWidth;
    }

    public int getRight() {
        return this.position[0] + this.halfFrameWidth;
    }

    public int getCoreHeight() {
        return this.getFrameHeight(0);
    }

    public int getHealthPercent() {
        return this.health * 100 / this.maxHealth;
    }

    public boolean isHoldingUnit() {
        return this.holdingUnit;
    }

    public boolean isLoadEmpty() {
        return this.load == 0;
    }

    public int[] getSlotBox() {
        return this.getBounds(0, 1);
    }

    public void startWaiting() {
        this.waiting = true;
        this.setFrame(1, this.animOffset + 0);
    }

    public void startReverse() {
        if(!this.reversed) {
            this.reverseTimer = this.reverseDuration;
            this.reversed = true;
        }
    }

    public int[] getTargetBox() {
        return this.getBounds(this.coreIndex, 0);
    }

    public int[] getCoreBox() {
        return this.getBounds(this.bodyIndex, 0);
    }

    public int getPosX() {
        return this.position[0];
    }

    public int getPosY() {
        return this.position[1];
    }

    public boolean isFull() {
        return this.full;
    }

    public void updateLevel() {
        // Integer percent of maxLoad: a load of 60 out of 100 gives 60, and a baseSpeed of 320
        // then becomes 240 in the 0.75 band.
        this.loadPercent = this.load * 100 / this.maxLoad;
        if(this.loadPercent >= 100) {
            // At full load, speed halves, animOffset becomes 6, movement locks with entry 1 on
            // frame 14 until it reaches 15, and the core moves to frame 1. Each call while full
            // repeats all of this.
            this.scrollX = (int)(this.baseSpeed * 0.5);
            this.full = true;
            this.animOffset = 6;
            this.locked = true;
            this.setFrame(1, 14);
            this.setFrame(0, 1);
        } else if(this.loadPercent > 75) {
            this.scrollX = (int)(this.baseSpeed * 0.63);
        } else if(this.loadPercent > 50) {
            this.scrollX = (int)(this.baseSpeed * 0.75);
        } else if(this.loadPercent > 25) {
            this.scrollX = (int)(this.baseSpeed * 0.87);
        } else {
            this.scrollX = this.baseSpeed;
        }
        this.hud.setEnergyTarget(this.loadPercent);
    }

    public void steerWest() {
        if(this.health > 0) {
            if(!this.reversed) this.moveLeft(); else this.moveRight();
        }
    }

    public void setHoldingUnit(boolean holdingUnit) {
        this.holdingUnit = holdingUnit;
    }

    public void setEmpty() {
        // The HUD is not updated here, and startFullCycle acts only if the ship was full.
        this.scrollX = this.baseSpeed;
        this.load = 0;
        this.loadPercent = 0;
        this.startFullCycle();
    }

    public void setSlowed(boolean slowed) {
        // Slowed halves each move step.
        this.speedFactor = slowed ? 1 : 2;
    }

    @Override
    public void update() {
        if(this.isPaused()) return;
        this.deliverLoad();
        this.tickReverse();
        // Entry 1 reaches frame 15 after the full sequence that starts at 14, and frame 17 after
        // the emptying sequence that starts at 16; the second case also returns the core to frame
        // 0.
        if(this.locked) {
            if(this.variants[1] == 15) {
                this.locked = false;
            } else if(this.variants[1] == 17) {
                this.locked = false;
                this.setFrame(0, 0);
            }
        }
        // destroyed latches and is never cleared here.
        if(!this.destroyed && this.variants[this.bodyIndex] == 13) this.destroyed = true;
        this.finishWaiting();
        for(int i = 0; i < this.count; ++i) {
            this.setPosition(i, this.position[0], this.position[1]);
            super.update(i);
        }
    }
}
