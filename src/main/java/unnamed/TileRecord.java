/*
 * Holds a button, a type, a position and a time in package-visible fields, with no behavior.
 */
package unnamed;

class TileRecord {

	byte button;
	byte type;
	short posX;
	short posY;
	int time;
}
