/*
 * Turns pointer events into game key presses and releases on GameCanvas.instance. A Vector of
 * Buttons (controls) is hit-tested on each event by updateInput, which passes each one, and any
 * caller-supplied external buttons, to updateControl. That call marks InputState entries as
 * pressed. Those entries live in the keyStates pool, whose first activeCount slots are live and
 * which keyIndex maps from key code to slot. pressAll or releaseAll then fold the event into each
 * state's held flag, and the final pass emits pressKey or releaseKey and frees released slots.
 * initKeyBuffers must run before any key state is created, because keyIndex and keyStates are
 * dereferenced without null checks.
 */
package unnamed;

import java.util.Vector;

public class TouchInput
{
	/**
	 * Subtracted from raw screen coordinates in updateInput, so listed controls are hit-tested
	 * relative to this offset; set through setOffset.
	 */
	static int offsetY;

	static int offsetX;

	/**
	 * When set, each InputState tracks which pointers hold it in heldBy, so a key stays down until
	 * every pointer lets go.
	 */
	private static boolean multiTouch;

	/**
	 * Pool of key states: slots 0 to activeCount-1 are live, and later slots keep old objects for
	 * reuse by findKeyState.
	 */
	private static InputState[] keyStates;

	/**
	 * keyIndex maps a keyToIndex value to a slot in keyStates, or -1 when that key has no live
	 * state.
	 */
	private static int activeCount,

	keyIndex[];

	/**
	 * Registered Button objects; updateInput, refreshControls, resetAll and both removal methods
	 * walk it while holding lock.
	 */
	private static Vector controls;

	// number of pointers tracked per control
	private static int maxPointers = 1;

	private static final Object lock = new Object();

	private TouchInput()
	{
	}

	/**
	 * A keyCode of 0 counts every control, any other value counts only controls bound to that key,
	 * and no registered list gives 0.
	 */
	public static int countControls( byte keyCode )
	{
		if ( controls != null )
		{
			if ( keyCode != 0 )
			{
				int total = 0;
				final int arraySize = controls.size();

				for ( int i = 0; i < arraySize; ++i )
				{
					total += ((Button)controls.elementAt( i )).keyCode == keyCode ? 1 : 0;
				}
				return total;
			}

			return controls.size();
		}

		return 0;
	}

	// converts the pointer movement since the last call into a number of key repeats,
	// carrying the remainder over in fixed point
	private static int computeRepeatSteps( int currentPointer, int scale, Button ctrl, byte dir )
	{
		// Compared with the control's previous timestamp so that only movement within 50 ms
		// carries a remainder over.
		final long curTime = GameCanvas.currentTimeMillis();

		int steps;
		// Carries over only when the previous call for this control was within 50 ms and a
		// previous pointer position exists. After a release, lastPointer -1 starts a fresh run.
		if ( ctrl.repeatsPerSize > 0 && ctrl.lastPointer >= 0 && curTime - ctrl.timestamp <= 50L )
		{
			int delta;
			// When direction equals dir, the sign of the movement is reversed.
			if ( ctrl.direction == dir )
			{
				delta = ctrl.lastPointer - currentPointer;
			}
			else
			{
				delta = currentPointer - ctrl.lastPointer;
			}

			// Example: repeatsPerSize 3, scale 10, delta 7 and no carry give 21, so 2 steps and a
			// remainder of 1, stored as 1*1024/10 = 102. A next delta of 4 turns 102 into 102*10/3
			// = 340, which is below 512 and adds nothing. 12 then gives 1 step, and remainder 2 is
			// stored as 204.
			if ( delta > 0 )
			{
				int carry = ctrl.repeatCarry;

				// Turns the stored remainder back into 1024ths of a pointer unit; abs drops the
				// sign that is set when direction equals dir.
				carry = Math.abs( carry ) * scale / ctrl.repeatsPerSize;
				delta += carry < 512 ? 0 : 1;
				delta += carry / 1024;

				delta *= ctrl.repeatsPerSize;

				steps = delta / scale;

				carry = delta % scale;
				carry = carry * 1024 / scale;

				if ( ctrl.direction == dir )
				{
					carry = -carry;
				}

				ctrl.repeatCarry = (short)carry;
			}
			else
			{
				if ( delta < 0 )
				{
					// Movement against the counted direction discards the carry, while zero
					// movement keeps it for the next call.
					ctrl.repeatCarry = 0;
				}

				steps = 0;
			}
		}
		else
		{
			// First call or stale call: no steps and no carry, but timestamp and lastPointer are
			// still recorded below so the next call can count.
			ctrl.repeatCarry = 0;
			steps = 0;
		}

		ctrl.timestamp = curTime;
		ctrl.lastPointer = currentPointer;

		return steps;
	}

