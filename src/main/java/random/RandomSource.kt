package random

import platform.Platform
import java.util.Objects

abstract class RandomSource {
    /**
     * @param bound - The upper bound for the result to be returned. Must be positive.
     * @return Returns a random integer greater than or equal to `0` and less than the specified [bound].
     */
    abstract fun nextBounded(bound: Int): Int

    class DefaultRandomSource : RandomSource() {
        override fun nextBounded(bound: Int): Int {
            // The cast holds because the companion init always assigns a ThreadLocalRandomSource.
            return (instance as AbstractRandomSource).getRandom().nextInt(bound)
        }
    }

    companion object {
        val instance: RandomSource

        init {
            // Platform.instance must be non-null before the source is created, otherwise init
            // throws.
            Objects.requireNonNull(Platform.instance)
            instance = ThreadLocalRandomSource()
        }

        val factory = DefaultRandomSource()
    }
}
