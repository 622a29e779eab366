/*
 * A sprite layer of static star sprites placed at random and scrolled sideways, with stars that
 * leave one side reappearing on the other.
 */
package unnamed;

public class StarField extends SpriteLayer
{
	private int spawnOffset;
	private int spriteId;
	private int glyphRowId;
	private int frame;
	private int spread = 320;

	public StarField(
		int capacity,
		int layer)
	{
		allocate(capacity);
		setLayer(layer);
	}

	public void scrollRight(
		int speed)
	{
		for (int i = 0; i < capacity; ++i) {
			setPosition(i, getX(i) + speed, getY(i));
			// A star that passes x 480 reappears at minus its frame width, just off the left edge.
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
			// A star lying fully left of x -160 restarts at x 320.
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
		for (int i = 0; i < capacity; ++i) {
			addStatic(glyphRowId, spriteId, frame,
				
				(GameEngine.nextRandom() % 320) * 2 - 160,
				spawnOffset + (GameEngine.nextRandom() % spread));
		}
	}

	public void setStarSprite(
		int glyphRowId,
		int spriteId,
		int frame)
	{
		this.glyphRowId = glyphRowId;
		this.spriteId = spriteId;
		this.frame = frame;
	}
}
