/*
 * Maps int keys to objects using chained buckets. The table grows to 2n+1 buckets once the entry
 * count reaches three quarters of n.
 */
package unnamed;

public class IntHashMap {
  
  // fields
  private int count;
  private HashEntry[] buckets;
  private int threshold;
  
  // constructors
  public IntHashMap(int capacity) {
	// A capacity below 1 becomes 1, which gives threshold 0, so the first new key rehashes to 3
	// buckets.
	capacity = Math.max(1, capacity);
	buckets = new HashEntry[capacity];
	threshold = (capacity * 3) >> 2;
  }
  
  // methods
  private void rehash() {
	int oldCapacity = buckets.length, capacity = (oldCapacity * 2) + 1;
	HashEntry[] old = buckets, newBuckets = new HashEntry[capacity];
	
	threshold = (capacity * 3) >> 2;
	buckets = newBuckets;

	while (--oldCapacity >= 0) {
	  for (HashEntry entry = old[oldCapacity]; entry != null; ) {
		HashEntry tmp = entry.next;

		// Masking the sign bit keeps negative keys in a non-negative bucket. Each node is pushed
		// onto the front of its new chain.
		int index = (entry.key & 0x7FFFFFFF) % capacity;
		entry.next = newBuckets[index];
		newBuckets[index] = entry;

		entry = tmp;
	  }
	}
  }
  
  public Object put(int key, Object value) {
	HashEntry[] table = buckets;
	int index = (key & 0x7FFFFFFF) % table.length;
	
	for (HashEntry entry = table[index]; entry != null; entry = entry.next) {
	  if (entry.key == key) {
		Object old = entry.value;
		entry.value = value;
		return old;
	  }
	}

	Object result;
	if (count >= threshold) {
	  // rehash the table once the threshold is reached
	  this.rehash();
	  // The retry places the entry in its bucket in the grown table. For example, 8 buckets with
	  // threshold 6 grow to 17 buckets with threshold 12.
	  result = this.put(key, value);
	}
	else {		
	  HashEntry entry;
	  entry = new HashEntry();
	  entry.key = key;
	  entry.value = value;
	  entry.next = table[index];
	  table[index] = entry;
	  count++;
	  result = null;
	}
	return result;
  }
  
  public Object get(int key) {
	Object value = null;
	HashEntry[] map = buckets;

	for (HashEntry entry = map[(key & 0x7FFFFFFF) % map.length]; entry != null; entry = entry.next) {
	  if (entry.key == key) {
		value = entry.value;
		break;
	  }
	}

	// Null means either the key is absent or it was stored with a null value.
	return value;
  }
}
