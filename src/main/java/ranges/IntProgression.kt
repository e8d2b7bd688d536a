package ranges

/**
 * The Ints from start by step; endInclusive is the last of them not past the given end.
 */
open class IntProgression(val start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    init {
        require(step != 0) { "Step must be non-zero." }
    }

    val endInclusive: Int = when {
        step > 0 && start < endInclusive -> endInclusive - Math.floorMod(endInclusive - start, step)
        step < 0 && start > endInclusive -> endInclusive + Math.floorMod(start - endInclusive, -step)
        else -> endInclusive
    }

    open fun isEmpty(): Boolean = if (step > 0) start > endInclusive else start < endInclusive

    override fun iterator(): Iterator<Int> = IntProgressionIterator(start, endInclusive, step)
}
