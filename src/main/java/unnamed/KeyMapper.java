/*
 * Converts Android key codes into the program's own key values using two lookup tables filled once
 * in a static block, one for plain presses and one for presses with Alt held. translateKey chooses
 * the table from the event's Alt state and indexes it with the code argument, not with the event's
 * own key code.
 */
package unnamed;

import android.view.KeyEvent;

public class KeyMapper {
  
  // fields
  public static final int[] keyCodes  = new int[85];
  /**
   * Both tables have 85 slots, so a code above 84 throws ArrayIndexOutOfBoundsException; slots
   * that are never assigned read as 0.
   */
  public static final int[] altKeyCodes = new int[85];
  
  static {
    // number keys
	keyCodes[KeyEvent.KEYCODE_0] = '0';
	keyCodes[KeyEvent.KEYCODE_1] = '1';
	keyCodes[KeyEvent.KEYCODE_2] = '2';
	keyCodes[KeyEvent.KEYCODE_3] = '3';
	keyCodes[KeyEvent.KEYCODE_4] = '4';
	keyCodes[KeyEvent.KEYCODE_5] = '5';
	keyCodes[KeyEvent.KEYCODE_6] = '6';
	keyCodes[KeyEvent.KEYCODE_7] = '7';
	keyCodes[KeyEvent.KEYCODE_8] = '8';
	keyCodes[KeyEvent.KEYCODE_9] = '9';
	// special symbol keys
	keyCodes[KeyEvent.KEYCODE_POUND] = '#';
	keyCodes[KeyEvent.KEYCODE_STAR] = '*';
	// d-pad keys
	keyCodes[KeyEvent.KEYCODE_DPAD_DOWN] = -2;
	keyCodes[KeyEvent.KEYCODE_DPAD_UP] = -1;
	keyCodes[KeyEvent.KEYCODE_DPAD_LEFT] = -3;
	keyCodes[KeyEvent.KEYCODE_DPAD_RIGHT] = -4;
	keyCodes[KeyEvent.KEYCODE_DPAD_CENTER] = -5;
	// alphabet keys
	for (int i = KeyEvent.KEYCODE_A; i <= KeyEvent.KEYCODE_Z; i++) {
	  // Offsets each letter from KEYCODE_A, which gives lower-case 'a' through 'z'.
	  keyCodes[i] = i + ('a' - KeyEvent.KEYCODE_A);
	}
	// other keys
	keyCodes[KeyEvent.KEYCODE_BACK] = -9;
	keyCodes[KeyEvent.KEYCODE_MENU] = -8;
	keyCodes[KeyEvent.KEYCODE_CALL] = -10;
	keyCodes[KeyEvent.KEYCODE_ENDCALL] = -11;
	// Enter and Delete map to the control characters 10 (line feed) and 8 (backspace).
	keyCodes[KeyEvent.KEYCODE_ENTER] = 10;
	keyCodes[KeyEvent.KEYCODE_PERIOD] = '.';
	keyCodes[KeyEvent.KEYCODE_COMMA] = ',';
	keyCodes[KeyEvent.KEYCODE_AT] = '@';
	keyCodes[KeyEvent.KEYCODE_DEL] = 8;
	keyCodes[KeyEvent.KEYCODE_SPACE] = ' ';
	// volume keys
	keyCodes[KeyEvent.KEYCODE_VOLUME_UP] = -36;
	keyCodes[KeyEvent.KEYCODE_VOLUME_DOWN] = -37;
	
	// alt key symbols
	// blank values represent null codes
	// number row
	altKeyCodes[KeyEvent.KEYCODE_0] = ')';
	altKeyCodes[KeyEvent.KEYCODE_1] = '!';
	altKeyCodes[KeyEvent.KEYCODE_2] = '@';
	altKeyCodes[KeyEvent.KEYCODE_3] = '#';
	altKeyCodes[KeyEvent.KEYCODE_4] = '$';
	altKeyCodes[KeyEvent.KEYCODE_5] = '%';
	altKeyCodes[KeyEvent.KEYCODE_6] = '^';
	altKeyCodes[KeyEvent.KEYCODE_7] = '&';
	altKeyCodes[KeyEvent.KEYCODE_8] = '*';
	altKeyCodes[KeyEvent.KEYCODE_9] = '(';
	// letter keys
	altKeyCodes[KeyEvent.KEYCODE_A] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_B] = ']';
	altKeyCodes[KeyEvent.KEYCODE_C] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_D] = '\\';
	altKeyCodes[KeyEvent.KEYCODE_E] = '_';
	altKeyCodes[KeyEvent.KEYCODE_F] = '{';
	altKeyCodes[KeyEvent.KEYCODE_G] = '}';
	altKeyCodes[KeyEvent.KEYCODE_H] = ':';
	altKeyCodes[KeyEvent.KEYCODE_I] = '-';
	altKeyCodes[KeyEvent.KEYCODE_J] = ';';
	altKeyCodes[KeyEvent.KEYCODE_K] = '"';
	altKeyCodes[KeyEvent.KEYCODE_L] = '\'';
	altKeyCodes[KeyEvent.KEYCODE_M] = '>';
	altKeyCodes[KeyEvent.KEYCODE_N] = '<';
	altKeyCodes[KeyEvent.KEYCODE_O] = '+';
	altKeyCodes[KeyEvent.KEYCODE_P] = '=';
	altKeyCodes[KeyEvent.KEYCODE_Q] = '\t';
	altKeyCodes[KeyEvent.KEYCODE_R] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_S] = '|';
	altKeyCodes[KeyEvent.KEYCODE_T] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_U] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_V] = '[';
	altKeyCodes[KeyEvent.KEYCODE_W] = '`';
	altKeyCodes[KeyEvent.KEYCODE_X] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_Y] = '\0';
	altKeyCodes[KeyEvent.KEYCODE_Z] = '\0';
	// punctuation keys
	altKeyCodes[KeyEvent.KEYCODE_COMMA] = '?';
	altKeyCodes[KeyEvent.KEYCODE_PERIOD] = '/';
	altKeyCodes[KeyEvent.KEYCODE_AT] = '~';
  }
  
  // methods
  public static int translateKey(int code, KeyEvent e) {
	// translate key codes according to alt presence
	int result;
	// With Alt held, keys missing from the Alt table, such as Space or the d-pad, return 0 rather
	// than their plain value. For example, KEYCODE_1 gives '!' with Alt and '1' without.
	if (e.isAltPressed()) {
	  result = altKeyCodes[code];
	}
	else {
	  result = keyCodes[code];
	}
	return result;
  }
}
