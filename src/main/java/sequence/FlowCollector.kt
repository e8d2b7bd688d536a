/*
 * Receives values pushed one at a time through the suspending emit.
 */
package sequence

abstract class FlowCollector<in T> {
    abstract suspend fun emit(value: T)
}
