/*
 * Places and tracks board pieces as sprites of the MapLayer it extends, using per-slot type,
 * active and triggered arrays sized by the constructor's capacity. reset adds the sprites and
 * clears the slots. loadTiles reads tile rectangles and marks each tile index free, and
 * spawnRandom or spawnFixed then take free tiles at random and place a piece at each tile's bottom
 * centre, telling the listener where to spawn. update runs each frame, applying piece effects to
 * the player before the layer's own per-sprite update. setPlayer must come before update once type
 * 0 or 1 pieces exist, since updateCell reads the ship without a null check.
 */
package unnamed;

/**
 * Board pieces held as sprites. cellTypes -1 marks a free cell. Type 0 slows the player while
 * player part 1 overlaps it, type 1 starts a reverse once per entry, and type 2 is checked by
 * hitTest. freeIndices holds tile indices not yet used for placement.
 */
public class PieceManager extends MapLayer {
    private ObjectList freeIndices;
    private int rangeStart;
    private int rangeLength;
    private int totalCount;
    private int[] cellTypes;
    private boolean[] cellActive;
    private boolean[] cellTriggered;
    private BoardListener listener;
    private PlayerShip ship;
    private int[][][] cellPatterns;

    public PieceManager(int capacity, int depth) {
        // frame ids indexed by [variant][type]
        this.cellPatterns = new int[][][]
                {
                        {{19, 18}, {20, 18}, {21, 18}},
                        {{0, 1}, {3, 4}, {6, 7}},
                        {{9, 10}, {12, 13}, {15, 16}}
                };
        this.freeIndices = new ObjectList();
        this.cellTypes = new int[capacity];
        this.cellActive = new boolean[capacity];
        this.cellTriggered = new boolean[capacity];
        this.allocate(capacity);
        this.setDepth(depth);
    }

    private int takeFreeIndex() {
        // Picks a random entry and removes it, so a tile is not reused until it is released again.
        // With the list empty, the modulo by zero throws ArithmeticException.
        final int pick = GameEngine.nextRandom() % this.freeIndices.size();
        final int index = ((Integer) this.freeIndices.get(pick));
        this.freeIndices.remove(pick);
        return index;
    }

    private void releaseIndex(int index) {
        this.freeIndices.add(new Integer(index));
    }

    /**
     * Edge-triggered: the effect fires once when the point enters and is cleared when it leaves.
     * Leaving a type 0 cell turns the slow-down off.
     */
    private void updateCell(int slot) {
        if (this.cellTypes[slot] == -1 || this.cellTypes[slot] == 2) {
            return;
        }
        // Only the player's part 1 point is tested, against the slot's bounds at index 0.
        if (this.inRect(this.ship.getX(1), this.ship.getY(1), this.getBounds(slot, 0))) {
            if (!this.cellTriggered[slot]) {
                this.cellTriggered[slot] = true;
                switch (this.cellTypes[slot]) {
                    case 0: {
                        this.ship.setSlowed(true);
                        break;
                    }
                    case 1: {
                        this.ship.startReverse();
                        break;
                    }
                }
            }
        } else if (this.cellTriggered[slot]) {
            this.cellTriggered[slot] = false;
            if (this.cellTypes[slot] == 0) {
                this.ship.setSlowed(false);
            }
        }
    }

    private boolean isInside(int value) {
        // True only strictly inside 0..worldWidth, with a getLastWidth margin at each end.
        return value > this.listener.getLastWidth() && value < this.worldWidth - this.listener.getLastWidth();
    }

    private int pickOffset(int cellId, int baseX) {
        // Candidates lie either side of baseX at frame height plus nextRandom() % frame width. For
        // example, baseX 100, height 10, width 8 and rolls 3 and 5 give 87 and 115.
        int first = baseX - this.getFrameHeight(cellId) - GameEngine.nextRandom() % this.getFrameWidth(cellId);
        int second = baseX + this.getFrameHeight(cellId) + GameEngine.nextRandom() % this.getFrameWidth(cellId);
        // With both candidates inside, a roll of at most 50 takes the second. If the first is
        // outside, the second is taken even when it is outside too.
        if (this.isInside(first) && this.isInside(second)) {
            if (GameEngine.nextRandom() % 100 <= 50) {
                first = second;
            }
        } else if (!this.isInside(first)) {
            first = second;
        }
        return first;
    }

