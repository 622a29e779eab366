package unnamed;

class TileRecord {

	/**
	 * A plain data holder with package-private mutable fields and only the default constructor.
	 */
	byte type;
	byte flags;
	short posX;
	short posY;
	int payload;
}
