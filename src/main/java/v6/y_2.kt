package v6

/**
 * An iterator over Ints whose next value comes from a().
 */
abstract class y_2 : Iterator<Int> {
    final override fun next(): Int = a()

    abstract fun a(): Int
}
