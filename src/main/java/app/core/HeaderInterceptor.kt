package app.core

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the link's [headers] and [userAgent] on every request of a player client; [kind] is the
 * call site (0 inline player, 1 first load, 2 source switch).
 */
class HeaderInterceptor(
    private val headers: Map<String, String>,
    private val userAgent: String,
    private val kind: Int
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        for ((name, value) in headers) builder.header(name, value)
        builder.header("User-Agent", userAgent)
        return chain.proceed(builder.build())
    }
}
