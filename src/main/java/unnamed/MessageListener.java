/*
 * Callback receiving a player's message string with an untyped extra payload.
 */
package unnamed;

public interface MessageListener
{
	public void onMessage(Player requestingPlayer,String msg,Object extra);

}
