package unnamed;

/**
 * Tracks a single pointer: every per-pointer array holds one slot, so index 0 is the only valid
 * pointer index.
 */
public class PointerInput
{
	public static  PointerInput instance = null;
	
	private FrameBank[]           cells;
	private int[]                 startX,startY,
	                              lastX,lastY,
	                              curX,curY;  /* screen positions of pointer   */
	private int                   maxX,maxY,
	                              minX,minY,  /* limits for the offsets   */ 
	                              deltaX,deltaY; /* offsets to keep movement within (min,max) region of screen     */
	public boolean[]               pressed,    /* is the pointer pressed down          */
	                              released,   /* is the pointer just released         */
	                              fresh,      /* pointer has been released since its last press   */
	                              tapped;     /* set by a fresh press, cleared by a move or a repeated press   */
	private Shape[]                regions;    /* sections of the screen     */
	private Shape                  boundsRegion;
	
	public PointerInput()
	{
		initialize();
	}
	
	public static PointerInput getInstance ()
	{
		if (instance == null)
		{
			instance = new PointerInput ();
		}
	
		return instance;
	}
	
	/**
	 * rect is {x, y, width, height} and both edges count as inside, e.g. {10, 20, 30, 40}
	 * accepts x from 10 to 40 and y from 20 to 60.
	 */
	public boolean inRect(int[] rect, int index)
	{
		if (getCurX(index) < rect[0])
			return false;
		if (getCurX(index) > rect[0] + rect[2])
			return false;
		if (getCurY(index) < rect[1])
			return false;
		if (getCurY(index) > rect[1] + rect[3])
			return false;
			
		return true;
	}
	
	public void setDeltaY(int delta)
	{
		deltaY = delta;
	}
	
	public int getCurX(int i)
	{
		return curX[i];
	}
	
	public int getCurY(int i)
	{
		return curY[i];
	}
	
	public int getStartY(int i)
	{
		return startY[i];
	}
	
	public int findRegion(int index)
	{
		// Returns -1 when no regions are set or the pointer lies outside boundsRegion; overlapping
		// regions resolve to the lowest index.
		if (regions == null || !boundsRegion.contains(curX[index],curY[index]))
			return -1;
		
		for (int i=0;i<regions.length;i++)
		{
			if (regions[i].contains(curX[index],curY[index]))
				return i;
		}
		
		return -1;
	}
	
	public int findPressedRegion(int index)
	{
		int found = -1;
		
		found = findRegion(index);
		if (found == -1 || !pressed[index])
			return -1;
			
		return found;
	}
	
	/**
	 * A release is visible only until the next processInput call, which folds it into the offsets
	 * and clears the released flag.
	 */
	public int findReleasedRegion(int index)
	{
		int found = -1;
		
		found = findRegion(index);
		if (found == -1 || pressed[index] || !released[index])
			return -1;
	
		return found;
	}
	/**
	 * fresh starts true so that the very first press counts as a fresh press and sets tapped.
	 */
	public void initialize()
	{
		InputQueue.setCapturing(true);
		InputQueue.setEnabled(true);
		TouchInput.setMultiTouch(true);
		
		startX = new int [1];
		startY = new int [1];
		lastX = new int [1];
		lastY = new int [1];
		curX = new int [1];
		curY = new int [1];
		
		pressed = new boolean [1];
		released = new boolean [1];
		tapped = new boolean [1];
		fresh = new boolean [1];
		for (int i=0;i<1;i++)
		{
			pressed[i] = false;
			released[i] = false;
			tapped[i] = false;
			fresh[i] = true;
		}
		
		maxX = maxY =
		minX = minY = 0;
		deltaX = deltaY = 0;
		
	}
	
	public void resetDeltaX()
	{
		deltaX = 0;
		for (int i=0;i<1;i++)
		{
			curX[i] = startX[i] = lastX[i] = 0;
		}		
	}
	
	public void resetDeltaY()
	{
		deltaY = 0;
		for (int i=0;i<1;i++)
		{
			curY[i] = startY[i] = lastY[i] = 0;
		}		
	}
	
