/*
 * Searches backward from max down to min inclusive for a char and returns its index or -1; max
 * must be below the string's length.
 */
package unnamed;

public class StringUtil {
  
  // constructors
  private StringUtil() {}
  
  // methods
  public static int lastIndexOfChar(String value, char target, int min, int max) {
	int result = -1;

	for (int i = max; i >= min; i--) {
	  if (value.charAt(i) == target) {
		result = i;
		break;
	  }
	}

	return result;
  }
}
