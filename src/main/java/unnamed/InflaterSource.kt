package unnamed

import java.io.EOFException
import java.io.IOException
import java.util.zip.DataFormatException
import java.util.zip.Inflater

/**
 * A source that uses [Inflater][java.util.zip.Inflater] to decompress data read from
 * another source.
 */
class InflaterSource
internal constructor(
  private val source: BufferedSource,
  private val inflater: Inflater
) : Source {

  // Bytes of the source's head segment handed to the inflater and not yet skipped in the source.
  private var pendingInput: Int = 0
  private var closed: Boolean = false

  // Skips from the source only the bytes the inflater consumed. The unconsumed bytes stay buffered
  // for the next refill. For example, with pendingInput 100 and remaining 30, it skips 70 and
  // pendingInput becomes 30.
  private fun releaseConsumedInput() {
    if (pendingInput == 0) return
    val toRelease = pendingInput - inflater.remaining
    pendingInput -= toRelease
    source.skip(toRelease.toLong())
  }

  // Feeds the source's head segment to the inflater; returns true if the source is exhausted.
  fun refillInput(): Boolean {
    // While the inflater still holds input, nothing new is fed and the method returns false.
    when {
      inflater.needsInput() -> {
        when {
          source.exhausted() -> return true
          else -> {
            // The !! relies on a non-exhausted source having a buffered head segment.
            val bufferFromSource = source.buffer.head!!

            val sourceStart = bufferFromSource.pos
            val sourceEnd = bufferFromSource.limit

            // The inflater reads the segment's array directly, so these bytes may be skipped only
            // after inflation, in releaseConsumedInput.
            pendingInput = sourceEnd - sourceStart
            inflater.setInput(bufferFromSource.data, sourceStart, pendingInput)
          }
        }
      }
      else -> return false
    }
    return false
  }

  fun inflate(sink: Buffer, byteCount: Long): Long {
    if (byteCount < 0) throw IllegalArgumentException("byteCount < 0: $byteCount")
    if (closed) throw IllegalStateException("closed")
    if (byteCount == 0L) return 0

    try {
      val tail = sink.writableSegment(1)
      // 8192 is the segment size.
      val toRead = minOf(byteCount, (8192 - tail.limit).toLong()).toInt()

      // Decompress the inflater's compressed data.
      refillInput()
      // Output is limited to the tail's free space. For example, with tail.limit at 8000, at most
      // 192 bytes are written.
      val bytesInflated = inflater.inflate(tail.data, tail.limit, toRead)
      releaseConsumedInput()
      when {
        bytesInflated > 0 -> {
          tail.limit += bytesInflated
          sink.size += bytesInflated.toLong()
          return bytesInflated.toLong()
        }
        // Nothing was inflated into a freshly allocated empty tail, so it is returned to the pool.
        tail.pos == tail.limit -> {
          // We allocated a tail segment, but didn't end up needing it. Recycle!
          sink.head = tail.pop()
          SegmentPool.recycle(tail)
          return 0
        }
        else -> return 0
      }
    } catch (e: DataFormatException) {
      throw IOException(e)
    }
  }

  override fun close() {
    if (closed) return
    // The inflater is ended once, because a second close returns early.
    inflater.end()
    closed = true
    source.close()
  }

  override fun read(sink: Buffer, byteCount: Long): Long {
    do {
      val bytesInflated = inflate(sink, byteCount)
      when {
        bytesInflated > 0 -> return bytesInflated
        // A finished stream, or one needing a preset dictionary, reports end of stream.
        inflater.finished() || inflater.needsDictionary() -> return -1
        // No output, with the inflater unfinished and no input left, means the compressed data was
        // truncated.
        source.exhausted() -> throw EOFException("source exhausted prematurely")
        else -> Unit
      }
    } while (true)
  }

  override fun timeout(): Timeout = source.timeout()
}
