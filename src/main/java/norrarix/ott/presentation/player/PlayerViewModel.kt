/*
 * Drives one ExoPlayer for the player screen: it builds the player from a VideoLink with per-link
 * headers, user agent and RAM-sized buffering, then swaps sources or quality on demand and retries
 * failures with growing delays. Links, episode list and title info live in VideoLinksStore, which
 * these methods read and rewrite; fetchEpisode and fetchEpisodeWithVariantInternal refill it from
 * EngineRepository, narrowed to the server family kept by rememberSelectedProvider. initPlayer has
 * to run first, because switchLink needs exoPlayer and buildMediaSource needs httpFactory.
 * forceReleasePlayer clears the player so that initPlayer can build another. Observers follow
 * exoPlayerState, playbackFailed and pendingVariants.
 */
package norrarix.ott.presentation.player

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.util.EventLogger
import app.core.AppConfig
import app.core.ChannelHostRegistry
import app.core.CookieStoreHolder
import app.core.Episode
import app.core.EpisodeVariant
import app.core.FetchComingSoon
import app.core.FetchError
import app.core.FetchResult
import app.core.HeaderInterceptor
import app.core.AppContextHolder
import app.core.PlayerErrorListener
import app.core.StreamsSuccess
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.data.remote.aflaam.playbackHeaders
import norrarix.ott.data.remote.aflaam.serverFamily
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.presentation.watch.VideoLinksStore

/**
 * Holds the single player for its scope plus the retry, provider and header state that every later
 * source change reuses.
 */
