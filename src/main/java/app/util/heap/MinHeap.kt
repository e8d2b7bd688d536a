/*
 * Keeps items in an array-backed binary min-heap, where the parent of slot i is slot (i - 1) / 2.
 * Each item records its own slot and its owning heap, so an item can be removed from the middle.
 * add grows the array, appends the item and sifts it up. removeAt fills the gap with the last item
 * and sifts that item up or down. swap keeps each item's recorded slot in step with the array.
 * Only poll takes the heap's lock.
 */
package app.util.heap

import tasks.TaskQueue

/** Min-heap based on item's heapIndex and Comparable. */
open class MinHeap<T>
        where T : HeapNode, T : Comparable<T> {
    /**
     * Allocated on the first add; slots from _size onward are null.
     */
    var items: Array<T?>? = null
    @Volatile
    private var _size = 0

    fun add(item: T) {
        // Each added item must also be a TaskQueue.QueuedTask, or this cast throws.
        val task = item as TaskQueue.QueuedTask
        task.setHeap(this)
        val items = this.items
        if (items == null) {
            @Suppress("UNCHECKED_CAST")
            this.items = arrayOfNulls<HeapNode>(DEFAULT_CAPACITY) as Array<T?>
        } else if (_size >= items.size) {
            // Doubles the array: a full array of 4 grows to 8, then to 16.
            this.items = items.copyOf(_size * 2)
        }

        val i = _size++
        this.items!![i] = item
        // The slot is recorded before siftUp, because from then on swap keeps it updated.
        task.heapIndex = i
        siftUp(i)
    }

    /**
     * Returns the smallest item without removing it, or null before the first add or when the heap
     * is empty.
     */
    fun peek(): T? {
        return items?.get(0)
    }

    fun isEmpty(): Boolean = _size == 0

    /**
     * Requires atIndex < _size. Example: with size 5, removing slot 1 moves the item from slot 4
     * into slot 1 and then compares it with slot 0.
     */
    fun removeAt(atIndex: Int): T {
        val items = this.items!!
        _size--
        // when removing an element with index < size, it's replaced by the last element in the heap,
        // which can be smaller than the removed element and, therefore, needs be sifted up
        if (atIndex < _size) {
            swap(atIndex, _size)

            val parentIndex = (atIndex - 1) / 2
            if ((0 < atIndex) && (items[atIndex]!! < items[parentIndex]!!)) {
                swap(atIndex, parentIndex)
                siftUp(parentIndex)
            } else {
                var index = atIndex
                while (true) {
                    var minIndex = 2 * index + 1
                    // With no left child, index is a leaf, so the item is in place.
                    if (minIndex >= _size) break
                    val rightIndex = minIndex + 1
                    if (rightIndex < _size && items[rightIndex]!! < items[minIndex]!!) minIndex = rightIndex
                    if (items[index]!! <= items[minIndex]!!) break
                    swap(index, minIndex)
                    index = minIndex
                }

            }
        }
        // don't retain removed element in array, help GC
        val returnValue = items[_size]!!
        // Resets the removed item's heap link, and its slot to -1, marking it as outside any heap.
        returnValue.setHeap(null)
        returnValue.setIndex(-1)
        items[_size] = null
        return returnValue
    }

    fun poll(): T? {
        synchronized(this) {
            // Slot 0 holds the minimum.
            if (_size > 0) return removeAt(0)
            return null
        }
    }

    /**
     * Moves the item at atIndex toward the root while it is smaller than its parent.
     */
    fun siftUp(atIndex: Int) {
        var atIndex = atIndex
        val items = this.items!!
        while (atIndex > 0) {
            val parentIndex = (atIndex - 1) / 2
            if (items[parentIndex]!! <= items[atIndex]!!) break // all is fine -- heap conditions are satisfies
            swap(atIndex, parentIndex)
            atIndex = parentIndex
        }
    }

    fun swap(i: Int, j: Int) {
        val items = this.items!!
        val ii = items[j]!!
        val jj = items[i]!!
        items[i] = ii
        items[j] = jj
        // Both moved items record their new slots.
        ii.setIndex(i)
        jj.setIndex(j)
    }

    companion object {
        private const val DEFAULT_CAPACITY = 4
    }
}
