package sequence

/**
 * A sequence which returns the results of applying the given [transformer] function
 * to the values in the underlying [sequence].
 */
class TransformingSequence<T, R>
/**
 * Creates a sequence which returns the results of applying the given [transformer] function to the values
 * in the underlying [sequence].
 */
    (private val sequence: Sequence<T>, private val transformer: (T) -> R) : Sequence<R> {
    /**
     * Values are not cached; the transformer runs again on every pass over the sequence.
     */
    override fun iterator(): Iterator<R> = object : Iterator<R> {
        val iterator = sequence.iterator()
        override fun next(): R {
            // Once the source is exhausted, this throws from the underlying next.
            return transformer(iterator.next())
        }

        override fun hasNext(): Boolean {
            return iterator.hasNext()
        }
    }
}
