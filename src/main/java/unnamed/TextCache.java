/*
 * Records itself as the static instance when created and drops its char and byte buffers on reset.
 */
package unnamed;

public class TextCache extends ResourcePack {
	private char[] chars;
	private byte[] bytes;
	public static TextCache instance;

	public TextCache() {
		super();
		TextCache.instance = this;
	}

	@Override
	void onReset() {
		this.chars = null;
		this.bytes = null;
	}
}
