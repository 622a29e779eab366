/*
 * Lists media-player actions, each with the state it moves the player into (or null where it
 * leaves the state alone) and the states in which it may be called. check tests the player's
 * current state against that list, first calling reset on a player in Error unless the action is
 * reset itself. check does not apply targetState.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

public enum PlayerAction2 {
	setVolume(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared,
			PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),

	start(PlayerState.Started, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused,
			PlayerState.PlaybackCompleted)),

	stop(PlayerState.Stopped, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Stopped,
			PlayerState.Paused, PlayerState.PlaybackCompleted)),

	setLooping(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped, PlayerState.Prepared,
			PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),

	/**
	 * Allowed only from Idle, so a player needs reset or a new instance before taking another
	 * source.
	 */
	setDataSource(PlayerState.Initialized, Arrays.asList(PlayerState.Idle)),

	setAudioStreamType(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Stopped,
			PlayerState.Prepared, PlayerState.Started, PlayerState.Paused, PlayerState.PlaybackCompleted)),

	seekTo(null, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused,
			PlayerState.PlaybackCompleted)),

	/**
	 * Lists Error itself, so check passes for reset without the extra reset call.
	 */
	reset(PlayerState.Idle, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared,
			PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted,
			PlayerState.Error)),

	/**
	 * Stopped is accepted here but not by start, so a stopped player must be prepared again before
	 * it starts.
	 */
	prepare(PlayerState.Prepared, Arrays.asList(PlayerState.Initialized, PlayerState.Stopped)),

	/**
	 * Leads to Preparing, which none of the lists written out here contains.
	 */
	prepareAsync(PlayerState.Preparing, Arrays.asList(PlayerState.Initialized, PlayerState.Stopped)),

	pause(PlayerState.Paused, Arrays.asList(PlayerState.Started, PlayerState.Paused)),

	getCurrentPosition(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared,
			PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted)),

	getDuration(null, Arrays.asList(PlayerState.Prepared, PlayerState.Started, PlayerState.Paused,
			PlayerState.Stopped, PlayerState.PlaybackCompleted)),

	isPlaying(null, Arrays.asList(PlayerState.Idle, PlayerState.Initialized, PlayerState.Prepared,
			PlayerState.Started, PlayerState.Paused, PlayerState.Stopped, PlayerState.PlaybackCompleted)),

	release(PlayerState.End, Arrays.asList(PlayerState.allValues())),

	newInstance(PlayerState.Idle, Arrays.asList(PlayerState.allValues()));

	final PlayerState targetState;
	private final List validStates;

	PlayerAction2(PlayerState targetState, List validStates) {
		this.targetState = targetState;
		this.validStates = validStates;

	}

	private boolean isValidState(PlayerState state) {
		return validStates.contains(state);
	}

	// checks that this action is allowed in the player's current state
	public boolean check(AudioPlayer player) {
		// reset after an error
		if (player.state == PlayerState.Error && this != reset) {
			player.reset();
		}
		// The state is read again after the reset call, so the answer reflects whatever state
		// reset left.
		return isValidState(player.state);
	}
}
