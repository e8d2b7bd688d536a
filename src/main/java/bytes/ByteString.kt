/*
 * Wraps a byte array as a value: equality and hashing go by content, and ranges are compared
 * without throwing. write links the same array into a Buffer's circular segment list. The hash is
 * cached in a field, and Buffer tracks its head segment and total size.
 */
package bytes

import java.security.MessageDigest
import java.util.Base64

/**
 * An immutable sequence of bytes.
 */
open class ByteString(val data: ByteArray) {
    @Transient
    var hashCode: Int = 0

    open val size: Int
        get() = data.size

    open fun base64(): String = Base64.getEncoder().encodeToString(data)

    open fun utf8(): String = String(data, Charsets.UTF_8)

    open fun digest(algorithm: String) = ByteString(MessageDigest.getInstance(algorithm).digest(data))

    open fun getByte(pos: Int): Byte = data[pos]

    /**
     * Flips the comparison, so the other ByteString checks its own array against this array.
     */
    open fun rangeEquals(offset: Int, other: ByteString, otherOffset: Int, byteCount: Int): Boolean =
        other.rangeEquals(otherOffset, data, offset, byteCount)

    open fun rangeEquals(offset: Int, other: ByteArray, otherOffset: Int, byteCount: Int): Boolean =
        offset >= 0 && offset <= data.size - byteCount && otherOffset >= 0 && otherOffset <= other.size - byteCount &&
            ByteChecks.arrayRangeEquals(data, offset, other, otherOffset, byteCount)

    open fun internalArray(): ByteArray = data

    open fun toAsciiLowercase() = ByteString(ByteArray(data.size) { i ->
        data[i].let { if (it in 'A'.code..'Z'.code) (it + ('a' - 'A')).toByte() else it }
    })

    /** Appends these bytes to the buffer, sharing the array. */
    open fun write(buffer: Buffer) {
        val segment = Segment(data, 0, data.size, true, false)
        // With a head, the segment is pushed after head.prev, which is the last segment. An empty
        // buffer gets the segment as a one-item ring that points at itself.
        buffer.head?.prev?.push(segment) ?: run {
            segment.prev = segment
            segment.next = segment
            buffer.head = segment
        }
        buffer.size += data.size
    }

    override fun equals(other: Any?) = other === this ||
        other is ByteString && other.size == size && other.rangeEquals(0, data, 0, size)

    override fun hashCode(): Int {
        if (hashCode == 0) hashCode = data.contentHashCode()
        return hashCode
    }

    override fun toString() = "[size=$size hex=${data.joinToString("") { "%02x".format(it) }}]"

    companion object {
        val EMPTY = ByteString(ByteArray(0))
    }
}

/**
 * Bytes held in a circular list of segments; head is the first, null when empty.
 */
class Buffer {
    var head: Segment? = null
    var size = 0L
}
