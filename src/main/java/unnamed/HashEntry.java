package unnamed;

/**
 * Chain node holding an int key and its value; next links entries that share a bucket.
 */
class HashEntry {
  
  // fields
  int key;
  Object value;
  HashEntry next;
  
}
