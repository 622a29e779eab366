/*
 * Hands out coordinate records in random order without repeats. The constructor fills a pool with
 * the indices 0 to count-1, and loadFrom flattens boxes measured from a SpriteLayer into a list of
 * five ints per box. Each take call removes a random index from the pool and reads that index's
 * record.
 */
package unnamed;

public class RandomPicker
{
	private ObjectList freeIndices;
	private ObjectList coords;
	private int count;
	private int[] tmpCoords;

	public RandomPicker(
		int count)
	{
		freeIndices = new ObjectList();
		coords = new ObjectList();
		for (int i = 0; i < count; ++i) {
			freeIndices.add(new Integer(i));
		}
	}

	public void loadFrom(
		SpriteLayer srcLayer,
		int hitbox)
	{
		reset();
		for (int i = 0; i < srcLayer.getCapacity(); ++i) {
			count = srcLayer.getBoxCount(i);
			tmpCoords = new int[srcLayer.getBoxCount(i) * 5];
			// measure returns how many boxes it wrote into tmpCoords; only those records, five
			// ints each, are appended.
			for (int j = 0,
				len = srcLayer.measure(i, tmpCoords,
				hitbox) * 5;
				j < len;
				++j)
			{
				coords.add(new Integer(tmpCoords[j]));
			}
		}
	}

	public void reset()
	{
		if (coords.size() > 0) {
			coords.clear();
		}
		count = 0;
	}

	public int[] takeRandomQuad()
	{
		int nextId = 0;
		int randomIndex = 0;
		int[] arr = new int[4];
		// Each taken index leaves the pool, so it is returned at most once; once the pool is
		// empty, the modulo by zero throws ArithmeticException.
		randomIndex = (
			GameEngine.nextRandom() % freeIndices.size());
		nextId = (
			(Integer) freeIndices.get(randomIndex)).
			intValue();
		freeIndices.remove(randomIndex);
		arr[0] = ((Integer) (coords.get(nextId * 5))).intValue();
		arr[1] = ((Integer) (coords.get((nextId * 5) + 1))).intValue();
		arr[2] = ((Integer) (coords.get((nextId * 5) + 2))).intValue();
		arr[3] = ((Integer) (coords.get((nextId * 5) + 3))).intValue();
		return arr;
	}

	public int[] takeRandomOctet()
	{
		int nextId = 0;
		int r = 0;
		int[] arr = new int[8];
		r = (
			GameEngine.nextRandom() % freeIndices.size());
		nextId = (
			(Integer) freeIndices.get(r)).
			intValue();
		freeIndices.remove(r);
		for (int j = 0; j < 4; ++j) {
			// An octet reads two adjacent five-int records, skipping each record's fifth value:
			// index 3 reads positions 30-33 and 35-38.
			arr[j] = ((Integer) (coords.get(nextId * 10 + j))).intValue();
			arr[j + 4] = ((Integer) (coords.get(nextId * 10 + 5 + j))).intValue();
		}
		return arr;
	}
}
