package unnamed;

/**
 * Start, stop and close contract; the flag passed to start is left to implementers.
 */
public interface Channel {

    public boolean stop();

    public int getState();

    public void close();

    public boolean start(boolean loop);

}
