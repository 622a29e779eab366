/*
 * Abstract widget whose subclasses must implement showing and hiding themselves.
 */
package unnamed;

public abstract class Popup extends Widget
{
	public abstract void hide();

	public abstract void show();
}
