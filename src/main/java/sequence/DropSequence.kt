package sequence

/**
 * A sequence that returns the values from the underlying [sequence], skipping the first [count] values.
 */

class DropSequence<T>(private val sequence: Sequence<T>, internal val count: Int) : Sequence<T>, DropTakingSequence<T> {
    init {
        require(count >= 0) { "count must be non-negative, but was $count." }
    }

    override fun drop(n: Int): Sequence<T> {
        val newCount = count + n
        // Counts are merged into one wrapper to avoid nesting; if the sum overflows Int and turns
        // negative, this sequence is wrapped instead.
        return if (newCount < 0) DropSequence(this, n) else DropSequence(sequence, newCount)
    }

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private val iterator = sequence.iterator()
        // Each iterator keeps its own counter, so every new iteration skips the first count values
        // again.
        private var left = count

        private fun drop() {
            // Lazily burn up values to drop them
            while (left > 0 && iterator.hasNext()) {
                iterator.next()
                left--
            }
        }

        override fun hasNext(): Boolean {
            // Skipping is deferred to the first hasNext or next call, not done when the iterator
            // is created.
            drop()
            return iterator.hasNext()
        }

        override fun next(): T {
            drop()
            return iterator.next()
        }
    }
}
