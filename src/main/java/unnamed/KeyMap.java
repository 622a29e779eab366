/*
 * Translates small logical key ids into one or more raw byte codes on the current GameCanvas, and
 * answers from either the canvas's down state or its released state. Callers get the shared
 * instance through getInstance, which rebuilds it whenever GameEngine.screen has changed, so the
 * canvas captured by the constructor follows the active screen. Several ids share raw codes, so
 * one physical key can satisfy more than one id.
 */
package unnamed;

public class KeyMap  {
	private static int lastKey = -1;
	/**
	 * Fixed at construction. A later screen change is seen only after getInstance replaces the
	 * instance, and anyone still holding the old KeyMap keeps reading the old canvas.
	 */
	private GameCanvas canvas = GameEngine.screen;
	public static KeyMap instance;
	/**
	 * The check is by reference: after GameEngine.screen is reassigned, the next call builds a
	 * fresh KeyMap bound to the new canvas.
	 */
	public static KeyMap getInstance(){if (instance==null||instance.canvas!=GameEngine.screen){instance = new KeyMap();}return instance;}
	/**
	 * Ids without a case return false; id 20 exists only in isReleased.
	 */
	public boolean isJustPressed(int key){
		// Reads isKeyDown. Ids 14–18 accept any of three codes that overlap other ids. For
		// example, code 18 held makes both id 2 and id 14 true, and code 15 serves ids 13, 19 and
		// 22.
		switch(key){
		case 0:return canvas.isKeyDown((byte)16);
		case 1:return canvas.isKeyDown((byte)17);
		case 2:return canvas.isKeyDown((byte)18);
		case 3:return canvas.isKeyDown((byte)19);
		case 4:return canvas.isKeyDown((byte)20);
		case 5:return canvas.isKeyDown((byte)21);
		case 6:return canvas.isKeyDown((byte)22);
		case 7:return canvas.isKeyDown((byte)23);
		case 8:return canvas.isKeyDown((byte)24);
		case 9:return canvas.isKeyDown((byte)25);
		case 10:return canvas.isKeyDown((byte)10);
		case 11:return canvas.isKeyDown((byte)3);
		case 12:return canvas.isKeyDown((byte)27)||canvas.isKeyDown((byte)7);
		case 13:return canvas.isKeyDown((byte)29)||canvas.isKeyDown((byte)15);
		case 14:return canvas.isKeyDown((byte)1)||canvas.isKeyDown((byte)30)||canvas.isKeyDown((byte)18);
		case 15:return canvas.isKeyDown((byte)2)||canvas.isKeyDown((byte)32)||canvas.isKeyDown((byte)20);
		case 16:return canvas.isKeyDown((byte)5)||canvas.isKeyDown((byte)33)||canvas.isKeyDown((byte)22);
		case 17:return canvas.isKeyDown((byte)6)||canvas.isKeyDown((byte)31)||canvas.isKeyDown((byte)24);
		case 18:return canvas.isKeyDown((byte)8)||canvas.isKeyDown((byte)34)||canvas.isKeyDown((byte)21);
		case 19:return canvas.isKeyDown((byte)4)||canvas.isKeyDown((byte)15);
		case 21:return canvas.isKeyDown((byte)7);
		case 22:return canvas.isKeyDown((byte)15);
		}
	return false;}
	public boolean isReleased(int key){
		// Holds the same code table as isJustPressed, read through isKeyReleased, so a change to
		// one id's codes has to be made in both switches to keep them matching.
		switch(key){
		case 0:return canvas.isKeyReleased((byte)16);
		case 1:return canvas.isKeyReleased((byte)17);
		case 2:return canvas.isKeyReleased((byte)18);
		case 3:return canvas.isKeyReleased((byte)19);
		case 4:return canvas.isKeyReleased((byte)20);
		case 5:return canvas.isKeyReleased((byte)21);
		case 6:return canvas.isKeyReleased((byte)22);
		case 7:return canvas.isKeyReleased((byte)23);
		case 8:return canvas.isKeyReleased((byte)24);
		case 9:return canvas.isKeyReleased((byte)25);
		case 10:return canvas.isKeyReleased((byte)10);
		case 11:return canvas.isKeyReleased((byte)3);
		case 12:return canvas.isKeyReleased((byte)27)||canvas.isKeyReleased((byte)7);
		case 13:return canvas.isKeyReleased((byte)29)||canvas.isKeyReleased((byte)15);
		case 14:return canvas.isKeyReleased((byte)1)||canvas.isKeyReleased((byte)30)||canvas.isKeyReleased((byte)18);
		case 15:return canvas.isKeyReleased((byte)2)||canvas.isKeyReleased((byte)32)||canvas.isKeyReleased((byte)20);
		case 16:return canvas.isKeyReleased((byte)5)||canvas.isKeyReleased((byte)33)||canvas.isKeyReleased((byte)22);
		case 17:return canvas.isKeyReleased((byte)6)||canvas.isKeyReleased((byte)31)||canvas.isKeyReleased((byte)24);
		case 18:return canvas.isKeyReleased((byte)8)||canvas.isKeyReleased((byte)34)||canvas.isKeyReleased((byte)21);
		case 19:return canvas.isKeyReleased((byte)4)||canvas.isKeyReleased((byte)15);
		// True if any of the fifteen listed codes was released. Codes reached only through ids
		// 12–18, such as 1, 2, 5, 6, 8, 27 and 29–34, are not in the list.
		case 20: return canvas.isKeyReleased((byte)16)||
				canvas.isKeyReleased((byte)17)||
				canvas.isKeyReleased((byte)18)||
				canvas.isKeyReleased((byte)19)||
				canvas.isKeyReleased((byte)20)||
				canvas.isKeyReleased((byte)21)||
				canvas.isKeyReleased((byte)22)||
				canvas.isKeyReleased((byte)23)||
				canvas.isKeyReleased((byte)24)||
				canvas.isKeyReleased((byte)25)||
				canvas.isKeyReleased((byte)10)||
				canvas.isKeyReleased((byte)3)||
				canvas.isKeyReleased((byte)15)||
				canvas.isKeyReleased((byte)4)||
				canvas.isKeyReleased((byte)7);
		case 21:return canvas.isKeyReleased((byte)7);
		case 22:return canvas.isKeyReleased((byte)15);
		}
	return false;}
}
