package unnamed

/**
 * The categories the server answered for a project do not start with the family category.
 */
class CategoriesException(message: String) : Exception(message)
