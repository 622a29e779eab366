/*
 * Caches sprite frame banks and a string table loaded through ResourceLoader, behind a lazily
 * created shared instance. setBankIds records which resource id each bank index loads. selectBank
 * loads that bank when needed and hands its frames to the bitmap font when the active id changes.
 * loadBank does nothing until bank ids are set, and it reloads a slot only when its recorded id
 * differs from the requested one.
 */
package unnamed;

public class FrameBank
{
    private int[] loadedIds;
    private FrameData[][] frameCache;
    private int activeId;
    private int stringsId;
    public StringTable strings;
    private GameEngine engine;
    public BitmapFont renderer;
    public static FrameBank instance;
    public static int[] bankIds;
    
    static {
        FrameBank.instance = null;
    }
    
    public static FrameBank getInstance() {
        if (FrameBank.instance == null) {
            FrameBank.instance = new FrameBank();
        }
        return FrameBank.instance;
    }
    
    public FrameBank() {
        this.engine = GameEngine.getInstance();
        this.renderer = new BitmapFont();
    }

    public void selectBank(final int index) {
        // Bank ids must be set before the first call, since loadBank otherwise leaves both caches
        // null.
        if (this.frameCache == null || this.frameCache[index] == null) {
            this.loadBank(index);
        }
        // Comparing ids, not indexes, means two indexes with the same id do not reset the font's
        // glyphs.
        if (this.activeId != this.loadedIds[index]) {
            this.activeId = this.loadedIds[index];
            this.renderer.setGlyphs(this.frameCache[index]);
        }
    }
    
    public void loadBank(final int index) {
        if (FrameBank.bankIds == null) {
            return;
        }
        if (this.loadedIds == null) {
            this.loadedIds = new int[FrameBank.bankIds.length];
        }
        if (this.frameCache == null) {
            this.frameCache = new FrameData[FrameBank.bankIds.length][];
        }
        // New loadedIds entries start at 0, so a requested id of 0 counts as already loaded and
        // loads nothing.
        if (this.loadedIds[index] != FrameBank.bankIds[index]) {
            // The old frames are dropped before the new load, so they are no longer referenced
            // while it runs.
            this.frameCache[index] = null;
            this.loadedIds[index] = FrameBank.bankIds[index];
            this.frameCache[index] = ResourceLoader.loadSpritesFromId(this.loadedIds[index]);
            ResourceLoader.releaseAll();
        }
    }
    
    public void loadStrings(final int id) {
        // Stores the id and loads its string table in one step.
        this.strings = ResourceLoader.loadStringTable(this.stringsId = id);
        ResourceLoader.releaseAll();
    }
    
    public void setBankIds(final int[] ids) {
        // The ids are copied element by element, so later changes to the caller's array do not
        // change the bank ids.
        FrameBank.bankIds = new int[ids.length];
        for (int i = 0; i < ids.length; ++i) {
            FrameBank.bankIds[i] = ids[i];
        }
    }
}
