package unnamed

/**
 * Thrown with a message only; no cause is attached.
 */
class MessageException2(message: String) : Exception(message)
