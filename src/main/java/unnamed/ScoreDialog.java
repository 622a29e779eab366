package unnamed;

// Result/score dialog layer shown at end of level
public class ScoreDialog extends SpriteLayer
{
	private int[] titleRect;
	private int[] secondStarRect;
	private int[] thirdStarRect;
	private int[] firstStarRect;
	private int starSlot;
	private Label label;
	private SpriteGroup choices;
	private int[] timePos;
	private int[] percentPos;
	private int[] progressPos;
	private int hits;
	private int starCount;
	private int stage;

	/**
	 * Four sprite slots: the panel and the three stars added in setupLayout.
	 */
	public ScoreDialog(int depth, int stage)
	{
		setDepth(depth);
		allocate(4);
		hits = 0;
		starCount = 0;
		this.stage = stage;
	}

	@Override
	public void render(CanvasPainter g)
	{
		super.render(g);
		// The text panel draws last so it stays above the buttons.
		choices.render(g);
		label.render(g);
	}

	// Process touch input for the dialog buttons
	public void handleInput(TouchTracker touch)
	{
		if (touch.pressed[0])
		{
			if (touch.isPointInRect(choices.getItemBounds(0), 0))
			{
				choices.armItem(0);
			}
			else
			{
				choices.disarmItem(0);
			}
			if (touch.isPointInRect(choices.getItemBounds(1), 0))
			{
				choices.armItem(1);
			}
			else
			{
				choices.disarmItem(1);
			}
		}
		else if (touch.released[0])
		{
			if (touch.isPointInRect(choices.getItemBounds(0), 0))
			{
				choices.fireItem(0);
			}
			else if (touch.isPointInRect(choices.getItemBounds(1), 0))
			{
				choices.fireItem(1);
			}
		}
	}

	@Override
	public void setEnabled(boolean e)
	{
		super.setEnabled(e);
		if (e)
		{
			// Only counts of 2 or 3 switch the stars at starSlot+1 and +2 to frame 9. Any other
			// count leaves them at frame 8.
			if (starCount == 2)
			{
				setFrame(starSlot + 1, 9);
			}
			else if (starCount == 3)
			{
				setFrame(starSlot + 1, 9);
				setFrame(starSlot + 2, 9);
			}
		}
	}

	// Create the result text panel
	public void buildLabels()
	{
		label = new Label();
		label.allocateTexts(4);
		label.setDepth(getDepth() + 2);

		label.setTextBank(0, 0);
		label.addTextBox(FrameBank.getInstance().strings.getString(19), titleRect[0], titleRect[1], titleRect[2], titleRect[3]);

		label.setTextBank(1, 1);
		label.addText("0", percentPos[0], percentPos[1]);

		label.setTextBank(2, 1);
		label.addText("0", timePos[0], timePos[1]);

		label.setTextBank(3, 1);
		label.addText("0", progressPos[0], progressPos[1]);
	}

	// Show a value in the first text slot
	public void showValue(int value)
	{
		label.setTextAt(1, "" + value);
		// Each call adds one star and two gold.
		starCount++;
		GameStats.gold++;
		GameStats.gold++;
	}

	// Show percentage
	public void showPercent(int percent)
	{
		label.setTextAt(1, percent + " %");
		starCount++;
		GameStats.gold++;
	}

	// Show time elapsed
	public void showTime(int elapsedMs)
	{
		// 75400 ms shows as 1:15 and 63000 ms as 1:03.
		int secs = elapsedMs / 1000;
		int mins = 0;
		if (secs / 60 > 0)
		{
			mins = secs / 60;
		}
		secs = secs % 60;

		System.out.println("ms : " + elapsedMs + " GlobalsSetting.STAGE_TARGET[iStage][1] : " + GameTables.levelSettings[stage][1]);
		// A star and one gold only when within the stage's time limit, inclusive.
		if (elapsedMs <= GameTables.levelSettings[stage][1])
		{
			starCount++;
			GameStats.gold++;
		}

		if (secs < 10)
		{
			label.setTextAt(2, mins + ":0" + secs);
		}
		else
		{
			label.setTextAt(2, mins + ":" + secs);
		}
	}

	// Show a percentage in the third text slot
	public void showProgress(int progress)
	{
		// A star and one gold only at or above the stage's threshold.
		if (progress >= GameTables.levelSettings[stage][2])
		{
			starCount++;
			GameStats.gold++;
		}
		label.setTextAt(3, progress + " %");
	}

	// Get user choice from the dialog
	public int getSelection()
	{
		return choices.consumeEvent();
	}

	public int getStarCount()
	{
		return starCount;
	}

	public void setupLayout(boolean hasExtraStars)
	{
		if (hasExtraStars)
		{
			addStatic(6180, 6160, 15, 160, 240);
		}
		else
		{
			addStatic(6180, 6160, 0, 160, 240);
		}

		// Bounds come from the panel just added. Index 1 is not used.
		titleRect = getBounds(count - 1, 0);
		firstStarRect = getBounds(count - 1, 2);
		secondStarRect = getBounds(count - 1, 3);
		thirdStarRect = getBounds(count - 1, 4);
		percentPos = getBounds(count - 1, 5);
		timePos = getBounds(count - 1, 6);
		progressPos = getBounds(count - 1, 7);

		choices = new SpriteGroup(2, getDepth() + 1, 0);
		int[] shopFrames = { 18, 16, 17 };
		int[] bounds = { 0, 0, 320, 480 };
		choices.addSprite(6162, 9217, shopFrames, bounds, 0, 2);

		int[] nextFrames = { 21, 19, 20 };
		choices.addSprite(6162, 9217, nextFrames, bounds, 2, 2);

		// Taken before the three adds, so the first star sits at starSlot and the others at +1 and
		// +2 for setEnabled.
		starSlot = count;
		addStatic(6180, 6160, 9, firstStarRect[0], firstStarRect[1]);
		addStatic(6180, 6160, 8, secondStarRect[0], secondStarRect[1]);
		addStatic(6180, 6160, 8, thirdStarRect[0], thirdStarRect[1]);
	}

	@Override
	public void update()
	{
		super.update();
		choices.update();
		label.update();
	}
}
