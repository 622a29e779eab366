package unnamed;

public class TitleSprite extends SpawnerUnit {

    public TitleSprite(int capacity, int depth) {
        super(capacity, depth);
    }

    public void spawnShips() {
        super.spawnGroup(9243, 9230, GameTables.bonusParams[1][0], GameTables.bonusParams[1][1]);
        spawnPool.setThreshold(GameTables.bonusParams[1][2]);
    }

    @Override
    public void update() {
        // The spawn pool advances once per unpaused frame. Removed or off-screen units are skipped,
        // and the rest update one by one.
        if (!this.isPaused()) {
            spawnPool.release(this.scale);

            for(int i = 0; i < this.capacity; ++i) {
                if (!this.dead[i] && this.isOnScreen(i)) {
                    super.update(i);
                }
            }

        }
    }
}
