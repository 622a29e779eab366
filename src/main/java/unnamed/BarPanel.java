package unnamed;

public class BarPanel extends SpriteLayer
{
/* bar panels use only one layer, dividing into sections as needed  (IDs stored, coordinates for each bar stored)
 * bar indexes: 0 health, 1 energy, 2 stamina, 3 timer      */

	/* indexing for healthBarId, staminaBarId, and energyBarId        */
	private int                  healthBarId,
	                             energyBarId,
	                             staminaBarId,
	                             timerBarId;          /* timer bar ID   */
	private boolean              compact;           /* compact panel: timer instead of energy and stamina bars    */
	private final int            BAR_COUNT = 4;
	/**
	 * Rectangles are {x, y, width, height}; origin holds the full-size fill and current holds what
	 * is clipped now.
	 */
	private int[][]              originRects,
	                             currentRects;
	private boolean[]            animating;         /* is this bar animating?     */
	private int[]                targets,           /* target width for bar animations         */
	                             speeds;           /* animation speed  for these widths             */
	private int                  healthFrameBase,energyFrameBase,staminaFrameBase;   /* first frame of each bar set             */

	public BarPanel(int depth,int stageTarget)
	{
		// Three sprites per bar (background, fill, border) for three bars.
		allocate(9);                                        /* reserve bar, bg, and borders               */
		setDepth(depth);
		
		originRects = new int [BAR_COUNT][4];
		currentRects = new int [BAR_COUNT][4];
		animating = new boolean [BAR_COUNT];
		targets = new int [BAR_COUNT];
		speeds = new int [BAR_COUNT];
		// Each set spans 9 sprite ids; for example, a level index of 1 selects ids 9 to 17 for the
		// stamina group.
		healthFrameBase = GameStats.hullLevel*9;
		energyFrameBase = GameStats.holdLevel*9;
		staminaFrameBase = targetTier(stageTarget)*9;
		for (int i=0;i<BAR_COUNT;i++)
		{
			targets[i]  = 0;
			animating[i]= false;
			speeds[i] = 3;                          /* 3 pixels per step       */
		}
	}
	
	private void animateHealthBar()
	{
		if (animating[0])
		{
			// Dividing first means a delta below 20 grows nothing that frame; delta 45 with speed
			// 6 gives 2 * 6 = 12 pixels.
			int grow = scale/20 * speeds[0];   /* number of pixels for animation speed set earlier   */

			/* two different cases -- health up or health down       */
			if (targets[0]>currentRects[0][2])  /* health up        */
			{
				// Restores y in case an earlier empty bar was pushed below its cell.
				if (currentRects[0][1] != originRects[0][1]) 
					currentRects[0][1] = originRects[0][1];
				currentRects[0][2] += grow;                             /* extend segment to the right */
				if (currentRects[0][2]>targets[0])              /* check for end of bar animation   */
				{
					currentRects[0][2] = targets[0];              /* set to exact target   */
					animating[0] = false;                            /* stop animating           */
				}
			}
			else                                        /* health down       */
			{
				currentRects[0][2] -= grow;                             /* shrink segment from the right */
				if (currentRects[0][2] <= targets[0])              /* check for end of bar animation   */
				{
					currentRects[0][2] = targets[0];              /* set to exact target   */
					// A clip width of 0 is never set; the bar instead keeps width 1 and moves down
					// by its own height, out of view.
					if (currentRects[0][2] == 0)
					{
						currentRects[0][1] += currentRects[0][3];    /* add height to Y coordinate to hide       */
						currentRects[0][2] = 1;
					}
					animating[0] = false;                            /* stop animating           */
				}
			}
			setClipBounds(healthBarId,currentRects[0]);           /* set bounds  for the cells in this bar     */
		}
	}

	private void animateEnergyBar()
	{
		if (animating[1])
		{
			int grow = scale/20 * speeds[1];   /* number of pixels for animation speed set earlier   */

			/* two different cases -- energy up or energy down       */						
			if (targets[1]>currentRects[1][2])  /* energy up        */
			{
				if (currentRects[1][1] != originRects[1][1]) 
					currentRects[1][1] = originRects[1][1];
				currentRects[1][2] += grow;                             /* extend segment to the right */
				if (currentRects[1][2]>targets[1])              /* check for end of bar animation   */
				{
					currentRects[1][2] = targets[1];              /* set to exact target   */
					animating[1] = false;                            /* stop animating           */
				}
			}
			else                                        /* energy down       */
			{
				currentRects[1][2] -= grow;                             /* shrink segment from the right */
				if (currentRects[1][2] <= targets[1])              /* check for end of bar animation   */
				{
					currentRects[1][2] = targets[1];              /* set to exact target   */
					if (currentRects[1][2] == 0)
					{
						currentRects[1][1] += currentRects[1][3];    /* add height to Y coordinate to hide       */
						currentRects[1][2] = 1;
					}
					animating[1] = false;                            /* stop animating           */
				}
			}
			setClipBounds(energyBarId,currentRects[1]);           /* set bounds  for the cells in this bar     */
		}		
	}

