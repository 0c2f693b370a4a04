package unnamed

/**
 * The app's message-only exception, named MessageException2 where it is declared.
 */
typealias MessageException = MessageException2
