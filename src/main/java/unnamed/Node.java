/*
 * Singly linked entry pairing an int key with a value and its successor.
 */
package unnamed;

class Node
{
    int key;
    Object value;
    Node next;
}
