/*
 * Gathers, for every segment of a SpriteLayer, the values that measure writes, as boxed Integers
 * in one list where each item takes five consecutive entries.
 */
package unnamed;

public class SegmentBuffer {

    private int[] buffer;
    private int totalCount = 0;
    private ObjectList items = new ObjectList();
    private int count = 0;

    public void loadSegments(SpriteLayer source, int part) {
        for(int seg = 0; seg < source.getCapacity(); ++seg) {
            this.totalCount += source.getBoxCount(seg);
            this.buffer = new int[source.getBoxCount(seg) * 5];
            int n = source.measure(seg, this.buffer, part) * 5;
            // measure returns an item count, so n is that count times five. totalCount adds box
            // counts and, unlike count, is not reset by clear.
            this.count += n;
            for(int k = 0; k < n; ++k) {
                this.items.add(new Integer(this.buffer[k]));
            }
        }
        this.buffer = null;
    }

    public int getItemCount() {
        return this.items.size() / 5;
    }

    public ObjectList getItems() {
        return this.items;
    }

    public void clear() {
        if(this.items.size() > 0) this.items.clear();
        this.count = 0;
    }
}