@androidx.media3.common.util.UnstableApi
@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val store: VideoLinksStore,
    private val engineRepository: EngineRepository,
    val tmdbApiService: TmdbApiService,
    internal val globalOkHttpClient: OkHttpClient
) : ViewModel() {

    companion object {
        /**
         * Public timeout in milliseconds; this class does not read it itself, so whichever caller
         * detects a stall decides when to invoke onStalled.
         */
        const val STALL_TIMEOUT_MS = 18000L
        /**
         * handleFailure schedules at most this many automatic retries before it sets
         * playbackFailed.
         */
        private const val MAX_RETRIES = 3
        /**
         * Base delay for the first retry; each later retry doubles it.
         */
        private const val RETRY_BACKOFF_MS = 1000L
    }

    /**
     * Stays null until initPlayer runs and again after forceReleasePlayer; only this class assigns
     * it.
     */
    var exoPlayer: ExoPlayer? = null
        private set

    /**
     * Used when the store has no link with a usable quality, and also when the preference is
     * blank.
     */
    val fallbackUrl =
        AppConfig.preferences.getString("fallback_video_url").ifBlank { "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4" }

    // ── Fetch result para el variant picker ──────────────────────────────────
    // Cuando hay múltiples variantes, la Activity
    // se suscribe a pendingVariants para mostrar el dialog.
    // Al seleccionar, fetchEpisodeWithVariant() vuelve a pedir el episodio con variantSubjectId.
    private val _pendingVariants = MutableStateFlow<List<VideoLink>?>(null)
    /**
     * A null value means no picker is pending; dismissEpisodeVariantPicker and
     * fetchEpisodeWithVariant reset it to null.
     */
    val pendingVariants: StateFlow<List<VideoLink>?> = _pendingVariants.asStateFlow()

    /**
     * Reads the store on every access, so it follows any later setLinks call.
     */
    val startUrl: String
        get() = store.getLinks().bestQuality()?.url ?: fallbackUrl

    val links: List<VideoLink> get() = store.getLinks()

    val storeLinks: List<VideoLink> get() = store.getLinks()

    /**
     * The index the store holds, which is -1 when fetchEpisode could not find the episode in the
     * list.
     */
    val currentEpIndex: Int get() = store.getCurrentEpisodeIndex()
    val episodeList: List<Episode> get() = store.getEpisodeList()
    val title: String get() = store.getInfo().title
    val resumePositionMs: Long get() = store.getInfo().startPositionMs

    /**
     * Retry budget check: retryCount counts the retries already scheduled, so the failure that
     * arrives after the third retry sets playbackFailed instead of retrying.
     */
    fun handleFailure() {
        if (retryCount >= MAX_RETRIES) {
            _playbackFailed.value = true
        } else {
            // Incremented before the delay is computed, so retries 1, 2 and 3 wait 1000, 2000 and
            // 4000 ms.
            retryCount++
            val delayMs = RETRY_BACKOFF_MS * (1 shl (retryCount - 1)) // 1s, 2s, 4s
            // Only the newest failure keeps a pending retry; an earlier timer is cancelled so two
            // retries cannot race.
            retryJob?.cancel()
            retryJob = viewModelScope.launch {
                delay(delayMs)
                // Prefers the last stored link from the provider the user last chose, otherwise
                // the first stored link.
                val link = selectedProvider?.let { p ->
                    store.getLinks().lastOrNull { it.provider == p }
                } ?: store.getLinks().firstOrNull()
                if (link != null) {
                    // switchLink resets retryCount to 0, so the count is saved here and restored
                    // afterwards to keep the backoff growing across repeated failures.
                    val attempts = retryCount
                    // switchLink also cancels retryJob, which is this coroutine, but nothing
                    // suspends after that point, so the restore on the next line still runs.
                    switchLink(link, 0L)
                    retryCount = attempts
                } else {
                    // With no link stored this stops the player again and goes back into
                    // handleFailure, so the count still climbs until playbackFailed is set.
                    onStalled()
                }
            }
        }
    }

    /**
     * Stops loading first so the stalled source does not keep buffering while the backoff delay
     * runs.
     */
    fun onStalled() {
        exoPlayer?.stop()
        handleFailure()
    }

    /**
     * Manual retry after playbackFailed: the budget starts over and the current media item is
     * prepared again without rebuilding the source.
     */
    fun retryPlayback() {
        retryCount = 0
        _playbackFailed.value = false
        exoPlayer?.prepare()
        exoPlayer?.play()
    }

    private val _playbackFailed = MutableStateFlow(false)
    val playbackFailed: StateFlow<Boolean> = _playbackFailed.asStateFlow()

    /**
     * Written by handleFailure, initPlayer and switchLink; it is public, so callers can also
     * change it.
     */
    var retryCount = 0
    private var retryJob: Job? = null

    /**
     * Selects the links whose quality is switched through track selection in switchLink rather
     * than by loading a new source.
     */
    private fun isVixSrcLink(link: VideoLink): Boolean =
        link.url.contains("vixsrc.to/playlist/")

    /**
     * Kept across episode fetches so that retries and the next episode stay with the provider the
     * user picked.
     */
    var selectedProvider: String? = null
    private var selectedServerFamily: String? = null
    private var _pendingEp: Episode? = null

    // ── Buffer y calidad ──────────────────────────────────────────────────────
    private val EXO_BUFFER_TARGET_BYTES   = C.LENGTH_UNSET
    /**
     * Largest buffer duration, used only on devices with at least 3.5 GB of RAM.
     */
    private val EXO_BUFFER_CAP_MS        = 60_000
    private val EXO_BUFFER_SHORT_MS      = 20_000
    private val EXO_BUFFER_MED_MS        = 35_000

    /**
     * Turns a label such as "1080p" into 1080; a label without digits, such as "auto", gives null.
     */
    private fun qualityHeight(quality: String): Int? =
        quality.removeSuffix("p").trim().toIntOrNull()

    /**
     * The last HTTP factory built by initPlayer or switchLink; buildMediaSource reuses it so new
     * sources carry the same headers and client.
     */
    private var httpFactory: OkHttpDataSource.Factory? = null
    /**
     * Built with this view model and attached in initPlayer; forceReleasePlayer detaches it.
     */
    private val playerErrorListener = PlayerErrorListener(this)

    /**
     * Picks the buffer size from total device RAM; for example, a device with 3000 MB falls in the
     * middle band and gets 35 000 ms and 20 MB.
     */
    private fun buildLoadControl(ctx: Context): DefaultLoadControl {
        // If reading memory info throws, the middle band is used as the default.
        val (minMs, targetBufBytes) = runCatching {
            val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val mi = ActivityManager.MemoryInfo()
            am.getMemoryInfo(mi)
            val ramMb = mi.totalMem / (1024 * 1024)
            when {
                // The first element becomes the maximum buffer duration passed to
                // setBufferDurationsMs, not the minimum.
                ramMb < 2048L -> Pair(EXO_BUFFER_SHORT_MS, 10 * 1024 * 1024)   // < 2 GB
                ramMb < 3584L -> Pair(EXO_BUFFER_MED_MS,   20 * 1024 * 1024)   // 2-3.5 GB
                else          -> Pair(EXO_BUFFER_CAP_MS,   EXO_BUFFER_TARGET_BYTES) // >= 3.5 GB
            }
        }.getOrDefault(Pair(EXO_BUFFER_MED_MS, 20 * 1024 * 1024))

        // The arguments are the minimum buffer (5 s), the maximum buffer (by RAM), the buffer
        // needed to start (1.5 s) and the buffer needed to resume after a rebuffer (3 s).
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                5000,
                minMs,
                1500,
                3000
            )
            .setTargetBufferBytes(targetBufBytes)
            .setPrioritizeTimeOverSizeThresholds(true)
            .build()
    }

    // ── Inicializar player ────────────────────────────────────────────────────

    fun initPlayer(context: Context, link: VideoLink) {
        // A second call is ignored while a player exists; switchLink is the way to change the
        // source of a live player.
        if (exoPlayer != null) return

        // The application context is kept so the player and its factories do not hold on to an
        // Activity.
        val appContext = context.applicationContext

        // Headers únicos por servidor
        val macHeaders = link.playbackHeaders().toMutableMap().apply {
            // Entries from extraHeaders overwrite playbackHeaders entries that have the same name.
            link.extraHeaders?.let { putAll(it) }
        }

        // Chooses between a standalone client and a copy of the injected client.
        val isVixSrc = link.url.contains("vixsrc.to")

        // User-Agent: preferir el guardado en el link; fallback por dominio
        val userAgent: String = link.userAgent?.takeIf { it.isNotBlank() }
            ?: macHeaders["User-Agent"]
            ?: if (isVixSrc)
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            else
                "AndroidXMedia3/1.5.1"

        // Both branches share the cookie store, so cookies set during one request are sent on
        // later segment and playlist requests.
        val okHttpClient = if (isVixSrc) {
            // vixsrc: COMPLETAMENTE standalone — NO heredar interceptor global
            OkHttpClient.Builder().apply {
                connectTimeout(15L, TimeUnit.SECONDS)
                readTimeout(15L, TimeUnit.SECONDS)
                cookieJar(CookieStoreHolder)
                // This client does not inherit the interceptors of globalOkHttpClient;
                // HeaderInterceptor adds the link headers and user agent on every request.
                addInterceptor(HeaderInterceptor(macHeaders, userAgent, 1))
            }.build()
        } else {
            // newBuilder keeps the interceptors and connection pool of the injected client and
            // changes only the timeouts and the cookie jar.
            globalOkHttpClient.newBuilder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .cookieJar(CookieStoreHolder)
                .build()
        }

        val currentHttpFactory = OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent(userAgent)
            .setDefaultRequestProperties(macHeaders)
        // Stored for buildMediaSource, which has to reuse these headers for sources it builds
        // later.
        httpFactory = currentHttpFactory

        // DataSourceFactory con ResolvingDataSource como intermediario
        val resolvingFactory = ResolvingDataSource.Factory(
            currentHttpFactory
        ) { dataSpec ->
            val host = dataSpec.uri.host ?: return@Factory dataSpec
            // Looked up for each request by host, so a segment served from another host can get
            // that host's own headers.
            val cdnHeaders = ChannelHostRegistry.headersFor(host)
            // When the registry has headers, they replace the request headers of that DataSpec;
            // with no match or no host, the request is left as it is.
            if (cdnHeaders != null) {
                dataSpec.buildUpon()
                    .setHttpRequestHeaders(cdnHeaders)
                    .build()
            } else dataSpec
        }
        // DefaultDataSource sends http and https URIs to the resolving factory and still handles
        // local schemes such as file and content.
        val smartFactory = DefaultDataSource.Factory(appContext, resolvingFactory)

        // RenderersFactory: fallback de decoders + preferir renderers de extensión
        val renderersFactory = DefaultRenderersFactory(appContext)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        // TrackSelector: adaptación entre tipos MIME mixtos
        val trackSelector = DefaultTrackSelector(appContext).apply {
            // Lets adaptive playback switch between variants with different codecs instead of
            // staying on one MIME type.
            setParameters(buildUponParameters()
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowAudioMixedMimeTypeAdaptiveness(true)
                .build())
        }

        // A new player starts with a fresh retry budget and a cleared failure flag.
        retryCount = 0
        _playbackFailed.value = false

        // A stored position of 0 or less becomes C.TIME_UNSET, so playback begins at the default
        // position instead of seeking.
        val resumeMs = store.getInfo().startPositionMs.let { if (it > 0L) it else C.TIME_UNSET }
        // An explicit MIME type lets HLS URLs without a .m3u8 extension (containing /playlist/ or
        // /pl/) get an HLS source; null leaves detection to the URI.
        val mimeType = when {
            // For example, a URL containing "/pl/" with no extension is still given the HLS type
            // here.
            link.url.contains("/playlist/") || link.url.contains("/pl/") || link.url.contains(".m3u8") ->
                MimeTypes.APPLICATION_M3U8
            // Any URL not matched here gets null, and DefaultMediaSourceFactory infers the type
            // from the URI.
            link.url.contains(".mpd") ->
                MimeTypes.APPLICATION_MPD
            else -> null
        }

        // The media source factory wraps smartFactory, so the playlist, segments and keys are all
        // loaded with the headers set above.
        exoPlayer = ExoPlayer.Builder(appContext, renderersFactory)
            .setTrackSelector(trackSelector)
            // Buffer adaptativo según la RAM total (ver buildLoadControl)
            .setLoadControl(buildLoadControl(appContext))
            .setMediaSourceFactory(DefaultMediaSourceFactory(smartFactory))
            .build()
            .also {
                // Error events go to PlayerErrorListener, which has a reference back to this view
                // model.
                it.addListener(playerErrorListener)
                // Logs player events under this tag for debugging.
                it.addAnalyticsListener(EventLogger("PlayerViewModel"))
                // The resume position is passed with the item, so the first load already starts
                // there.
                it.setMediaItem(
                    MediaItem.Builder()
                        .setUri(link.url)
                        .apply { mimeType?.let { setMimeType(it) } }
                        .build(),
                    resumeMs)
                // With playWhenReady set, playback begins by itself once enough is buffered.
                it.prepare()
                it.playWhenReady = true
            }
        // Published after the player is fully configured, so observers never get a half-built
        // player.
        _exoPlayerState.value = exoPlayer
    }

    private val _exoPlayerState = MutableStateFlow<ExoPlayer?>(null)
    val exoPlayerState: StateFlow<ExoPlayer?> = _exoPlayerState.asStateFlow()

    // ── HLS Quality Parser ────────────────────────────────────────────────────

    fun fetchAndParseQualities(link: VideoLink, onDone: (() -> Unit)? = null) {
            // Runs on the IO dispatcher because execute blocks; runCatching turns a network or
            // parse failure into a silent no-op.
            viewModelScope.launch(Dispatchers.IO) {
                // The user agent follows the same order as initPlayer, except that a blank
                // userAgent on the link is used as it is.
                runCatching {
                    val isVixSrc = link.url.contains("vixsrc.to")
                    val req = Request.Builder().url(link.url).apply {
                        link.playbackHeaders().forEach { (k, v) -> header(k, v) }
                        link.extraHeaders?.forEach { (k, v) -> header(k, v) }
                        header("User-Agent",
                            link.userAgent
                                ?: link.playbackHeaders()["User-Agent"]
                                ?: if (isVixSrc)
                                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
                                else
                                    "AndroidXMedia3/1.5.1"
                        )
                    }.build()
                    // An error response still returns its body, and parseAndSetQualities leaves
                    // the store unchanged when it finds no variant lines.
                    val content = globalOkHttpClient.newCall(req).execute().body?.string()
                        ?: return@runCatching
                    // The store is updated from the IO thread here.
                    parseAndSetQualities(link.url, content)
                }
                // onDone runs on the main thread in every case, including failure, so the caller
                // can always close its loading UI.
                withContext(Dispatchers.Main) { onDone?.invoke() }
            }
    }

    /**
     * Replaces the stored links with one entry per distinct rendition height found in an HLS
     * master playlist.
     */
    fun parseAndSetQualities(masterUrl: String, content: String) {
            // Heights are kept in first-seen order, and duplicates from renditions with the same
            // height but different bitrates are dropped.
            val heights = mutableListOf<Int>()
            content.lines().forEach { line ->
                if (line.contains("#EXT-X-STREAM-INF")) {
                    // Only the height is captured; for example, RESOLUTION=1920x1080 gives 1080.
                    val resMatch = Regex("RESOLUTION=\\d+x(\\d+)").find(line)
                    resMatch?.groupValues?.get(1)?.toIntOrNull()?.let { h ->
                        if (heights.none { it == h }) heights.add(h)
                    }
                }
            }
            // A media playlist or a master playlist without RESOLUTION attributes leaves the store
            // unchanged.
            if (heights.isEmpty()) return

            // Two lines at 720 and 1080 become links labelled "1080p" then "720p"; every link has
            // the master URL, and switchLink picks the height through track selection.
            val qualityLinks = heights
                .sortedDescending()
                .map { h ->
                    VideoLink(url = masterUrl, quality = "${h}p",
                        referer = store.getLinks().firstOrNull()?.referer,
                        origin = store.getLinks().firstOrNull()?.origin,
                        userAgent = store.getLinks().firstOrNull()?.userAgent,
                        extraHeaders = store.getLinks().firstOrNull()?.extraHeaders)
                }
            // The header fields come from the first link stored before this call, since setLinks
            // runs only after the mapping ends.
            store.setLinks(qualityLinks)
        }

    // ── Construir MediaSource con interceptor activo ───────────────────────────

    fun buildMediaSource(url: String, subtitle: MediaItem.SubtitleConfiguration?): MediaSource? {
        // Returns null until initPlayer or switchLink has built the HTTP factory.
        val factory = httpFactory ?: return null
        // Uses httpFactory directly, so the per-host headers that initPlayer adds through
        // ResolvingDataSource are not applied here.
        val smartFactory = DefaultDataSource.Factory(AppContextHolder.instance, factory)
        val mimeType = when {
            // Unlike initPlayer, this check does not look for "/pl/".
            url.contains("/playlist/") || url.contains(".m3u8") -> MimeTypes.APPLICATION_M3U8
            url.contains(".mpd") -> MimeTypes.APPLICATION_MPD
            else -> null
        }
        // The subtitle, when given, is attached as a sideloaded track of the same media item.
        return DefaultMediaSourceFactory(smartFactory).createMediaSource(
            MediaItem.Builder()
                .setUri(Uri.parse(url))
                .apply { mimeType?.let { setMimeType(it) } }
                .apply { subtitle?.let { setSubtitleConfigurations(listOf(it)) } }
                .build()
        )
    }

    // ── switchLink ────────────────────────────────────────────────────────────

    fun switchLink(link: VideoLink, seekTo: Long) {
        // Runs before the player check, so the chosen provider is remembered even when no player
        // exists yet.
        rememberSelectedProvider(link)
        // A pending delayed retry must not replace this link.
        retryJob?.cancel()
        // Without a player, nothing is played back.
        val player = exoPlayer ?: return
        retryCount = 0
        _playbackFailed.value = false

        val height = qualityHeight(link.quality)
        val isVix  = isVixSrcLink(link)

        // For links matched by isVixSrcLink with a numeric quality, the stream stays loaded and
        // the min and max height are both pinned to that height, which forces that rendition.
        if (isVix && height != null) {
            val params = player.trackSelectionParameters.buildUpon()
                .setMaxVideoSize(Int.MAX_VALUE, height)
                .setMinVideoSize(0, height)
                .build()
            player.trackSelectionParameters = params
            // A negative seekTo keeps the current position in this branch.
            if (seekTo >= 0L) player.seekTo(seekTo)
            player.prepare()
            player.playWhenReady = true
            return
        }

        val macHeaders = link.playbackHeaders().toMutableMap().apply {
            link.extraHeaders?.let { putAll(it) }
        }
        val isVixSrcCheck = link.url.contains("vixsrc.to")

        // User-Agent: preferir el guardado en el link; fallback por dominio
        val switchUserAgent: String = link.userAgent?.takeIf { it.isNotBlank() }
            ?: macHeaders["User-Agent"]
            ?: if (isVixSrcCheck)
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            else
                "AndroidXMedia3/1.5.1"

        // Same split as initPlayer, but with 30 s read and write timeouts.
        val okHttpClient = if (isVixSrcCheck) {
            OkHttpClient.Builder().apply {
                connectTimeout(15L, TimeUnit.SECONDS)
                readTimeout(30L, TimeUnit.SECONDS)
                writeTimeout(30L, TimeUnit.SECONDS)
                cookieJar(CookieStoreHolder)
                // The last argument differs from the one used in initPlayer.
                addInterceptor(HeaderInterceptor(macHeaders, switchUserAgent, 2))
            }.build()
        } else {
            globalOkHttpClient.newBuilder()
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .cookieJar(CookieStoreHolder)
                .build()
        }

        // Replaces the stored factory, so later buildMediaSource calls use this link's headers.
        httpFactory = OkHttpDataSource.Factory(okHttpClient)
            .setUserAgent(switchUserAgent)
            .setDefaultRequestProperties(macHeaders)

        // This path has no ResolvingDataSource, so ChannelHostRegistry headers are not added for
        // sources built here.
        val smartFactory = DefaultDataSource.Factory(AppContextHolder.instance, httpFactory!!)
        val mimeType = when {
            link.url.contains("/playlist/") || link.url.contains(".m3u8") -> MimeTypes.APPLICATION_M3U8
            link.url.contains(".mpd") -> MimeTypes.APPLICATION_MPD
            else -> null
        }
        // The new source replaces the old one, so the previous playlist and queue are dropped.
        val source = DefaultMediaSourceFactory(smartFactory).createMediaSource(
            MediaItem.Builder().setUri(link.url).apply { mimeType?.let { setMimeType(it) } }.build())
        player.setMediaSource(source)
        player.prepare()
        // The seek comes after prepare; the position is given in milliseconds in the new source.
        player.seekTo(seekTo)
        player.playWhenReady = true
    }

    // ── recordWatchStart ──────────────────────────────────────────────────────

    fun recordWatchStart(watchRecordVm: WatchRecordViewModel, mediaId: Int, mediaType: String) {
        // Works on store state only; the caller passes the media id and type that the store does
        // not hold.
        val info      = store.getInfo()
        val epIndex   = store.getCurrentEpisodeIndex()
        // A negative index, or one past the end of the list, records the start without season and
        // episode numbers.
        val currentEp = if (epIndex >= 0) store.getEpisodeList().getOrNull(epIndex) else null
        val seasonNum = currentEp?.season
        val epNum     = currentEp?.episode
        // Cuts the " · Episode title" suffix that the fetch methods append, so the record keeps
        // the show title; a title without that separator is kept whole.
        watchRecordVm.recordStart(mediaId, mediaType, info.title.substringBefore(" · "), info.posterPath, info.backdropPath, info.year, seasonNum, epNum)
    }

    // ── Variant picker ────────────────────────────────────────────────────────
    fun dismissEpisodeVariantPicker() {
        _pendingVariants.value = null
        _pendingEp = null
    }

    // ── Liberar player explícitamente ─────────────────────────────────────────
    fun forceReleasePlayer() {
        // The listener is removed first so that stop and release do not send error callbacks to
        // this view model.
        exoPlayer?.removeListener(playerErrorListener)
        exoPlayer?.stop()
        exoPlayer?.release()
        // Clearing the field lets a later initPlayer build a new player instead of returning
        // early.
        exoPlayer = null
        _exoPlayerState.value = null
    }

    // ── Episodios: resolver variantes y reproducir automáticamente ───────────

    /**
     * Cuando el usuario selecciona un episodio, se piden sus streams
     * y en segundo plano se completan las variantes del episodio.
     */
    fun fetchEpisode(
        ep: Episode,
        onSuccess: (List<VideoLink>, String) -> Unit,
        onError: (String) -> Unit,
        onVariantsReady: () -> Unit = {},
    ) {
        // Runs on viewModelScope, whose dispatcher is Main, so the IO work below is wrapped in
        // withContext.
        viewModelScope.launch {
            // Without a slug in the store no request is possible, and the error is reported
            // through onError.
            val slug = store.currentSlug ?: run {
                withContext(Dispatchers.Main) { onError("No hay slug activo") }
                return@launch
            }

            // Fetch inicial con el ID original del episodio
            when (val result = withContext(Dispatchers.IO) {
                // Blocking repository work runs on the IO dispatcher.
                engineRepository.fetchEpisode(slug, ep.id, ep.season, ep.episode)
            }) {
                is StreamsSuccess -> {
                    // indexOf compares with equals, so an episode that is not in the list sets the
                    // index to -1.
                    store.setCurrentEpisodeIndex(store.getEpisodeList().indexOf(ep))
                    // Narrows the new streams to the server family of the last chosen link,
                    // keeping them all if none match.
                    val links = result.streams.map { it.toVideoLink() }.keepSelectedServerFamily()
                    store.setLinks(links)
                    // The first kept link becomes the remembered provider and family for the next
                    // fetch.
                    links.firstOrNull()?.let { rememberSelectedProvider(it) }
                    val title = "${store.getInfo().title.substringBefore(" · ")} · ${ep.title}"
                    // onSuccess fires before the episode list is updated below, so playback can
                    // start without waiting for that work.
                    withContext(Dispatchers.Main) { onSuccess(store.getLinks(), title) }

                    // Segundo plano: descubrir variantes y completar episode_subject_ids
                    val variants = withContext(Dispatchers.IO) {
                        // The list built here always holds one default variant, from this
                        // episode's id, with a label from the engine result when it has one.
                        runCatching {
                            val engineVariants = result.variants
                            listOf(EpisodeVariant(
                                subjectId = ep.id, se = ep.season, ep = ep.episode,
                                label = engineVariants?.optString("label", ep.title)
                                    ?: ep.title,
                                isDefault = true,
                                hasLinks = result.streams.isNotEmpty(),
                            ))
                        }.getOrNull() ?: emptyList()
                    }
                    if (variants.isNotEmpty()) {
                        val updated = ArrayList<Episode>(store.getEpisodeList())
                        // Matched by season and episode number rather than by equality, so a copy
                        // with changed ids is still found.
                        val idx = updated.indexOfFirst { it.episode == ep.episode && it.season == ep.season }
                        if (idx >= 0) {
                            // A default variant wins; otherwise the first variant with links, and
                            // otherwise the first of the list.
                            val bestVariant = if (variants.any { it.isDefault })
                                variants.firstOrNull { it.isDefault }
                            else
                                variants.firstOrNull { it.hasLinks }
                                    ?: variants.firstOrNull()
                            // copy replaces this entry only, and the updated list is written back
                            // to the store in one call.
                            updated[idx] = updated[idx].copy(
                                subjectId          = bestVariant?.subjectId ?: updated[idx].subjectId,
                                episodeSubjectIds  = variants.map { it.subjectId },
                                firstSubjectId     = variants.firstOrNull()?.subjectId,
                                lastSubjectId      = variants.lastOrNull()?.subjectId,
                            )
                            store.setEpisodeList(updated)
                        }
                    }
                }
                is FetchComingSoon ->
                    withContext(Dispatchers.Main) {
                        // The message comes from app resources through the application context.
                        onError(AppContextHolder.instance.getString(R.string.player_episode_coming_soon))
                    }
                is FetchError ->
                    withContext(Dispatchers.Main) { onError(result.message) }
            }
        }
    }

    // ── Episodios: fetch con variante seleccionada por el usuario ────────────

    /**
     * Llamado cuando el usuario elige una variante en el dialog.
     * Re-fetchea con el variant_subject_id seleccionado.
     */
    fun fetchEpisodeWithVariant(
        variantSubjectId: String,
        mboxId: String,
        onSuccess: (List<VideoLink>, String) -> Unit,
        onError: (String) -> Unit,
    ) {
        // Does nothing unless a pending episode exists; both pending fields are cleared before the
        // fetch, which closes the picker.
        val ep = _pendingEp ?: return
        _pendingVariants.value = null
        _pendingEp = null
        viewModelScope.launch {
            // The internal function does not change dispatcher, so its callbacks run on the Main
            // dispatcher of viewModelScope.
            fetchEpisodeWithVariantInternal(variantSubjectId, mboxId, ep, onSuccess, onError)
        }
    }

    /**
     * Can be called directly from another coroutine; the repository call runs on that coroutine's
     * context and the callbacks are invoked there.
     */
    suspend fun fetchEpisodeWithVariantInternal(
        variantSubjectId: String,
        mboxId: String,
        ep: Episode,
        onSuccess: (List<VideoLink>, String) -> Unit,
        onError: (String) -> Unit,
    ) {
        when (val result = engineRepository.fetchWithVariant(mboxId, variantSubjectId, ep.season, ep.episode)) {
            is StreamsSuccess -> {
                // Uses the same store updates and title format as fetchEpisode, but makes no
                // variant update.
                store.setCurrentEpisodeIndex(episodeList.indexOf(ep))
                store.setLinks(result.streams.map { it.toVideoLink() }.keepSelectedServerFamily())
                store.getLinks().firstOrNull()?.let { rememberSelectedProvider(it) }
                onSuccess(store.getLinks(), "${store.getInfo().title.substringBefore(" · ")} · ${ep.title}")
            }

            is FetchComingSoon ->
                onError(AppContextHolder.instance.getString(R.string.player_episode_coming_soon))

            is FetchError ->
                onError(result.message)
        }
    }

    /**
     * Returns null for any exception; an HTTP error status still returns its body text.
     */
    suspend fun fetchPlaylistContent(url: String, headers: Map<String, String>): String? =
        withContext(Dispatchers.IO) {
            runCatching {
                val req = Request.Builder().url(url).apply {
                    headers.forEach { (k, v) -> header(k, v) }
                }.build()
                globalOkHttpClient.newCall(req).execute().body?.string()
            }.getOrNull()
        }

    fun rememberSelectedProvider(link: VideoLink) {
        // A null or blank provider leaves the previous choice in place.
        link.provider?.takeIf { it.isNotBlank() }?.let { selectedProvider = it }
        // The family is always overwritten, even with null, and a null family turns off filtering
        // in keepSelectedServerFamily.
        selectedServerFamily = link.serverFamily()
    }

    /**
     * With family "A" and links of families A, B and A, the two A links are kept; if none were A,
     * the whole list would be returned.
     */
    fun List<VideoLink>.keepSelectedServerFamily(): List<VideoLink> {
        val family = selectedServerFamily ?: return this
        return filter { it.serverFamily() == family }.ifEmpty { this }
    }
}
