// Relies on internal coroutine APIs of the stdlib and kotlinx.coroutines.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Runs the block at once in the calling thread, with the completion's thread context in place for
 * the synchronous part.
 */
public fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    val probeCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val undispatchedResult = updateThreadContext(context, null)
        try {
            (this as Function1<Continuation<T>, Any?>).invoke(probeCompletion)
        } finally {
            restoreThreadContext(context, undispatchedResult)
        }
    } catch (e: Throwable) {
        // Synchronous failures go to the completion, never to the caller.
        probeCompletion.resumeWithException(e)
        return
    }

    // When suspended, the coroutine resumes the completion itself later.
    if (result !== COROUTINE_SUSPENDED) {
        probeCompletion.resume(result as T)
    }
}

public fun <R, T> (suspend R.() -> T).startCoroutineWithReceiver(
    receiver: R,
    completion: Continuation<T>
) {
    val probeCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val undispatchedResult = updateThreadContext(context, null)
        try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, probeCompletion)
        } finally {
            restoreThreadContext(context, undispatchedResult)
        }
    } catch (e: Throwable) {
        probeCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        probeCompletion.resume(result as T)
    }
}

internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    // Links to the parent job before the block runs, so cancellation applies.
    initParentJob()
    val state: Any? = try {
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // Failures become an exceptional state and take the normal completion path.
        CompletedExceptionally(e)
    }
    
    if (state === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val result = makeCompletingOnce(state)
    // Children still running, so the caller must suspend until they finish.
    if (result === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED
    if (result is CompletedExceptionally) throw recoverStackTrace(result.cause, uCont)
    return result.unboxState()
}
