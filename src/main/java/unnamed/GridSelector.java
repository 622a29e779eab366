package unnamed;

/**
 * Level picker over the rows of levelCells. Two groups of three sprites, starting at topSlot and
 * cursorSlot, show the old and the new level and slide past each other when the selection moves. A
 * row of up to 8 list items marks the columns of the selected row.
 */
public class GridSelector extends SpriteLayer
{
	private int topSlot,
	cursorSlot,
	dragBounds[],
	downOffset,
	sideOffset,
	animState,
	selRow,		
	selCol,		
	maxRow;		

	private boolean dragging,	
	dragReady,	
	atLastRow,
	atTopRow;

	private int baseSlot,
	listSlot,
	listBounds[],
	itemWidth,
	itemGap;

	private final int FIRST_LEVEL = 1;

	
	/**
	 * initState and locateStartCell rely on these indices counting up from 0 in row order, with no
	 * gaps.
	 */
	private final int levelCells[][] = { { 0, 1, 2, 3 }, { 4, 5, 6, 7, 8, 9, 10 }, { 11, 12, 13, 14, 15, 16, 17, 18 }, { 19, 20, 21, 22, 23, 24, 25, 26 } };

	// unlocked flag for each level of each row
	private final boolean unlocked[][] = { new boolean[levelCells[0].length], new boolean[levelCells[1].length], new boolean[levelCells[2].length], new boolean[levelCells[3].length] };

	private final int ROW_SPAN = 4, ANIM_NONE = -1;
	private final int ANIM_SLIDE_DOWN = 0, ANIM_SLIDE_UP = 1, ANIM_SLIDE_LEFT = 2, ANIM_SLIDE_RIGHT = 3;

	// number of selectable columns in each row
	private int unlockedCounts[] = new int[ROW_SPAN];
	/**
	 * Row and column of the first locked level, the only cell that shows the locked frames and
	 * can't be dragged. When every level is unlocked, the row becomes 4, past the last row, so no
	 * cell matches.
	 */
	private int lockedCell[] = new int[2];

	// setup the widget and base rectangle
	public GridSelector( int depth )
	{
		allocate( 34 );

		setDepth( depth );
		initState();
	}

	// reset the selection and unlock the levels reached so far
	private void initState()
	{
		animState = ANIM_NONE;
		
		locateStartCell();

		dragging = false;
		dragReady = false;
		// Example with stage 5: row 0 unlocks fully, giving maxRow 1 and lockedCell (1, 0). Row 1 then
		// unlocks levels 4 and 5, giving unlockedCounts[1] = 2 and lockedCell (1, 2), which is level 6.
		for ( int row = 0; row < levelCells.length; ++row ) {
			for ( int col = 0; col < levelCells[row].length; ++col ) {
				// include level only if already reached
				if ( levelCells[row][ col ] <= GameStats.stage ) {
					unlocked[row][ col ] = true;

					maxRow = row;
					// Elsewhere this serves as the last selectable column index, so the first
					// locked level just after these can be selected too.
					unlockedCounts[row] = col + 1;
					lockedCell[1] = unlockedCounts[row];
					// whole row unlocked: the first level of the next row is the locked one
					if ( col == levelCells[row].length - 1 ) {
						maxRow++;
						lockedCell[1] = 0;
					}
					lockedCell[0] = maxRow;
				} else {
					break;
				}
			}
		}
		updateEdgeFlags();
	}

	// select correct level and world from global data
	private void locateStartCell()
	{
		// Only adds to selRow, so it expects selRow to start at 0. Example: stage 5 is past row 0
		// (length 4), leaving 1, so the cell is row 1, column 1.
		int idx = GameStats.stage;

		for ( int i = 0; i < levelCells.length; ++i )
		{
			if ( idx - ( levelCells[i].length - 1 ) > 0 )
			{
				idx -= levelCells[i].length;
				++selRow;
			}
			else	{
				selCol = idx;
			}
		}
	}