	/**
	 * Fills container from the front and stops when it is full; keyCode 0 matches every control,
	 * and the return value is the number stored.
	 */
	public static int collectControls( Button[] container, byte keyCode )
	{
		int count = 0;
		if ( container != null && controls != null )
		{
			final int arraySize = controls.size();

			for ( int i = 0; i < arraySize && count < container.length; ++i )
			{
				final Button control = (Button)controls.elementAt( i );

				if ( keyCode != 0 )
				{
					if ( control.keyCode == keyCode )
					{
						container[count++] = control;
					}
				}
				else
				{
					container[count++] = control;
				}
			}
		}

		return count;
	}

	/**
	 * Keys that keyToIndex maps get a pooled state, and key 127 uses the button's own listener;
	 * other keys give null. With createIfMissing false, a key without a state also gives null.
	 */
	private static InputState findKeyState( Button button, boolean createIfMissing )
	{
		InputState unit = null;

		if ( button != null )
		{
			final byte keyCode = button.keyCode;
			final int index = keyToIndex( keyCode );

			if ( index >= 0 && index < keyIndex.length )
			{
				final int slot = keyIndex[index];

				if ( slot >= 0 )
				{
					unit = keyStates[slot];
				}
				else
				{
					if ( createIfMissing )
					{
						// Takes the first slot past the live ones, clearing the old flags of a
						// reused object.
						unit = keyStates[activeCount];
						if ( unit == null )
						{
							unit = new InputState();
							keyStates[activeCount] = unit;
						}
						else
						{
							unit.released = unit.held = false;
						}

						if ( multiTouch )
						{
							initKeyStates( unit );
						}

						unit.keyCode = keyCode;
						keyIndex[index] = activeCount++;
					}
				}
			}
			else
			{
				if ( keyCode == 127 )
				{
					// While listenerActive is set, the button's listener is used as it is.
					// handleSpecialKey clears the flag on release, so the next press sets it up again.
					if ( button.listenerActive )
					{
						unit = button.listener;
					}
					else if ( createIfMissing )
					{
						unit = button.listener;

						if ( unit == null )
						{
							button.listener = unit = new InputState();
						}
						else
						{
							unit.released = unit.held = false;
						}

						if ( multiTouch )
						{
							initKeyStates( unit );
						}

						unit.keyCode = keyCode;
						button.listenerActive = true;
					}
				}
			}
		}

		return unit;
	}

	private static void fireRepeats( int index, int x, int y, Button ctrl, byte keyCode )
	{
		int count;

		// direction 0 or 1 measures along the second coordinate passed in, scaled by height; other
		// values use the first, scaled by width. Each step becomes a full press and release.
		if ( ctrl.direction != 0 && ctrl.direction != 1 )
		{
			count = computeRepeatSteps( x, ctrl.width, ctrl, (byte)2 );
		}
		else
		{
			count = computeRepeatSteps( y, ctrl.height, ctrl, (byte)0 );
		}

		for ( int j = 0; j < count; ++j )
		{
			GameCanvas.instance.pressKey( keyCode );
			GameCanvas.instance.releaseKey( keyCode );
		}
	}

