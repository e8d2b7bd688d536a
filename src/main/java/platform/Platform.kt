package platform

/** The platform the code runs on. */
class Platform private constructor() {
    companion object {
        val instance = Platform()
    }
}
