package bytes

import java.lang.AssertionError

/**
 * Range and error checks shared by the byte classes.
 */
object ByteChecks {
    /** Throws when offset and byteCount don't lie within size. */
    @JvmStatic
    fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
        if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
            throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
        }
    }

    /** True when byteCount bytes of a from aOffset equal those of b from bOffset. */
    @JvmStatic
    fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
        for (i in 0 until byteCount) {
            if (a[i + aOffset] != b[i + bOffset]) return false
        }
        return true
    }

    /** True for the assertion error Android raises when getsockname fails. */
    @JvmStatic
    fun isAndroidGetsocknameError(e: AssertionError) = e.cause != null && e.message?.contains("getsockname failed") == true
}
