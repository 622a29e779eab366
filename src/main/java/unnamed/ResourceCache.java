package unnamed;

import java.lang.reflect.Array;

/**
 * Static cache kept in parallel arrays indexed by slot. keys[0] holds glyph row ids, keys[1]
 * sprite ids, and keys[2] the glyph row id a sprite entry was built with. Counts track references
 * per slot.
 */
public class ResourceCache
{
	private static int usedCount;
	public static int growSize;
	public static int capacity;

	public static FrameData[][] glyphRows;
	public static int[] refCounts;
	public static PackedMesh[] spriteEntries;
	public static int[] altRefCounts;
	public static int[][] keys;

	private static int slotA;
	private static int slotB;

	private static ResourceCache instance = null;

	/**
	 * Resets all static state; acquire creates the instance on first use.
	 */
	public ResourceCache()
	{
		capacity = 5;
		growSize = capacity;
		glyphRows = new FrameData[capacity][];
		refCounts = new int[capacity];
		spriteEntries = new PackedMesh[capacity];
		altRefCounts = new int[capacity];
		int[] bounds = { 3, capacity };
		keys = (int[][]) Array.newInstance(Integer.TYPE, bounds);
		slotB = slotA = -1;
		usedCount = 0;
		slotA = slotB = -1;
		for (int i = 0; i < capacity; ++i) {
			refCounts[i] = 0;
			altRefCounts[i] = 0;
			keys[0][i] = keys[1][i] = keys[2][i] = -1;
		}
	}

	/**
	 * Afterwards getSlotA and getSlotB give the slots used, or -1 for an id of -1.
	 */
	public static void acquire(int glyphRowId, int spriteId)
	{
		if (instance == null)
			instance = new ResourceCache();

		// glyph cache
		if (glyphRowId != -1) {
			// The sprite lookup reads keys[0][slotA], so the glyph row must be resolved before the
			// sprite.
			slotA = findSlot(0, glyphRowId);
			if (slotA == usedCount) {
				glyphRows[usedCount] = ResourceLoader.loadSpritesFromId(glyphRowId);
				keys[0][usedCount] = glyphRowId;
				ResourceLoader.releaseAll();
			}
			refCounts[slotA] = refCounts[slotA] + 1;
		}
		else {
			slotA = -1;
		}

		// sprite cache
		if (spriteId != -1) {
			slotB = findSlot(1, spriteId);
			if (slotB == usedCount) {
				spriteEntries[usedCount] = ResourceLoader.getEntry(spriteId);
				spriteEntries[usedCount].setParts(
					slotA == -1 ? null : glyphRows[slotA]);
				keys[1][usedCount] = spriteId;
				keys[2][usedCount] = glyphRowId;
				ResourceLoader.releaseAll();
			}
			altRefCounts[slotB] = altRefCounts[slotB] + 1;
		}
		else {
			slotB = -1;
		}

		// a new slot was taken
		if (slotA == usedCount || slotB == usedCount) {
			usedCount = usedCount + 1;
		}
		// Grows as soon as the arrays are full so the next new entry has room at usedCount.
		if (usedCount == capacity) {
			grow();
		}
	}

	private static int findSlot(
		int cacheIndex,
		int resourceId)
	{
		int slot = -1;
		// look for existing entry
		for (int i = 0; i < usedCount; ++i) {
			if ((keys[cacheIndex][i] == resourceId)) {
				// sprite entries must also match the current glyph row
				if (cacheIndex == 1) {
					if ((keys[2][i] == (slotA == -1 ? -1 : keys[0][slotA]))) {
						slot = i;
					}
				}
				else if (cacheIndex == 0) {
					slot = i;
				}
			}
		}
		// use next open
		if (slot == -1) {
			slot = usedCount;
		}
		return slot;
	}

