package sequence

/**
 * A sequence that returns the values from the underlying [iterator].
 */

internal class IteratorSequence<T>(private val iterator: Iterator<T>) : Sequence<T> {
    /**
     * The same iterator is returned on every call, so a second pass resumes where the first
     * stopped.
     */
    override fun iterator(): Iterator<T> = iterator
}
