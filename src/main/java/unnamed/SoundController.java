package unnamed;

public class SoundController
{
    /**
     * Created on the first getInstance call. The tables below are static and shared by every
     * instance.
     */
    public static SoundController instance;
    public static int[][] sequenceTable;
    public static int[] firstSteps;
    public static int[] otherSteps;

    private Sequencer sequencer;
    private int currentSequence;
    private GameEngine engine = GameEngine.getInstance();

    private boolean autoStop = false;
    private boolean changed = false;
    private boolean playing = false;
    private boolean idle = true;

    public SoundController()
    {
        setEnabled(true);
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
        sequenceTable = new int[data.length][];
        for (int i = 0; i < data.length; i++)
        {
            sequenceTable[i] = new int[data[i].length];
            for (int j = 0; j < data[i].length; j++)
                sequenceTable[i][j] = data[i][j];
        }
    }

    /**
     * Starts the step on the first idle channel other than 0, then stops looking, so at most one
     * channel starts per call. The changed flag marks it for flushChanges.
     */
    public void updateStep(int step)
    {
        if (playing)
        {
            for (int i = 0; i < sequencer.getChannelCount(); i++)
            {
                if (i != 0)
                    if (!sequencer.isPlaying(i))
                    {
                        sequencer.start(i, step);
                        changed = true;
                        break;
                    }
            }
        }

        if (autoStop) restartDelay();
    }

    public void setFirstSteps(int[] data)
    {
        firstSteps = new int[data.length];
        for (int i = 0; i < data.length; i++)
            firstSteps[i] = data[i];
    }

    /**
     * The first call creates the sequencer; later calls release every channel first. An invalid id
     * or unset tables return after that release, leaving playing as it was. Channel 0 takes its
     * firstSteps entry and channels 1 and up take otherSteps entries.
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
        if (sequenceTable == null || firstSteps == null || otherSteps == null || id < 0 || id >= sequenceTable.length)
            return;
        sequencer.load(0, firstSteps[sequenceTable[id][0]], -1, 0);
        for (int i = 1; i < sequenceTable[id].length; i++)
            sequencer.load(i, otherSteps[sequenceTable[id][i]], 1, 0);

        ResourceLoader.releaseAll();
        playing = true;
        changed = false;
        currentSequence = id;
    }

    public void scheduleDelay(int delay)
    {
        if (playing)
        {
            GameEngine.screen.vibrate(delay);
        }
    }

    public void setOtherSteps(int[] data)
    {
        otherSteps = new int[data.length];
        for (int i = 0; i < data.length; i++)
            otherSteps[i] = data[i];
    }

    public void triggerFirst()
    {
        if (playing)
        {
            sequencer.start(0, 0);
        }
    }

    public void flushChanges()
    {
        // Stops only channels 1 and up; channel 0 keeps going.
        if (playing && changed)
        {
            for (int i = 0; i < sequencer.getChannelCount(); i++)
            {
                if (i != 0)
                    sequencer.stop(i);
            }
            changed = false;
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
        // The sequencer is kept here. Only release() shuts it down, after which the next play
        // builds a new one.
        if (sequencer != null)
        {
            stopAll();
            playing = false;
            currentSequence = -1;
        }
    }

    public void release()
    {
        if (sequencer != null)
        {
            sequencer.shutdown();
            sequencer = null;
            currentSequence = -1;
            playing = false;
        }
    }

    public void restartDelay()
    {
        scheduleDelay(500);
    }

    public boolean isBusy()
    {
        return !idle;
    }

    public void destroy()
    {
        release();
    }

    public void setEnabled(boolean b)
    {
        GameEngine.screen.setActive(b);
    }
}
