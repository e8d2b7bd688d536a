/*
 * Wraps a HeapNode so that its text form reads Removed[...].
 */
package app.util.heap

class RemovedWrapper(val value: HeapNode) {
    override fun toString() = "Removed[$value]"
}