	// process one button on the screen for the pointer
	private static void updateControl( int index, int x, int y, boolean pressed, boolean changed, Button ctrl, boolean listed )
	{
		// updateInput passes x and y relative to the offset for listed controls and in screen
		// coordinates for external ones.
		if ( (pressed || listed) && ctrl.enabled )
		{
			// Cached so a state found in the hit-test branch is reused by the kind 1 branch below
			// instead of being looked up again.
			InputState unit = null;

			if ( ctrl.contains( x, y ) )
			{
				if ( listed )
				{
					// For kind 1 the inside flag is only set when this pointer pressed inside just
					// now or already latched the control.
					if ( ctrl.kind != 1 || ctrl.keysHeld[index] || pressed && changed )
					{
						ctrl.keyStates[index] = true;
					}

					// A lift inside a control whose key is held sets dragging, so refreshControls
					// still reports the control as touched this round.
					if ( !pressed )
					{
						if ( unit == null )
						{
							unit = findKeyState( ctrl, false );
						}

						if ( unit != null && unit.held )
						{
							ctrl.dragging = true;
							ctrl.keyStates[index] = false;
						}
					}
				}

				// kind 1 latches on the press edge inside, kind 0 presses its key while the
				// pointer is down inside, and other kinds fire movement repeats.
				if ( ctrl.kind == 1 )
				{
					if ( pressed && changed )
					{
						ctrl.keysHeld[index] = true;
					}
				}
				else if ( pressed )
				{
					if ( ctrl.kind == 0 )
					{
						if ( unit == null )
						{
							unit = findKeyState( ctrl, true );
						}

						if ( unit != null )
						{
							unit.pressed = true;
						}
					}
					else
					{
						fireRepeats( index, x, y, ctrl, ctrl.keyCode );
					}
				}
			}

			// Runs whether or not the pointer is inside, so a latched kind 1 control keeps its key
			// pressed after the pointer slides off.
			if ( ctrl.kind == 1 )
			{
				if ( pressed )
				{
					if ( ctrl.keysHeld[index] )
					{
						if ( unit == null )
						{
							unit = findKeyState( ctrl, true );
						}

						if ( unit != null )
						{
							unit.pressed = true;
						}
					}
				}
				else
				{
					// On a lift with no other pointer inside and latched, the other pointers'
					// heldBy entries are cleared so applyRelease can report the release.
					if ( multiTouch && ctrl.keysHeld[index] && (ctrl.keyStates[index] || ctrl.dragging) && !otherPointerHolds( ctrl.keyStates, ctrl.keysHeld, index ) )
					{
						if ( unit == null )
						{
							unit = findKeyState( ctrl, true );
						}

						if ( unit != null )
						{
							for ( int i = 0; i < maxPointers; ++i )
							{
								if ( i != index )
								{
									unit.heldBy[i] = false;
								}
							}
						}

						ctrl.dragging = true;
						ctrl.keyStates[index] = false;
					}

					ctrl.keysHeld[index] = false;
				}
			}
			else if ( ctrl.kind == 2 && changed && !pressed )
			{
				// end repeat
				ctrl.lastPointer = -1;
			}
		}
	}

