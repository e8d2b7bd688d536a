package tasks

import app.util.heap.HeapNode
import app.util.heap.MinHeap

class TaskQueue {
    /** A task in a queue's heap; heapIndex is its place there, -1 when out of it. */
    open class QueuedTask : HeapNode {
        private var heap: MinHeap<*>? = null
        var heapIndex = -1

        override fun setHeap(heap: MinHeap<*>?) {
            this.heap = heap
        }

        override fun setIndex(index: Int) {
            heapIndex = index
        }
    }
}