	private void animateStaminaBar()
	{
		if (animating[2])
		{
			int grow = scale/20 * speeds[2];   /* number of pixels for animation speed set earlier   */
			
			/* two different cases -- stamina up or stamina down       */
			if (targets[2]>currentRects[2][2])  /* stamina up        */
			{
				if (currentRects[2][1] != originRects[2][1]) 
					currentRects[2][1] = originRects[2][1];
				// The stamina bar grows leftward, keeping its right edge fixed.
				currentRects[2][2] += grow;                             /* move anchor point left and extend segment to the right */
				currentRects[2][0] -= grow;   
				if (currentRects[2][2]>targets[2])              /* check for end of bar animation   */
				{
					currentRects[2][2] = targets[2];              /* set to exact target   */
					// x = origin x + origin width - target; origin 320 with width 100 and target
					// 40 gives x 380.
					currentRects[2][0] = originRects[2][0] + originRects[2][2] - targets[2];                
													/* set to exact target   */ 
					animating[2] = false;                            /* stop animating           */
				}
			}
			else                                        /* stamina down       */
			{
				currentRects[2][2] -= grow;                             /* move anchor point right and shrink the segment */
				currentRects[2][0] += grow;   
				if (currentRects[2][2] <= targets[2])              /* check for end of bar animation   */
				{
					currentRects[2][2] = targets[2];              /* set to exact target   */
					currentRects[2][0] = originRects[2][0] + originRects[2][2] - targets[2];                
													/* set to exact target   */
					if (currentRects[2][2] == 0)
					{
						currentRects[2][1] += currentRects[2][3];    /* add height to Y coordinate to hide       */
						currentRects[2][2] = 1;
					}
					animating[2] = false;                            /* stop animating           */
				}
			}
			setClipBounds(staminaBarId,currentRects[2]);           /* set bounds  for the cells in this bar     */
		}
	}

	private void animateTimerBar()
	{
		if (animating[3])
		{
			int grow = scale/20 * speeds[3];   /* number of pixels for animation speed set earlier   */
			
			/* two different cases -- timer up or timer down       */
			if (targets[3]>currentRects[3][2])  /* timer up        */
			{
				if (currentRects[3][1] != originRects[3][1]) 
					currentRects[3][1] = originRects[3][1];
				currentRects[3][2] += grow;                             /* extend segment to the right */
				if (currentRects[3][2]>targets[3])              /* check for end of bar animation   */
				{
					currentRects[3][2] = targets[3];              /* set to exact target   */
					animating[3] = false;                            /* stop animating           */
				}
			}
			else                                        /* timer down       */
			{
				currentRects[3][2] -= grow;                             /* shrink segment from the right */
				if (currentRects[3][2] <= targets[3])              /* check for end of bar animation   */
				{
					currentRects[3][2] = targets[3];              /* set to exact target   */
					if (currentRects[3][2] == 0)
					{
						currentRects[3][1] += currentRects[3][3];    /* add height to Y coordinate to hide       */
						currentRects[3][2] = 1;
					}
					animating[1] = false;
				}
			}
			setClipBounds(timerBarId,currentRects[3]);           /* set bounds  for the cells in this bar         */
		}
	}
	
	/**
	 * Below 100 gives 0, 100 to 149 gives 1, 150 and above gives 2.
	 */
	private int targetTier(int target) 
	{
		int tier = 0;
		
		if (target>=150)
			tier = 2;
		else if (target>=100)
			tier = 1;
				
		return tier;
	}
	
	private void resetRects()
	{
		/* health bar stage   */
		currentRects[0][0] = originRects[0][0];
		currentRects[0][1] = originRects[0][1];
		currentRects[0][2] = originRects[0][2];
		currentRects[0][3] = originRects[0][3];
		// With width 150, speed is 6 pixels per 20 ms of delta, so a full bar fills in about 25
		// steps.
		speeds[0] = originRects[0][2]*4/100;           /* 4% per step    */	
		setClipBounds(healthBarId,currentRects[0]);
		
		/* compact panels have no energy or stamina bar      */
		if (!compact)
		{
			/* energy bar stage    */
			
			currentRects[1][0] = originRects[1][0];
			// Energy starts at 1% width and is pushed down by its height, hidden until a target is
			// set; a width under 100 rounds the start to 0.
			currentRects[1][1] = originRects[1][1] + originRects[1][3];
			currentRects[1][2] = originRects[1][2] *1/100;
			currentRects[1][3] = originRects[1][3];
			speeds[1] = originRects[1][2]*4/100;
	
			setClipBounds(energyBarId,currentRects[1]);
			
			/* stamina bar stage   */

			currentRects[2][0] = originRects[2][0] + originRects[2][2]*99/100;
			currentRects[2][1] = originRects[2][1] + originRects[2][3];
			currentRects[2][2] = originRects[2][2] *1/100;
			currentRects[2][3] = originRects[2][3];
			speeds[2] = originRects[2][2]*4/100;           /* 4% per step    */
		
			setClipBounds(staminaBarId,currentRects[2]);
		}
	}
	
