package norrarix.ott.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.OkHttpClient
import app.core.AppConfig
import app.core.EngineApi
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object EngineModule {

    /** The engine's own client, shared (Singleton) and kept apart from the default one by its name. */
    @Provides
    @Singleton
    @Named("engine")
    fun provideEngineOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

    @Provides
    @Singleton
    fun provideEngineApi(@Named("engine") okHttpClient: OkHttpClient): EngineApi {
        // A blank setting falls back to a reserved .invalid host, so the API still builds while
        // its requests fail at name lookup. Retrofit needs the trailing slash.
        val baseUrl = AppConfig.preferences.getString("engine_base_url").trim().trimEnd('/')
            .ifBlank { "https://placeholder.invalid" } + "/"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EngineApi::class.java)
    }
}
