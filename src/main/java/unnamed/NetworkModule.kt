/*
 * Builds the networking stack in three steps: a base URL, an OkHttp client that carries the auth
 * interceptor, and a Retrofit GatewayService. The client and URL from the first two methods are
 * passed into provideGatewayService, so gateway requests go through the auth interceptor.
 */
package unnamed

import com.squareup.moshi.Moshi
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class NetworkModule {

    /**
     * HttpUrl.parse returns null for an unparseable value, so a malformed property makes the !!
     * throw at startup.
     */
    fun provideBaseUrl(): HttpUrl {
        // The system property socodevi.base.url points the app at another server (the stand-in in runs and tests).
        return HttpUrl.parse(System.getProperty("socodevi.base.url", "https://backend.example/api/"))!!
    }

    fun provideHttpClient(requestInterceptor: AuthHeaderInterceptor): OkHttpClient {
        val logger = HttpLoggingInterceptor()
        // Level NONE leaves the logger in the chain but makes it log nothing.
        logger.setLevel(HttpLoggingInterceptor.Level.NONE)
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(120, TimeUnit.SECONDS)
        builder.readTimeout(120, TimeUnit.SECONDS)
        builder.writeTimeout(120, TimeUnit.SECONDS)
        builder.addInterceptor(requestInterceptor)
        // Application interceptors run in the order added, so the logger sees each request after
        // the auth interceptor has changed it.
        builder.addInterceptor(logger)
        return builder.build()
    }

    fun provideGatewayService(client: OkHttpClient, baseUrl: HttpUrl, moshi: Moshi): GatewayService {
        // Scalars is registered before Moshi, and Retrofit uses the first converter that accepts a
        // type, so String and primitive bodies skip JSON parsing.
        val retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(MoshiConverterFactory.create(moshi))
                .addCallAdapterFactory(ResponseConverterFactory.create())
                .baseUrl(baseUrl)
                .build()
        return retrofit.create(GatewayService::class.java)
    }
}
