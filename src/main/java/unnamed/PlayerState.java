/*
 * Lists media player states, each with a numeric code, and the states each may be entered from.
 * The static block fills allowedPredecessors after all constants exist, because the constructor
 * cannot refer to them. Idle, End and Error list every state, themselves included.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerState {
  Idle(200),
  Initialized(200),
  Preparing(200),
  Prepared(300),
  Started(400),
  Stopped(300),
  Paused(300),
  PlaybackCompleted(300),
  End(0),
  Error(200);
  
  /**
   * Player state code reported for this state; End reports 0.
   */
  private final int stateCode;
  /**
   * Holds a raw List, set once in the static block; Arrays.asList makes it fixed in size.
   */
  List allowedPredecessors;

  private PlayerState(int stateCode) {
      this.stateCode = stateCode;
  }

  public int getStateCode() { return this.stateCode; } 
  /**
   * Returns a fresh array on each call, so callers may change it freely.
   */
  public static PlayerState[] allValues() { return PlayerState.values().clone(); }
  static {
    (PlayerState.Idle).allowedPredecessors = Arrays.asList(allValues());
    (PlayerState.Initialized).allowedPredecessors = Arrays.asList(new PlayerState[] { Idle });
    (PlayerState.Preparing).allowedPredecessors = Arrays.asList(new PlayerState[] { Initialized, Stopped });
    (PlayerState.Prepared).allowedPredecessors = Arrays.asList(new PlayerState[] { Initialized, Preparing, Stopped });
    (PlayerState.Started).allowedPredecessors = Arrays.asList(new PlayerState[] { Prepared, Paused, PlaybackCompleted });
    (PlayerState.Stopped).allowedPredecessors = Arrays.asList(new PlayerState[] { Prepared, Started, Paused, PlaybackCompleted });
    (PlayerState.Paused).allowedPredecessors = Arrays.asList(new PlayerState[] { Started });
    (PlayerState.PlaybackCompleted).allowedPredecessors = Arrays.asList(new PlayerState[] { Started });
    (PlayerState.End).allowedPredecessors = Arrays.asList(allValues());
    (PlayerState.Error).allowedPredecessors = Arrays.asList(allValues());
  }
}
