package unnamed

/**
 * A list that the screen needs came back empty; presenters show their empty state for it.
 */
class EmptyListException(message: String) : Exception(message)
