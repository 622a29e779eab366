/*
 * Keeps game-wide state in statics (screen, random source, resources, current stage and play-area
 * offset) and drives the current Stage. update runs the stage's init once after setScene and
 * updateFrame on later calls, and does nothing while paused. render centers the play area on the
 * first frame, draws the stage shifted by that offset and then shifts back. destroy releases the
 * stage and clears the statics, resetting firstFrame so the next layout is redone.
 */
package unnamed;

public class GameEngine {
		// store single instance
		public static GameEngine instance = null; 

		// play area offset
		public static int offsetX;
		public static int offsetY;

		public static XorShiftRandom random;

		public static ResourceCache2 overlay;

		// pointer to screen
		public static GameCanvas screen;
		public static Stage currentScene;
		public static ResourceCache resources;

		public static int lastState;
		public static boolean firstFrame;

		public static GameEngine getInstance(){
				return instance;
		}

		public  static int nextRandom(){
		// Math.abs leaves Integer.MIN_VALUE negative, so that one value falls outside the
		// non-negative range.
		return Math.abs(random.nextInt());
		}

		public GameEngine(GameCanvas canvas) {
				screen = canvas;
		        this.random = new XorShiftRandom(System.currentTimeMillis());
				resources = new ResourceCache();
				this.pendingScene = null;
				this.variants = new int[4];
				// From here getInstance returns this engine, and Entity reads its screen from it.
				instance = this;       // register singleton
				this.paused = false;
				this.screenOneShow = false;
				this.firstFrame = true;
				this.lastState = -1;
				changing=false;

		}

		public static void destroy() {
				screen = null;
				if (currentScene != null) {
						currentScene.release();
						currentScene = null;
				}
				overlay = null;

				ResourceCache.reset();
				resources = null;
				random = null;

				firstFrame = true;
		}

		private int[] variants;
		private SceneRequest pendingScene = null;

		private boolean initLayout(CanvasPainter g) {

		 if (firstFrame) {
                firstFrame = false;

                int w = screen.getWidth();
                int h = screen.getHeight();

                g.setColor(0x000000);
                g.setClip(0, 0, w, h);
                g.fillRect(0, 0, w, h);


                // Centers a 320x480 play area. A 480x800 screen gives offsets 80 and 160.
                offsetX = (w - 320) / 2;
                offsetY = (h - 480) / 2;
                //这个变量，全局offset设置给屏幕
                screen.setOffset(offsetX, offsetY);
            }

			// Runs every frame and is undone at the end of render, so the two must stay paired.
			g.translate(offsetX, offsetY);

				return false;
		}

		public void render(CanvasPainter g) {
				initLayout(g);


						currentScene.draw(g);


				screen.setClipRegion(g);
				g.translate(-offsetX, -offsetY); 
		}

		public void setScene(Stage stage) {
				this.currentScene = stage;
				changing = true;
		}

		public void pause() {
				paused = true;

				if (currentScene != null) {
						currentScene.pauseScreen();
				}
		}

		public void resume() {
				paused = false;

				if (currentScene != null) {
						currentScene.onEnter();
				}
		}

		public void onStop() {
				if (currentScene != null) {
						currentScene.onExit();
				}
		}

		private boolean paused;
		private boolean screenOneShow;

		private boolean changing;

		public void update() {
				if (paused) {
						return;
				}

				if (currentScene == null || screenOneShow){
						return;
				}

				// The first update after setScene runs only init, so the first updateFrame comes
				// one tick later.
				if (changing) {
						currentScene.init();
						changing=false;
				} else {
						currentScene.updateFrame();
				}
		}
}
