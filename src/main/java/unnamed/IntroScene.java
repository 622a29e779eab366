/*
 * Shows four identical static sprites for about three seconds, then asks the current scene to
 * switch to state 1. The constructor starts progress with three steps, and each of the three setup
 * methods advances it once. Only setupWorld builds content: a sprite layer with a white color and
 * no background, placed at (160, 240). paint draws nothing itself.
 */
package unnamed;

public class IntroScene
  extends GameScreen3
{

  public IntroScene()
  {
    progress.startProgress(3);
  }

  @Override
  public void setupWorld() {
    spriteLayer = new SpriteLayer();
    spriteLayer.setBgColor(0xFFFFFF);
    spriteLayer.setHasBackground(false);
    spriteLayer.allocate(5);
    spriteLayer.addStatic(3073, 3072, 0, 160, 240);
    spriteLayer.addStatic(3073, 3072, 0, 160, 240);
    spriteLayer.addStatic(3073, 3072, 0, 160, 240);
    spriteLayer.addStatic(3073, 3072, 0, 160, 240);
    addObject(spriteLayer);
    progress.advance();
  }

  @Override
  public void setupHud() {
    progress.advance();
  }

  @Override
  public void setupActors()
  {
    progress.advance();
  }

  @Override
  public void update() {
    super.update();

    if ((!paused)) {
      // The check is skipped while paused. Once elapsedTime reaches 3000 ms, setState(1) is
      // requested on every unpaused update.
      if (elapsedTime >= 3000) {
        GameEngine.currentScene.setState((short) 1);
      }
    }
  }

  @Override
  public void paint(CanvasPainter g)
  {
  }
}
