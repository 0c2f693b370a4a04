/*
 * Adds an Authorization header built from the stored user token and an Accept-Language header from
 * the current locale to each OkHttp request whose URL lacks "v2/auth/"; requests whose URL
 * contains it pass through unchanged.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import com.dordevia.socodevi.utils.CompatUtils
import okhttp3.Interceptor
import okhttp3.Response

class AuthHeaderInterceptor( private val sharedPreferences: SharedPreferences, private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {

        val originalRequest = chain.request()
        // This is a plain substring test on the full URL, so a match anywhere in host, path or
        // query skips both headers.
        if (!originalRequest.url().toString().contains("v2/auth/")) {
            // Request customization: add request headers
            val requestBuilder = originalRequest.newBuilder()

            // When no token is stored, the getString default makes the value "Token 0".
            requestBuilder.addHeader(
                "Authorization", "Token "+sharedPreferences.getString("USER_TOKEN","0")
            )

            requestBuilder.addHeader("Accept-Language", CompatUtils.getLocaleTag(context))

            requestBuilder.method(originalRequest.method(), originalRequest.body())

            val request = requestBuilder.build()

            return chain.proceed(request)
        } else {
            return chain.proceed(originalRequest)
        }
    }

}
