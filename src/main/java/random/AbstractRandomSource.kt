package random

import java.util.Random

/**
 * A random source over a java.util.Random that subclasses supply.
 */
abstract class AbstractRandomSource : RandomSource() {
    abstract fun getRandom(): Random

    override fun nextBounded(bound: Int): Int = getRandom().nextInt(bound)
}

/** One Random for each thread. */
class RandomStorage : ThreadLocal<Random>() {
    override fun initialValue() = Random()
}
