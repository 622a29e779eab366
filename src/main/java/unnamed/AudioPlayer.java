/*
 * Wraps an Android MediaPlayer as a Channel that plays either a bundled resource (when the path is
 * null) or a file read from a path, and keeps its own PlayerState alongside it. Each operation
 * first asks the matching PlayerAction2 whether it may run via check(this), then calls the
 * MediaPlayer, then hands the same action to applyEvent, which moves the state through
 * transitionIfAllowed. start chains setDataSource, setLooping, prepare and the MediaPlayer start;
 * every start after the first rebuilds the player through createPlayer. The MediaPlayerListener
 * built once in the constructor is attached to the player after construction and after each reset.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.FileInputStream;

import lombok.SneakyThrows;

public class AudioPlayer implements Channel
{
    private final int resourceId;
    private final String contentType;
    private final String dataPath;
    private final boolean isMidi;
    /**
     * Set to null by close after release, and replaced by createPlayer.
     */
    MediaPlayer mediaPlayer;
    /**
     * False until the first start, then set at the end of every start whether or not playback
     * began, so each later start begins with createPlayer.
     */
    private boolean needsReset;
    private final MediaPlayerListener listener;

    final TempFileStream host;
    PlayerState state = PlayerState.Idle;
    /**
     * rewind delegates to this action, which is built with this player and the name seekTo.
     */
    PlayerAction seekAction = new InputReader(this, "seekTo");

    public AudioPlayer(TempFileStream host, String contentType, int resourceId )
    {
        this( host, contentType, null, resourceId );
    }

    public AudioPlayer(TempFileStream host, String contentType, String path )
    {
        this( host, contentType, path, 0 );
    }

    /**
     * A null path selects the resource id, which is how the two public constructors differ.
     * createPlayer must run before attachListeners, because attachListeners dereferences
     * mediaPlayer.
     */
    private AudioPlayer(TempFileStream host, String contentType,
    String path, int resourceId )
    {
        DisplayHolder.ping(this);
        this.host = host;
        this.contentType = contentType;
        this.dataPath = path;
        this.resourceId = resourceId;
        // This is a plain substring test, ignoring case, so any type containing "mid" sets isMidi:
        // the extension "mid" and "audio/midi" alike.
        isMidi = contentType.toLowerCase().contains("mid");
        this.listener = new MediaPlayerListener(this);

        createPlayer();
        attachListeners();
    }

    /**
     * Writes under the same instance lock that transitionIfAllowed holds, so a transition sees a
     * consistent state.
     */
    final synchronized void setState(PlayerState state)
    {
        this.state = state;
    }

    private void logDebug( String message )
    {
        // Debug logging is disabled.
    }

    /**
     * A rejected transition leaves the state unchanged without any signal. From Error only a reset
     * event gets past the first test, and it must still pass the predecessor test; transitionTo
     * passes a null event, so it can never leave Error. Example: in PlaybackCompleted a stop event
     * is refused even when the target lists PlaybackCompleted as a predecessor.
     */
    private synchronized void transitionIfAllowed( PlayerState target, PlayerAction2 event )
    {
        if ( this.state == target )
        {
            return;
        }
        boolean allowed = true;
        if ( this.state == PlayerState.Error &&
        event != PlayerAction2.reset )
        {
            allowed = false;
        } else if ( this.state == PlayerState.PlaybackCompleted &&
        event == PlayerAction2.stop )
        {
            allowed = false;
        } else if ( !target.allowedPredecessors.contains( this.state ) )
        {
            allowed = false;
        }
        if ( allowed )
        {
            setState( target );
        }
    }

    /**
     * Only the server-died code gets its own text; every other code, including unknown ones, maps
     * to the generic message.
     */
    final String getErrorMessage( int what )
    {
        String str = "";
        switch ( what )
        {

            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                str = "Media server died.";
                break;

            default:
                str = "Unspecified media player error.";
        }
        return str;
    }

    private void applyEvent( PlayerAction2 action )
    {
        // The target state comes from the action itself, so callers name only the event.
        transitionIfAllowed( action.targetState, action );
    }

    private void transitionTo( PlayerState state )
    {
        transitionIfAllowed( state, null );
    }

    final void rewind()
    {
        seekAction.execute();
    }

    @SneakyThrows
    private boolean prepare()
    {
        boolean prepared = false;
        if ( PlayerAction2.prepare.check( this ) )
        {
            applyEvent( PlayerAction2.prepare );
            ensureAccess();
            mediaPlayer.prepare();
            logStep( "prepare" );
            prepared = state == PlayerState.Prepared;
        }
        return prepared;
    }

    /**
     * Any existing player is released first. MediaPlayer.create returns a player that is already
     * prepared, so the resource branch sets Prepared directly without a transition check; the path
     * branch starts a bare player through the newInstance event.
     */
    private void createPlayer()
    {
        close();
        if ( dataPath == null )
        {
            mediaPlayer = MediaPlayer.create( DisplayHolder.getActivity(),
                                              resourceId );
            state = PlayerState.Prepared;
        } else
        {
            mediaPlayer = new MediaPlayer();
            applyEvent( PlayerAction2.newInstance );
        }
    }

    /**
     * Returns whether the state ends as Idle, so it is also true when the check refuses because
     * the player is already Idle.
     */
    final boolean reset()
    {
        if ( PlayerAction2.reset.check( this ) )
        {
            mediaPlayer.reset();
            attachListeners();
            applyEvent( PlayerAction2.reset );
        }
        return state == PlayerState.Idle;
    }

    private void attachListeners()
    {
        mediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
        mediaPlayer.setOnCompletionListener( listener );
        mediaPlayer.setOnSeekCompleteListener( listener );
        mediaPlayer.setOnErrorListener( listener );
    }

    /**
     * Reports false whenever the check refuses, without querying the MediaPlayer.
     */
    private boolean isPlaying()
    {
        boolean result = false;
        if ( PlayerAction2.isPlaying.check( this ) )
        {
            result = mediaPlayer.isPlaying();
        }
        return result;
    }

    /**
     * The MediaPlayer may use the descriptor after the call returns, so the finally block closes
     * the stream whether setDataSource succeeds or throws. The result is true only when the state
     * has reached Initialized.
     */
    @SneakyThrows
    private boolean setDataSource( String path )
    {
        if ( PlayerAction2.setDataSource.check( this ) )
        {
            ensureAccess();
            FileInputStream inputStream = new FileInputStream( path );
            try
            {
                mediaPlayer.setDataSource( inputStream.getFD() );
            } finally
            {
                inputStream.close();
            }
            logStep( "setDataSource" );
            applyEvent( PlayerAction2.setDataSource );
        }
        return state == PlayerState.Initialized;
    }

    private void setLooping( boolean loop )
    {
        if ( PlayerAction2.setLooping.check( this ) )
        {
            mediaPlayer.setLooping( loop );
        }
    }

    /**
     * After the MediaPlayer stop, the loop yields the thread until isPlaying reports false. Only
     * then is the stop event applied, and the result is true whenever the check passed, even if
     * the transition was refused.
     */
    @Override
    public boolean stop()
    {
        boolean result = false;
        if ( PlayerAction2.stop.check( this ) )
        {
            ensureAccess();
            mediaPlayer.stop();
            logStep( "stop" );
            ensureAccess();
            while ( this.isPlaying() )
            {
                logDebug( "isPlaying()=true, waiting until mediaPlayer stops..." );
                Thread.yield();
            }
            logStep( "until isPlaying becomes false" );
            applyEvent( PlayerAction2.stop );
            result = true;
        }
        return result;
    }

    private static void ensureAccess()
    {
        // Intentionally a no-op.
    }

    private static void logStep( String step )
    {
        // Step logging is disabled.
    }

    @Override
    public int getState()
    {
        return state.getStateCode();
    }

    /**
     * Only a present player that passes the release check is released; nulling the field makes any
     * later close a no-op.
     */
    @Override
    public void close()
    {
        if ( mediaPlayer != null )
        {
            if ( PlayerAction2.release.check( this ) )
            {
                ensureAccess();
                mediaPlayer.release();
                logStep( "release" );
                mediaPlayer = null;
                applyEvent( PlayerAction2.release );
            }
        }
    }

    /**
     * Each setup step is gated by its own check and its result is ignored, so the returned value
     * depends only on whether the state is Started after the start event.
     */
    @Override
    public boolean start( boolean loop )
    {
        if ( needsReset )
        {
            createPlayer();
        }
        setDataSource( dataPath );
        setLooping( loop );
        prepare();

        boolean started = false;
        if ( PlayerAction2.start.check( this ) )
        {
            ensureAccess();
            mediaPlayer.start();
            logStep( "start" );
            applyEvent( PlayerAction2.start );
            started = state == PlayerState.Started;
        }
        needsReset = true;
        return started;
    }

    @Override
    public String toString()
    {
        return "state: " + state + ", toString:" + mediaPlayer;
    }

}