	/**
	 * The previous release is consumed before new events are read, so a release seen by callers
	 * lasts exactly one frame.
	 */
	public void processInput()
	{
		for (int i=0;i<1;i++)
		{
			if (released[i])
			{
				// The drag distance accumulates into the offset, which is then clamped so that cur
				// + delta stays inside [min, max]. Example: minX -100, cur 10, delta -150 gives 10
				// - 150 = -140 < -100, so delta becomes -110.
				deltaX += curX[i] - startX[i];
				deltaY += curY[i] - startY[i];
				
				if (curX[i]+deltaX<minX)          /* move over enough to bump into screen  */
					deltaX = minX - curX[i];
				else if ( curX[i]+deltaX>maxX)
					deltaX = maxX  - curX[i];

				if (curY[i]+deltaY<minY)          /* move down enough to bump into screen  */
					deltaY = minY - curY[i];
				else if (curY[i]+deltaY>maxY)
					deltaY = maxY  - curY[i];
					
				
				// Positions are zeroed after folding so the same drag is never added twice.
				startX[i] = startY[i] =
				lastX[i] = lastY[i] = 
				curX[i] = curY[i] = 0;
				
				pressed[i] = released[i] = false;
			}
		}
	
		/* read at most 20 pending events   */
		int i = 0;
		// Events past the 20th stay queued for the next call, so a burst cannot stall one frame.
		while (i<20 && InputQueue.pollEvent())
		{
			byte index;
			// Used directly as an array index, so it must be 0 here.
			index = InputQueue.getEventButton();
			
			switch (InputQueue.getEventType())
			{
				case 1:                                 /* pressed   */
				{
					pressed[index] = true;
					released[index] = false;
										
					// tapped is set only by a press that follows a release; a second press without a
					// release in between clears it.
					if (fresh[index])
					{
						tapped[index] = true;
						fresh[index] = false;
					}
					else
						tapped[index] = false;
					
					startX[index] =  InputQueue.getEventX();
					startY[index] = InputQueue.getEventY();
					lastX[index] = startX[index];
					lastY[index] = startY[index];
					curX[index] = startX[index];
					curY[index] = startY[index];
					break;
				}
				case 2:                                 /* moved   */
				{
					// A move after a release leaves tapped untouched because fresh is true until the
					// next press.
					if (!fresh[index])
						tapped[index] = false;
					lastX[index] = curX[index];
					lastY[index] = curY[index];
					curX[index] = InputQueue.getEventX();
					curY[index] = InputQueue.getEventY();
					break;
				}
				case 3:                                 /* released   */
				{
					pressed[index] = false;
					released[index] = true;
					fresh[index] = true;
					lastX[index] = curX[index];
					lastY[index] = curY[index];
					curX[index] = InputQueue.getEventX();
					curY[index] = InputQueue.getEventY();
					break;
				}
			}
			
			i++;
		}
	}

	public void release()
	{
		TouchInput.removeControlsWithKey((byte) 0);
		cells = null;
	}
	
	public void update()
	{
		processInput();
		
	}
	
	/**
	 * Zero width or height skips the work; otherwise every control with key code 1 is removed.
	 */
	public void removeUpControls(int[] region)
	{
		if (region[2] == 0 || region[3] == 0)
			return;
			
		Button[] controls = new Button[TouchInput.countControls((byte) 1)];
		TouchInput.collectControls(controls,(byte) 1);
		
		for (int i=0;i<controls.length;i++)
		{
			TouchInput.removeControl(controls[i]);
		}	

			return;
	}
	
	public void removeDownControls(int[] region)
	{
		if (region[2] == 0 || region[3] == 0)
			return;
			
		Button[] controls = new Button[TouchInput.countControls((byte) 6)];
		TouchInput.collectControls(controls,(byte) 6);
		
		for (int i=0;i<controls.length;i++)
		{
			TouchInput.removeControl(controls[i]);
		}
		
		return;
	}
	
	/**
	 * Arguments are (maxX, maxY, minX, minY), maxima first.
	 */
	public void setBounds(int maxX, int maxY, int minX, int minY)
	{
		this.maxX = maxX;
		this.maxY = maxY;
		this.minX = minX;
		this.minY = minY;
	}

	public void removeLeftControls(int[] region)
	{
		if (region[2] == 0 || region[3] == 0)
			return;
			
		Button[] controls = new Button[TouchInput.countControls((byte) 2)];
		TouchInput.collectControls(controls,(byte) 2);
		
		for (int i=0;i<controls.length;i++)
		{
			TouchInput.removeControl(controls[i]);
		}
		
		return;
	}
	
	public void removeRightControls(int[] region)
	{
		if (region[2] == 0 || region[3] == 0)
			return;
			
		Button[] controls = new Button[TouchInput.countControls((byte) 5)];
		TouchInput.collectControls(controls,(byte) 5);
		
		for (int i=0;i<controls.length;i++)
		{
			TouchInput.removeControl(controls[i]);
		}
		
		return;
	}
}
