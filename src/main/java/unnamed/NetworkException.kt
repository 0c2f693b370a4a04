package unnamed

/**
 * A server answer with an HTTP error status: code is the status (400, 401, 403, 404...), message()
 * the server's error text, or the status line when the answer has no body.
 */
class NetworkException(val code: Int, private val errorText: String) : RuntimeException("HTTP $code $errorText") {
    fun message(): String = errorText
}
