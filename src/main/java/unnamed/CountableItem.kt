package unnamed

/**
 * A form item holding several answers.
 */
interface CountableItem {
    /**
     * The number of answers given.
     */
    fun countValues(): Int
}
