package unnamed;

public class TitleSprite extends SpawnerUnit {

    public TitleSprite(int key, int sourceIndex) {
        super(key, sourceIndex);
    }

    public void drawTitle() {
        super.loadFrames(9243, 9230, GameTables.setpoints[1][0], GameTables.setpoints[1][1]);
        HudRenderer.configure(GameTables.setpoints[1][2]);
    }

    @Override
    public void update() {
        // The HUD layer is selected once. Removed or inactive units are skipped, and the rest
        // update one by one.
        if (!this.isPaused()) {
            HudRenderer.useLayer(this.layer);

            for(int i = 0; i < this.unitCount; ++i) {
                if (!this.removed[i] && this.isActive(i)) {
                    super.update(i);
                }
            }

        }
    }
}
