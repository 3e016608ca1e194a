package app.core

import norrarix.ott.di.NetworkModule
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the API key and language settings to each metadata API request. */
class ApiKeyInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = NetworkModule.interceptApiKey(chain)
}
