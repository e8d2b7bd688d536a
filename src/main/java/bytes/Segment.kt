package bytes

/**
 * A segment of a buffer.
 *
 * Each segment in a buffer is a circularly-linked list node referencing the following and
 * preceding segments in the buffer.
 *
 * The underlying byte arrays of segments may be shared between buffers and byte strings. Only the
 * owner segment is allowed to write to its byte array. Positions, limits, prev, and next
 * references are not shared.
 */
class Segment {
    /** The bytes held by this segment.  */
    val data: ByteArray

    /** The first byte of available data ready to be read from.  */
    var pos: Int = 0

    /** The first byte of available data ready to be written to.  */
    var limit: Int = 0

    /** True if other segments or byte strings use the same byte array.  */
    var shared = false

    /** True if this segment owns the byte array and can append to it, extending `limit`.  */
    var owner = false

    /** Next segment in a circularly-linked list.  */
    var next: Segment? = null

    /** Previous segment in a circularly-linked list.  */
    var prev: Segment? = null

    constructor() {
        data = ByteArray(SIZE)
        owner = true
        shared = false
    }

    constructor(data: ByteArray, pos: Int, limit: Int, shared: Boolean, owner: Boolean) {
        this.data = data
        this.pos = pos
        this.limit = limit
        this.shared = shared
        this.owner = owner
    }

    /**
     * Removes this segment from the circularly-linked list and returns its successor. The returned
     * segment is null if the list is empty after popping.
     */
    fun pop(): Segment? {
        // Read before unlinking. A segment linked to itself is the only node, so popping it leaves
        // an empty list and returns null.
        val result = if (next === this) null else next
        prev!!.next = next
        next!!.prev = prev
        // Clearing both links means a popped segment holds no references into the list it left.
        next = null
        prev = null
        return result
    }

    /**
     * Appends `segment` after this segment in the circularly-linked list. Returns the pushed
     * segment.
     */
    fun push(segment: Segment): Segment {
        // Requires this segment to already be in a list, with next non-null. A lone segment must
        // first link to itself, as SegmentedByteString.write does.
        segment.prev = this
        segment.next = next
        next!!.prev = segment
        next = segment
        return segment
    }

    /**
     * Returns a new segment that shares the underlying byte array with this. Adjusting pos and limit
     * are safe but writes are forbidden. This also marks the current segment as shared.
     */
    fun sharedCopy(): Segment {
        // Marking this as shared keeps the owner from compacting these bytes in place under the
        // copy's view.
        shared = true
        return Segment(data, pos, limit, /* shared= */true, /* owner= */false)
    }

    /**
     * Moves `byteCount` bytes from this segment to `sink`.
     */
    fun writeTo(sink: Segment, byteCount: Int) {
        check(sink.owner) { "only owner can write" }
        // Example: limit 8000, pos 5000 and byteCount 1000 would run past 8192. Shifting the 3000
        // unread bytes to index 0 leaves room up to 4000.
        if (sink.limit + byteCount > SIZE) {
            // We can't fit byteCount bytes at the sink's current position. Shift sink first.
            if (sink.shared) throw IllegalArgumentException()
            // Even after shifting, the unread bytes plus byteCount must fit in SIZE.
            if (sink.limit + byteCount - sink.pos > SIZE) throw IllegalArgumentException()
            // Moves the unread bytes to index 0, since copyInto's destinationOffset defaults to 0.
            sink.data.copyInto(
                sink.data, startIndex = sink.pos,
                endIndex = sink.limit
            )
            sink.limit -= sink.pos
            sink.pos = 0
        }

        data.copyInto(
            destination = sink.data,
            destinationOffset = sink.limit,
            startIndex = pos,
            endIndex = pos + byteCount
        )
        sink.limit += byteCount
        pos += byteCount
    }

    companion object {
        /** The size of all segments in bytes.  */
        const val SIZE = 8192
    }
}
