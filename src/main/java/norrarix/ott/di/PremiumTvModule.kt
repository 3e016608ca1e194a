package norrarix.ott.di

import android.util.Log
import app.core.RequestInterceptor
import com.github.luben.zstd.ZstdInputStream
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.buffer
import okio.source

/** The client the premium live-TV streams play through. */
@Module
@InstallIn(SingletonComponent::class)
object PremiumTvModule {

    private const val TAG = "PremiumTvModule"
    private const val DESKTOP_USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/153.0.0.0 Safari/537.36"

    /** Adds the browser headers the stream hosts expect; headers the request already carries are kept. */
    fun interceptHeaders(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        if (request.header("User-Agent") == null) builder.header("User-Agent", DESKTOP_USER_AGENT)
        if (request.header("Accept") == null) builder.header("Accept", "*/*")
        if (request.header("Connection") == null) builder.header("Connection", "keep-alive")
        return chain.proceed(builder.build())
    }

    /** Logs each request with its status and time taken. */
    fun interceptLogging(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Log.d(TAG, "${request.method} ${request.url} failed: ${e.message}")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        Log.d(TAG, "${request.method} ${request.url} -> ${response.code} (${tookMs}ms)")
        return response
    }

    /** Unpacks a body sent with Content-Encoding zstd; any other response passes unchanged. */
    fun interceptZstd(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val encoding = response.header("Content-Encoding") ?: return response
        val body = response.body ?: return response
        if (!encoding.contains("zstd", ignoreCase = true)) return response
        val decoded = ZstdInputStream(body.byteStream()).source().buffer()
        return response.newBuilder()
            .removeHeader("Content-Encoding")
            .removeHeader("Content-Length")
            .body(decoded.asResponseBody(body.contentType(), -1L))
            .build()
    }

    @Provides
    @Singleton
    fun providePremiumStreamOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(RequestInterceptor(1))
            .addInterceptor(RequestInterceptor(2))
            .addInterceptor(RequestInterceptor(3))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)
            .build()
}
