package unnamed

import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit

class NetworkModule {

    fun provideBaseUrl(): HttpUrl {
        return HttpUrl.f("https://backend.example/api/")!!
    }

    fun provideHttpClient(requestInterceptor: AuthHeaderInterceptor): OkHttpClient {
        val logger = HttpLoggingInterceptor()
        logger.c(HttpLoggingInterceptor.Level.NONE)
        val builder = OkHttpClient.Builder()
        // Three settings of 120 seconds each, applied before the interceptors.
        builder.d(120, TimeUnit.SECONDS)
        builder.I(120, TimeUnit.SECONDS)
        builder.J(120, TimeUnit.SECONDS)
        // requestInterceptor is added before logger, and the same client backs every
        // GatewayService call.
        builder.a(requestInterceptor)
        builder.a(logger)
        return builder.b()
    }

    fun provideGatewayService(client: OkHttpClient, baseUrl: HttpUrl, moshi: Moshi): GatewayService {
        val retrofit = Retrofit.Builder()
                .f(client)
                .b(av.f())
                .b(MoshiConverterFactory.f(moshi))
                .a(ResponseConverterFactory.d())
                .c(baseUrl)
                .d()
        // The base URL ends in a slash so relative endpoint paths resolve under api/.
        return retrofit.b(GatewayService::class.java)
    }
}