	/**
	 * index selects the pointer slot in each control's per-pointer arrays. A press only drives
	 * pressAll when at least one list was processed, but a lift always drives releaseAll.
	 */
	public static void updateInput( int index, int screenX, int screenY, boolean pressed, boolean changed, Button[] external )
	{
		if ( controls == null && external == null )
		{
			return;
		}

		// the current pointer offset
		final int pointX = screenX - offsetX;
		final int pointY = screenY - offsetY;

		boolean internal = false;

		// Clears the one-round flags before the controls mark keys pressed for this event.
		for ( int k = 0; k < activeCount; ++k )
		{
			final InputState unit = keyStates[k];
			unit.pressed = unit.released = false;
		}

		synchronized ( lock )
		{
			if ( controls != null )
			{
				internal = true;
				final int arraySize = controls.size();

				for ( int i = 0; i < arraySize; ++i )
				{
					final Button control = (Button)controls.elementAt( i );
					// Reset per event so the flag reflects only this pointer's current position.
					control.keyStates[index] = false;

					if ( !pressed && control.kind == 1 )
					{
						control.keysHeld[index] = false;
					}

					updateControl( index, pointX, pointY, pressed, changed, control, true );

					// Key 127 has no pooled state, so its listener goes through press or release
					// at once, and handleSpecialKey then records the edge on the button.
					if ( control.keyCode == 127 && control.listenerActive )
					{
						if ( pressed )
						{
							applyPress( index, control.listener );
						}
						else
						{
							applyRelease( index, control.listener );
						}

						handleSpecialKey( control );
					}
				}
			}

			if ( external != null )
			{
				internal = true;
				final int arraySize = external.length;

				// external buttons use screen coordinates
				final int externalX = pointX + offsetX, externalY = pointY + offsetY;
				for ( int i = 0; i < arraySize; ++i )
				{
					updateControl( index, externalX, externalY, pressed, changed, external[i], false );
				}
			}
		}

		if ( pressed )
		{
			if ( internal )
			{
				pressAll( index );
			}
		}
		else
		{
			releaseAll( index );
		}

		// releaseKeyIndex moves the last live state into the freed slot, so --i revisits it.
		// Example: activeCount 3 and slot 0 released: slot 2's state moves to slot 0, activeCount
		// becomes 2, and slot 0 is checked again.
		for ( int i = 0; i < activeCount; ++i )
		{
			final InputState unit = keyStates[i];
			if ( unit.pressed )
			{
				GameCanvas.instance.pressKey( unit.keyCode );
			}
			else
			{
				if ( unit.released )
				{
					GameCanvas.instance.releaseKey( unit.keyCode );
					releaseKeyIndex( unit.keyCode );
					--i;
				}
			}
		}
	}

	/**
	 * Without multitouch, a held key that wasn't pressed this round gets released, so the key
	 * follows the pointer off the control, and a held key is never reported as pressed again. With
	 * multitouch, heldBy tracks each pointer, and the release waits until no pointer holds the
	 * key.
	 */
	private static void applyPress( int index, InputState unit )
	{
		if ( multiTouch )
		{
			if ( !unit.pressed )
			{
				unit.heldBy[index] = false;

				if ( unit.held )
				{
					unit.released = true;
					for ( int j = 0; j < maxPointers; ++j )
					{
						if ( j != index && unit.heldBy[j] )
						{
							unit.released = false;
							break;
						}
					}
				}
			}
			else
			{
				unit.heldBy[index] = true;
				unit.pressed = !unit.held;
			}
		}
		else
		{
			unit.released = unit.held && !unit.pressed;
			unit.pressed &= !unit.held;
		}
		// held picks up a newly reported press, and is only cleared in applyRelease.
		unit.held |= unit.pressed;
	}

	/**
	 * Allocates heldBy once at maxPointers entries, otherwise clears all but entry 0. Entry 0
	 * takes the current held flag, so an existing hold counts as pointer 0's.
	 */
	private static void initKeyStates( InputState unit )
	{
		if ( unit.heldBy == null )
		{
			unit.heldBy = new boolean[maxPointers];
		}
		else
		{
			for ( int i = 1; i < maxPointers; ++i )
			{
				unit.heldBy[i] = false;
			}
		}

		unit.heldBy[0] = unit.held;
	}

	/**
	 * On removal the per-pointer arrays are dropped; the result says whether the control was
	 * found.
	 */
	public static boolean removeControl( Button control )
	{
		boolean removed = false;

		synchronized ( lock )
		{
			if ( controls != null )
			{
				if ( removed = controls.removeElement( control ) )
				{
					control.keyStates = control.keysHeld = null;
				}
			}
		}
		return removed;
	}

