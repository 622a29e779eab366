package unnamed;

public class StarField extends SpriteLayer
{
	private int spawnOffset;
	private int minY;
	private int minX;
	private int layer3;
	private int spread = 320;

	public StarField(
		int sz,
		int layer2)
	{
		allocate(sz);
		setLayer(layer2);
	}

	public void scrollRight(
		int speed)
	{
		for (int i = 0; i < capacity; ++i) {
			setPosition(i, getX(i) + speed, getY(i));
			// Stars leaving past x 480 re-enter at minus their width; stars moving left fully past
			// -160 re-enter at 320.
			if ((getX(i) > 480)) {
				setPosition(i, -getFrameWidth(i), getY(i));
			}
		}
	}

	public void scrollLeft(
		int speed)
	{
		for (int i = 0; i < capacity; ++i) {
			setPosition(i, getX(i) - speed, getY(i));
			if ((getX(i) + getFrameWidth(i) < -160)) {
				setPosition(i, 320, getY(i));
			}
		}
	}

	public void setSpawnOffset(
		int offset)
	{
		spawnOffset = offset;
	}

	public void spawnStars()
	{
		for (int q = 0; q < capacity; ++q) {
			// With a non-negative random value, x is even between -160 and 478 and y lies in
			// spawnOffset up to spawnOffset + spread - 1.
			addStatic(minX, minY, layer3,
				
				(GameEngine.nextRandom() % 320) * 2 - 160,
				spawnOffset + (GameEngine.nextRandom() % spread));
		}
	}

	public void setSpawnArea(
		int frameId,
		int spriteId,
		int rotation)
	{
		minX = frameId;
		minY = spriteId;
		layer3 = rotation;
	}
}
