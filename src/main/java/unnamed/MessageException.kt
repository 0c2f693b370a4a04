package unnamed

/**
 * An error whose message is meant for the user or the log; no cause is attached.
 */
class MessageException(message: String) : Exception(message)
