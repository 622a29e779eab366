/*
 * Forwards a MediaPlayer's completion, error and seek callbacks to the AudioPlayer owner, but only
 * for the owner's current mediaPlayer. Completion reports "endOfMedia" with -1, an error rewinds
 * and reports its message, and a finished seek signals seekAction.
 */
package unnamed;

import android.media.MediaPlayer;

class MediaPlayerListener implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener
{
	final AudioPlayer owner;

	MediaPlayerListener(AudioPlayer audioPlayer)
	{
		owner = audioPlayer;
	}

	@Override
	public void onCompletion(MediaPlayer argMediaPlayer)
	{
		if (argMediaPlayer == owner.mediaPlayer)
		{
			owner.setState(PlayerState.PlaybackCompleted);
			owner.host.notifyListeners("endOfMedia", Long.valueOf(-1L));
		}
	}

	@Override
	public boolean onError(MediaPlayer argMediaPlayer, int errorType, int errorCode)
	{
		boolean handled = false;
		if (argMediaPlayer == owner.mediaPlayer)
		{
			owner.setState(PlayerState.Error);
			owner.rewind();
			String error = owner.getErrorMessage(errorType);
			owner.host.notifyListeners("error", error);
			handled = true;
		}
		// Returning false for another player lets MediaPlayer go on to call onCompletion, where
		// the same identity check ignores it.
		return handled;
	}

	@Override
	public void onSeekComplete(MediaPlayer argMediaPlayer)
	{
		if (argMediaPlayer == owner.mediaPlayer)
		{
			owner.seekAction.signal();
		}
	}
}