	public static boolean negate( boolean b )
	{
		return !b;
	}

	/**
	 * A source of -1 checks every pointer, and a null compare skips the second test, as
	 * refreshControls uses it.
	 */
	private static boolean otherPointerHolds( boolean[] keyStates, boolean[] compare, int source )
	{
		for ( int i = 0; i < maxPointers; ++i )
		{
			// another pointer holds the button?
			if ( i != source && keyStates[i] && ((compare == null) || compare[i]) )
			{
				return true;
			}
		}

		return false;
	}

	public static void updateOffsetFromScreen()
	{
		setOffset( GameCanvas.instance.getOffsetX(), GameCanvas.instance.getOffsetY() );
	}

	/**
	 * 128 entries cover every index keyToIndex can return, 1 to 127; later calls only refresh the
	 * offset.
	 */
	public static void initKeyBuffers()
	{
		if ( keyStates == null )
		{
			keyStates = new InputState[128];
			keyIndex = new int[128];

			for ( int i = 0; i < 128; ++i )
			{
				keyIndex[i] = -1;
			}
		}

		updateOffsetFromScreen();
	}

	/**
	 * touched and dragging describe one round, so this is called once after each round of
	 * updateInput calls; key 127 buttons also latch their input here.
	 */
	public static void refreshControls()
	{
		synchronized ( lock )
		{
			if ( controls != null )
			{
				final int arraySize = controls.size();

				for ( int i = 0; i < arraySize; ++i )
				{
					final Button control = (Button)controls.elementAt( i );

					if ( multiTouch )
					{
						// touched lasts one call: it is true if the control was released this
						// round or is still held. dragging is then cleared.
						control.touched = control.dragging || otherPointerHolds( control.keyStates, null, -1 );
					}
					else
					{
						control.touched = control.dragging || control.keyStates[0];
					}

					control.dragging = false;

					if ( control.keyCode == 127 )
					{
						control.latchInput();
					}
				}
			}
		}
	}

	/**Releases all game keys that are held down and clears the
	 * pointer state of every control.
	 */
	public static void resetAll()
	{
		synchronized ( lock )
		{
			// Forgets every key-to-slot mapping and releases held keys in the canvas; pool objects
			// stay for reuse.
			if ( activeCount > 0 )
			{
				final int size = keyIndex.length;
				for ( int i = 0; i < size; ++i )
				{
					if ( keyIndex[i] >= 0 )
					{
						keyIndex[i] = -1;
					}
				}

				for ( int i = 0; i < activeCount; ++i )
				{
					InputState unit = keyStates[i];
					if ( unit.held )
					{
						GameCanvas.instance.releaseKey( unit.keyCode );
					}
				}

				activeCount = 0;
			}

			if ( controls != null )
			{
				final int s = controls.size();

				for ( int i = 0; i < s; ++i )
				{
					final Button control = (Button)controls.elementAt( i );
					control.touched = control.dragging = false;

					for ( int pointer = 0; pointer < maxPointers; ++pointer )
					{
						control.keyStates[pointer] = false;

						if ( control.kind == 1 )
						{
							control.keysHeld[pointer] = false;
						}
					}

					// For key 127, a pending press becomes a pending release and the press
					// counters are zeroed.
					if ( control.keyCode == 127 )
					{
						control.nextReleased = control.nextPressed;
						control.nextPressed = false;
						control.pendingPress = control.latchedPress = 0;
						control.pressed = control.releaseQueued = false;
					}
				}
			}
		}
	}

