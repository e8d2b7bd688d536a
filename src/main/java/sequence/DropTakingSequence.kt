package sequence

import java.util.concurrent.atomic.AtomicReference

/** A sequence that can drop its first items without wrapping itself again. */
interface DropTakingSequence<T> : Sequence<T> {
    fun drop(n: Int): Sequence<T>
}

/** A sequence that can be iterated only once. */
class ConstrainedOnceSequence<T>(sequence: Sequence<T>) : Sequence<T> {
    private val sequenceRef = AtomicReference(sequence)

    override fun iterator(): Iterator<T> =
        (sequenceRef.getAndSet(null) ?: throw IllegalStateException("This sequence can be consumed only once.")).iterator()
}
