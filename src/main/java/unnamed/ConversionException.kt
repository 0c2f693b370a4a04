package unnamed

/**
 * A stored row could not be converted into the server's model.
 */
class ConversionException(message: String) : Exception(message)
