package unnamed;

/**
 * load puts a sound in a numbered slot, one Player each; start(channel, slot) plays that slot on
 * the channel. Starts are carried out by run, which the canvas calls once a frame while the game
 * is shown and not paused; the canvas calls reset on pause and resume, and shutdown on exit.
 */
public class SequencerImpl implements Sequencer
{
    private final GameCanvas canvas;
    private final Player[] players;
    /** Slot each channel plays, -1 for none. */
    private final int[] playing;
    /** Slot each channel starts on the next run, -1 for none. */
    private final int[] pending;

    public SequencerImpl(GameCanvas canvas, int channels)
    {
        this.canvas = canvas;
        players = new Player[channels];
        playing = new int[channels];
        pending = new int[channels];
        for (int i = 0; i < channels; i++)
        {
            playing[i] = -1;
            pending[i] = -1;
        }
        canvas.sequencer = this;
    }

    public int getChannelCount()
    {
        return players.length;
    }

    public synchronized boolean isPlaying(int channel)
    {
        int slot = playing[channel];
        return slot >= 0 && players[slot] != null && players[slot].getState() == 400;
    }

    /**
     * The sound comes from the entry's file when the pack names one, else from its bytes. Loops -1
     * repeats for ever. A sound that cannot be made leaves the slot empty.
     */
    public synchronized void load(int slot, int resourceId, int loops, int unused)
    {
        release(slot);
        try
        {
            String path = ResourceLoader.getString(resourceId);
            Player player = path != null ? ResourceLoader2.open(path)
                    : ResourceLoader2.open(ResourceLoader.openStream(resourceId), "audio/x-wav");
            player.setLoopCount(loops);
            players[slot] = player;
        }
        catch (Exception e)
        {
        }
    }

    public synchronized void start(int channel, int slot)
    {
        pending[channel] = slot;
    }

    public synchronized void stop(int channel)
    {
        if (channel == -1)
        {
            for (int i = 0; i < players.length; i++)
                stop(i);
            return;
        }
        pending[channel] = -1;
        int slot = playing[channel];
        if (slot >= 0 && players[slot] != null)
            players[slot].stop();
        playing[channel] = -1;
    }

    public synchronized void release(int slot)
    {
        if (players[slot] != null)
        {
            players[slot].close();
            players[slot] = null;
        }
    }

    public synchronized void shutdown()
    {
        stop(-1);
        for (int i = 0; i < players.length; i++)
            release(i);
        canvas.sequencer = null;
    }

    /**
     * Pause and resume of the app: silences the channel (-1 all) and drops its pending start.
     */
    public void reset(int channel)
    {
        stop(channel);
    }

    public synchronized void run()
    {
        for (int i = 0; i < pending.length; i++)
        {
            int slot = pending[i];
            pending[i] = -1;
            if (slot >= 0 && players[slot] != null)
            {
                playing[i] = slot;
                try
                {
                    players[slot].start();
                }
                catch (Exception e)
                {
                }
            }
        }
    }
}
