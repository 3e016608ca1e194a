package app.core

import norrarix.ott.di.NetworkModule
import norrarix.ott.di.PremiumTvModule
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/** Interceptors chosen by [kind]; the default one adds the TMDB api key to the request URL. */
internal class RequestInterceptor(private val kind: Int) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        when (kind) {
            // Each branch hands the chain to the module interceptor of that kind.
            0 -> return NetworkModule.interceptApiKey(chain)
            1 -> return PremiumTvModule.interceptHeaders(chain)
            2 -> return PremiumTvModule.interceptLogging(chain)
            3 -> return PremiumTvModule.interceptZstd(chain)
            else -> {
                val realChain = chain
                val request = realChain.request()
                var httpUrl: HttpUrl = request.url
                val builder = httpUrl.newBuilder()
                val defaults = AppConfig.defaults
                // The key is read from preferences on every request, so a changed "tmdb_api_key"
                // takes effect on the next call.
                builder.addQueryParameter("api_key", AppConfig.preferences.getString("tmdb_api_key"))
                httpUrl = builder.build()
                val newRequest = request.newBuilder()
                newRequest.url(httpUrl)
                // The request proceeds with the rebuilt URL, and all other request fields are
                // copied through c().
                return realChain.proceed(newRequest.build())
            }
        }
    }
}