	// lay out the list for the columns of the selected row
	private void centerOnSelected()
	{
		layoutList( Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 ) );
	}

	// set level frame of the list to selected to show visual feedback for different row
	private void showSelectedFrame()
	{
		setFrame( listSlot + selCol, 2 );
	}

	// revert the visual cue back to ordinary
	private void hideSelectedFrame()
	{
		setFrame( listSlot + selCol, 1 );
	}

	// horizontal slide animation
	private void slideHorizontal()
	{
		// Each frame covers a quarter of the remaining distance to x 160, e.g. 200 → 190 → 183 →
		// 178. Integer division gives 0 within 3 pixels, and after that the groups move one pixel
		// per frame.
		int dx = (160 - getX( cursorSlot )) / 4;

		fillSlotGroup( topSlot, getX( topSlot ) + dx, getY( topSlot ) );
		fillSlotGroup( cursorSlot, getX( cursorSlot ) + dx, getY( cursorSlot ) );

		if ( dx == 0 )
		{
			// moveRight starts the cursor to the right (ANIM_SLIDE_RIGHT), so it moves left. moveLeft
			// starts it to the left.
			final int shift = animState == ANIM_SLIDE_RIGHT ? -1 : 1;

			fillSlotGroup( topSlot, getX( topSlot ) + shift, getY( topSlot ) );
			fillSlotGroup( cursorSlot, getX( cursorSlot ) + shift, getY( cursorSlot ) );

			if ( getX( cursorSlot ) == 160 )
			{
				animState = ANIM_NONE;
				fillSlotGroup( cursorSlot, 160, 240 );
			}
		}
	}

	// vertical slide animation
	private void slideVertical()
	{
		// Same easing as slideHorizontal, toward y 240.
		int dy = (240 - getY( cursorSlot )) / 4;

		fillSlotGroup( topSlot, getX( topSlot ), getY( topSlot ) + dy );
		fillSlotGroup( cursorSlot, getX( cursorSlot ), getY( cursorSlot ) + dy );

		if ( dy == 0 )
		{
			final int shift = animState == ANIM_SLIDE_DOWN ? -1 : 1;

			fillSlotGroup( topSlot, getX( topSlot ), getY( topSlot ) + shift );
			fillSlotGroup( cursorSlot, getX( cursorSlot ), getY( cursorSlot ) + shift );

			// The downward slide stops after its first one-pixel step and snaps to 240. The upward
			// slide stops on reaching 240.
			if ( getY( cursorSlot ) >= 240 )
			{
				animState = ANIM_NONE;
				fillSlotGroup( cursorSlot, 160, 240 );
			}
		}
	}

	// update graphics related data for the new selection
	private void updateTopSlot()
	{
		// The first locked level shows frames 0 and 4 in place of frame 2 and its stageCounts
		// entry.
		if ( selRow == lockedCell[0] && selCol == lockedCell[1] )
		{
			// first locked level
			setFrame( topSlot, 0 );
			setFrame( topSlot + 1, levelCells[selRow][selCol] );
			setFrame( topSlot + 2, 4 );
		}
		else
		{
			setFrame( topSlot, 2 );
			setFrame( topSlot + 1, levelCells[selRow][selCol] );
			setFrame( topSlot + 2, savedStars() + 4 );
		}
	}

	// update graphics related data for the new selection
	private void updateCursorSlot()
	{
		if ( selRow == lockedCell[0] && selCol == lockedCell[1] )
		{
			// first locked level
			setFrame( cursorSlot, 0 );
			setFrame( cursorSlot + 1, levelCells[selRow][selCol] );
			setFrame( cursorSlot + 2, 4 );
		}
		else
		{
			setFrame( cursorSlot, 2 );
			setFrame( cursorSlot + 1, levelCells[selRow][selCol] );
			setFrame( cursorSlot + 2, savedStars() + 4 );
		}
	}

	// the star count saved for the selected level
	private int savedStars()
	{
		return GameStats.stageCounts[levelCells[selRow][selCol]];
	}

	// cache edge information on first and last row for the widget
	private void updateEdgeFlags()
	{
		// maxRow reaches levelCells.length when every level is unlocked, so it is capped to the
		// last row.
		if ( selRow == Math.min( levelCells.length - 1, maxRow ) )
		{
			atLastRow = true;
		}
		else		{
			atLastRow = false;
		}

		if ( selRow == 0 )
		{
			atTopRow = true;
		}
		else        {
			atTopRow = false;
		}
	}

	// prepare the visual update for cursor selection
	private void stepAnimation()
	{
		switch ( animState )
		{
		case ANIM_SLIDE_DOWN:
		case ANIM_SLIDE_UP:
			slideVertical();
			break;

		case ANIM_SLIDE_LEFT:
		case ANIM_SLIDE_RIGHT:
			slideHorizontal();
			break;
		}
	}

	// helper for de-duplicating the state change
	private void fillSlotGroup( int slot, int x, int y )
	{
		for ( int i = slot; i < slot + 3; ++i )
		{
			setPosition( i, x, y );
		}
	}

	// create the three sprites of one level preview
	private void layoutSlots( int x, int y )
	{
		addAnimated( 6176, 6156, 2, x, y );
		addStatic( 6177, 6157, count, x, y );
		addAnimated( 6176, 6156, 7, x, y );
	}

	private void moveRow( boolean forward )
	{
		// Runs before the selection changes, so the top group keeps the old cell while
		// updateCursorSlot puts the new one in the cursor group.
		updateTopSlot();

		if ( forward )
		{
			++selRow;
			// moveDown and moveUp only call this away from the edges, so they never reach the
			// wrap-around branches.
			if ( selRow > Math.min( levelCells.length - 1, maxRow ) )
			{
				selRow = 0;
			}

			// some levels missing in some rows
			if ( selCol > Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 ) )
			{
				selCol = Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 );
			}

			updateEdgeFlags();
		}
		else
		{
			--selRow;
			if ( selRow < 0 )
			{
				selRow = Math.min( levelCells.length - 1, maxRow );
			}

			// some levels missing in some rows
			if ( selCol > Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 ) )
			{
				selCol = Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 );
			}

			updateEdgeFlags();
		}
		updateCursorSlot();

		centerOnSelected();
	}

	private void moveColumn( boolean forward )
	{
		// Must run before selCol changes, since it resets the frame at the old column.
		hideSelectedFrame();
		updateTopSlot();

		if ( forward )
		{
			++selCol;
			// Wraps between column 0 and the last selectable column.
			if ( selCol > Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 ) )
			{
				selCol = 0;
			}
		}
		else
		{
			--selCol;
			if ( selCol < 0 )
			{
				selCol = Math.min( unlockedCounts[selRow], levelCells[selRow].length - 1 );
			}
		}

		updateCursorSlot();
		showSelectedFrame();
	}

	private void layoutList( int lastColumn )
	{
		int startX;
		// lastColumn is a last index: items 0 through lastColumn are shown, and the rest of the
		// 8 get frame 0.
		int totalW = (lastColumn - 1) * itemGap + itemWidth * lastColumn;
		startX = listBounds[0] + listBounds[2] / 2 - totalW / 2;

		// show and center the used list items, hide the rest
		for ( int i = 0; i < 8; ++i )
		{
			if ( i > lastColumn )
			{
				setFrame( listSlot + i, 0 );
			}
			else
			{
				setFrame( listSlot + i, 1 );
				setPosition( listSlot + i, startX, getY( listSlot ) );
				startX += itemGap + itemWidth;
			}
		}

		// Comes after the loop, which resets every item to frame 0 or 1.
		showSelectedFrame();
	}

	@Override
	public void render( CanvasPainter g )
	{
		super.render( g );
	}

	public void moveRight()
	{
		// Moves are ignored while a slide runs or a drag is active.
		if ( animState == ANIM_NONE && !dragging )
		{
			moveColumn( true );

			// The top group restarts at 160,240 with the old cell, while the cursor group starts
			// sideOffset to the right and slides in.
			fillSlotGroup( topSlot, 160, 240 );
			fillSlotGroup( cursorSlot, sideOffset + 160, 240 );

			animState = ANIM_SLIDE_RIGHT;
		}
	}

	public void moveLeft()
	{
		if ( animState == ANIM_NONE && !dragging )
		{
			moveColumn( false );

			fillSlotGroup( topSlot, 160, 240 );
			fillSlotGroup( cursorSlot, 160 - sideOffset, 240 );

			animState = ANIM_SLIDE_LEFT;
		}
	}

	public void moveDown()
	{
		if ( selRow < Math.min( levelCells.length - 1, maxRow ) && animState == ANIM_NONE && !dragging )
		{
			moveRow( true );

			fillSlotGroup( topSlot, 160, 240 );
			fillSlotGroup( cursorSlot, 160, downOffset + 240 );

			animState = ANIM_SLIDE_DOWN;
		}
	}

	public void moveUp()
	{
		if ( selRow > 0 && animState == ANIM_NONE && !dragging )
		{
			moveRow( false );

			fillSlotGroup( topSlot, 160, 240 );
			fillSlotGroup( cursorSlot, 160, 240 - downOffset );

			animState = ANIM_SLIDE_UP;
		}
	}

	public void beginDrag()
	{
		// The first locked level can't be dragged.
		if ( selRow != lockedCell[0] || selCol != lockedCell[1] )
		{
			if ( !dragging && animState == ANIM_NONE )
			{
				dragging = true;
				dragReady = true;

				setFrame( cursorSlot, 3 );
			}
		}
	}

	public void holdDrag()
	{
		if ( selRow != lockedCell[0] || selCol != lockedCell[1] )
		{
			if ( dragging && animState == ANIM_NONE )
			{
				dragReady = false;

				setFrame( cursorSlot, 1 );
			}
		}
	}

	public void cancelDrag()
	{
		if ( selRow != lockedCell[0] || selCol != lockedCell[1] )
		{
			if ( dragging && animState == ANIM_NONE )
			{
				dragReady = dragging = false;

				setFrame( cursorSlot, 2 );
			}
		}
	}

	// send the index of the level you wish to enter
	public boolean confirmSelection()
	{
		// Succeeds only after beginDrag and then holdDrag, and only while variants[cursorSlot] is
		// 2. The level index then goes to GameTables.tickCount.
		if ( dragging && !dragReady && variants[cursorSlot] == 2 )
		{
			dragging = false;
			GameTables.tickCount = levelCells[selRow][selCol]; // set selected level index
			return true;
		}

		return false;
	}

	// get the draggable area of the widget
	public int[] getDragBounds()
	{
		return dragBounds;
	}

	public void markDragging()
	{
		if ( dragReady )
		{
			setFrame( cursorSlot, 3 );
		}
	}

	public void markIdle()
	{
		if ( dragReady )
		{
			setFrame( cursorSlot, 2 );
		}
	}

	public boolean isAtLastRow()
	{
		return atLastRow;
	}

	public boolean isAtTopRow()
	{
		return atTopRow;
	}

	// create the widget
	public void build( int x, int y )
	{
		// Each slot index is read from count before its sprites are added, so this order fixes the
		// layout: base, 8 list items, top group, cursor group.
		baseSlot = count;
		addStatic( 6175, 6155, 0, 160, 240 );
		listBounds = getBounds( baseSlot, 2 );

		listSlot = count;

		for ( int i = 0; i < 8; ++i )
		{
			addAnimated( 6175, 6155, 1, 160, listBounds[1] + listBounds[3] / 2 );
		}

		itemWidth = getFrameWidth( listSlot );

		// Spreads 8 items over the base width. For example, width 200 and item width 20 give a gap
		// of 5.
		itemGap = (listBounds[2] - itemWidth * 8) / 8;

		topSlot = count;
		layoutSlots( x, y );

		downOffset = getFrameHeight( topSlot ) * 2;

		sideOffset = getFrameWidth( topSlot ) * 2;

		cursorSlot = count;
		layoutSlots( x, y );

		updateTopSlot();
		updateCursorSlot();

		// store the draggable area
		dragBounds = getBounds( topSlot, 0 );

		// apply boundaries
		int clipBounds[] = getBounds( 0, 3 );

		// Both preview groups slide away from the rest position, so they are clipped to
		// getBounds(0, 3).
		for ( int i = topSlot; i < count; ++i )
		{
			setClipBounds( i, clipBounds );
		}

		centerOnSelected();
	}

	@Override
	public void update()
	{
		super.update();
		stepAnimation();
	}
}
