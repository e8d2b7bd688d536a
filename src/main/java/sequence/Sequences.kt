package sequence

/**
 * Wraps this iterator into a sequence that can be iterated only once.
 */

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    val sequence: Sequence<T> = IteratorSequence(this)
    // The shared iterator cannot restart, so the sequence is limited to one iteration.
    return if (sequence !is ConstrainedOnceSequence<*>) ConstrainedOnceSequence(sequence) else sequence
}
