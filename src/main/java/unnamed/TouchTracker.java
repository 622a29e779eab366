/*
 * Tracks a single touch pointer (every per-pointer array has length one) from InputQueue events
 * and turns each finished drag into a pan offset clamped to the bounds. update calls processInput,
 * which first folds any gesture released on the previous call into panX and panY and clears that
 * pointer, then drains up to twenty queued events as down, move or up. Between calls, callers read
 * the flags and positions, hit-test them against regions through findRegion and its pressed and
 * released variants, or test them against rectangles. Separate methods remove TouchInput controls
 * by key code.
 */
package unnamed;

public class TouchTracker
{

    private int x[];
    private int y[];
    /**
     * pressed holds from a down event to its up event; released holds from the up event until the
     * next processInput clears it.
     */
    public boolean pressed[];
    public boolean released[];
    /**
     * tapped becomes true on a down that follows an up or init, and any later move clears it, so
     * it stays true only for a press without movement.
     */
    public boolean tapped[];
    /**
     * True after init and after each up; a down consumes it to decide tapped.
     */
    public boolean fresh[];
    /**
     * downX/downY hold the press position; prevX/prevY hold the position before the last move or
     * up.
     */
    private int downX[];
    private int downY[];
    private int prevX[];
    private int prevY[];

    /**
     * Bounds that the point plus the pan must stay within when a gesture is folded in; all are
     * zero until setBounds is called.
     */
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    private int panX;
    private int panY;

    private Button gestureBatch[];
    private Shape regions[];
    private Shape bounds;

    /**
     * Lazily created by getInstance; the public constructor can still create separate instances.
     */
    public static TouchTracker instance = null;
    public static TouchTracker getInstance()
    {
        if ( instance == null )
        {
            instance = new TouchTracker();
        }
        return instance;
    }

    /**
     * rect is read as {x, y, width, height} and both edges count as inside. Example: for {10, 20,
     * 30, 40}, an x of 40 is inside and 41 is outside.
     */
    public boolean isPointInRect( int rect[], int index )
    {
        if ( getX( index ) < rect[ 0 ] )
        {
            return false;
        } else if ( getX( index ) > rect[ 0 ] + rect[ 2 ] )
        {
            return false;
        }

        if ( getY( index ) < rect[ 1 ] )
        {
            return false;
        } else if ( getY( index ) > rect[ 1 ] + rect[ 3 ] )
        {
            return false;
        }
        return true;
    }

    public TouchTracker()
    {
        init();
    }

    public void setPanY( int pan )
    {
        panY = pan;
    }

    public int getX( int index )
    {
        return x[ index ];
    }

    public int getY( int index )
    {
        return y[ index ];
    }

    public int getDownY( int index )
    {
        return downY[ index ];
    }

