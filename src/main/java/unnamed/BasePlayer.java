package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Common base for {@link Player} implementations.
 * <p>
 * Provides a listener registry and template methods (<code>doX</code>)
 * for subclass-specific playback logic.
 * </p>
 */
public abstract class BasePlayer implements Player
{
	/** MIME content type. */
	protected final String contentType;

	/** Identifier assigned at creation time. */
	protected final int uid;

	/** Loop count last stored by setLoopCount. */
	protected volatile int loopCount = 1;

	/**
	 * Subclass constructor.
	 *
	 * @param mediaType 	MIME content type string.
	 * @param id			Identifier assigned at creation time.
	 */
	protected BasePlayer(String mediaType, int id)
	{
		this.contentType = mediaType;
		this.uid = id;
	}

	/**
	 * State transitions are not recorded here.
	 *
	 * @param newState The state to transition to.
	 */
	private void setState(int newState)
	{
	}

	/**
	 * State codes: 0 closed, 100 unrealized, 200 realized, 300 prefetched, 400 started.
	 */
	public static String stateName(int stateCode) {
		String label;
		switch (stateCode)
		{
		case 0: label = "CLOSED"; break;
		case 100: label = "UNREALIZED"; break;
		case 200: label = "REALIZED"; break;
		case 300: label = "PREFETCHED"; break;
		case 400: label = "STARTED"; break;
		default: label = "Unknown"; break;
		} 
		return label;
	}
	
	protected void fail(Exception cause) {
		failWith(cause, null);
	}	
	
	/**
	 * Always throws, never returns. The message, when given, is added after a space, and the
	 * player's toString ends the text.
	 */
	protected void failWith(Exception cause, String message) {
		// thrown without a throws clause even if PlayerException is checked
		 throw BasePlayer.<RuntimeException>rethrow(new PlayerException(cause.toString() + (message!=null?(" "+message):"") + " on " + this)); 
	}	
	
	/** Collection of registered {@link MessageListener} instances. */
	private final java.util.List listeners = new ArrayList();

	/** Unused listener list. */
	private java.util.List unusedListeners = new ArrayList();

	/**
	 * Delivers an event to all registered listeners.
	 * <p>
	 * When only one listener is registered, it is called directly.
	 * With multiple listeners, the list is copied before iteration.
	 * </p>
	 *
	 * @param event     The event type string ("started", "stopped", "error", "closed").
	 * @param eventData Event payload (may be a {@link Throwable} for errors).
	 */
	protected void notifyListeners(String event, Object eventData)
	{
		java.util.List dispatchList = null;
		MessageListener singleListener = null;
		// The list is only copied or read under the lock, and listeners are called outside it. A
		// listener may therefore add or remove listeners without blocking or breaking the
		// iteration.
		synchronized (this.listeners)
		{
			switch (this.listeners.size())
			{
			case 0:
				break;
			case 1:
				singleListener = (MessageListener)this.listeners.get(0);
				dispatchList = null;
				break;
			default:
				dispatchList = new ArrayList(this.listeners);
				break;
			}

		}

		if(singleListener != null) {
			singleListener.onMessage(this, event, eventData);
		} 
		else if(dispatchList != null) {
			Iterator iterator = dispatchList.iterator();

			while(iterator.hasNext()) {
				MessageListener listener = (MessageListener)iterator.next();
				listener.onMessage(this, event, eventData);
			}
		}
	}

	/**
	 * Validates the media time for the current state.
	 *
	 * @param mediaTimeMicros The requested media time.
	 * @throws IllegalStateException if the player is in UNREALIZED or CLOSED state.
	 */
	protected void checkMediaTime(long mediaTimeMicros)
	{
		if (getState() == 100) {
			throw new IllegalStateException("UNREALIZED state does not support setMediaTime");
		}
		
		if (getState() == 0)
			throw new IllegalStateException("CLOSED state does not support setMediaTime");
		
	}

	protected abstract void doDeallocate();

	protected abstract void doClose();
	
	protected abstract void doStart();
	
	protected abstract void doStop();

	@Override
	public void close()
	{
		// Closing twice is a no-op. Stop, doClose and doDeallocate each run even if an earlier one
		// throws. Their errors become "error" events and are not rethrown.
		if (getState() == 0)
			return;
		try
		{
			try
			{
				stop();
			}
			catch (Exception e) 
			{
				notifyListeners("error", e);	
			}
			
			try
			{
				doClose();
			}
			catch (Exception e) 
			{
				notifyListeners("error",e);	
			}			
			
			try {		
				doDeallocate();
			}			
			catch (Exception e) 
			{
				notifyListeners("error",e);	
			}
			
			// setState records nothing, so the reported state comes only from the subclass's
			// getState.
			setState(0);
			notifyListeners("closed", null);
		}
		finally {   }
	}

	
	/**
	 * Only 0 is rejected; negative counts pass.
	 */
	protected void checkLoopCount(int count)
	{
		if (getState() == 0)
			throw new IllegalStateException("CLOSED state does not support setLoopCount");
		if (getState() == 400)
			throw new IllegalStateException("STARTED state does not support setLoopCount");
		if (count == 0)
			throw new IllegalArgumentException("loop count invalid: " + count);
	}

	@Override
	public void prepare()	{}
	
	@Override
	public void unprepare(){}
	
	public String getContentType()
	{
		return this.contentType;
	}

	/**
	 * Subclasses must implement state tracking.
	 *
	 * @return The current state code.
	 */
	@Override
	public abstract int getState();

	/** Calls the {@link #doStart()} template method unless already started. */
	@Override
	public void start()
	{
		// "started" is sent only after doStart returns. On failure an "error" event is sent, then
		// fail throws.
		if (getState() == 400)
			return;
		try
		{
			try
			{
				doStart();
				setState(400);
				notifyListeners("started",0);
			}
			catch (Exception e)
			{
				notifyListeners("error",e);
				fail(e);
			}
		}
		finally { }
	}

	/** Calls the {@link #doStop()} template method when started. */
	@Override
	public void stop()	{
		try{
			// Does nothing unless the state is STARTED (400). Errors are only reported as events.
			if(getState()==400)
			try
			{
				doStop();
				setState(300);
				notifyListeners("stopped", Long.valueOf(-1L));					
			}
			catch (Exception e) 
			{
				notifyListeners("error",e);
			}
		} finally { } 
	}
 	
 	@Override
 	public String toString(){
 		return "Player mimeType:"+getContentType()+", state:"+stateName(getState())+", object@"+System.identityHashCode(this);
 	}	

	/**
	 * T is inferred as RuntimeException, so a checked exception can be thrown without a throws
	 * clause. The return type lets callers write "throw", though the method never returns
	 * normally.
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
