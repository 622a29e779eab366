/*
 * Reference-counted static cache that pairs glyph rows (FrameData arrays) with meshes built on
 * them. Three parallel key rows record, for each slot, the glyph row id, the mesh id and the glyph
 * row id the mesh was built with; slots below usedCount are in use. acquire loads what is missing
 * and raises the counts; callers then read getGlyphSlot and getSpriteSlot and later pass those
 * slots to unref. release empties the slots but keeps the arrays, while reset drops the arrays and
 * the instance so the next acquire starts anew.
 */
package unnamed;

public class ResourceCache
{
	private static int usedCount;
	public static int growSize;
	public static int capacity;

	public static FrameData[][] glyphRows;
	public static int[] glyphRefCounts;
	public static PackedMesh[] spriteEntries;
	public static int[] spriteRefCounts;
	public static int[][] keys;

	private static int glyphSlot;
	private static int spriteSlot;

	private static ResourceCache instance = null;

	/**
	 * Creating an instance resets every static table to five empty slots; acquire does this lazily
	 * on first use and again after reset.
	 */
	public ResourceCache()
	{
		capacity = 5;
		growSize = capacity;
		glyphRows = new FrameData[capacity][];
		glyphRefCounts = new int[capacity];
		spriteEntries = new PackedMesh[capacity];
		spriteRefCounts = new int[capacity];
		keys = new int[3][capacity];
		spriteSlot = glyphSlot = -1;
		usedCount = 0;
		for (int i = 0; i < capacity; ++i) {
			glyphRefCounts[i] = 0;
			spriteRefCounts[i] = 0;
			keys[0][i] = keys[1][i] = keys[2][i] = -1;
		}
	}

