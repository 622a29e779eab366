package unnamed;

/**
 * Sound channels as SoundController drives them. Channel -1 in stop means every channel.
 */
public interface Sequencer
{
    int getChannelCount();

    boolean isPlaying(int channel);

    void load(int slot, int resourceId, int loops, int unused);

    void start(int channel, int slot);

    void stop(int channel);

    void release(int slot);

    void shutdown();
}
