/*
 * Unit tests, with no Robolectric runner, for the app's own library classes: segmented byte
 * strings and buffer segments, a socket timeout, a task min-heap, a random source, integer ranges
 * and progressions, class references and lambdas, and sequences. Each test builds its objects
 * directly and checks them against hand-worked values or the JDK, such as MessageDigest for the
 * digest. The segmented fixture is used only by the first test.
 */
package ir.meldemex.govahinameplus

import app.util.heap.MinHeap
import bytes.Buffer
import bytes.ByteString
import bytes.Segment
import bytes.SegmentedByteString
import bytes.SocketAsyncTimeout
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import random.RandomSource
import random.ThreadLocalRandomSource
import ranges.IntProgression
import ranges.IntProgressionIterator
import ranges.IntRange
import reflect.ClassReference
import reflect.Lambda
import sequence.DropSequence
import sequence.FlowCollector
import sequence.TransformingSequence
import sequence.asSequence
import tasks.TaskQueue
import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

class LibraryTest {
    /** "abcdef" read from "xxabc" at 2 and "defyy" at 0. */
    private val segmented = SegmentedByteString(arrayOf("xxabc".toByteArray(), "defyy".toByteArray()), intArrayOf(3, 6, 2, 0))

    @Test
    fun segmentedByteStringReadsAcrossItsSegments() {
        // The directory holds running end offsets (3, 6) followed by start positions (2, 0). The
        // size is the last end offset, 6. Index 4 lies past end offset 3, so it is read from
        // "defyy" at 0 + (4 - 3) = 1, which is 'e'.
        assertEquals(6, segmented.size)
        assertEquals('e'.code.toByte(), segmented.getByte(4))
        assertArrayEquals("abcdef".toByteArray(), segmented.toByteArray())
        assertEquals("abcdef", segmented.utf8())
        assertEquals("YWJjZGVm", segmented.base64())
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest("abcdef".toByteArray()), segmented.digest("SHA-1").data)
        // Compares bytes 2 to 4 of segmented, "cde", with bytes 1 to 3 of "xcdey", also "cde". The
        // next check differs in its last byte. The one after asks for 2 bytes from offset 5 when
        // only 1 remains. Both of those are false.
        assertTrue(segmented.rangeEquals(2, ByteString("xcdey".toByteArray()), 1, 3))
        assertFalse(segmented.rangeEquals(2, "cdx".toByteArray(), 0, 3))
        assertFalse(segmented.rangeEquals(5, "fg".toByteArray(), 0, 2))
        // Equality and hash code follow the bytes, not how they are split into segments.
        assertEquals(ByteString("abcdef".toByteArray()), segmented)
        assertEquals(ByteString("abcdef".toByteArray()).hashCode(), segmented.hashCode())
        assertEquals("abcdef", segmented.toAsciiLowercase().utf8())
        // Index 6 is one past the last byte.
        try { segmented.getByte(6); throw AssertionError() } catch (e: ArrayIndexOutOfBoundsException) {}

