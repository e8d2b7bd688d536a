package ranges

import java.util.NoSuchElementException

class IntProgressionIterator(start: Int, val end: Int, val step: Int) : IntIterator() {

    /**
     * An empty progression parks next at end with more false, so the first nextInt() call throws instead
     * of returning end.
     */
    private var next = if (!(if (step > 0) start <= end else start >= end)) end else start

    private var more = if (step > 0) {
        start <= end
    } else {
        start >= end
    }

    override fun hasNext(): Boolean = more

    override fun nextInt(): Int {
        val result = next
        // Stops only when a value equals end, so end is the last value returned.
        if (result == end) {
            if (more) {
                more = false
            } else {
                throw NoSuchElementException()
            }
        } else {
            next = result + step
        }
        return result
    }
}