	public static int removeControlsWithKey( byte keyCode )
	{
		// Accepts the key codes keyToIndex maps, plus 127, and 0, which discards the whole list
		// and returns 0.
		if ( (keyCode != 0 && keyCode < 64 && keyCode >= -64) || keyCode == 0 || keyCode == 127 )
		{
			synchronized ( lock )
			{
				int count = 0;
				if ( controls != null )
				{
					if ( keyCode != 0 )
					{
						for ( int i = 0, size = controls.size(); i < size; ++i )
						{
							final Button control = (Button)controls.elementAt( i );

							if ( control.keyCode == keyCode )
							{
								// Stepping i and size back keeps the loop on the element that
								// moved into the removed place.
								controls.removeElementAt( i-- );
								--size;

								control.keyStates = control.keysHeld = null;

								++count;
							}
						}
					}
					else
					{
						count = 0;
						controls = null;
					}
				}

				return count;
			}
		}

		return 0;
	}

	/**
	 * With multitouch the release is only reported once no other pointer holds the key; a key that
	 * isn't held never reports a release.
	 */
	private static void applyRelease( int index, InputState unit )
	{
		if ( unit.held )
		{
			unit.released = true;
			if ( multiTouch )
			{
				unit.heldBy[index] = false;

				for ( int j = 0; j < maxPointers; ++j )
				{
					if ( j != index && unit.heldBy[j] )
					{
						unit.released = false;
						break;
					}
				}
			}

			if ( unit.released )
			{
				unit.pressed = unit.held = false;
			}
		}
		else
		{
			unit.released = false;
		}
	}

	/**
	 * pendingPress counts press edges up to 127, and a release edge ends the listener's session
	 * and turns a pending press into a pending release.
	 */
	private static void handleSpecialKey( Button control )
	{
		if ( control.listener.pressed )
		{
			if ( control.pendingPress < 127 )
			{
				++control.pendingPress;
			}

			control.nextPressed = true;
			control.nextReleased = false;
		}
		else if ( control.listener.released )
		{
			control.listenerActive = false;
			if ( control.nextPressed )
			{
				control.nextReleased = true;
				control.nextPressed = false;
			}
		}
	}

	/**
	 * Keeps live states packed: activeCount drops and the last live state fills the freed slot,
	 * with its keyIndex entry updated to match.
	 */
	private static void releaseKeyIndex( byte keyCode )
	{
		final int index = keyToIndex( keyCode );

		if ( index >= 0 && index < keyIndex.length && keyIndex[index] >= 0 )
		{
			--activeCount;

			// move the last active state into the freed place
			if ( keyIndex[index] < activeCount )
			{
				final InputState unit = keyStates[keyIndex[index]];
				final InputState unit2 = keyStates[activeCount];

				keyStates[keyIndex[index]] = unit2;
				keyIndex[keyToIndex( unit2.keyCode )] = keyIndex[index];

				keyStates[activeCount] = unit;
			}

			keyIndex[index] = -1;
		}
	}

	/**
	 * Codes 1 to 63 map to themselves and -1 to -64 map to 64 to 127, for example -1 to 64 and -64
	 * to 127; 0 and codes outside the range give -1.
	 */
	private static int keyToIndex( byte val )
	{
		if ( val != 0 && val < 64 && val >= -64 )
		{
			if ( val < 0 )
			{
				val = (byte)(64 - 1 - val);
			}

			return val;
		}
		return -1;
	}

	public static void setMultiTouch( boolean multiTouch )
	{
		TouchInput.multiTouch = multiTouch;
	}

	public static void setOffset( int offX, int offY )
	{
		TouchInput.offsetX = offX;
		TouchInput.offsetY = offY;
	}

	/**
	 * Runs each live state through applyPress for this pointer.
	 */
	private static void pressAll( int index )
	{
		for ( int i = 0; i < activeCount; ++i )
		{
			applyPress( index, keyStates[i] );
		}
	}

	/**
	 * Runs each live state through applyRelease for this pointer, so states this pointer did not
	 * hold stay down under multitouch.
	 */
	private static void releaseAll( int index )
	{
		for ( int i = 0; i < activeCount; ++i )
		{
			applyRelease( index, keyStates[i] );
		}
	}
}
