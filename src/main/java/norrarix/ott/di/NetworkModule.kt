package norrarix.ott.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Singleton
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.api.TmdbLanguage
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.core.ApiKeyInterceptor
import app.core.AppConfig
import okhttp3.logging.HttpLoggingInterceptor

/** The client and Retrofit service of the movie/TV metadata API. */
@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    private const val DEFAULT_BASE_URL = "https://api.themoviedb.org/3/"

    /**
     * Adds api_key and language to every request. Both are read from settings on each call, so a
     * changed key or app language applies to the next request; a language the call already
     * carries is kept.
     */
    fun interceptApiKey(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url.newBuilder().apply {
            val key = AppConfig.preferences.getString("tmdb_api_key").trim()
            if (key.isNotEmpty() && request.url.queryParameter("api_key") == null) {
                addQueryParameter("api_key", key)
            }
            if (request.url.queryParameter("language") == null) {
                addQueryParameter("language", TmdbLanguage.locale)
            }
        }.build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    /** The configured base URL, with a trailing slash as Retrofit needs. */
    fun baseUrl(): String {
        val raw = AppConfig.preferences.getString("tmdb_base_url").trim().ifBlank { DEFAULT_BASE_URL }
        return if (raw.endsWith("/")) raw else "$raw/"
    }

    @Provides
    @Singleton
    fun provideApiKeyInterceptor(): ApiKeyInterceptor = ApiKeyInterceptor()

    @Provides
    @Singleton
    fun provideLoggingInterceptor(): HttpLoggingInterceptor =
        HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }

    @Provides
    @Singleton
    fun provideOkHttpClient(
        apiKeyInterceptor: ApiKeyInterceptor,
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(apiKeyInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    @Provides
    @Singleton
    fun provideTmdbApiService(retrofit: Retrofit): TmdbApiService =
        retrofit.create(TmdbApiService::class.java)
}
