package unnamed

internal val HEX_DIGITS = "0123456789abcdef".asUtf8ToByteArray()

/**
 * The caller must ensure the segment chain holds bytesLimit - bytesOffset bytes from segmentPos.
 * Otherwise next!! throws.
 */
internal fun rangeEquals(
    segment: Segment,
    segmentPos: Int,
    bytes: ByteArray,
    bytesOffset: Int,
    bytesLimit: Int): Boolean {
    var segment = segment

    var segmentPos = segmentPos

    var segmentLimit = segment.limit
    var data = segment.data

    var i = bytesOffset
    while (i < bytesLimit) {
        if (segmentPos == segmentLimit) {
            segment = segment.next!!
            data = segment.data
            segmentPos = segment.pos
            segmentLimit = segment.limit
        }

        if (data[segmentPos] != bytes[i]) {
            return false
        }
        segmentPos++
        i++
    }

    return true
}

/**
 * Reads the line that ends at [newline] and consumes the line terminator, which is either
 * '\n' or '\r\n'.
 */
internal fun Buffer.readUtf8Line(newline: Long): String {
    return when {
        // The newline > 0 guard keeps index -1 from being read for a line that starts at the
        // newline.
        newline > 0 && this[newline - 1] == '\r'.toByte() -> {
            // Read everything until '\r\n', then skip the '\r\n'.
            val result = l0(newline - 1L)
            k(2L)
            result
        }

        else -> {
            // Read everything until '\n', then skip the '\n'.
            val result = l0(newline)
            k(1L)
            result
        }
    }
}

/**
 * Returns the matched option's index, or -1 when none matches. When selectTruncated is true and
 * the buffer ends mid-match, returns -2, since more data could change the result.
 */
internal fun Buffer.selectPrefix(options: Options, selectTruncated: Boolean = false): Int {
    val head = head ?: return if (selectTruncated) -2 else -1

    var segment: Segment? = head
    var data = head.data
    var pos = head.pos
    var limit = head.limit

    val trie = options.trie
    var triePos = 0

    var prefixIndex = -1

    trie@ while (true) {
        // Each node starts with its count and the index of an option ending here, or -1.
        val trieChar = trie[triePos++]

        val possiblePrefixIndex = trie[triePos++]
        if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex
        }

        // Checked after reading the prefix index, so an option ending exactly at the buffer's end
        // is still recorded.
        if (segment == null) {
            break@trie
        }

        val nextStep: Int
        if (trieChar < 0) {
            // A negative count is a run of -trieChar bytes that must all match in order.
            val end = triePos + -trieChar
            while (true) {
                val byte = data[pos++].toInt() and 0xff
                if (byte != trie[triePos++]) return prefixIndex // Mismatch.
                val scanComplete = triePos == end

                // Move on to the next segment once this one is exhausted.
                if (pos == limit) {
                    segment = segment!!.next!!
                    pos = segment.pos
                    data = segment.data
                    limit = segment.limit
                    // Segments form a ring. Getting back to head means the whole buffer was
                    // consumed.
                    if (segment === head) {
                        if (!scanComplete) break@trie // The buffer ran out inside the run.
                        segment = null
                    }
                }

                if (scanComplete) {
                    nextStep = trie[triePos]
                    break
                }
            }
        } else {
            // Otherwise trieChar is the number of choices for the next byte.
            val byte = data[pos++].toInt() and 0xff
            val end = triePos + trieChar
            while (true) {
                if (triePos == end) return prefixIndex // No choice matches.
                if (byte == trie[triePos]) {
                    // Targets follow the choices, trieChar entries later, as parallel lists.
                    nextStep = trie[triePos + trieChar]
                    break
                }
                triePos++
            }

            // Move on to the next segment once this one is exhausted.
            if (pos == limit) {
                segment = segment.next!!
                pos = segment.pos
                data = segment.data
                limit = segment.limit
                if (segment === head) {
                    segment = null
                }
            }
        }

        // A non-negative step is a matched option, a negative one points to the next trie node.
        if (nextStep >= 0) return nextStep
        triePos = -nextStep
    }

    return if (selectTruncated) -2 else prefixIndex
}