    public void setListener(BoardListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPlayer(final PlayerShip player) {
        this.ship = player;
    }

    @Override
    public void loadTiles(ObjectList tileData) {
        // Each tile record spans five values, of which the first four are read; placeItem puts a
        // piece at [0] + [2] / 2, [1] + [3]. Integer division drops a trailing partial record, so
        // 12 values give 2 tiles.
        this.tiles = new int[tileData.size() / 5][4];
        for (int i = 0; i < this.tiles.length; ++i) {
            // freeIndices is not cleared first, so indices from an earlier load stay in it.
            this.releaseIndex(i);
            for (int j = 0; j < 4; ++j) {
                this.tiles[i][j] = (Integer) tileData.get(i * 5 + j);
            }
        }
    }

    public int spawn(int typeId) {
        // Searches only the spawn range set by reset and takes the first free slot. The piece
        // starts with frame 19 + typeId at minus its frame size. Returns -1 when the range is
        // full.
        for (int cellId = rangeStart; cellId < rangeStart + rangeLength; ++cellId) {
            if (this.cellTypes[cellId] == -1) {
                this.cellTypes[cellId] = typeId;
                this.cellActive[cellId] = true;
                this.setFrame(cellId, 19 + typeId);
                this.setPosition(cellId, -this.getFrameWidth(cellId), -this.getFrameHeight(cellId));
                return cellId;
            }
        }
        return -1;
    }

    public void despawn(int cellId) {
        // An active slow-down is cleared before the cell is freed, so the player is not left slowed.
        if (this.cellTriggered[cellId]) {
            this.cellTriggered[cellId] = false;
            if (this.cellTypes[cellId] == 0) {
                this.ship.setSlowed(false);
            }
        }
        this.cellTypes[cellId] = -1;
        this.cellActive[cellId] = false;
        this.setFrame(cellId, 18);
        this.setPosition(cellId, -this.getFrameWidth(cellId), this.getFrameHeight(cellId));
    }

    public void upgrade(int cellId) {
        this.setFrame(cellId, this.variants[cellId] + 1);
    }

    public void downgrade(int cellId) {
        this.setFrame(cellId, this.variants[cellId] - 2);
    }

    public void spawnRandom(int first, int second, int third) {
        // Places first pieces of type 0, then second of type 1, then third of type 2, the last
        // loop running third times because its bounds differ by third. Each piece takes a fresh
        // random tile with variant nextRandom() % 2 + 1, so first + second + third free tiles are
        // needed.
        for (int i = 0; i < first; ++i) {
            this.placeItem(this.takeFreeIndex(), 0, GameEngine.nextRandom() % 2 + 1);
        }
        for (int i = first; i < first + second; ++i) {
            this.placeItem(this.takeFreeIndex(), 1, GameEngine.nextRandom() % 2 + 1);
        }
        for (int i = second; i < second + third; ++i) {
            this.placeItem(this.takeFreeIndex(), 2, GameEngine.nextRandom() % 2 + 1);
        }
    }

    public void spawnFixed(int first, int second, int third) {
        for (int i = 0; i < first; ++i) {
            // Same as spawnRandom, except that every piece uses variant 2.
            this.placeItem(this.takeFreeIndex(), 0, 2);
        }
        for (int i = first; i < first + second; ++i) {
            this.placeItem(this.takeFreeIndex(), 1, 2);
        }
        for (int i = second; i < second + third; ++i) {
            this.placeItem(this.takeFreeIndex(), 2, 2);
        }
    }

    public void placeItem(int tile, int typeId, int variant) {
        // Only slots below totalCount are searched. With no free slot nothing is placed, and the
        // tile index the caller took does not return to freeIndices.
        for (int cellId = 0; cellId < this.totalCount; ++cellId) {
            if (this.cellTypes[cellId] == -1) {
                this.cellTypes[cellId] = typeId;
                this.setFrame(cellId, this.cellPatterns[variant][typeId][0]);
                // The piece stands at the tile's bottom centre: tile 40, 60, 32, 16 gives 56, 76.
                // The listener gets the same y, but its x comes from pickOffset, beside the piece.
                this.setPosition(cellId, this.tiles[tile][0] + this.tiles[tile][2] / 2, this.tiles[tile][1] + this.tiles[tile][3]);
                if (this.listener != null) {
                    this.listener.spawn(cellId, typeId, this.pickOffset(cellId, this.tiles[tile][0] + this.tiles[tile][2] / 2), this.tiles[tile][1] + this.tiles[tile][3]);
                }
                break;
            }
        }
    }

    public void relocate(int cellId, int x, int y) {
        this.setPosition(cellId, x, y);
    }

    @Override
    public void update() {
        if (this.isPaused()) {
            return;
        }
        // Loops over the layer's full capacity; updateCell skips free and type 2 slots, but
        // super.update runs for every slot.
        for (int cellId = 0; cellId < this.capacity; ++cellId) {
            this.updateCell(cellId);
            super.update(cellId);
        }
    }

    public void reset(int itemCount, int spawnCount) {
        this.totalCount = itemCount;
        this.rangeLength = spawnCount;
        // addAnimated runs once per slot. cellId indexes arrays sized by capacity, so an itemCount
        // above capacity throws ArrayIndexOutOfBoundsException.
        for (int cellId = 0; cellId < this.totalCount; ++cellId) {
            this.addAnimated(9235, 9221, 18, 0, 0);
            this.cellActive[cellId] = false;
            this.cellTriggered[cellId] = false;
            this.cellTypes[cellId] = -1;
        }
        // the spawnable range follows the sprites added so far
        this.rangeStart = this.count;
        // Spawn-range slots start active but free, so spawn can fill them; rangeStart + spawnCount
        // must stay within capacity.
        for (int cellId = this.rangeStart; cellId < this.rangeStart + this.rangeLength; ++cellId) {
            this.addAnimated(9235, 9221, 18, 0, 0);
            this.cellActive[cellId] = true;
            this.cellTriggered[cellId] = false;
            this.cellTypes[cellId] = -1;
        }
    }

    public boolean hitTest(int x, int y) {
        boolean hit = false;
        for (int cellId = 0; cellId < this.capacity; ++cellId) {
            // Only type 2 pieces count, and the scan stops at the first one whose bounds contain
            // the point.
            if (this.cellTypes[cellId] == 2) {
                if (this.inRect(x, y, this.getBounds(cellId, 0))) {
                    hit = true;
                    break;
                }
            }
        }
        return hit;
    }
}
