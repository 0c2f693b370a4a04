package unnamed

/**
 * A stored row is missing or could not be written.
 */
class DatabaseException(message: String) : Exception(message)
