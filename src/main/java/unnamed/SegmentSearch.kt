package unnamed

/**
 * Searches the sorted range [fromIndex, toIndex). Returns the match's index, or -(insertion point)
 * - 1 when there is no match.
 */
internal fun IntArray.binarySearch(value: Int, fromIndex: Int, toIndex: Int): Int {
    var left = fromIndex
    var right = toIndex - 1

    while (left <= right) {
        // Unsigned shift keeps the midpoint correct even if left + right overflows Int.
        val mid = (left + right) ushr 1
        val midVal = this[mid]

        when {
            midVal < value -> left = mid + 1
            midVal > value -> right = mid - 1
            else -> return mid
        }
    }

    // Not found: encode the insertion point as a negative value.
    return -left - 1
}

internal fun SegmentedByteString.segmentIndex(index: Int) : Int {
    // Searching for index + 1 and inverting a miss gives the first entry greater than index. E.g.
    // with directory [10, 20], index 9 gives 0 and index 10 gives 1.
    val i = directory.binarySearch(index + 1, 0, segments.size)
    return if (i >= 0) i else i.inv()
}
