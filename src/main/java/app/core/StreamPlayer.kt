/*
 * Drives one ExoPlayer through a channel's list of sources. play resets the counters and calls
 * loadCurrentSource, which launches resolveAndPlay on a main-thread scope. createDataSourceFactory
 * and prepareMediaSource build the headers, the media item and the watchdog jobs for a resolved
 * URL. Failures climb a ladder: handlePlaybackError first seeks to the live edge, then restarts
 * after a delay, then calls advanceSource. advanceSource walks the list and, after a whole failed
 * cycle, waits with a doubling delay. handleFailure retries with the same backoff. Every delayed
 * job is launched with the generation current at scheduling time, so bumping generation disarms
 * it.
 */
package app.core

import android.content.Context
import android.media.AudioAttributes as PlatformAudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import androidx.media3.ui.PlayerView
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.Cookie
import okhttp3.Dns
import okhttp3.OkHttpClient

/**
 * Plays a channel's list of sources one after another: resolves each URL (premium ids, embed and
 * HTML pages, redirects), plays it with its own headers, watches for stalls and errors, and moves
 * on to the next source or retries with a backoff when one fails.
 */
@androidx.annotation.OptIn(UnstableApi::class)
class StreamPlayer(
    internal val context: Context,
    internal val onLoading: (Boolean) -> Unit,
    internal val onNetworkSpeed: (String) -> Unit,
    internal val decodePremiumUrl: suspend (String) -> Result<PremiumStreamResult>,
    internal val premiumOkHttpClient: OkHttpClient,
) {
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Main dispatcher plus SupervisorJob: every launched job runs on the main thread, and one job
     * failing does not cancel its siblings. release cancels this scope for good.
     */
    internal val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    internal val coroutineScope: CoroutineScope get() = scope

    var player: ExoPlayer? = null
    var playerView: PlayerView? = null

    /** Bumped on every source change; delayed work started for an older value does nothing. */
    internal var generation = 0L

    // Sources and where we are in them
    var sources: List<ChannelSource> = emptyList()
    /**
     * sourceIndex is the source playing now, startIndex the index a new cycle restarts from, and
     * sourceAttempt the number of advances made in the current cycle. play resets all three to 0.
     */
    internal var sourceIndex = 0
    internal var startIndex = 0
    internal var sourceAttempt = 0
    private var title = ""
    private var poster = ""

    // Error policy state
    internal var sourceExhausted = false
    internal var limitReached = false
    internal var extensionsEnabled = false
    internal var tunnelingEnabled = false
    internal var firstFrameRendered = false
    internal var resetting = false
    internal var errorCount = 0
    internal var streamFailures = 0
    internal var failedCycles = 0
    internal var stallProbeCount = 0
    /**
     * Failures up to this count stay on the same source. With 2, the first failure seeks to the
     * live edge, the second stops the player and restarts after a delay, and the third leaves the
     * source.
     */
    internal val fallbackThreshold = 2
    /**
     * Start position for the next prepare: null means 0. advanceSource clears it, so a new source
     * starts from the beginning.
     */
    internal var lastPosition: Long? = null

    var onFallback: (() -> Unit)? = null
    var onReady: (() -> Unit)? = null

    // Jobs
    internal var pollJob: Job? = null
    internal var prepareJob: Job? = null
    internal var probeJob: Job? = null
    internal var loadJob: Job? = null
    internal var switchJob: Job? = null
    internal var fallbackJob: Job? = null
    internal var retryJob: Job? = null
    private var stallJob: Job? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var audioFocusRequest: AudioFocusRequest? = null

    // Transfer rate window, reported through onNetworkSpeed
    internal val retryTickets = AtomicLong(0L)
    internal val lastStartTime = AtomicLong(System.currentTimeMillis())

    // Networking: cookies per host, resolved addresses per host, system DNS cooldown end
    internal val sessionMap = ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>>()
    internal val pendingRequests = ConcurrentHashMap<String, CachedAddresses>()
    internal var sessionId = 0L
    /**
     * Built on first use from the default TrustManagerFactory, initialised with a null KeyStore,
     * which loads the platform's default store. first() throws if that factory returns no X509
     * manager.
     */
    internal val trustManager: X509TrustManager by lazy {
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()
    }
    internal val dnsResolver: Dns by lazy { CookieAndDnsStore(this) }
    /**
     * Read once from the tunneling_crash_guard preferences; a missing flag reads as false. Because
     * it is Lazy, a flag written later in the process is not seen by this instance.
     */
    internal val compatibilityOverride: Lazy<Boolean> = lazy {
        context.applicationContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
            .getBoolean("tunneling_disabled", false)
    }
    /**
     * Each of these lazies calls HttpClientProvider with a different selector and casts the
     * result. A selector that returned another type would fail the cast with a ClassCastException
     * on first access.
     */
    internal val tunnelingDisabledLazy: Lazy<Boolean> = lazy { HttpClientProvider(this, 0)() as Boolean }
    internal val bandwidthMeter: Lazy<DefaultBandwidthMeter> = lazy { HttpClientProvider(this, 1)() as DefaultBandwidthMeter }
    internal val sslSocketFactoryLazy: Lazy<SSLSocketFactory?> = lazy { HttpClientProvider(this, 2)() as SSLSocketFactory? }
    internal val loadControlLazy: Lazy<SSLSocketFactory?> get() = sslSocketFactoryLazy
    internal val selectorLazy: Lazy<OkHttpClient> = lazy { HttpClientProvider(this, 3)() as OkHttpClient }
    private val httpClientLazy: Lazy<OkHttpClient> = lazy { HttpClientProvider(this, 4)() as OkHttpClient }
    internal val qualityLazy: Lazy<DeviceTier> = lazy { HttpClientProvider(this, 5)() as DeviceTier }

    internal val speedTracker = LivePlaybackSpeedWrapper()
    /**
     * Both listeners are created once per controller. createPlayer attaches them to each new
     * ExoPlayer, and recreatePlayer detaches them from the old one.
     */
    private val playerListener = PlayerEventListener2(this)
    private val analyticsListener = PlayerAnalyticsListener(this)

    /** Stream requests a page's player makes: playlists and manifests. */
    internal val blankRegex = Regex("\\.(m3u8|mpd)(\\?|$)|/playlist/", RegexOption.IGNORE_CASE)
    /**
     * Matches .html or .htm at the end of the path or before a query, or any /embed segment.
     * isEmbedPage rules out media extensions before this is consulted.
     */
    private val embedPattern = Regex("\\.html?(\\?|$)|/embed", RegexOption.IGNORE_CASE)
    /**
     * Absolute http(s) URLs to an HLS or DASH manifest, with any trailing query.
     */
    private val absStreamRegex = Regex("https?://[^\\s\"'<>\\\\]+?\\.(?:m3u8|mpd)[^\\s\"'<>\\\\]*", RegexOption.IGNORE_CASE)
    /**
     * A quoted, possibly relative path to a manifest. For example, src="/live/a.m3u8?t=1" gives
     * /live/a.m3u8?t=1, which fetchEmbedStream then resolves against the embed URL.
     */
    private val relStreamRegex = Regex("[\"']([^\"']+\\.(?:m3u8|mpd)[^\"']*)[\"']", RegexOption.IGNORE_CASE)

    companion object {
        // Held in the companion, so every instance shares it. A cached pool creates threads on
        // demand and reuses idle ones.
        internal val threadPool: ExecutorService = Executors.newCachedThreadPool()
        /** Decoder and renderer failures worth one rebuild with extension renderers. */
        val retryableErrorCodes = setOf(4001, 4003, 4005)
        val permanentErrorCodes = setOf(401, 403, 404, 410, 451)
        val drmErrorCodes = setOf(6000, 6001, 6002, 6003, 6004, 6005, 6006, 6007, 6008)
        val networkErrorCodes = setOf(2001, 2002, 2004, 2005, 2007)
        private const val USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
    }

    // ── Playback entry ───────────────────────────────────────────────────────

    /** Plays [list] from its first source. */
    fun play(list: List<ChannelSource>, title: String, poster: String) {
        sources = list
        this.title = title
        this.poster = poster
        sourceIndex = 0
        startIndex = 0
        sourceAttempt = 0
        failedCycles = 0
        errorCount = 0
        limitReached = false
        PlayerStartEffect(this).run()
        // The stall watcher survives later play calls: a new one is launched only when none is
        // active.
        if (stallJob?.isActive != true) stallJob = scope.launch { PlaybackStallWatcher(this@StreamPlayer).run(this) }
        // Bumped before loading, so delayed work scheduled for the previous list is ignored.
        generation++
        loadCurrentSource()
    }

    /** Resolves and plays the source at [sourceIndex]. */
    internal fun loadCurrentSource() {
        // An empty list or an out-of-range index returns without touching the loading state.
        val source = sources.getOrNull(sourceIndex) ?: return
        firstFrameRendered = false
        onLoading(true)
        // Cancelling the previous load keeps two resolves from racing to set the player's source.
        loadJob?.cancel()
        loadJob = scope.launch {
            // The second argument is the referer, or empty when there is none. The third is the
            // referer, or failing that the source's own URL.
            resolveAndPlay(source.url, source.referer.orEmpty(), source.referer ?: source.url, title, poster)
        }
    }

    /** Moves to the next source; after a full cycle waits with a growing delay, then starts over. */
    fun advanceSource() {
        // Bumped first, so pending retry, switch and stall work from the failed source drops out.
        // The four jobs are also cancelled and the player is stopped.
        generation++
        lastPosition = null
        streamFailures = 0
        loadJob?.cancel(); prepareJob?.cancel(); retryJob?.cancel(); fallbackJob?.cancel()
        player?.stop()
        // With no sources there is nothing to advance to, so the retry backoff takes over.
        if (sources.isEmpty()) { handleFailure(); return }
        sourceAttempt++
        onLoading(true)
        // Example with 3 sources starting at index 0: the first two advances go to 1 and 2, with
        // sourceAttempt at 1 and 2. The third advance makes sourceAttempt 3, which ends the cycle.
        // The modulo lets a cycle that began mid-list wrap around.
        if (sourceAttempt < sources.size) {
            sourceIndex = (sourceIndex + 1) % sources.size
            loadCurrentSource()
            return
        }
        // Every source failed once: back off, then start again from the last one that worked.
        sourceAttempt = 0
        failedCycles++
        sourceIndex = startIndex.coerceIn(0, sources.lastIndex)
        // From the third failed cycle on, limitReached is set, but cycling still continues after
        // the wait.
        if (failedCycles >= 3) limitReached = true
        // One second shifted left by failedCycles minus 1. Cycles 1 to 4 wait 1, 2, 4 and 8 s.
        // From cycle 5 the shift stays at 4, giving 16 s, which the cap lowers to 10 s.
        val delayMs = (1_000L shl (failedCycles - 1).coerceIn(0, 4)).coerceAtMost(10_000L)
        val gen = generation
        fallbackJob = scope.launch { AdvanceCoroutine(delayMs, gen) }
    }

    /** Retries the current source with a growing delay; gives up loading after six tries. */
    fun handleFailure() {
        // Calls 1 to 6 schedule a retry. The seventh call sets limitReached and hides the spinner
        // without scheduling anything; play resets the count.
        errorCount++
        if (errorCount > 6) {
            limitReached = true
            onLoading(false)
            return
        }
        generation++
        onLoading(true)
        // The same doubling as a failed cycle: 1, 2, 4 and 8 s, then 10 s for the fifth and sixth
        // tries.
        val delayMs = (1_000L shl (errorCount - 1).coerceIn(0, 4)).coerceAtMost(10_000L)
        val gen = generation
        // Any pending retry is cancelled before the new one is scheduled.
        retryJob?.cancel()
        retryJob = scope.launch { AdvanceCoroutine(delayMs, gen) }
    }

    /** Recovery for a stalled player: first jump to the live edge, then reload, then switch source. */
    internal fun handlePlaybackError(p: ExoPlayer) {
        streamFailures++
        when {
            // First failure: jump to the live edge and prepare again in place, without any delay.
            streamFailures == 1 -> { p.seekToDefaultPosition(); p.prepare(); p.play() }
            streamFailures <= fallbackThreshold -> {
                val gen = generation
                // The player is stopped before the delayed restart, so the failing stream does not
                // keep loading meanwhile.
                p.stop()
                switchJob?.cancel()
                switchJob = scope.launch(block = SeekAfterDelay(gen, this))
            }
            // From the third failure on, the player leaves the source. advanceSource resets
            // streamFailures to 0, so the next source gets the full ladder.
            sources.isNotEmpty() -> advanceSource()
            else -> handleFailure()
        }
    }

    /** Called when the position stayed frozen through two probes. */
    internal fun applyStallFallback() {
        // Reset, so stall counting starts over after the fallback.
        stallProbeCount = 0
        player?.let { handlePlaybackError(it) }
    }

    /** Builds a new player (e.g. with extension renderers now on) and reloads the current source. */
    fun recreatePlayer() {
        generation++
        val old = player
        // The listeners are detached before release because createPlayer attaches the same
        // listener objects to the new player.
        old?.removeListener(playerListener)
        old?.removeAnalyticsListener(analyticsListener)
        old?.release()
        player = createPlayer(tunnelingEnabled)
        loadCurrentSource()
    }

    /**
     * Tunneling is requested only when the caller allows it and tunnelingEnabled is set. LOW-tier
     * devices cap video selection at 1280x720.
     */
    internal fun createPlayer(allowTunneling: Boolean): ExoPlayer {
        val tier = qualityLazy.value
        val trackSelector = DefaultTrackSelector(context).apply {
            parameters = buildUponParameters()
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowAudioMixedMimeTypeAdaptiveness(true)
                .setTunnelingEnabled(allowTunneling && tunnelingEnabled)
                .also { if (tier == DeviceTier.LOW) it.setMaxVideoSize(1280, 720) }
                .build()
        }
        // Decoder fallback lets another decoder be tried when the first fails. PREFER puts
        // extension renderers ahead of platform decoders; ON keeps them as a later choice.
        val renderersFactory = DefaultRenderersFactory(context)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(
                if (extensionsEnabled) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
            )
        // Minimum and maximum buffer per device tier, in milliseconds. Playback starts with 1 s
        // buffered, or 2 s after a rebuffer.
        val (minMs, maxMs) = when (tier) {
            DeviceTier.LOW -> 5_000 to 15_000
            DeviceTier.MID -> 8_000 to 22_000
            DeviceTier.HIGH -> 10_000 to 28_000
        }
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(minMs, maxMs, 1_000, 2_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()
        // Passing false for audio-focus handling leaves focus to requestAudioFocus. Becoming-noisy
        // handling pauses playback when the audio output goes away, such as headphones unplugged.
        return ExoPlayer.Builder(context, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter.value)
            .setLivePlaybackSpeedControl(speedTracker)
            .setAudioAttributes(audioAttributes, false)
            .setHandleAudioBecomingNoisy(true)
            .build()
            .also { exo ->
                exo.addListener(playerListener)
                exo.addAnalyticsListener(analyticsListener)
                exo.playWhenReady = true
                // A view that is already set shows the new player immediately.
                playerView?.player = exo
            }
    }

    internal fun requestAudioFocus() {
        // From Android O on, the request is kept so release can abandon it. Older versions use the
        // deprecated call with no listener.
        val am = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val request = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    PlatformAudioAttributes.Builder()
                        .setUsage(PlatformAudioAttributes.USAGE_MEDIA)
                        .setContentType(PlatformAudioAttributes.CONTENT_TYPE_MOVIE)
                        .build()
                )
                .build()
            audioFocusRequest = request
            am.requestAudioFocus(request)
        } else {
            @Suppress("DEPRECATION")
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }
    }

    internal fun registerNetworkCallback() {
        // Registers at most once per controller.
        if (networkCallback != null) return
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Each time a default network becomes available, a reconnect task is launched on
                // the main scope.
                scope.launch(block = NetworkReconnectTask(this@StreamPlayer, null))
            }
        }
        // The callback is stored only when registration succeeded, so release unregisters just a
        // registered one, and a later call can try again after a failure.
        runCatching { cm.registerDefaultNetworkCallback(callback) }.onSuccess { networkCallback = callback }
    }

    /** Stops everything and frees the player; the controller is not used afterwards. */
    fun release() {
        // generation is bumped before the scope is cancelled, so anything still holding the old
        // value drops out.
        generation++
        networkCallback?.let { cb ->
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
                ?.let { runCatching { it.unregisterNetworkCallback(cb) } }
        }
        networkCallback = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioFocusRequest?.let { (context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.abandonAudioFocusRequest(it) }
        }
        // After this, launches on scope do nothing, which is why the controller is not reused.
        scope.cancel()
        player?.removeListener(playerListener)
        player?.release()
        player = null
        playerView?.player = null
    }

    // ── URL helpers ──────────────────────────────────────────────────────────

    /** An HTML or /embed page rather than a media file or manifest. */
    internal fun isEmbedPage(url: String): Boolean {
        val lower = url.lowercase()
        if (lower.contains(".m3u8") || lower.contains(".mpd") || lower.contains(".mp4") || lower.contains(".ts?") ||
            lower.endsWith(".ts")) return false
        return embedPattern.containsMatchIn(url)
    }

    /** A URL that already serves the stream through a relay. */
    internal fun isProxyUrl(url: String): Boolean {
        val lower = url.lowercase()
        // Any URL containing .m3u8 counts, whatever its host.
        return lower.contains("/proxy") || lower.contains("/stream/") || lower.contains(".m3u8")
    }

    /** MIME type from the URL alone, HLS when nothing else matches. */
    internal fun guessMimeType(url: String): String {
        // The query is dropped first, so a.mp4?x=1 reads as MP4. .mkv is reported as MP4, and an
        // extensionless path such as /live/123 falls to HLS.
        val lower = url.lowercase().substringBefore('?')
        return when {
            lower.endsWith(".mpd") -> MimeTypes.APPLICATION_MPD
            lower.endsWith(".mp4") || lower.endsWith(".mkv") -> MimeTypes.VIDEO_MP4
            lower.endsWith(".ts") -> MimeTypes.VIDEO_MP2T
            lower.endsWith(".ism") || lower.endsWith("/manifest") -> MimeTypes.APPLICATION_SS
            else -> MimeTypes.APPLICATION_M3U8
        }
    }

    /** MIME type from a Content-Type header, or null when it names no known media type. */
    internal fun resolveMimeType(contentType: String): String? {
        // Order matters: application/vnd.apple.mpegurl hits the first branch and video/mp2t the
        // third before the generic video/ branch. video/webm; codecs=vp9 gives video/webm.
        val ct = contentType.lowercase()
        return when {
            ct.contains("mpegurl") -> MimeTypes.APPLICATION_M3U8
            ct.contains("dash+xml") -> MimeTypes.APPLICATION_MPD
            ct.contains("mp2t") -> MimeTypes.VIDEO_MP2T
            ct.contains("video/mp4") -> MimeTypes.VIDEO_MP4
            ct.startsWith("video/") -> ct.substringBefore(';').trim()
            else -> null
        }
    }

    /**
     * Scheme-relative links take the base's own protocol, unlike StreamParser.resolveUrl, which
     * always uses https. The http/https prefix check is case-sensitive. A malformed base returns
     * the relative string unchanged.
     */
    internal fun resolveUrl(base: String, relative: String): String = try {
        when {
            relative.startsWith("http://") || relative.startsWith("https://") -> relative
            relative.startsWith("//") -> "${URL(base).protocol}:$relative"
            else -> URL(URL(base), relative).toString()
        }
    } catch (_: Exception) {
        relative
    }

    /** At most the first 64 KiB of the body, trimmed; "" on error. */
    internal fun readResponseBody(connection: HttpURLConnection): String = try {
        // Reads until the 64 KiB buffer is full or the stream ends. A multi-byte character cut at
        // the limit decodes as a replacement character.
        connection.inputStream.use { input ->
            val buffer = ByteArray(64 * 1024)
            var total = 0
            while (total < buffer.size) {
                val read = input.read(buffer, total, buffer.size - total)
                if (read < 0) break
                total += read
            }
            String(buffer, 0, total, Charsets.UTF_8).trim()
        }
    } catch (_: Exception) {
        ""
    }

    /**
     * A meta refresh wins over a script redirect. <meta http-equiv="refresh" content="0;
     * url=/live/x"> yields /live/x unresolved, so callers resolve it against the page.
     */
    internal fun extractRedirectUrl(html: String): String? {
        Regex(
            """<meta[^>]+http-equiv=["']?refresh["']?[^>]+content=["'][^"']*url=([^"'\s>]+)""",
            RegexOption.IGNORE_CASE
        ).find(html)?.groupValues?.get(1)?.let { return it }
        return Regex(
            """window\.location(?:\.href)?\s*=\s*["']([^"']+)["']""",
            RegexOption.IGNORE_CASE
        ).find(html)?.groupValues?.get(1)
    }

    // ── Resolving ────────────────────────────────────────────────────────────

    /** (url, MIME type) after following redirects and plain-text/HTML pointers. */
    internal suspend fun fetchHtmlStream(url: String, pageUrl: String, referer: String): Pair<String, String> =
        FetchHtmlStreamLambda(url, this, null, referer.ifBlank { pageUrl })()

    /** The first stream URL an embed page names, with the page as its referer. */
    internal fun fetchEmbedStream(url: String, pageUrl: String): EmbedStream? {
        // Blocking network I/O, so on Android this must run off the main thread. A malformed url
        // throws from URL() before any request is made.
        val connection = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 6_000
            readTimeout = 8_000
            setRequestProperty("User-Agent", USER_AGENT)
            // A page that is its own player sends no referer.
            if (pageUrl.isNotBlank() && pageUrl != url) setRequestProperty("Referer", pageUrl)
        }
        // readResponseBody turns read errors into an empty page, which matches nothing and so
        // yields null. The connection is closed in either case.
        val html = try { readResponseBody(connection) } finally { connection.disconnect() }
        // Turns JSON-escaped slashes such as https:\/\/a\/b.m3u8 into plain URLs before matching.
        val page = html.replace("\\/", "/")
        // Tries an absolute manifest URL first, then a quoted relative one resolved against the
        // embed URL. A redirect target is accepted only if it looks like a stream request.
        val found = absStreamRegex.find(page)?.value
            ?: relStreamRegex.find(page)?.groupValues?.get(1)?.let { resolveUrl(url, it) }
            ?: extractRedirectUrl(page)?.let { resolveUrl(url, it) }?.takeIf { blankRegex.containsMatchIn(it) }
            ?: return null
        // The embed page URL travels along as the stream's referer.
        return EmbedStream(found, url)
    }

    /** HTTP stack for one stream: its referer (and the origin taken from it), counted by the meter. */
    internal fun createDataSourceFactory(url: String, pageUrl: String, referer: String): TransferDataSourceFactory {
        val headers = buildMap {
            put("Accept", "*/*")
            val ref = referer.ifBlank { pageUrl.takeIf { it != url }.orEmpty() }
            if (ref.isNotBlank()) {
                put("Referer", ref)
                val uri = Uri.parse(ref)
                if (uri.scheme != null && uri.host != null) put("Origin", "${uri.scheme}://${uri.host}")
            }
        }
        // The bandwidth meter receives every transfer made by this source, the same meter the
        // player was built with.
        val upstream = OkHttpDataSource.Factory(httpClientLazy.value)
            .setUserAgent(USER_AGENT)
            .setDefaultRequestProperties(headers)
            .setTransferListener(bandwidthMeter.value)
        return TransferDataSourceFactory(this, upstream, 0)
    }

    /** Sets the resolved stream on the player and starts it, with a check that it gets going. */
    internal fun prepareMediaSource(
        url: String,
        mimeType: String,
        factory: TransferDataSourceFactory,
        title: String,
        poster: String,
        referer: String,
    ) {
        // A player is created here on demand when none exists yet.
        val p = player ?: createPlayer(tunnelingEnabled).also { player = it }
        // A text/html type is dropped so that ExoPlayer infers the format from the URL itself. The
        // 0.97 to 1.03 speed range lets live playback drift gently toward its target offset.
        val item = MediaItem.Builder()
            .setUri(url)
            .setMimeType(mimeType.takeUnless { it.contains("text/html") })
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .apply { if (poster.isNotBlank()) setArtworkUri(Uri.parse(poster)) }
                    .build()
            )
            .setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder().setMinPlaybackSpeed(0.97f).setMaxPlaybackSpeed(1.03f).build()
            )
            .build()
        // Both flags go to TS extraction on both paths: HLS through its extractor factory, other
        // formats through DefaultExtractorsFactory.
        val flags = DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES or DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS
        // Chunkless preparation lets HLS prepare from the playlist without loading media segments
        // first.
        val source = if (mimeType == MimeTypes.APPLICATION_M3U8) {
            HlsMediaSource.Factory(factory)
                .setExtractorFactory(DefaultHlsExtractorFactory(flags, true))
                .setAllowChunklessPreparation(true)
                .setLoadErrorHandlingPolicy(HttpRetryPolicy())
                .createMediaSource(item)
        } else {
            DefaultMediaSourceFactory(factory, DefaultExtractorsFactory().setTsExtractorFlags(flags))
                .setLoadErrorHandlingPolicy(HttpRetryPolicy())
                .createMediaSource(item)
        }
        // Captured before prepare, so both watchdogs below are bound to this load and ignore any
        // later source change.
        val gen = generation
        p.stop()
        // true resets the position, so a fresh source does not inherit the old one's position.
        p.setMediaSource(source, true)
        p.prepare()
        p.play()
        // The value is stored back, so a start of 0 is remembered for the stop watchdog and the
        // next prepare.
        val start = lastPosition ?: 0L
        lastPosition = start
        // If no frame shows within nine seconds, escalate; if the position does not move, switch.
        retryJob?.cancel()
        retryJob = scope.launch { RestartCoroutine(gen, this@StreamPlayer).run(this) }
        prepareJob?.cancel()
        prepareJob = scope.launch { PlaybackStopJob(gen, this@StreamPlayer, start).run() }
    }
}
