package unnamed

import okio.ByteString.Companion.encodeUtf8

/**
 * Returns null on any character outside the alphabet, or when the data characters leave a
 * remainder of 1 modulo 4. Both '+' '/' and '-' '_' are accepted, and whitespace anywhere is
 * skipped.
 */
fun String.decodeBase64ToArray(): ByteArray? {
    // Ignore trailing '=' padding and whitespace.

    var end = length
    // Trailing '=' and whitespace are trimmed first, so they never count toward the remainder
    // checks below.
    while (end > 0) {
        val c = this[end - 1]
        if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') break
        end--
    }

    // If the input includes whitespace, this output array will be longer than necessary.
    val out = ByteArray((end * 6L / 8L).toInt())
    var outCount = 0
    var inCount = 0

    // Only the low 24 bits are read when bytes are emitted. Older bits shifted past bit 31 are
    // lost without harm.
    var word = 0
    for (pos in 0 until end) {
        val c = this[pos]

        val bits: Int
        when (c.toInt()) {
            in 'A'.toInt()..'Z'.toInt() -> bits = c.toInt() - 'A'.toInt()
            in 'a'.toInt()..'z'.toInt() -> bits = c.toInt() - 'a'.toInt() + 26
            in '0'.toInt()..'9'.toInt() -> bits = c.toInt() - '0'.toInt() + 52
            '+'.toInt(), '-'.toInt() -> bits = 62
            '/'.toInt(), '_'.toInt() -> bits = 63
            '\n'.toInt(), '\r'.toInt(), ' '.toInt(), '\t'.toInt() -> continue
            else -> return null
        }

        // Append this char's 6 bits to the word.
        word = word shl 6 or bits

        inCount++
        if (inCount % 4 == 0) {
            // We've encountered a complete 4 character group. Emit 3 bytes.
            out[outCount++] = (word shr 16).toByte()
            out[outCount++] = (word shr 8).toByte()
            out[outCount++] = word.toByte()
        }
    }

    // We either have no remainder, or 2 bytes, or 3 bytes.
    when (inCount % 4) {
        // One leftover character holds only 6 bits, too few for a byte, so that case falls to else
        // and returns null.
        0 -> { } // Do nothing.
        // Example: "QQ" gives word 16 shl 6 or 16 = 1040. Then 1040 shl 12 shr 16 = 65, which is
        // 'A'. The low 4 bits are dropped.
        2 -> {
            // We read 12 bits: emit one byte.
            out[outCount++] = (word shl 12 shr 16).toByte()
        }
        // Shifting by 6 aligns the 18 bits to 24, so the top two bytes are emitted and the low 2
        // bits are dropped.
        3 -> {
            // We read 18 bits: emit two bytes.
            word = word shl 6
            out[outCount++] = (word shr 16).toByte()
            out[outCount++] = (word shr 8).toByte()
        }
        else -> return null
    }

    // If we have unused bytes due to whitespace, copy the result to a new array.
    val result = if (outCount == out.size) out else out.copyOf(outCount)

    return result
}

fun ByteArray.encodeBase64(map: ByteArray = standardAlphabet): String {
    /* Result/encoded string */
    val output = ByteArray((size + 2) / 3 * 4)
    // This is the largest multiple of 3 not above size. For 5 bytes it is 3, leaving a remainder
    // of 2.
    val inputLength = size - size % 3


    var outIndex = 0
    var inIndex = 0
    // Each group of three input bytes becomes four output characters.
    while (inIndex < inputLength) {
        val indexA: Int = this[inIndex++].toInt()
        val indexB: Int = this[inIndex++].toInt()
        val indexC: Int = this[inIndex++].toInt()
        // Masking with 0xFF undoes the sign extension that toInt gives negative bytes.
        output[outIndex++] = map[indexA and 0xFF shr 2]
        output[outIndex++] = map[indexA and 0x03 shl 4 or (indexB and 0xFF shr 4)]
        output[outIndex++] = map[indexB and 0x0F shl 2 or (indexC and 0xFF shr 6)]

        output[outIndex++] = map[indexC and 0x3F]
    }

    /* There was a remainder of the input */
    val rem = size - inputLength
    when (rem) {
        /* Only write two output digits plus two symbols */
        1 -> {
            val indexA: Int = this[inIndex].toInt()
            output[outIndex++] = map[indexA and 0xFF shr 2]
            output[outIndex++] = map[indexA and 0x03 shl 4]
            output[outIndex++] = '='.toByte()
            output[outIndex] = '='.toByte()
        }
        /* Only write three output digits plus one symbol */
        2 -> {
            val indexA: Int = this[inIndex].toInt()
            val indexB: Int = this[inIndex + 1].toInt()
            output[outIndex++] = map[indexA and 0xFF shr 2]
            output[outIndex++] = map[indexA and 0x03 shl 4 or (indexB and 0xFF shr 4)]
            output[outIndex++] = map[indexB and 0x0F shl 2]
            output[outIndex++] = '='.toByte()
        }
    }
    return String(output, Charsets.UTF_8)

}

private val standardAlphabet: ByteArray =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".encodeUtf8()
        .toByteArray()

/**
 * The same as the standard alphabet except that 62 and 63 are '-' and '_'.
 */
private val urlSafeAlphabet: ByteArray =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".encodeUtf8()
        .toByteArray()
