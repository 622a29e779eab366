/*
 * Holds one on-screen button's hit rectangle, key binding and press flags. Incoming input goes
 * into the pending and next fields, and latchInput copies them into the latched and current fields
 * under a lock shared by all buttons.
 */
package unnamed;

public class Button {
  byte      pendingPress; 
  byte      latchedPress;
  public byte keyCode;
  public byte direction;
  public int x;
  public int y;
  public int width;
  public int height;
  public byte kind;
  public int  repeatsPerSize;
  boolean[] keyStates;
  boolean[] keysHeld;
  boolean listenerActive;
  public boolean touched;
  boolean nextPressed;
  boolean pressed;
  boolean nextReleased;
  boolean releaseQueued;
  boolean dragging;
  int lastPointer;
  short     repeatCarry;
  long timestamp;
  InputState listener;
  private static final Object lock = new Object();
  public boolean enabled;

  public boolean contains(int x, int y) {
      // Right and bottom edges are excluded, e.g. x = 10 with width 20 accepts 10 through 29.
      return x >= this.x && x < this.x + this.width && y >= this.y && y < this.y + this.height;
  }

  void latchInput() {
      synchronized (Button.lock) {
          this.latchedPress = this.pendingPress;
          this.pressed = this.nextPressed;
          this.releaseQueued = this.nextReleased;
          // The pending press and queued release are cleared after copying, so each is latched
          // once; nextPressed is kept and carries over.
          this.pendingPress = 0;
          this.nextReleased = false;
      }
  }

}
