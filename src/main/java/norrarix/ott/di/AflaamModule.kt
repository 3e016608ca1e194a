package norrarix.ott.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import norrarix.ott.data.remote.aflaam.AflaamApi
import norrarix.ott.data.remote.config.RemoteConfigManager

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import x.D30
import x.ME
import x.NE
import x.Vr
import x.Wr
import x.dI

@Module
@InstallIn(SingletonComponent::class)
object AflaamModule {

    /**
     * Without a scope annotation, each injection builds a new client instead of sharing one.
     */
    @Provides
    fun provideAflaamOkHttpClient(): NE {
        val builder = ME()
        // Logging interceptor with its level set to NONE
        val loggingInterceptor = Wr()
        loggingInterceptor.c = Vr.NONE
        builder.a(loggingInterceptor)
        builder.c(15L, TimeUnit.SECONDS)
        builder.d(120L, TimeUnit.SECONDS)
        builder.t = D30.b(30L, TimeUnit.SECONDS)
        builder.b(dI.a)
        return NE(builder)
    }

    @Provides
    fun provideAflaamApi(okHttpClient: NE): AflaamApi {
        // A blank remote-config value falls back to a reserved .invalid host, so Retrofit still
        // gets a parseable base URL and the API builds, while requests fail at name lookup.
        val baseUrl = RemoteConfigManager.aflaamBaseUrl.ifBlank {
            "https://placeholder.invalid/"
        }
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AflaamApi::class.java)
    }
}
