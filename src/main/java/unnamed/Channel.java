package unnamed;

/**
 * Open and close contract; the flag passed to handle is left to implementers.
 */
public interface Channel {

    public boolean isOpen();

    public int readCount();

    public void close();

    public boolean handle(boolean i);

}
