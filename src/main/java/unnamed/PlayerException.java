/*
 * Checked, so callers must catch or declare it; it carries only a message.
 */
package unnamed;

/**
 * A failed player operation, thrown by BasePlayer.failWith.
 */
public class PlayerException extends Exception
{
    public PlayerException(String message)
    {
        super(message);
    }
}
