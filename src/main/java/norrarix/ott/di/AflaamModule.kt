/*
 * Hilt provides two things here for the singleton component: an OkHttp client and an AflaamApi
 * built by Retrofit on top of that client. Hilt passes the client from the first provider into the
 * second. Neither provider is scoped, so a new instance may be built for each injection.
 */
package norrarix.ott.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.util.concurrent.TimeUnit

import norrarix.ott.data.remote.aflaam.AflaamApi
import app.core.AppConfig

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import app.core.CookieStoreHolder

@Module
@InstallIn(SingletonComponent::class)
object AflaamModule {

    @Provides
    fun provideAflaamOkHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        // Logging interceptor with its level set to NONE
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        builder.addInterceptor(loggingInterceptor)
        builder.connectTimeout(15L, TimeUnit.SECONDS)
        builder.readTimeout(120L, TimeUnit.SECONDS)
        builder.writeTimeout(30L, TimeUnit.SECONDS)
        // Cookies the client receives and sends go through CookieStoreHolder.
        builder.cookieJar(CookieStoreHolder)
        return builder.build()
    }

    @Provides
    fun provideAflaamApi(okHttpClient: OkHttpClient): AflaamApi {
        // A blank or whitespace-only preference falls back to the .invalid host, which never
        // resolves. A stored URL must end with "/", or Retrofit's baseUrl throws.
        val baseUrl = AppConfig.preferences.getString("aflaam_base_url").ifBlank {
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
