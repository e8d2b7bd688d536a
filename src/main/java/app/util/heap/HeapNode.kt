package app.util.heap

/** An item that knows the heap it is in and its index there. */
interface HeapNode {
    fun setHeap(heap: MinHeap<*>?)
    fun setIndex(index: Int)
}
