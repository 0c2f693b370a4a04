/*
 * An exception that carries only the given message text, with no cause.
 */
package unnamed

class MessageException(message: String) : Exception(message)
