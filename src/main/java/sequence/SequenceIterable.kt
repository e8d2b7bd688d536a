/*
 * Lets a Sequence be used where an Iterable is expected by forwarding each iterator call to it.
 */
package sequence

/**
 * [Iterable] wrapper around [Sequence].
 */

internal class SequenceIterable<out T>(private val sequence: Sequence<T>) : Iterable<T> {
    override fun iterator(): Iterator<T> = sequence.iterator()
}
