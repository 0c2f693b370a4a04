/*
 * Wraps Retrofit's RxJava 2 call adapter factory so that HTTP error responses reach subscribers as
 * NetworkException. get asks the RxJava factory for an adapter and wraps any it returns. adapt
 * builds the stream as usual, then swaps each HttpException for a NetworkException holding the
 * status and the error text.
 */
package unnamed

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.lang.reflect.Type

/**
 * RxJava 2 call adapters whose streams fail with NetworkException when the server answers with an
 * HTTP error status; other errors (no connection, timeouts, bad JSON) pass unchanged.
 */
class ResponseConverterFactory private constructor() : CallAdapter.Factory() {

    private val rxFactory = RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        @Suppress("UNCHECKED_CAST")
        val adapter = rxFactory.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>? ?: return null
        return ErrorMappingAdapter(adapter)
    }

    private class ErrorMappingAdapter(private val adapter: CallAdapter<Any, Any>) : CallAdapter<Any, Any> {

        override fun responseType(): Type = adapter.responseType()

        override fun adapt(call: Call<Any>): Any {
            // Each reactive type needs its own onErrorResumeNext. Any other adapted result is
            // returned without error mapping.
            return when (val stream = adapter.adapt(call)) {
                is Single<*> -> stream.onErrorResumeNext { t: Throwable -> Single.error(toNetworkException(t)) }
                is Completable -> stream.onErrorResumeNext { t -> Completable.error(toNetworkException(t)) }
                is Flowable<*> -> stream.onErrorResumeNext { t: Throwable -> Flowable.error(toNetworkException(t)) }
                is Observable<*> -> stream.onErrorResumeNext { t: Throwable -> Observable.error(toNetworkException(t)) }
                is Maybe<*> -> stream.onErrorResumeNext { t: Throwable -> Maybe.error(toNetworkException(t)) }
                else -> stream
            }
        }

        private fun toNetworkException(t: Throwable): Throwable {
            if (t !is HttpException) return t
            // Reading the error body consumes it. A missing or blank body falls back to the
            // exception's message, so a 404 with an empty body gives code 404 and the status text.
            val body = t.response()?.errorBody()?.string()
            return NetworkException(t.code(), if (body.isNullOrBlank()) t.message() else body)
        }
    }

    companion object {
        fun create(): ResponseConverterFactory = ResponseConverterFactory()
    }
}