	/**
	 * At zero references the entry and its keys are cleared to -1. New entries are only ever
	 * placed at usedCount.
	 */
	public static void unref(int glyphRowSlot, int entrySlot)
	{
		if (glyphRowSlot != -1) {
			--refCounts[glyphRowSlot];
			if ((refCounts[glyphRowSlot] == 0)) {
				glyphRows[glyphRowSlot] = null;
				keys[0][glyphRowSlot] = -1;
			}
		}

		if (entrySlot != -1) {
			--altRefCounts[entrySlot];
			if ((altRefCounts[entrySlot] == 0)) {
				spriteEntries[entrySlot] = null;
				keys[1][entrySlot] = -1;
				keys[2][entrySlot] = -1;
			}
		}
	}

	private static void grow()
	{
		// Half the capacity, kept between 5 and 15: 5 grows to 10, 10 to 15, 40 to 55.
		growSize = Math.max(Math.min(15,
			capacity / 2), 5);
		FrameData[][] newGlyphCache = new FrameData[capacity + growSize][];
		System.arraycopy(glyphRows, 0, newGlyphCache, 0,
			capacity);
		glyphRows = newGlyphCache;

		int[] newRefCount = new int[capacity + growSize];
		for (int n = 0; n < capacity + growSize; ++n) {
			if (n < capacity) {
				newRefCount[n] = refCounts[n];
			}
			else {
				newRefCount[n] = 0;
			}
		}
		refCounts = newRefCount;

		PackedMesh[] newSpriteCache = new PackedMesh[capacity + growSize];
		System.arraycopy(spriteEntries, 0, newSpriteCache, 0,
			capacity);
		spriteEntries = newSpriteCache;

		int[] newRefCount2 = new int[capacity + growSize];
		for (int j = 0; j < capacity + growSize; ++j) {
			if (j < capacity) {
				newRefCount2[j] = altRefCounts[j];
			}
			else {
				newRefCount2[j] = 0;
			}
		}
		altRefCounts = newRefCount2;

		int[] bounds = {
			3,
			capacity + growSize
		};
		int[][] newKeys = (int[][]) Array.newInstance(Integer.TYPE, bounds);
		System.arraycopy(keys[0], 0, newKeys[0], 0,
			capacity);
		System.arraycopy(keys[1], 0, newKeys[1], 0,
			capacity);
		System.arraycopy(keys[2], 0, newKeys[2], 0,
			capacity);
		for (int n = capacity; n < capacity + growSize; ++n) {
			newKeys[0][n] = newKeys[1][n] = newKeys[2][n] = -1;
		}
		keys = newKeys;

		capacity += growSize;
	}

	public static int getSlotA()
	{
		return slotA;
	}

	public static int getSlotB()
	{
		return slotB;
	}

	/**
	 * Drops both cache arrays and clears counts and keys; the count and key arrays keep their
	 * current size while capacity returns to 5, and the next acquire creates them all again.
	 */
	public static void reset()
	{
		if (glyphRows != null) {
			for (int m = 0; m < glyphRows.length; ++m) {
				if (glyphRows[m] != null) {
					glyphRows[m] = null;
				}
			}
			glyphRows = null;
		}

		for (int m = 0; m < refCounts.length; ++m) {
			refCounts[m] = 0;
		}

		if (spriteEntries != null) {
			for (int m = 0; m < spriteEntries.length; ++m) {
				if (spriteEntries[m] != null) {
					spriteEntries[m] = null;
				}
			}
			spriteEntries = null;
		}

		for (int m = 0; m < altRefCounts.length; ++m) {
			altRefCounts[m] = 0;
		}
		for (int o = 0; o < keys.length; ++o) {
			for (int j = 0; j < keys[o].length; ++j) {
				keys[o][j] = -1;
			}
		}
		capacity = 5;
		growSize = capacity;
		slotA = slotB = -1;
		usedCount = 0;
		instance = null;
	}

	/**
	 * Empties every slot but keeps the arrays and the current capacity.
	 */
	public static void release()
	{
		slotB = slotA = -1;

		for (int m = 0; m < capacity; ++m) {
			glyphRows[m] = null;
			refCounts[m] = 0;

			spriteEntries[m] = null;
			altRefCounts[m] = 0;
		}

		for (int o = 0; o < keys.length; ++o) {
			for (int j = 0; j < keys[o].length; ++j) {
				keys[o][j] = -1;
			}
		}

		usedCount = 0;
	}
}