    /**
     * Returns the first region containing the point, or -1 when no regions are set, the point is
     * outside bounds, or no region matches.
     */
    public int findRegion( int index )
    {
        if ( regions != null )
        {
            if ( bounds.contains( x[ index ], y[ index ] ) )
            {
                for ( int i = 0; i < regions.length; i++ )
                {
                    if ( regions[ i ].contains( x[ index ], y[ index ] ) )
                    {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    public int findPressedRegion( int index )
    {
        int region = findRegion( index );
        if ( region != -1 && pressed[ index ] )
        {
            return region;
        }
        return -1;
    }

    /**
     * Matches only between an up event and the next processInput, which clears released.
     */
    public int findReleasedRegion( int index )
    {
        int region = findRegion( index );
        if ( region != -1 && !pressed[ index ] && released[ index ] )
        {
            return region;
        }
        return -1;
    }

    /**
     * All arrays have length one, so only pointer index 0 is tracked, and fresh starts true so the
     * first press counts as a tap.
     */
    public void init()
    {
        InputQueue.setCapturing( true );
        InputQueue.setEnabled( true );
        TouchInput.setMultiTouch( true );
        downX = new int[ 1 ];
        downY = new int[ 1 ];
        prevX = new int[ 1 ];
        prevY = new int[ 1 ];
        x = new int[ 1 ];
        y = new int[ 1 ];
        pressed = new boolean[ 1 ];
        released = new boolean[ 1 ];
        tapped = new boolean[ 1 ];
        fresh = new boolean[ 1 ];
        for ( int i = 0; i < 1; i++ )
        {
            pressed[ i ] = false;
            released[ i ] = false;
            tapped[ i ] = false;
            fresh[ i ] = true;
        }
        maxX = 0;
        maxY = 0;
        minX = 0;
        minY = 0;
        panX = 0;
        panY = 0;
    }

    /**
     * Zeroes the pan and every horizontal position of the pointer.
     */
    public void resetPanX()
    {
        panX = 0;
        for ( int i = 0; i < 1; i++ )
        {
            x[ i ] = 0;
            prevX[ i ] = downX[ i ] = 0;
        }
    }

    public void resetPanY()
    {
        panY = 0;
        for ( int i = 0; i < 1; i++ )
        {
            y[ i ] = 0;
            prevY[ i ] = downY[ i ] = 0;
        }
    }

    /**
     * The release fold runs at the start of the call after the up event, so callers see released
     * for exactly one update. Example: downX 100, x 160 and panX 0 give panX 60; with minX 0 and
     * maxX 100, x plus panX is 220, so panX is clamped to 100 - 160 = -60.
     */
    public void processInput()
    {
        // check for finished gesture
        for ( int i = 0; i < 1; i++ )
        {

            if ( released[ i ] )
            {
                // the pan position is updated once the release has been
                // recorded, clamped to the bounds
                panX += x[ i ] - downX[ i ];
                panY += y[ i ] - downY[ i ];
                if ( x[ i ] + panX < minX )
                {
                    panX = minX - x[ i ];
                } else if ( x[ i ] + panX > maxX )
                {
                    panX = maxX - x[ i ];
                }
                if ( panY + y[ i ] < minY )
                {
                    panY = minY - y[ i ];
                } else if ( panY + y[ i ] > maxY )
                {
                    panY = maxY - y[ i ];
                }

                // Zeroing the pointer after the fold keeps the same drag from being added to the
                // pan twice.
                downX[ i ] = downY[ i ] = prevX[ i ] = prevY[ i ] = x[ i ] = y[ i ] = 0;
                pressed[ i ] = false;
                released[ i ] = false;

            }

        }

        // get new inputs for new gestures
        for ( int l = 0; l < 20; l++ )
        {
            // At most twenty events are handled per call; the rest stay queued until the next
            // call.
            if ( !InputQueue.pollEvent() )
            {
                return;
            }
            // The event's button value is used directly as the array index.
            int index = InputQueue.getEventButton();
            switch ( InputQueue.getEventType() )
            {

                // pointer down
                case 1:
                    pressed[ index ] = true;
                    released[ index ] = false;
                    if ( fresh[ index ] )
                    {
                        tapped[ index ] = true;
                        fresh[ index ] = false;
                    } else
                    {
                        tapped[ index ] = false;
                    }
                    downX[ index ] = InputQueue.getEventX();
                    downY[ index ] = InputQueue.getEventY();
                    prevX[ index ] = downX[ index ];
                    prevY[ index ] = downY[ index ];
                    x[ index ] = downX[ index ];
                    y[ index ] = downY[ index ];
                    break;

                // pointer move
                case 2:
                    if ( !fresh[ index ] )
                    {
                        tapped[ index ] = false;
                    }
                    prevX[ index ] = x[ index ];
                    prevY[ index ] = y[ index ];
                    x[ index ] = InputQueue.getEventX();
                    y[ index ] = InputQueue.getEventY();
                    break;

                // pointer up
                case 3:
                    pressed[ index ] = false;
                    released[ index ] = true;
                    fresh[ index ] = true;
                    prevX[ index ] = x[ index ];
                    prevY[ index ] = y[ index ];
                    // The up position replaces x/y, so the next fold measures the drag from the
                    // press to the release.
                    x[ index ] = InputQueue.getEventX();
                    y[ index ] = InputQueue.getEventY();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Also drops the gesture batch reference.
     */
    public void clearGestures()
    {
        // Key code 0 removes every control.
        TouchInput.removeControlsWithKey( (byte) 0 );
        this.gestureBatch = null;
    }

    public void update()
    {
        processInput();
    }

    /*
     * Removal of the arrow controls, by game action key code: up 1, down 6, left 2, right 5.
     */

    public void removeUpControls( int region[] )
    {
        // A zero width or height skips the call. Otherwise region is not read again, and every
        // control with key code 1 is removed.
        if ( region[ 2 ] == 0 || region[ 3 ] == 0 ) return;
        // The controls are first counted and collected into an array of that size, then removed
        // one by one from that array.
        int size = TouchInput.countControls( (byte) 1 );
        Button[] tmpControls = new Button[ size ];
        TouchInput.collectControls( tmpControls, (byte) 1 );
        for ( int i = 0; i < tmpControls.length; i++ )
        {
            TouchInput.removeControl( tmpControls[ i ] );

        }

    }

    public void removeDownControls( int region[] )
    {
        // Same pattern as removeUpControls for controls with key code 6.
        if ( region[ 2 ] == 0 || region[ 3 ] == 0 ) return;
        int size = TouchInput.countControls( (byte) 6 );
        Button[] tmpControls = new Button[ size ];
        TouchInput.collectControls( tmpControls, (byte) 6 );
        for ( int i = 0; i < tmpControls.length; i++ )
        {
            TouchInput.removeControl( tmpControls[ i ] );

        }
    }

    /**
     * Takes the maximums before the minimums; processInput uses them only when it folds a released
     * gesture into the pan.
     */
    public void setBounds( int maxX, int maxY, int minX, int minY )
    {
        this.maxX = maxX;
        this.maxY = maxY;
        this.minX = minX;
        this.minY = minY;
    }

    public void removeLeftControls( int region[] )
    {
        // Same pattern as removeUpControls for controls with key code 2.
        if ( region[ 2 ] == 0 || region[ 3 ] == 0 ) return;
        int size = TouchInput.countControls( (byte) 2 );
        Button[] tmpControls = new Button[ size ];
        TouchInput.collectControls( tmpControls, (byte) 2 );
        for ( int i = 0; i < tmpControls.length; i++ )
        {
            TouchInput.removeControl( tmpControls[ i ] );
        }

    }

    public void removeRightControls( int region[] )
    {
        // Same pattern as removeUpControls for controls with key code 5.
        if ( region[ 2 ] == 0 || region[ 3 ] == 0 ) return;
        int size = TouchInput.countControls( (byte) 5 );
        Button[] tmpControls = new Button[ size ];
        TouchInput.collectControls( tmpControls, (byte) 5 );
        for ( int i = 0; i < tmpControls.length; i++ )
        {
            TouchInput.removeControl( tmpControls[ i ] );
        }
    }
}
