package unnamed

internal object ChainInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealChain
        // Proceeds on a copy whose request the client has built from this chain. Any other chain
        // type fails the cast.
        return realChain.copy(request = realChain.client().buildRequest(realChain)).proceed(realChain.request())
    }
}
