package norrarix.ott.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import norrarix.ott.data.remote.anime.AnimeApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.core.AppConfig

@Module
@InstallIn(SingletonComponent::class)
object AnimeModule {

    @Provides
    @Singleton
    @Named("anime")
    fun provideAnimeOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    /**
     * The base URL comes from the "animeslayer_base_url" setting; a blank one falls back to a
     * reserved .invalid host, so the API still builds and its calls fail at name lookup.
     */
    @Provides
    @Singleton
    fun provideAnimeApi(@Named("anime") okHttpClient: OkHttpClient): AnimeApi {
        val raw = AppConfig.preferences.getString("animeslayer_base_url").trim().ifBlank { "https://placeholder.invalid/" }
        return Retrofit.Builder()
            .baseUrl(if (raw.endsWith("/")) raw else "$raw/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AnimeApi::class.java)
    }
}
