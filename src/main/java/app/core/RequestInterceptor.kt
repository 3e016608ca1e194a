package app.core

import norrarix.ott.di.NetworkModule
import norrarix.ott.di.PremiumTvModule

/** Interceptors chosen by [kind]; the default one adds the TMDB api key to the request URL. */
internal class RequestInterceptor(private val kind: Int) : pz {
    override fun intercept(chain: oz): AU {
        when (kind) {
            // Each branch casts chain to NS, so any other chain type throws ClassCastException.
            0 -> return NetworkModule.interceptApiKey(chain as NS)
            1 -> return PremiumTvModule.interceptHeaders(chain as NS)
            2 -> return PremiumTvModule.interceptLogging(chain as NS)
            3 -> return PremiumTvModule.interceptZstd(chain as NS)
            else -> {
                val realChain = chain as NS
                val request = realChain.e
                var httpUrl: ew = request.a
                val builder = httpUrl.f()
                val defaults = AppConfig.defaults
                // The key is read from preferences on every request, so a changed "tmdb_api_key"
                // takes effect on the next call.
                builder.a("api_key", AppConfig.preferences.b("tmdb_api_key"))
                httpUrl = builder.b()
                val newRequest = request.c()
                newRequest.a = httpUrl
                // The request proceeds with the rebuilt URL, and all other request fields are
                // copied through c().
                return realChain.b(newRequest.b())
            }
        }
    }
}