	public void buildTimerBar ()
	{
		/* background   */
		addStatic(0x1C1B,0x1C0B,0,160,0);
		// The background is the sprite just added (count - 1), and its bounds define the full fill
		// area.
		originRects[3] = getBounds(count-1,0);
		
		/* timer   */
		timerBarId = count;
		addStatic(0x1C1B,0x1C0B,1,originRects[3][0],originRects[3][1]);
	    addStatic(0x1C1B,0x1C0B,2,160,0);
		
	    currentRects[3][0] = originRects[3][0];
		currentRects[3][1] = originRects[3][1];
		// The timer starts 30% full, e.g. 60 of a 200-pixel bar.
		currentRects[3][2] =  originRects[3][2]  *30/100;
		currentRects[3][3] = originRects[3][3];
		speeds[3] = originRects[3][2] *4/100;           /* 4% per step    */

		setClipBounds(timerBarId,currentRects[3]);
	}
	
	
	/**
	 * For each bar the order is background (whose bounds are read back), then fill (whose id is
	 * recorded), then border; resetRects needs every origin rectangle filled first.
	 */
	public void buildLayout(boolean compactPanel)
	{
		compact = compactPanel;
		
		/* health bar    */
		addStatic(0x1819,0x1C09,healthFrameBase + 0,0,0);
		originRects[0] = getBounds(count-1,0);
		healthBarId = count;
	    addStatic(0x1819,0x1C09,healthFrameBase + 1,originRects[0][0],originRects[0][1]);
	    addStatic(0x1819,0x1C09,healthFrameBase + 2,0,0);
	    
	    /* compact panels have no energy or stamina bar      */
	    if (!compact)
	    {
	    	/* energy bar    */
			addStatic(0x1819,0x1C09,energyFrameBase + 3,0,0);
			originRects[1] = getBounds(count-1,0);
			energyBarId = count;
	    	addStatic(0x1819,0x1C09,energyFrameBase + 4,originRects[1][0],originRects[1][1]);
	    	addStatic(0x1819,0x1C09,energyFrameBase + 5,0,0);
	    	
			/* stamina bar    */
			addStatic(0x1819,0x1C09,staminaFrameBase + 6,320,0);
			originRects[2] = getBounds(count-1,0);
			staminaBarId = count;
			addStatic(0x1819,0x1C09,staminaFrameBase + 7,originRects[2][0],originRects[2][1]);
			addStatic(0x1819,0x1C09,staminaFrameBase + 8,320,0);
	    }
	    
	    resetRects();

	}
	

	public void setHealthTarget(int percent)
	{
		// Values over 100 are treated as full; 50 on a 150-pixel bar targets 75.
		int goal = 	percent<=100?percent:100;                        /* calculate percent to keep within range   */                                                  
		animating[0] = true;
		targets[0] = (goal*originRects[0][2])/100;
	}
	
	public void setEnergyTarget(int percent)
	{
		int goal = 	percent<=100?percent:100;                        /* calculate percent to keep within range   */

		animating[1] = true;
		targets[1] = (goal*originRects[1][2])/100;
	}
	
	public void setStaminaTarget(int percent)
	{
		int goal = 	percent<=100?percent:100;                        /* calculate percent to keep within range   */
		animating[2] = true;
		targets[2] = (goal*originRects[2][2])/100;
	}
	
	public void setTimerProgress(int perMille)    /* sets the timer bar width directly, without animation     */
	{
		// Clamped to 0..1000 per mille; 250 on a 200-pixel bar gives 50.
		int goal = 	perMille<=1000?perMille>0?perMille:0:1000;                        /* clamp per mille to range   */                                                  
		currentRects[3][2] = (goal*originRects[3][2])/1000;
		currentRects[3][1] = originRects[3][1];                   /* restore y in case an empty bar hid it */
		
		if (currentRects[3][2] <= 0)                              /* check for empty bar   */
		{
			currentRects[3][1] += currentRects[3][3];    /* add height to Y coordinate to hide       */
			currentRects[3][2] = 1;
		}
		setClipBounds(timerBarId,currentRects[3]);           /* set bounds  for the cells in this bar     */
	}
	
	@Override
	public void update()
	{
		// Compact panels animate health and timer; full panels animate health, energy and stamina.
		animateHealthBar();
		if (!compact)
		{
			animateEnergyBar();
			animateStaminaBar();
		}
		else
			animateTimerBar();
		
		super.update();
	}
}
