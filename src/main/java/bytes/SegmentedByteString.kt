/*
 * Presents bytes spread over several arrays as one ByteString without joining them. A lookup maps
 * a logical position to a segment through directory using segmentIndex's binary search, then reads
 * from that segment's start position. Text, base64, lowercase and toString results flatten into a
 * plain ByteString first. Digest, hashCode, equality and writing to a Buffer walk the segments in
 * order.
 */
package bytes

import java.security.MessageDigest
import java.util.Arrays

/**
 * Take two segments: five bytes starting at index 10 of the first array, and three starting at
 * index 0 of the second. Then directory is [5, 8, 10, 0], with the cumulative ends first and the
 * start positions second.
 */
internal class SegmentedByteString internal constructor(
    @Transient val segments: Array<ByteArray>,
    /**
     * For each segment, the byte count up to the end of that segment, followed by each segment's
     * start position in its byte array.
     */
    @Transient val directory: IntArray
) :
    ByteString(ByteString.EMPTY.data) {

    /**
     * The last segment's cumulative end is the total length, 8 in the example above.
     */
    override val size : Int
        get() = directory[segments.size - 1]

    override fun base64(): String {
        return toByteString().base64()
    }

    override fun utf8(): String {
        return toByteString().utf8()
    }

    /**
     * Each segment's slice is fed to the digest in order, giving the same hash as the flattened
     * bytes without allocating them.
     */
    override fun digest(algorithm: String): ByteString {
        val messageDigest: MessageDigest = MessageDigest.getInstance(algorithm)
        val segmentCount: Int = segments.size
        var segmentOffset = 0
        var segmentIndex = 0
        while (segmentIndex < segmentCount) {
            val segmentPos = directory[segmentCount + segmentIndex]
            val nextSegmentOffset = directory[segmentIndex]
            messageDigest.update(
                segments[segmentIndex],
                segmentPos,
                nextSegmentOffset - segmentOffset
            )
            segmentOffset = nextSegmentOffset
            segmentIndex++
        }
        return ByteString(messageDigest.digest())
    }

    override fun getByte(pos: Int): Byte {
        ByteChecks.checkOffsetAndCount(directory[segments.size - 1].toLong(), pos.toLong(), 1L)
        // For pos 6 in the example, segmentIndex returns 1, whose logical start is 5 and array
        // start is 0, so index 1 of the second array is read.
        val segment: Int = segmentIndex(pos)
        val segmentOffset = if (segment == 0) 0 else directory[segment - 1]
        val segmentPos = directory[segments.size + segment]
        return segments[segment][pos - segmentOffset + segmentPos]
    }

    override fun rangeEquals(
        offset: Int, other: ByteString, otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // Returns false rather than throwing when the range is negative or runs past this string's
        // end.
        if (offset < 0 || offset > size - byteCount) return false

        var otherOffset = otherOffset
        var segmentIndex: Int = segmentIndex(offset)
        var pos = offset
        val limit = pos + byteCount
        while (pos < limit) {
            val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            // count stops at the range end or this segment's end, whichever comes first, so each
            // pass compares one contiguous piece.
            val count = minOf(limit, segmentOffset + segmentSize) - pos
            if (!other.rangeEquals(
                    otherOffset,
                    segments[segmentIndex], pos - segmentOffset + segmentPos, count
                )
            ) {
                return false
            }
            otherOffset += count
            pos += count
            segmentIndex++
        }
        return true
    }

    override fun rangeEquals(
        offset: Int, other: ByteArray, otherOffset: Int,
        byteCount: Int
    ): Boolean {
        // This overload also checks the array's own bounds before comparing.
        if (offset < 0 || offset > size - byteCount ||
            otherOffset < 0 || otherOffset > other.size - byteCount
        ) {
            return false
        }
        var otherOffset = otherOffset
        var segmentIndex: Int = segmentIndex(offset)
        var pos = offset
        val limit = pos + byteCount
        while (pos < limit) {
            val segmentOffset = if (segmentIndex == 0) 0 else directory[segmentIndex - 1]
            val segmentSize = directory[segmentIndex] - segmentOffset
            val segmentPos = directory[segments.size + segmentIndex]
            val count = minOf(limit, segmentOffset + segmentSize) - pos
            if (!ByteChecks.arrayRangeEquals(
                    segments[segmentIndex], pos - segmentOffset + segmentPos,
                    other, otherOffset, count
                )
            ) {
                return false
            }
            otherOffset += count
            pos += count
            segmentIndex++
        }
        return true
    }

    fun segmentIndex(pos: Int): Int {
        // Searching for pos + 1 among the cumulative ends finds the first segment ending after
        // pos. Pos 4 looks for 5 and hits index 0. Pos 5 looks for 6, misses, and inv of the
        // negative result gives insertion point 1.
        val i: Int = Arrays.binarySearch(directory, 0, segments.size, pos + 1)
        return if (i >= 0) i else i.inv()
    }

    /**
     * Returns a fresh copy on every call, so writes to it don't reach the segments.
     */
    override fun internalArray(): ByteArray {
        return toByteArray()
    }

    fun toByteArray(): ByteArray {
        val result = ByteArray(size)
        val segmentCount: Int = segments.size
        var segmentOffset = 0
        var resultPos = 0
        var segmentIndex = 0
        while (segmentIndex < segmentCount) {
            val segmentPos = directory[segmentCount + segmentIndex]
            val nextSegmentOffset = directory[segmentIndex]
            val byteCount = nextSegmentOffset - segmentOffset
            segments[segmentIndex].copyInto(
                destination = result,
                destinationOffset = resultPos,
                startIndex = segmentPos,
                endIndex = segmentPos + byteCount
            )
            resultPos += byteCount
            segmentOffset = nextSegmentOffset
            segmentIndex++
        }
        return result
    }

    override fun toAsciiLowercase(): ByteString {
        return toByteString().toAsciiLowercase()
    }

    /**
     * Appends shared, non-owner Segment views of the same arrays, so no bytes are copied and the
     * buffer may not write into them.
     */
    override fun write(buffer: Buffer) {
        val segmentCount: Int = segments.size
        var segmentOffset = 0
        var segmentIndex = 0
        while (segmentIndex < segmentCount) {
            val segmentPos = directory[segmentCount + segmentIndex]
            val nextSegmentOffset = directory[segmentIndex]
            val byteCount = nextSegmentOffset - segmentOffset
            val segment = Segment(segments[segmentIndex], segmentPos, segmentPos + byteCount, true, false)
            // An empty buffer gets the first segment as a one-node circular list. Later segments
            // are pushed after the tail, head.prev.
            if (buffer.head == null) {
                segment.prev = segment
                segment.next = segment
                buffer.head = segment
            } else {
                buffer.head!!.prev!!.push(segment)
            }
            segmentOffset = nextSegmentOffset
            segmentIndex++
        }
        buffer.size += size.toLong()
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }
        return if (other is ByteString) {
            (other.size == size && rangeEquals(
                offset = 0, other = other, otherOffset = 0, byteCount = size))
        } else false
    }

    override fun hashCode(): Int {
        // Zero means not yet computed, so a content hash that is itself zero is recomputed on
        // every call.
        var result = hashCode
        if (result != 0) {
            return result
        }

        // Hash the bytes of all segments in order and cache the result.
        result = 1
        val segmentCount: Int = segments.size
        var segmentOffset = 0
        var segmentIndex = 0
        while (segmentIndex < segmentCount) {
            var segmentPos = directory[segmentCount + segmentIndex]
            val nextSegmentOffset = directory[segmentIndex]
            val data = segments[segmentIndex]
            val limit = nextSegmentOffset - segmentOffset + segmentPos
            while (segmentPos < limit) {
                result = result * 31 + data[segmentPos]
                segmentPos++
            }
            segmentOffset = nextSegmentOffset
            segmentIndex++
        }
        hashCode = result
        return result
    }

    override fun toString(): String {
        return toByteString().toString()
    }

    fun toByteString(): ByteString {
        return ByteString(toByteArray())
    }
}
