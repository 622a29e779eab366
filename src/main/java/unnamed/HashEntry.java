package unnamed;

/**
 * Chain node. hash holds the int key itself, and next links entries that share a bucket.
 */
class HashEntry {
  
  // fields
  int hash;
  Object value;
  HashEntry next;
  
}
