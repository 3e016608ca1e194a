package norrarix.ott.di

import android.content.Context
import android.os.Build
import android.webkit.WebSettings
import android.webkit.WebView
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.sources.MultiSourceEngine
import app.core.AppConfig
import app.core.FrenchDubProvider
import app.core.NetNaijaProvider
import app.core.PlaybackConfig
import app.core.PrimeArSubProvider
import app.core.PrimeBSubtitleProvider
import app.core.PrimeCSourceResolver
import app.core.PrimeFrProvider
import app.core.PrimeSiteSource
import app.core.Prime4UProvider
import app.core.SourceConfig
import app.core.SourceProvider
import app.core.StreamSearchSource
import app.core.TitleFetcher
import app.core.TmdbRequest
import app.core.MirrorSourceProvider

@Module
@InstallIn(SingletonComponent::class)
object SourcesModule {

    /** Minimum WebView (Chrome) major version required by the WebView-backed sources. */
    private const val MIN_WEBVIEW_MAJOR = 80

    /** Switch for the Wiflix source; currently off. */
    private const val WIFLIX_ENABLED = false

    /**
     * Normalize a configured base URL: trim whitespace and trailing slashes, prepend
     * `https://` to a bare host, and return "" when blank so callers can skip the source.
     */
    private fun normalizeBaseUrl(raw: String): String {
        val trimmed = raw.trim().trimEnd('/')
        if (trimmed.isBlank()) return ""
        return if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed
        else "https://$trimmed"
    }

    /**
     * Unscoped, so every injection site builds its own client with its own connection pool.
     */
    @Provides
    fun provideSourcesOkHttpClient(): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.NONE
                }
            )
            .connectionPool(ConnectionPool(maxIdleConnections = 16, 60, TimeUnit.SECONDS))
            .connectTimeout(6, TimeUnit.SECONDS)  // connect
            .readTimeout(15, TimeUnit.SECONDS) // read
            .followRedirects(true)
            .followSslRedirects(true)
            .build()

    /**
     * Unscoped as well, so each request for the list creates new provider instances. Providers are
     * added in the order they appear below.
     */
    @Provides
    fun provideStreamProviders(
        @ApplicationContext context: Context,
        client: OkHttpClient,
        tmdbApi: TmdbApiService,
    ): List<SourceProvider> {
        val providers = mutableListOf<SourceProvider>()
        // One TitleFetcher shared by every source that takes one.
        val titles = TitleFetcher(TmdbRequest(tmdbApi, null))
        val cfg = AppConfig.defaults

        // VixSrc
        val vixsrc = normalizeBaseUrl(AppConfig.preferences.getString("vixsrc_base_url"))
        if (vixsrc.isNotBlank()) providers += SourceConfig(client, vixsrc)

        // NetNaija - only registered when a base URL is configured.
        val netnaija = normalizeBaseUrl(AppConfig.preferences.getString("netnaija_base_url"))
        if (netnaija.isNotBlank()) providers += NetNaijaProvider(client, netnaija, titles)

        // QFilm - always registered; falls back to the default host when no base URL is configured.
        val qfilm = normalizeBaseUrl(AppConfig.preferences.getString("qfilm_base_url"))
        // QFilm is registered even with no configured base URL.
        providers += if (qfilm.isNotBlank()) PrimeBSubtitleProvider(client, qfilm, titles)
        else PrimeBSubtitleProvider(client, "https://a.qfilm.tv", titles)

        // Vidfast - needs a WebView; skipped when the device's WebView is too old.
        val vidfast = normalizeBaseUrl(AppConfig.preferences.getString("vidfast_base_url"))
        // Checked once and shared by both gated sources and the two that take the flag.
        val hasModernWebView = hasModernWebView(context)
        if (vidfast.isNotBlank() && hasModernWebView) {
            providers += PlaybackConfig(context, client, vidfast)
        }

        // FrenchStream - registered either way; told whether a modern WebView is available.
        val french = normalizeBaseUrl(AppConfig.preferences.getString("frenchstream_base_url"))
        // Added only when a base URL is set. The WebView result is passed to the provider instead
        // of gating it.
        if (french.isNotBlank()) providers += FrenchDubProvider(context, client, french, hasModernWebView, titles)

        // YadLov
        val yadlov = normalizeBaseUrl(AppConfig.preferences.getString("yadlov_base_url"))
        if (yadlov.isNotBlank()) providers += PrimeSiteSource(client, yadlov, titles)

        // Vidnest
        val spidnest = normalizeBaseUrl(AppConfig.preferences.getString("vidnest_base_url"))
        if (spidnest.isNotBlank()) providers += MirrorSourceProvider(client, spidnest)

        // Streamzo - registered either way; told whether a modern WebView is available.
        val primeframe = normalizeBaseUrl(AppConfig.preferences.getString("streamzo_base_url"))
        // Added only when a base URL is set. The WebView result is passed to the provider instead
        // of gating it.
        if (primeframe.isNotBlank()) {
            providers += PrimeFrProvider(context, client, primeframe, hasModernWebView, titles)
        }

        // Movizland
        val v2arabsub = normalizeBaseUrl(AppConfig.preferences.getString("movizland_base_url"))
        if (v2arabsub.isNotBlank()) providers += PrimeArSubProvider(client, v2arabsub, titles)

        // Shahid4U
        val shahid4u = normalizeBaseUrl(AppConfig.preferences.getString("shahid4u_base_url"))
        if (shahid4u.isNotBlank()) providers += Prime4UProvider(client, shahid4u, titles)

        // Vidfast.to - needs a WebView; skipped when the device's WebView is too old.
        val cbhub = normalizeBaseUrl(AppConfig.preferences.getString("vidfast_to_base_url"))
        if (cbhub.isNotBlank() && hasModernWebView) {
            providers += PrimeCSourceResolver(context, client, cbhub)
        }

        // AnimeSlayer
        val animeSlayer = normalizeBaseUrl(AppConfig.preferences.getString("animeslayer_base_url"))
        if (animeSlayer.isNotBlank()) providers += StreamSearchSource(client, animeSlayer)

        return providers
    }

    /**
     * True when the installed System WebView is modern enough for the WebView-backed sources.
     * Pre-O reads the Chrome major out of the default UA string; O+ asks Android for
     * the WebView package version directly.
     * Unknown versions (parse failure, WebView unavailable) → false.
     */
    private fun hasModernWebView(context: Context): Boolean {
        val major: Int? = when {
            // A versionName such as "120.0.6099.43" gives major 120. A missing package or a
            // non-numeric prefix gives null.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                WebView.getCurrentWebViewPackage()?.versionName
                    ?.substringBefore('.')?.toIntOrNull()
            else -> runCatching {
                // A user agent containing "Chrome/79.0.3945" yields 79, which is below the
                // minimum.
                Regex("Chrome/(\\d+)")
                    .find(WebSettings.getDefaultUserAgent(context))
                    ?.groupValues?.get(1)?.toIntOrNull()
            }.getOrNull()
        }
        // An unknown version counts as too old.
        return major != null && major >= MIN_WEBVIEW_MAJOR
    }

    @Provides
    fun provideMultiSourceEngine(providers: List<SourceProvider>): MultiSourceEngine =
        MultiSourceEngine(providers)
}