        val buffer = Buffer()
        // Writing keeps the split: the buffer gets one segment per source segment, each holding
        // only the range the directory selects. The segments are linked in a ring that closes back
        // on head.
        segmented.write(buffer)
        assertEquals(6L, buffer.size)
        assertEquals("abc", String(buffer.head!!.data, buffer.head!!.pos, buffer.head!!.limit - buffer.head!!.pos))
        assertEquals("def", String(buffer.head!!.next!!.data, buffer.head!!.next!!.pos, 3))
        assertSame(buffer.head, buffer.head!!.next!!.next)
    }

    @Test
    fun segmentsPushPopAndCompactWhenWritten() {
        // A lone segment points to itself in both directions, which is the ring form that push and
        // pop work on.
        val head = Segment().also { it.next = it; it.prev = it }
        val second = head.push(Segment())
        assertSame(second, head.next)
        // pop unlinks the segment and returns its successor. head, alone again, has no successor
        // to return, so its pop gives null.
        assertSame(head, second.pop())
        assertNull(head.pop())

        val source = Segment("0123456789".toByteArray(), 0, 10, false, true)
        // 8190 + 4 runs past the end of the sink's array. writeTo therefore first moves the 190
        // unread bytes (8190 - 8000) to the front, leaving pos 0 and limit 190. It then appends
        // the four bytes at 190, so the limit ends at 194.
        val sink = Segment().apply { pos = 8000; limit = 8190 }
        source.writeTo(sink, 4)
        assertEquals(0, sink.pos)
        assertEquals(194, sink.limit)
        assertEquals("0123", String(sink.data, 190, 4))
        // The source's pos advances by the number of bytes written.
        assertEquals(4, source.pos)
        val shared = source.sharedCopy()
        // Taking a shared copy marks the source as shared and the copy as not its owner. Writing
        // into a segment that is not the owner throws IllegalStateException.
        assertTrue(source.shared && !shared.owner)
        try { source.writeTo(shared, 1); throw AssertionError() } catch (e: IllegalStateException) {}
    }

    @Test
    fun socketTimeoutClosesTheSocketAndReportsTimeout() {
        val socket = Socket()
        // 20 ms is far shorter than the block's 500 ms sleep, so the timeout fires first and
        // closes the socket. The IOException the block throws afterwards is wrapped in a
        // SocketTimeoutException with the message timeout, which keeps it as the cause.
        val timeout = SocketAsyncTimeout(socket).apply { timeout(20, TimeUnit.MILLISECONDS) }
        val cause = IOException("read")
        try {
            timeout.withTimeout<Unit> { Thread.sleep(500); throw cause }
            throw AssertionError()
        } catch (e: SocketTimeoutException) {
            assertEquals("timeout", e.message)
            assertSame(cause, e.cause)
        }
        assertTrue(socket.isClosed)
    }

    /**
     * Orders tasks by at; QueuedTask supplies the heapIndex field that the heap keeps up to date.
     */
    class Task(val at: Int) : TaskQueue.QueuedTask(), Comparable<Task> {
        override fun compareTo(other: Task) = at.compareTo(other.at)
    }

    @Test
    fun minHeapPollsInOrderAndKeepsEachTasksIndex() {
        val heap = MinHeap<Task>()
        val tasks = listOf(5, 3, 8, 1, 9, 2).map(::Task)
        tasks.forEach(heap::add)
        assertEquals(1, heap.peek()!!.at)
        // Every occupied slot of the backing array must match the heapIndex of the task in it, so
        // removeAt can be given a task's heapIndex directly.
        heap.items!!.forEachIndexed { i, task -> if (task != null) assertEquals(i, task.heapIndex) }
        val eight = tasks[2]
        assertSame(eight, heap.removeAt(eight.heapIndex))
        // A removed task's index is reset to -1.
        assertEquals(-1, eight.heapIndex)
        // generateSequence stops at the first null from poll, so the list holds the five remaining
        // tasks in ascending order.
        assertEquals(listOf(1, 2, 3, 5, 9), generateSequence { heap.poll() }.map { it.at }.toList())
        assertTrue(heap.isEmpty())
    }

    @Test
    fun randomSourceStaysWithinItsBound() {
        assertTrue(RandomSource.instance is ThreadLocalRandomSource)
        // All 200 draws from nextBounded(3) must lie in 0 until 3, and each of the three values
        // must appear at least once.
        val values = (1..200).map { RandomSource.factory.nextBounded(3) }
        assertEquals(setOf(0, 1, 2), values.toSet())
    }

    @Test
    fun rangesAndProgressionsIterateToTheirLastStep() {
        assertEquals(listOf(1, 2, 3, 4), IntRange(1, 4).toList())
        assertEquals("1..4", IntRange(1, 4).toString())
        // A range whose start exceeds its end is empty, equals EMPTY and hashes to -1.
        assertEquals(IntRange.EMPTY, IntRange(5, 2))
        assertEquals(-1, IntRange(5, 2).hashCode())
        assertTrue(IntRange(5, 2).toList().isEmpty())
        // The last element is the final step that does not pass the bound. Stepping by 3 up to 8
        // gives 1, 4, 7. Stepping by -3 down to 5 gives 9, 6.
        assertEquals(listOf(1, 4, 7), IntProgression(1, 8, 3).toList())
        assertEquals(listOf(9, 6), IntProgression(9, 5, -3).toList())
        // Start, end and step all set to 1 give exactly one element; a further next throws.
        val iterator = IntProgressionIterator(1, 1, 1)
        assertEquals(1, iterator.next())
        assertFalse(iterator.hasNext())
        try { iterator.next(); throw AssertionError() } catch (e: NoSuchElementException) {}
    }

    @Test
    fun reflectionEqualityAndLambdaArity() {
        // ClassReference equality compares the class only; the second argument plays no part in
        // it.
        assertEquals(ClassReference(String::class.java, "m"), ClassReference(String::class.java, "n"))
        assertFalse(ClassReference(String::class.java, "m") == ClassReference(Int::class.java, "m"))
        val plusOne = object : Lambda<Int>(1), (Int) -> Int { override fun invoke(p: Int) = p + 1 }
        assertEquals(1, plusOne.arity)
        // toString names the arity, as Function1 for a one-argument lambda.
        assertTrue(plusOne.toString().startsWith("Function1<"))
    }

    @Test
    fun sequencesDropTransformAndRunOnce() = runBlocking {
        val dropped = DropSequence(sequenceOf(1, 2, 3, 4, 5), 2)
        assertEquals(listOf(3, 4, 5), dropped.toList())
        // Dropping from a DropSequence counts from what it already yields. One more after the
        // first two leaves 4 and 5.
        assertEquals(listOf(4, 5), dropped.drop(1).toList())
        assertEquals(listOf("3", "4", "5"), TransformingSequence(dropped) { it.toString() }.toList())
        // A sequence over an iterator can be walked only once; the second toList throws
        // IllegalStateException.
        val once = listOf(1, 2).iterator().asSequence()
        assertEquals(listOf(1, 2), once.toList())
        try { once.toList(); throw AssertionError() } catch (e: IllegalStateException) {}
        val collected = mutableListOf<Int>()
        val collector = object : FlowCollector<Int>() { override suspend fun emit(value: Int) { collected += value } }
        // Each element that dropped yields goes through the collector's suspending emit, which
        // appends it to collected.
        dropped.forEach { collector.emit(it) }
        assertEquals(listOf(3, 4, 5), collected)
    }
}