	/**
	 * Afterwards getGlyphSlot and getSpriteSlot give the slots used, or -1 for an id of -1.
	 */
	public static void acquire(int glyphRowId, int spriteId)
	{
		if (instance == null)
			instance = new ResourceCache();

		// glyph cache
		if (glyphRowId != -1) {
			// The sprite lookup reads keys[0][glyphSlot], so the glyph row must be resolved before the
			// sprite.
			glyphSlot = findSlot(0, glyphRowId);
			// findSlot returns usedCount when nothing matched, which means a new slot: the row is
			// loaded there, its id is recorded, and ResourceLoader.releaseAll runs.
			if (glyphSlot == usedCount) {
				glyphRows[usedCount] = ResourceLoader.loadSpritesFromId(glyphRowId);
				keys[0][usedCount] = glyphRowId;
				ResourceLoader.releaseAll();
			}
			glyphRefCounts[glyphSlot] = glyphRefCounts[glyphSlot] + 1;
		}
		else {
			glyphSlot = -1;
		}

		// sprite cache
		if (spriteId != -1) {
			spriteSlot = findSlot(1, spriteId);
			if (spriteSlot == usedCount) {
				spriteEntries[usedCount] = ResourceLoader.loadMesh(spriteId);
				// The new mesh is tied to the glyph row just resolved, or to none when no row was
				// asked for.
				spriteEntries[usedCount].setParts(
					glyphSlot == -1 ? null : glyphRows[glyphSlot]);
				keys[1][usedCount] = spriteId;
				keys[2][usedCount] = glyphRowId;
				ResourceLoader.releaseAll();
			}
			spriteRefCounts[spriteSlot] = spriteRefCounts[spriteSlot] + 1;
		}
		else {
			spriteSlot = -1;
		}

		// a new slot was taken
		if (glyphSlot == usedCount || spriteSlot == usedCount) {
			usedCount = usedCount + 1;
		}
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
			// The loop does not stop at a match, so with duplicate keys the highest matching slot
			// wins.
			if ((keys[cacheIndex][i] == resourceId)) {
				// sprite entries must also match the current glyph row
				if (cacheIndex == 1) {
					// A mesh is reused only if it was built with the glyph row id now resolved:
					// mesh 7 loaded with row 3 is not returned for a request pairing 7 with row 4,
					// which loads a new copy.
					if ((keys[2][i] == (glyphSlot == -1 ? -1 : keys[0][glyphSlot]))) {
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
	 * Takes the slots that acquire reported, and skips a slot of -1. When a count reaches zero,
	 * the entry is dropped and its keys are set to -1 so that findSlot no longer matches it.
	 */
	public static void unref(int glyphRowSlot, int entrySlot)
	{
		if (glyphRowSlot != -1) {
			--glyphRefCounts[glyphRowSlot];
			if ((glyphRefCounts[glyphRowSlot] == 0)) {
				glyphRows[glyphRowSlot] = null;
				keys[0][glyphRowSlot] = -1;
			}
		}

		if (entrySlot != -1) {
			--spriteRefCounts[entrySlot];
			if ((spriteRefCounts[entrySlot] == 0)) {
				spriteEntries[entrySlot] = null;
				keys[1][entrySlot] = -1;
				keys[2][entrySlot] = -1;
			}
		}
	}

	private static void grow()
	{
		// The step is half the capacity, clamped to between 5 and 15: capacity 5 gives 5 (to 10),
		// 10 gives 5 (to 15), and 30 gives 15 (to 45).
		growSize = Math.max(Math.min(15,
			capacity / 2), 5);
		FrameData[][] newGlyphRows = new FrameData[capacity + growSize][];
		System.arraycopy(glyphRows, 0, newGlyphRows, 0,
			capacity);
		glyphRows = newGlyphRows;

		int[] newGlyphRefCounts = new int[capacity + growSize];
		for (int n = 0; n < capacity + growSize; ++n) {
			if (n < capacity) {
				newGlyphRefCounts[n] = glyphRefCounts[n];
			}
			else {
				newGlyphRefCounts[n] = 0;
			}
		}
		glyphRefCounts = newGlyphRefCounts;

		PackedMesh[] newSpriteEntries = new PackedMesh[capacity + growSize];
		System.arraycopy(spriteEntries, 0, newSpriteEntries, 0,
			capacity);
		spriteEntries = newSpriteEntries;

		int[] newSpriteRefCounts = new int[capacity + growSize];
		for (int j = 0; j < capacity + growSize; ++j) {
			if (j < capacity) {
				newSpriteRefCounts[j] = spriteRefCounts[j];
			}
			else {
				newSpriteRefCounts[j] = 0;
			}
		}
		spriteRefCounts = newSpriteRefCounts;

		int[][] newKeys = new int[3][capacity + growSize];
		System.arraycopy(keys[0], 0, newKeys[0], 0,
			capacity);
		System.arraycopy(keys[1], 0, newKeys[1], 0,
			capacity);
		System.arraycopy(keys[2], 0, newKeys[2], 0,
			capacity);
		// The added slots get -1 keys, like fresh slots in the constructor.
		for (int n = capacity; n < capacity + growSize; ++n) {
			newKeys[0][n] = newKeys[1][n] = newKeys[2][n] = -1;
		}
		keys = newKeys;

		capacity += growSize;
	}

	public static int getGlyphSlot()
	{
		return glyphSlot;
	}

	public static int getSpriteSlot()
	{
		return spriteSlot;
	}

	/**
	 * Drops both cache arrays and clears counts and keys; the count and key arrays keep their
	 * current size while capacity returns to 5, and the next acquire creates them all again.
	 */
	public static void reset()
	{
		if (glyphRows != null) {
			for (int i = 0; i < glyphRows.length; ++i) {
				if (glyphRows[i] != null) {
					glyphRows[i] = null;
				}
			}
			glyphRows = null;
		}

		for (int i = 0; i < glyphRefCounts.length; ++i) {
			glyphRefCounts[i] = 0;
		}

		if (spriteEntries != null) {
			for (int i = 0; i < spriteEntries.length; ++i) {
				if (spriteEntries[i] != null) {
					spriteEntries[i] = null;
				}
			}
			spriteEntries = null;
		}

		for (int i = 0; i < spriteRefCounts.length; ++i) {
			spriteRefCounts[i] = 0;
		}
		for (int i = 0; i < keys.length; ++i) {
			for (int j = 0; j < keys[i].length; ++j) {
				keys[i][j] = -1;
			}
		}
		capacity = 5;
		growSize = capacity;
		glyphSlot = spriteSlot = -1;
		usedCount = 0;
		instance = null;
	}

	public static void release()
	{
		spriteSlot = glyphSlot = -1;

		// The arrays and the instance are kept, so acquire refills from slot 0 without
		// reallocating.
		for (int i = 0; i < capacity; ++i) {
			glyphRows[i] = null;
			glyphRefCounts[i] = 0;

			spriteEntries[i] = null;
			spriteRefCounts[i] = 0;
		}

		for (int i = 0; i < keys.length; ++i) {
			for (int j = 0; j < keys[i].length; ++j) {
				keys[i][j] = -1;
			}
		}

		usedCount = 0;
	}
}
