/*
 * Keeps one byte array per entry id in a static cache shared by every instance, loading from and
 * saving to the GameCanvas store. The hooks run with the canvas input or output buffer set to that
 * entry. initCache must come first, since until then loads and saves return at once.
 */
package unnamed;

public abstract class ResourceCache2 {
	
	public static byte[][] cache;
	
	public static int cacheSize;
	
	public GameCanvas store;
	
	public ResourceCache2() {
		
		store = GameEngine.screen;
		
	}
	
	public static void initCache(int size) {
		
		cacheSize = size;
		
		cache = new byte[cacheSize][];
		
	}

	public abstract void onEntryMissing(int id);
	
	public abstract void onEntryLoaded(int id);
	
	public abstract void onEntrySaved(int id);
	
	public void loadEntry(int id) {
		
		if(cache == null) {
			return;
		}
		
		cache[id] = store.loadData(id);

		if(cache[id] == null) {
			onEntryMissing(id);
			// If onEntryMissing leaves the entry null, saveEntry returns without writing.
			saveEntry(id);
		} else {
			GameCanvas.inputBuffer = cache[id];
			GameCanvas.inputPos = 0;

			onEntryLoaded(id);
		}
		
	}
	
	public void saveEntry(int id) {
		
		if(cache == null) {
			return;
		}
		
		if(cache[id] == null) {
			return;
		}
		
		GameCanvas.outputBuffer = cache[id];
		GameCanvas.outputPos = 0;
		
		onEntrySaved(id);

		store.saveData(id, cache[id]);
		
	}
	
	public void loadAll() {
		
		for(int i = 0; i < cacheSize; i++) {
			loadEntry(i);
		}
		
	}
	
}
