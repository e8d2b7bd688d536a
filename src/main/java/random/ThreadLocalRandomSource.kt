/*
 * Supplies a Random through the getRandom hook, read from a RandomStorage.
 */
package random

import java.util.Random

class ThreadLocalRandomSource : AbstractRandomSource() {
    private val implStorage = RandomStorage()

    override fun getRandom(): Random {
        return implStorage.get()
    }
}
