/*
 * Plays music and effects through one lazily created sequencer, driven by three static tables that
 * setMusicIds, setEffectIds and setSequenceTable must fill before play is called. play(id) loads
 * row id of sequenceTable: channel 0 gets a music id and the other channels get effect ids.
 * startMusic, startEffect, stopEffects, stopAll and vibrate then act only while playing is true.
 * stop clears playing but keeps the sequencer, while release and destroy shut it down so that the
 * next play builds a new one.
 */
package unnamed;

public class SoundController
{
    /**
     * Shared instance that getInstance creates on first use; the tables are static as well, so
     * every caller sees the same sound state.
     */
    public static SoundController instance;
    public static int[][] sequenceTable;
    public static int[] musicIds;
    public static int[] effectIds;

    private Sequencer sequencer;
    private int currentSequence;
    private GameEngine engine = GameEngine.getInstance();

    private boolean vibrateOnEffect = false;
    private boolean effectStarted = false;
    private boolean playing = false;
    private boolean idle = true;

    public SoundController()
    {
        // This reads GameEngine.screen, so the screen must exist before the first getInstance
        // call.
        setVibrationEnabled(true);
    }

    public static SoundController getInstance()
    {
        if (instance == null)
        {
            instance = new SoundController();
        }
        return instance;
    }

    public void setSequenceTable(int[][] data)
    {
        // Each row is copied value by value, so later changes to the caller's array do not reach
        // the table.
        sequenceTable = new int[data.length][];
        for (int i = 0; i < data.length; i++)
        {
            sequenceTable[i] = new int[data[i].length];
            for (int j = 0; j < data[i].length; j++)
                sequenceTable[i][j] = data[i][j];
        }
    }

    /**
     * Starts the slot on the first idle channel other than 0, then stops looking, so at most one
     * channel starts per call. The effectStarted flag marks it for stopEffects.
     */
    public void startEffect(int slot)
    {
        if (playing)
        {
            for (int i = 0; i < sequencer.getChannelCount(); i++)
            {
                if (i != 0)
                    if (!sequencer.isPlaying(i))
                    {
                        sequencer.start(i, slot);
                        effectStarted = true;
                        break;
                    }
            }
        }

        if (vibrateOnEffect) vibrateShort();
    }

    public void setMusicIds(int[] data)
    {
        musicIds = new int[data.length];
        for (int i = 0; i < data.length; i++)
            musicIds[i] = data[i];
    }

    /**
     * The first call creates the sequencer; later calls release every channel first. An invalid id
     * or unset tables return after that release, leaving playing as it was. Channel 0 takes its
     * musicIds entry and channels 1 and up take effectIds entries.
     */
    public void play(int id)
    {
        if (sequencer == null)
            sequencer = new SequencerImpl(GameEngine.screen, 10);
        else
        {
            sequencer.release(0);
            for (int i = 1; i < sequencer.getChannelCount(); i++)
                sequencer.release(i);
        }
        // Only the row index is range-checked. The row's entries index musicIds and effectIds
        // unchecked, so each entry must fall inside those arrays.
        if (sequenceTable == null || musicIds == null || effectIds == null || id < 0 || id >= sequenceTable.length)
            return;
        sequencer.load(0, musicIds[sequenceTable[id][0]], -1, 0);
        for (int i = 1; i < sequenceTable[id].length; i++)
            sequencer.load(i, effectIds[sequenceTable[id][i]], 1, 0);

        ResourceLoader.releaseAll();
        playing = true;
        effectStarted = false;
        currentSequence = id;
    }

    public void vibrate(int duration)
    {
        if (playing)
        {
            GameEngine.screen.vibrate(duration);
        }
    }

    public void setEffectIds(int[] data)
    {
        effectIds = new int[data.length];
        for (int i = 0; i < data.length; i++)
            effectIds[i] = data[i];
    }

    public void startMusic()
    {
        if (playing)
        {
            sequencer.start(0, 0);
        }
    }

    public void stopEffects()
    {
        // effectStarted skips the channel loop when no effect was started since the last play or
        // stopEffects.
        if (playing && effectStarted)
        {
            for (int i = 0; i < sequencer.getChannelCount(); i++)
            {
                if (i != 0)
                    sequencer.stop(i);
            }
            effectStarted = false;
        }
    }

    public void stopAll()
    {
        if (playing)
        {
            sequencer.stop(-1);
        }
    }

    public void stop()
    {
        if (sequencer != null)
        {
            stopAll();
            // The sequencer is kept, so the next play releases its channels instead of building a
            // new one.
            playing = false;
            currentSequence = -1;
        }
    }

    public void release()
    {
        if (sequencer != null)
        {
            sequencer.shutdown();
            // Clearing the reference makes the next play create a fresh SequencerImpl.
            sequencer = null;
            currentSequence = -1;
            playing = false;
        }
    }

    public void vibrateShort()
    {
        vibrate(500);
    }

    public boolean isBusy()
    {
        return !idle;
    }

    public void destroy()
    {
        release();
    }

    public void setVibrationEnabled(boolean enabled)
    {
        GameEngine.screen.setActive(enabled);
    }
}
