package unnamed;

/**
 * Expandable list backed by an object array. Maintains the order of the
 * objects. No synchronization is done.
 */
public final class ObjectList
{
	// Members.

	/**
	 * The number of elements that the list grows when full.
	 */
	private int capacityIncrement;

	/**
	 * The number of elements added to the list.
	 */
	private int elementCount;

	/**
	 * The elements of the list.
	 */
	private Object[] elementData;

	// Public methods.

	/**
	 * Constructor. Creates an empty list with room for 8 elements.
	 */
	public ObjectList()
	{
		// Default vector capacity.
		this(8, 0);
	}

	/**
	 * Constructor. Creates an empty list.
	 * @param initialCapacity The initial capacity of the list.
	 */
	public ObjectList(
		int initialCapacity,
		int aCapacityIncrement)
	{
		// Zero is accepted: the first add then grows the array to hold at least one element.
		if (initialCapacity < 0) {
			throw new IllegalArgumentException(
				"Illegal Capacity: " + initialCapacity);
		}
		elementData = new Object[initialCapacity];
		this.capacityIncrement = aCapacityIncrement;
	}

	/**
	 * Checks that the index is inside of the bounds of the
	 * array used to store the elements and output an exception 
	 * if not.
	 * 
	 * @param index Index to check.
	 */
	private void checkIndex(int index)
	{
		if (index < 0
			|| index >= elementCount)
		{
			throw new IndexOutOfBoundsException(
				"Index: " + index + ", Size: " + elementCount);
		}
	}

	/**
	 * Removes the element at the specified index in the vector.
	 * @param index The specified index.
	 */
	private void removeAt(int index)
	{
		// j counts the elements after index, which shift left by one. With 5 elements and index 2,
		// j is 2 and slots 3 and 4 move to 2 and 3.
		int j = elementCount - index - 1;
		if (j > 0) {
			System.arraycopy(elementData, index + 1, elementData, index, j);
		}
		elementCount--;
		// Clears the vacated last slot so the list no longer holds a reference to the moved
		// element.
		elementData[elementCount] = null;
	}

	/**
	 * Appends the specified object onto the end of the collection.
	 * The <code>size()</code> method will now return 
	 * a value that is one greater than before.
	 * 
	 * @param element Object to append onto the end of the collection.
	 */
	public void add(Object element)
	{
		ensureCapacity(elementCount + 1);
		// The element is stored at the old count before the count increases.
		elementData[elementCount++] = element;
	}

	/**
	 * Removes all elements from the list and sets the size of the list to zero.
	 */
	public void clear()
	{
		for (int j = 0; j < elementCount; j++) {
			elementData[j] = null;
		}
		elementCount = 0;
	}

	/**
	 * Ensures that the list can hold at least the number of elements specified
	 * by the argument, <code>minCapacity</code>, without growing its internal
	 * storage.
	 *
	 * @param minCapacity the desired minimum capacity.
	 */
	public void ensureCapacity(
		int minCapacity)
	{
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity) {
			Object[] oldData = elementData;
			int newCapacity;
			if (capacityIncrement > 0) {
				newCapacity = oldCapacity+  capacityIncrement;
			}
			else {
				newCapacity = (oldCapacity >> 1);
			}
			// The new array is never smaller than minCapacity, whatever the increment gives.
			elementData = new Object[newCapacity < minCapacity ? minCapacity : newCapacity];
			// Only the first elementCount slots are copied; the rest of the new array stays null.
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}

	/**
	 * Throws IndexOutOfBoundsException unless 0 <= index < size().
	 */
	public Object get(int index)
	{
		checkIndex(index);
		return elementData[index];
	}

	/**
	 * Removes the element at the specified index from the list.
	 * 
	 * @param index Index of the element to be removed.
	 * @return The removed element.
	 */
	public Object remove(
		int index)
	{
		checkIndex(index);
		Object oldValue = elementData[index];
		removeAt(index);
		return oldValue;
	}

	/**
	 * Returns the number of elements in this list.
	 *
	 * @return  the number of components in this list.
	 */
	public int size()
	{
		return elementCount;
	}
}
