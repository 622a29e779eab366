/*
 * Maps int keys to objects using separate chaining. put replaces the value of an existing key or
 * pushes a new node onto the head of its bucket. When count has reached threshold (three quarters
 * of capacity), the table grows to 2n+1 buckets and every node is relinked. get walks one chain
 * and returns null for an absent key.
 */
package unnamed;

public class HashTable {

	private int count;
	private Node[] buckets;
	private int threshold;

	public HashTable(int capacity) {
		capacity = Math.max(1, capacity);
		buckets = new Node[capacity];
		// Capacity 8 gives 24 >> 2 = 6, so the seventh new key triggers a rehash.
		threshold = capacity * 3 >> 2;
	}

	private void rehash() {
		int oldCapacity = buckets.length;
		Node[] oldMap = buckets;
		int newCapacity = (oldCapacity * 2) + 1;
		Node[] newMap = new Node[newCapacity];
		threshold = newCapacity * 3 >> 2;
		buckets = newMap;
		for (int i = oldCapacity; i-- > 0;) {
			for (Node old = oldMap[i]; old != null;) {
				Node e = old;
				old = old.next;
				// Masking the sign bit keeps negative keys at a non-negative index.
				int index = (e.key & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	public Object put(int key, Object value) {
		Object old;
		Node[] tab = buckets;
		int index = (key & 0x7FFFFFFF) % tab.length;
		for (Node e = tab[index]; e != null; e = e.next) {
			if (e.key == key) {
				old = e.value;
				e.value = value;
				return old;
			}
		}
		// tab still points at the old array after rehash, so the retry recurses against the new
		// buckets; count is incremented only inside that call.
		if (count >= threshold) {
			rehash();
			old = put(key, value);
		} else {
			Node e = new Node();
			e.key = key;
			e.value = value;
			e.next = tab[index];
			tab[index] = e;
			count++;
			old = null;
		}
		return old;
	}

	public Object get(int key) {
		Node[] t = buckets;
		for (Node e = t[(key & 0x7FFFFFFF) % t.length]; e != null; e = e.next) {
			if (e.key == key) {
				return e.value;
			}
		}
		return null;
	}
}
