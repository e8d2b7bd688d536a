/*
 * An IntProgression with step 1 whose equality treats all empty ranges as one, so any two empty
 * ranges are equal and share the hash -1.
 */
package ranges

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive,1) {
    /**
     * For example, 2..5 hashes to 31*2+5 = 67.
     */
    override fun hashCode(): Int = if (isEmpty()) -1 else 31 * start + endInclusive

    override fun equals(other: Any?): Boolean {
        if (other  is IntRange) {
            if (isEmpty() && other.isEmpty()) return true
            return start == other.start && endInclusive == other.endInclusive
        }
        return false
    }

    override fun isEmpty(): Boolean = start > endInclusive

    override fun toString(): String = "$start..$endInclusive"

    companion object {
        val EMPTY: IntRange = IntRange(1, 0)
    }
}
