/*
 * Abstract base for game objects that holds pause, visibility and enabled flags plus depth and
 * layer, with subclasses supplying render, load, unload and update.
 */
package unnamed;

public abstract class Entity {
  /**
   * One value shared by every entity. BulletPool multiplies velocity by it and divides by 750.
   */
  public static int scale;
  protected static GameCanvas screen;

  private int layer;
  private int depth = 0;

  private boolean paused;
  protected boolean visible;
  private boolean dirty;
  private boolean enabled;
	
	public Entity() {
        // The first entity copies the engine's screen into the shared static, so a GameEngine must
        // be constructed before any entity.
        if (screen == null) {
            screen = GameEngine.getInstance().screen;
        }

        this.paused = false;
        this.visible = false;
        this.dirty = false;
        this.enabled = true;
	}

	public abstract void render(CanvasPainter g);
	
	public void setPaused(boolean flag) {
        paused = flag;
	}
	
	public void setEnabled(boolean flag) {
        enabled = flag;
	}

	public void setVisible(boolean flag) {
        visible = flag;
	}

	public int getDepth() {
        return depth;
	}
	
	public void setDepth(int newDepth) {
        depth = newDepth;
	}

	public void setLayer(int newLayer) {
        layer = newLayer;
	}
	
	public boolean isPaused() {
        return paused;
	}

	public boolean isEnabled() {
        return enabled;
	}

	public boolean isVisible() {
        return visible;
	}

	public abstract void load();
	public abstract void unload();
	public abstract void update();
}
