/*
 * Plays a chosen video link on a TV screen with a single ExoPlayer and keeps it playing through
 * errors. A link page that is an embed is first scanned with regexes and, failing that, loaded in
 * a hidden WebView to find the stream URL; the resolved URL and its referer are stored so retries
 * replay it without resolving again. Failures go through a fixed order: a few same-link rebuilds,
 * then the next untried link (another provider first), then the error state. Episode, dub variant
 * and subtitle loading go through the engine and store, and UI state is exposed as StateFlows. A
 * tunneling crash flag in shared preferences is checked and reset around player builds.
 */
package norrarix.ott.presentation.tv.player

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.text.Charsets
import kotlin.text.Regex
import kotlin.text.RegexOption
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import norrarix.ott.R
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.data.remote.aflaam.playbackHeaders
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.engine.EngineRepository
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.data.remote.subtitles.OpenSubtitlesRepository
import norrarix.ott.presentation.player.WatchRecordViewModel
import norrarix.ott.presentation.watch.VideoLinksStore
import androidx.media3.exoplayer.util.EventLogger
import app.core.AppConfig
import app.core.AppContextHolder
import app.core.ChannelHostRegistry
import app.core.DubVariant
import app.core.EmbedStream
import app.core.Episode
import app.core.FetchComingSoon
import app.core.FetchError
import app.core.FetchResult
import app.core.EpisodeVariant
import app.core.PlayerEventListener
import app.core.StreamsSuccess
import app.core.TunnelingCrashGuard
import app.core.baseUrl
import app.core.heightFromUrl

@HiltViewModel
class TvPlayerViewModel @Inject constructor(
    internal val store: VideoLinksStore,
    internal val engine: EngineRepository,
    internal val tmdbApi: TmdbApiService,
    userPreferences: UserPreferencesDataStore,
) : ViewModel() {

    /** Live reactive flow of the user's preferred subtitle language code. */
    val subtitleLanguage: StateFlow<String> =
        userPreferences.subtitleLanguage
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), "ar")
    /**
     * Comes from the app's remote preferences and falls back to a built-in sample clip when that
     * value is blank. It is used only by startUrl when no link has a best quality.
     */
    private val fallback = AppConfig.preferences.getString("fallback_video_url").ifBlank { "https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4" }

    private val _playerFlow = MutableStateFlow<ExoPlayer?>(null)
    /**
     * The UI observes this flow, so each rebuild or release, which assigns the player property, is
     * pushed to observers as a new instance or null.
     */
    val playerFlow: StateFlow<ExoPlayer?> = _playerFlow.asStateFlow()

    /** Pending variants waiting for user selection before fetching the episode. */
    private val _pendingVariants = MutableStateFlow<List<EpisodeVariant>?>(null)
    val pendingVariants: StateFlow<List<EpisodeVariant>?> = _pendingVariants.asStateFlow()
    /**
     * The episode waiting for a variant choice; it is set together with _pendingVariants and
     * cleared with it, so fetchEpisodeWithVariant does nothing after the picker is dismissed.
     */
    private var _pendingEp: Episode? = null

    private val _playbackFailed = MutableStateFlow(false)
    val playbackFailed: StateFlow<Boolean> = _playbackFailed.asStateFlow()

    /** True when the player is showing the "rate limit" branded overlay. */
    internal val _rateLimited = MutableStateFlow(false)
    /**
     * Reset to false by initPlayer, retryPlayback and onStalled.
     */
    val rateLimited: StateFlow<Boolean> = _rateLimited.asStateFlow()

    /** True while an embed page is being resolved to a playable stream. */
    private val _resolvingEmbed = MutableStateFlow(false)
    /**
     * Set true by resolveAndPlayEmbed and false once resolution ends, on switchLink, and on
     * releasePlayer.
     */
    val resolvingEmbed: StateFlow<Boolean> = _resolvingEmbed.asStateFlow()

    /**
     * Read by buildExoPlayer when it sets up the track selector, so its value at rebuild time
     * decides tunneling for the new player.
     */
    internal var tunnelingEnabled: Boolean = true

    // ── Stream recovery ───────────────────────────────────────────────────────
    internal var appContext: Context? = null
    /**
     * The link the user or the escalation logic chose; its url is also the key recorded in
     * failedLinkUrls.
     */
    private var currentLink: VideoLink? = null
    /**
     * The actual stream URL being played, which differs from currentLink.url when the link was an
     * embed page. Retries rebuild from this value so the page is not resolved again.
     */
    internal var currentResolvedUrl: String? = null
    internal var currentEmbedReferer: String? = null
    /**
     * Identifies the last dub lookup as "mediaId|mediaType|title|season|episode"; a repeat call
     * with the same key is ignored, and late results for an older key are dropped.
     */
    internal var dubFetchKey: String? = null
    /**
     * The single background job for embed resolution or a delayed retry; each new start cancels
     * the previous one, so two jobs never race to set the player.
     */
    private var embedJob: Job? = null
    internal var retryCount: Int = 0

    /** Routes player errors back into the retry / provider-switch logic. */
    private val playerErrorListener = PlayerEventListener(this)

    /** URLs of links that already failed during the current session. */
    private val failedLinkUrls: MutableSet<String> = LinkedHashSet()

    /**
     * Matches ".htm" or ".html" followed by "?" or the end of the string, or "/embed" anywhere.
     * For example "page.html?id=1" and "/v/embed/12" match, while "page.html#top" does not.
     */
    private val EMBED_PAGE_REGEX = Regex("\\.html?(\\?|\$)|/embed", RegexOption.IGNORE_CASE)
    /**
     * Finds an absolute http or https URL in page text that ends in .m3u8 or .mpd plus any
     * trailing query characters. The lazy part stops at the first extension, and quotes,
     * whitespace, angle brackets and backslashes end the match, so escaped JSON strings are cut at
     * the backslash.
     */
    internal val ABS_STREAM_REGEX =
        Regex("https?://[^\\s\"'<>\\\\]+?\\.(?:m3u8|mpd)[^\\s\"'<>\\\\]*", RegexOption.IGNORE_CASE)
    /**
     * Finds a quoted string that contains .m3u8 or .mpd; group 1 is the text inside the quotes and
     * may be relative, so resolveEmbed passes it through resolveRelative.
     */
    internal val REL_STREAM_REGEX = Regex("[\"']([^\"']+\\.(?:m3u8|mpd)[^\"']*)[\"']", RegexOption.IGNORE_CASE)
    /**
     * Used on each WebView request URL: the extension must be followed by "?" or the end, so a
     * path such as "/a.m3u8/next" does not count.
     */
    internal val STREAM_URL_REGEX = Regex("\\.(m3u8|mpd)(\\?|\$)", RegexOption.IGNORE_CASE)

    internal val _dubVariants = MutableStateFlow<List<DubVariant>>(emptyList())
    val dubVariants: StateFlow<List<DubVariant>> = _dubVariants.asStateFlow()

    internal val _selectedDubSubjectId = MutableStateFlow<String?>(null)
    val selectedDubSubjectId: StateFlow<String?> = _selectedDubSubjectId.asStateFlow()

    /**
     * Reads and writes go through _playerFlow, so only this class can replace the player and every
     * replacement is published.
     */
    var player: ExoPlayer?
        get() = _playerFlow.value
        private set(value) { _playerFlow.value = value }

    // ── Build headers for a given link ───────────────────────────────────────

    private fun buildHeadersForLink(link: VideoLink, embedReferer: String?): Map<String, String> {
        val base = link.playbackHeaders()
        val referer = embedReferer
        return if (referer != null && referer.isNotBlank()) {
            base.toMutableMap().also { h ->
                h["Referer"] = referer
                try {
                    val uri = Uri.parse(referer)
                    // A referer without scheme or host, such as a bare path, gets Referer but no
                    // Origin.
                    if (uri.scheme != null && uri.host != null) {
                        h["Origin"] = "${uri.scheme}://${uri.host}"
                    }
                } catch (_: Throwable) {}
            }
        } else base
    }

    // ── Per-link ExoPlayer setup ──────────────────────────────────────────────

    /**
     * Apply the already-resolved playback URL for [link] to the existing player
     * (or rebuild if needed). [seekTo] is restored after the media item is set.
     * [embedReferer] is forwarded as Referer/Origin headers for sniffed playlists.
     */
    fun applyResolvedLink(
        ctx: Context,
        link: VideoLink,
        seekTo: Long,
        resolvedUrl: String,
        embedReferer: String?,
        forceRebuild: Boolean = false,
    ) {
        // Captured before the fields below are overwritten, so the rebuild test compares against
        // the previous stream.
        val running = player
        // A rebuild is needed when forced, when there is no player yet, or when the
        // stream type (HLS vs. other) changes.
        val forced = forceRebuild
        // The previous stream URL, else the current link's URL, else an empty string. An empty
        // string counts as not HLS.
        val currentUrl = currentResolvedUrl ?: currentLink?.url ?: ""
        // The media source factory is fixed when a player is built, so a change between HLS and
        // non-HLS needs a new player. For example, going from "a.m3u8" to "b.mp4" gives true
        // versus false and forces a rebuild.
        val needsRebuild = forced || running == null || isHlsUrl(resolvedUrl) != isHlsUrl(currentUrl)

        currentResolvedUrl = resolvedUrl
        currentEmbedReferer = embedReferer

        // A pending attempt flag left from an earlier build that was never cleared by
        // handleFailure or releasePlayer turns into a lasting tunneling_disabled flag before the
        // new player is built.
        if (needsRebuild) {
            // A still-pending tunneling attempt means the previous run crashed: disable tunneling.
            val sp = ctx.applicationContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
            if (!sp.getBoolean("tunneling_disabled", false) && sp.getBoolean("attempt_pending", false)) {
                sp.edit().putBoolean("tunneling_disabled", true).putBoolean("attempt_pending", false).apply()
            }
            tunnelingEnabled = false
            rebuildPlayer(ctx, link, seekTo, resolvedUrl, embedReferer)
            return
        }

        TunnelingCrashGuard.check(ctx)
        tunnelingEnabled = false
        // Update HTTP headers for the new UA + referer
        val ua = link.userAgent?.takeIf { it.isNotBlank() }
            ?: if (embedReferer != null) BROWSER_USER_AGENT else null
        // Changes the shared HTTP factory of the running player so the next requests carry this
        // link's user agent. A link without its own agent keeps the previous one unless it came
        // from an embed.
        if (ua != null) httpFactory?.setUserAgent(ua)
        // Replaces the factory's default headers, so Referer and Origin from a previous embed are
        // not carried over to a direct link.
        httpFactory?.setDefaultRequestProperties(buildHeadersForLink(link, embedReferer))
        // commit() writes synchronously, so the pending flag is on disk before playback starts
        // even if the process dies right after.
        if (tunnelingEnabled) {
            ctx.applicationContext
                .getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("attempt_pending", true)
                .commit()
        }
        // Cannot be null here, because a null player makes needsRebuild true and returns above.
        val p = running!!
        p.setMediaItem(MediaItem.fromUri(resolvedUrl))
        p.prepare()
        // The seek comes after prepare so it applies to the new media item rather than the one
        // being replaced.
        p.seekTo(seekTo)
        p.play()
    }

    // ── Per-link ExoPlayer factory ────────────────────────────────────────────

    private var httpFactory: DefaultHttpDataSource.Factory? = null

    /** Construct a fresh ExoPlayer tuned for [link] and its optional embed referer. */
    private fun buildExoPlayer(
        appCtx: Context,
        link: VideoLink,
        resolvedUrl: String = link.url,
        embedReferer: String? = null,
    ): ExoPlayer {
        val audioAttrs = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        // Build header map: stream provider headers + embed referer so sniffed
        // playlists authenticate the way the source HTML player would.
        val ua = link.userAgent?.takeIf { it.isNotBlank() }
            ?: if (embedReferer != null) BROWSER_USER_AGENT else "AndroidXMedia3/1.5.1"

        // Cross-protocol redirects are allowed, so an http to https redirect from a stream host is
        // followed instead of failing.
        val httpFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(ua)
            .setConnectTimeoutMs(15_000)
            .setReadTimeoutMs(15_000)
            .setAllowCrossProtocolRedirects(true)
        val extraHeaders = buildHeadersForLink(link, embedReferer)
        if (extraHeaders.isNotEmpty()) httpFactory.setDefaultRequestProperties(extraHeaders)
        this.httpFactory = httpFactory

        // Every request is passed through ChannelHostRegistry, which may rewrite its host.
        val resolvingFactory = ResolvingDataSource.Factory(httpFactory) { dataSpec ->
            ChannelHostRegistry.resolve(dataSpec)
        }
        // DefaultDataSource routes http(s) URIs to the resolving HTTP factory and handles local
        // schemes such as file and asset itself.
        val dataSourceFactory = DefaultDataSource.Factory(appCtx, resolvingFactory)

        // Decoder fallback lets playback try another decoder when the preferred one fails to
        // initialise, and extension renderers are tried before platform ones.
        val renderersFactory = DefaultRenderersFactory(appCtx)
            .setEnableDecoderFallback(true)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)

        // A height parsed from the URL pins video selection to exactly that height. For example,
        // 720 sets max to (Int.MAX_VALUE, 720) and min to (0, 720), so only 720-row tracks
        // qualify. A null or zero height leaves adaptive selection open.
        val syncHeight = resolvedUrl.heightFromUrl()
        val syncHlsUrl = resolvedUrl.baseUrl()
        val trackSelector = DefaultTrackSelector(appCtx)
        val parametersBuilder = trackSelector.buildUponParameters()
            .setAllowVideoMixedMimeTypeAdaptiveness(true)
            .setAllowAudioMixedMimeTypeAdaptiveness(true)
            .setTunnelingEnabled(tunnelingEnabled)
        if (syncHeight != null && syncHeight > 0) {
            parametersBuilder.setMaxVideoSize(Int.MAX_VALUE, syncHeight)
            parametersBuilder.setMinVideoSize(0, syncHeight)
        }
        trackSelector.setParameters(parametersBuilder)

        // Buffer sizes are scaled to device RAM by buildLoadControl below.
        val adaptiveLoadControl = appCtx.buildLoadControl()

        return ExoPlayer.Builder(appCtx, renderersFactory)
            .setTrackSelector(trackSelector)
            .setLoadControl(adaptiveLoadControl)
            .setMediaSourceFactory(buildMediaSourceFactory(dataSourceFactory, syncHlsUrl))
            .setAudioAttributes(audioAttrs, true)
            .build().also { exo ->
                exo.addListener(playerErrorListener)
                exo.addAnalyticsListener(EventLogger(TAG))
                exo.setMediaItem(MediaItem.fromUri(syncHlsUrl))
                exo.prepare()
                exo.playWhenReady = true
            }
    }

    /**
     * Fetches streams for one episode in a chosen variant. On success it clears the picker state,
     * records the episode index (-1 if the episode is not in the list), resets the resume position
     * to 0 and replaces the stored links. The display title keeps the part before " · " and
     * appends the new episode title, so "Show · Ep 1" becomes "Show · Ep 2". Coming-soon and error
     * results go to onFail with a message.
     */
    suspend fun fetchEpisodeWithVariantInternal(
        variantSubjectId: String,
        ep: Episode,
        mboxId: String,
        onReady: (List<VideoLink>, String) -> Unit,
        onFail: (String) -> Unit,
    ) {
        when (val result = engine.fetchWithVariant(mboxId, variantSubjectId, ep.season, ep.episode)) {
            is StreamsSuccess -> {
                _pendingVariants.value = null
                _pendingEp = null
                store.currentEpisodeIndex = episodes.indexOf(ep)
                store.info = store.info.copy(startPositionMs = 0L, season = ep.season, episode = ep.episode)
                store.links = result.streams.map { it.toVideoLink() }
                onReady(store.links, store.info.title.substringBefore(" · ").let { show -> "$show · ${ep.title}" })
            }
            is FetchComingSoon ->
                onFail(AppContextHolder.instance.getString(R.string.player_episode_coming_soon))
            is FetchError -> onFail(result.message)
        }
    }

    // ── Escalation: retry → switch provider → error ─────────────────────────

    /**
     * When an ExoPlayer load error occurs, first retry the same link
     * (so transient IO glitches recover on their own). After MAX_RETRIES same-link retries,
     * fall through to the next untried link of another provider. When every link has failed,
     * the error screen is shown.
     */
    fun handleFailure(skipSameLinkRetry: Boolean = false) {
        appContext?.applicationContext
            ?.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
            ?.edit()?.putBoolean("attempt_pending", false)?.apply()
        val ctx = appContext
        val link = currentLink
        // Without a context or a current link nothing can be rebuilt, so the error state is shown
        // at once.
        if (ctx == null || link == null) { _playbackFailed.value = true; return }
        // With MAX_RETRIES = 3, the first three failures each schedule a rebuild of the same
        // stream after RETRY_BACKOFF_MS at the current position, and the fourth moves on to
        // another link. retryCount is reset by initPlayer, switchLink and retryPlayback.
        if (!skipSameLinkRetry && retryCount < MAX_RETRIES) {
            retryCount++
            val seek = player?.currentPosition?.coerceAtLeast(0L) ?: 0L
            embedJob?.cancel()
            embedJob = viewModelScope.launch {
                delay(RETRY_BACKOFF_MS)
                // Rebuilds from currentResolvedUrl and the stored referer, so an embed stream is
                // replayed directly instead of resolving the page again.
                rebuildPlayer(ctx, link, seek, currentResolvedUrl ?: link.url, currentEmbedReferer)
            }
            return
        }

        // Same-link retries exhausted. The failed link is excluded; a link from another
        // provider is preferred, otherwise any link that has not failed yet.
        failedLinkUrls.add(link.url)
        // Example: links A and B from provider X and C from provider Y. If A has failed, C is
        // chosen even though B comes first; B is used only once C has also failed.
        val next = links.firstOrNull { it.url !in failedLinkUrls && it.provider != link.provider }
            ?: links.firstOrNull { it.url !in failedLinkUrls }
        // switchLink resets retryCount, so the next link gets its own full set of same-link
        // retries.
        if (next != null) switchLink(next, seekTo = 0L)
        else _playbackFailed.value = true
    }

    /**
     * Replaces the running player with a freshly built one. The listener is removed before stop
     * and release so events from the old player during teardown do not trigger handleFailure. A
     * seekTo of 0 or less keeps the new player at its start, and assigning player publishes it
     * through playerFlow.
     */
    fun rebuildPlayer(
        appCtx: Context,
        link: VideoLink,
        seekTo: Long,
        resolvedUrl: String = link.url,
        embedReferer: String? = null,
    ) {
        val old = player
        old?.removeListener(playerErrorListener)
        old?.stop()
        old?.release()
        if (tunnelingEnabled) {
            appCtx.applicationContext
                .getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("attempt_pending", true)
                .commit()
        }
        val exo = buildExoPlayer(appCtx, link, resolvedUrl, embedReferer)
        if (seekTo > 0) exo.seekTo(seekTo)
        player = exo
    }

    /** Entry point for links whose URL is an embed/HTML page: resolves the stream, then plays it. */
    private fun resolveAndPlayEmbed(ctx: Context, link: VideoLink, seekTo: Long, forceRebuild: Boolean) {
        embedJob?.cancel()
        _resolvingEmbed.value = true
        player?.stop()

        embedJob = viewModelScope.launch {
            val resolved = resolveEmbed(ctx, link.url, link.userAgent)
            _resolvingEmbed.value = false
            if (resolved == null) {
                handleFailure(skipSameLinkRetry = true)
                return@launch
            }
            applyResolvedLink(ctx, link, seekTo, resolved.streamUrl, resolved.referer, forceRebuild)
        }
    }

    /** Resolve an embed page to its actual stream URL. */
    suspend fun resolveEmbed(ctx: Context, pageUrl: String, ua: String?): EmbedStream? =
        withContext(Dispatchers.IO) {
            val html = fetchHtml(pageUrl, ua)
            val fromHtml = html?.let { page ->
                ABS_STREAM_REGEX.find(page)?.value
                    ?: REL_STREAM_REGEX.find(page)?.groupValues?.get(1)?.let { resolveRelative(pageUrl, it) }
            }
            val streamUrl = fromHtml ?: sniffWithWebView(ctx, pageUrl, ua)
            streamUrl?.let { EmbedStream(it, pageUrl) }
        }

    /**
     * Starts a background lookup of dub variants and clears the previous list and selection right
     * away, so the UI does not show variants of another title while loading. Any exception other
     * than cancellation becomes an empty list. Cancellation is rethrown so viewModelScope can stop
     * the coroutine.
     */
    fun fetchDubVariants(
        mediaId: Int,
        mediaType: String,
        title: String,
        season: Int,
        episode: Int,
    ) {
        val key = "$mediaId|$mediaType|$title|$season|$episode"
        if (dubFetchKey == key) return
        dubFetchKey = key
        _dubVariants.value = emptyList()
        _selectedDubSubjectId.value = null
        viewModelScope.launch {
            val variants = try {
                engine.findDubVariants(mediaType, mediaId, title, season, episode)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                emptyList()
            }
            // Checked again after the suspend call, because a newer request may have replaced the
            // key while this one was running.
            if (dubFetchKey == key) _dubVariants.value = variants
        }
    }

    /**
     * Called when the user taps a variant in the picker.
     * Fetches the pending episode for the chosen variant.
     */
    fun fetchEpisodeWithVariant(
        variantSubjectId: String,
        mboxId: String,
        onReady: (List<VideoLink>, String) -> Unit,
        onFail: (String) -> Unit,
    ): Job = viewModelScope.launch {
        // Returns without calling back when no episode is pending, for example after the picker
        // was dismissed.
        val ep = _pendingEp ?: return@launch
        fetchEpisodeWithVariantInternal(variantSubjectId, ep, mboxId, onReady, onFail)
    }

    fun fetchSubtitles(
        mediaType: String,
        mediaId: Int,
        season: Int? = null,
        episode: Int? = null,
        onResult: (List<OpenSubtitle>) -> Unit,
        onError: (String) -> Unit,
    ): Job = viewModelScope.launch {
        try {
            // getOrThrow turns a failed Result into an exception so the catch below reports it
            // through onError.
            onResult(OpenSubtitlesRepository.getSubtitles(tmdbApi, mediaType, mediaId, season, episode).getOrThrow())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // An exception without a message is reported as an empty string.
            onError(e.message ?: "")
        }
    }

    /**
     * Loads the variants of an episode first. More than one variant opens the picker and waits for
     * fetchEpisodeWithVariant. Exactly one is fetched with its subjectId. None falls back to the
     * show's mboxId, which is empty when the info has none.
     */
    fun loadEpisode(
        ep: Episode,
        onReady: (List<VideoLink>, String) -> Unit,
        onFail: (String) -> Unit,
    ): Job = viewModelScope.launch {
        val mboxId = store.info.mboxId.orEmpty()
        val variants = engine.fetchEpisodeVariants(mboxId, ep.season, ep.episode)
        if (variants.size > 1) {
            _pendingEp = ep
            _pendingVariants.value = variants
            return@launch  // wait for user selection before fetching streams
        }
        fetchEpisodeWithVariantInternal(variants.firstOrNull()?.subjectId ?: mboxId, ep, mboxId, onReady, onFail)
    }

    /** Dismiss the variant picker. */
    fun dismissEpisodeVariantPicker() {
        _pendingVariants.value = null
        _pendingEp = null
    }

    /**
     * A blank or missing provider name falls back to the title.
     */
    val providerTitle: String get() = store.info.providerName?.takeIf { it.isNotBlank() } ?: store.info.title

    val currentEp: Int get() = store.currentEpisodeIndex
    val episodes: List<Episode> get() = store.episodeList
    val links: List<VideoLink> get() = store.links
    val resumePositionMs: Long get() = store.info.startPositionMs
    val title: String get() = store.info.title
    /**
     * The highest-quality stored link, or the fallback clip when no links are stored.
     */
    val startUrl: String get() = links.bestQuality()?.url ?: fallback

    /**
     * Create and start the ExoPlayer.
     * Embed pages are resolved in the background before playback starts.
     */
    fun initPlayer(ctx: Context, link: VideoLink) {
        // Ignores repeat calls while a player exists or an embed is still resolving, so a second
        // call cannot create a second player.
        if (player != null || embedJob?.isActive == true) return
        val appCtx = ctx.applicationContext
        appContext = appCtx
        currentLink = link
        retryCount = 0
        // A new session starts with no failed links and no retries used.
        failedLinkUrls.clear()
        TunnelingCrashGuard.check(appCtx)
        tunnelingEnabled = false
        _playbackFailed.value = false
        _rateLimited.value = false

        // Embed pages are resolved in the background with a forced rebuild, because no player
        // exists yet.
        if (isEmbedPage(link.url)) {
            resolveAndPlayEmbed(appCtx, link, 0L, forceRebuild = true)
            return
        }

        currentResolvedUrl = link.url
        currentEmbedReferer = null
        if (tunnelingEnabled) {
            appCtx.applicationContext
                .getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("attempt_pending", true)
                .commit()
        }
        // No resolved URL or referer is passed, so the player plays link.url with the link's own
        // headers.
        player = buildExoPlayer(appCtx, link)
    }

    /** Called when playback stalls: stops the player and escalates like a failure. */
    fun onStalled() {
        _rateLimited.value = false
        player?.stop()
        // Treated as a same-link failure first, so a stall uses up a retry before the link is
        // switched.
        handleFailure()
    }

    fun recordWatchStart(watchRecordVm: WatchRecordViewModel, mediaId: Int, mediaType: String) {
        val info = store.info
        val currentEpisodeIndex = store.currentEpisodeIndex
        // A negative index, such as -1 from indexOf, falls back to the season and episode stored
        // in the info.
        val currentEpisode = if (currentEpisodeIndex >= 0) store.episodeList.getOrNull(currentEpisodeIndex) else null
        val season = currentEpisode?.season ?: info.season
        val episode = currentEpisode?.episode ?: info.episode
        watchRecordVm.recordStart(
            mediaId,
            mediaType,
            info.title.substringBefore(" · "),
            info.posterPath,
            info.backdropPath,
            info.year,
            season,
            episode,
        )
    }

    /**
     * Cancels any embed or retry job first, so a delayed rebuild cannot create a player after
     * release. It clears the pending tunneling flag, removes the error listener, then stops and
     * releases the player. The player is set to null so initPlayer can start again.
     */
    fun releasePlayer() {
        embedJob?.cancel()
        embedJob = null
        _resolvingEmbed.value = false
        appContext?.applicationContext
            ?.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
            ?.edit()?.putBoolean("attempt_pending", false)?.apply()
        val old = player
        old?.removeListener(playerErrorListener)
        old?.stop()
        old?.release()
        player = null
    }

    /**
     * Starts the current link again from position 0 with fresh retry and failed-link state.
     * Clearing currentResolvedUrl makes an embed page resolve again instead of reusing a stream
     * that may have expired. Without a link nothing happens, and without a context only the flags
     * are reset.
     */
    fun retryPlayback() {
        val ctx = appContext
        val link = currentLink ?: return
        embedJob?.cancel()
        retryCount = 0
        failedLinkUrls.clear()
        currentResolvedUrl = null
        currentEmbedReferer = null
        if (ctx != null) {
            val sp = ctx.applicationContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
            if (!sp.getBoolean("tunneling_disabled", false) && sp.getBoolean("attempt_pending", false)) {
                sp.edit().putBoolean("tunneling_disabled", true).putBoolean("attempt_pending", false).apply()
            }
        }
        tunnelingEnabled = ctx == null
        _playbackFailed.value = false
        _rateLimited.value = false
        if (ctx != null) {
            if (isEmbedPage(link.url)) {
                resolveAndPlayEmbed(ctx, link, 0L, forceRebuild = true)
            } else {
                currentResolvedUrl = link.url
                rebuildPlayer(ctx, link, 0L)
            }
        }
    }

    /**
     * Fetches streams for the chosen dub and, on success, replaces the stored links and the
     * selected id before switching to the best link at seekTo. onFail runs when the fetch fails or
     * returns no usable link. Repeated calls are not cancelled against each other.
     */
    fun selectDubVariant(
        variant: DubVariant,
        season: Int,
        episode: Int,
        seekTo: Long,
        onReady: (VideoLink) -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            val result = engine.fetchWithVariant(
                store.info.mboxId.orEmpty(),
                variant.subjectId,
                season,
                episode,
            )
            if (result is StreamsSuccess) {
                val dubLinks = result.streams.map { it.toVideoLink() }
                store.links = dubLinks
                _selectedDubSubjectId.value = variant.subjectId
                val best = dubLinks.bestQuality()
                if (best != null) {
                    switchLink(best, seekTo)
                    onReady(best)
                } else onFail()
            } else onFail()
        }
    }

    /**
     * Switch to a different link:
     *  • Same stream URL            → reconfigure the track selector in-place
     *  • Same stream type           → swap the media item on the existing player
     *  • HLS ↔ other stream type    → rebuild the ExoPlayer
     *  • Embed page                 → resolve the stream first, then play it
     */
    fun switchLink(link: VideoLink, seekTo: Long) {
        val ctx = appContext
        embedJob?.cancel()
        _resolvingEmbed.value = false

        val previousUrl = currentLink?.url
        currentLink = link
        retryCount = 0
        _playbackFailed.value = false

        if (isEmbedPage(link.url)) {
            // Without a context the page cannot be loaded in a WebView, so the error state is
            // shown.
            if (ctx != null) resolveAndPlayEmbed(ctx, link, seekTo, forceRebuild = false)
            else _playbackFailed.value = true
            return
        }

        val running = player
        val currentUrl = currentResolvedUrl ?: previousUrl ?: ""
        val newHeight = link.url.heightFromUrl()
        val newBase = link.url.baseUrl()
        val currentBase = currentUrl.baseUrl()
        // Same stream means a running player and equal non-blank base URLs, as when only the
        // quality suffix of the same stream differs. In that case the media item stays and only
        // the size limits change.
        val sameStream = running != null && currentBase.isNotBlank() && currentBase == newBase

        if (sameStream) {
            // Same stream URL — only the video size constraints change.
            currentResolvedUrl = link.url
            val p = running!!
            val u = p.trackSelectionParameters.buildUpon()
            // A height such as 1080 pins selection to 1080-row tracks. No height clears the limits
            // and lets adaptive selection choose.
            if (newHeight != null && newHeight > 0) u.setMaxVideoSize(Int.MAX_VALUE, newHeight).setMinVideoSize(0, newHeight)
            else u.clearVideoSizeConstraints()
            p.trackSelectionParameters = u.build()
            // seekTo is not applied here, because the media item is unchanged and keeps its
            // current position.
            p.prepare()
            p.play()
            return
        }

        // The HLS test uses base URLs. An HLS-to-non-HLS change needs a new player, because the
        // media source factory is chosen at build time.
        val needsForce = isHlsUrl(newBase) != isHlsUrl(currentBase)
        currentResolvedUrl = link.url
        currentEmbedReferer = null

        // Same stream type: swap the MediaItem in-place so ExoPlayer doesn't tear down decoders.
        if (!needsForce && running != null || ctx == null) {
            if (running == null) return
            if (ctx != null) {
                val sp = ctx.applicationContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                if (!sp.getBoolean("tunneling_disabled", false) && sp.getBoolean("attempt_pending", false)) {
                    sp.edit().putBoolean("tunneling_disabled", true).putBoolean("attempt_pending", false).apply()
                }
                tunnelingEnabled = false
            }
            val ua = link.userAgent?.takeIf { it.isNotBlank() }
            if (ua != null) httpFactory?.setUserAgent(ua)
            // Uses only the link's own headers, because currentEmbedReferer was just cleared and a
            // direct link needs no Referer or Origin.
            httpFactory?.setDefaultRequestProperties(link.playbackHeaders())
            val u = running.trackSelectionParameters.buildUpon()
            if (newHeight != null && newHeight > 0) u.setMaxVideoSize(Int.MAX_VALUE, newHeight).setMinVideoSize(0, newHeight)
            else u.clearVideoSizeConstraints()
            running.trackSelectionParameters = u.build()
            if (tunnelingEnabled && ctx != null) {
                ctx.applicationContext
                    .getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("attempt_pending", true)
                    .commit()
            }
            // The media item is built from the base URL, while currentResolvedUrl keeps the full
            // link URL.
            running.setMediaItem(MediaItem.fromUri(newBase))
            running.prepare()
            running.seekTo(seekTo)
            running.play()
            return
        }

        // Reached only with a non-null context and either a type change or no player, so a full
        // rebuild is required.
        val sp = ctx.applicationContext.getSharedPreferences("tunneling_crash_guard", Context.MODE_PRIVATE)
        if (!sp.getBoolean("tunneling_disabled", false) && sp.getBoolean("attempt_pending", false)) {
            sp.edit().putBoolean("tunneling_disabled", true).putBoolean("attempt_pending", false).apply()
        }
        tunnelingEnabled = false
        rebuildPlayer(ctx, link, seekTo)
    }

    /**
     * Load control whose buffer sizes depend on the device's total RAM.
     */
    private fun Context.buildLoadControl(): DefaultLoadControl {
        // Example: 3 GiB of RAM is 3072 MB, which is under 3584, so buffering allows up to 35 s or
        // 20 MiB. Under 2048 MB the limits are 10 s... no, 20 s and 10 MiB. At 3584 MB or more it
        // buffers up to 60 s, with -1 leaving the byte target unset so DefaultLoadControl derives
        // it from the selected tracks. Any failure to read memory uses the middle tier.
        val (maxBufferMs, targetBufferBytes) = runCatching {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo().also { am.getMemoryInfo(it) }
            val totalMb = info.totalMem / (1024L * 1024L)
            when {
                totalMb < 2048 -> 20_000 to 10_485_760
                totalMb < 3584 -> 35_000 to 20_971_520
                else -> 60_000 to -1
            }
        }.getOrElse { 35_000 to 20_971_520 }

        // Keeps at least 5 s buffered and starts after 1 s, or after 2 s following a rebuffer.
        // Time thresholds take priority over the byte target.
        return DefaultLoadControl.Builder()
            .setBufferDurationsMs(5_000, maxBufferMs, 1_000, 2_000)
            .setPrioritizeTimeOverSizeThresholds(true)
            .setTargetBufferBytes(targetBufferBytes)
            .build()
    }

    /**
     * Chosen once per player from its start URL. The HLS factory allows chunkless preparation, and
     * both paths let transport-stream extraction accept keyframes that are not IDR frames and
     * detect access units.
     */
    private fun buildMediaSourceFactory(dataSourceFactory: DataSource.Factory, startUrl: String): MediaSource.Factory =
        if (isHlsUrl(startUrl)) {
            HlsMediaSource.Factory(dataSourceFactory)
                .setAllowChunklessPreparation(true)
                .setExtractorFactory(
                    DefaultHlsExtractorFactory(FLAG_ALLOW_NON_IDR_KEYFRAMES or FLAG_DETECT_ACCESS_UNITS, true),
                )
        } else {
            DefaultMediaSourceFactory(
                dataSourceFactory,
                DefaultExtractorsFactory().setTsExtractorFlags(FLAG_ALLOW_NON_IDR_KEYFRAMES or FLAG_DETECT_ACCESS_UNITS),
            )
        }

    /** Downloads at most 512 KiB of the page; returns null on any I/O error. */
    fun fetchHtml(url: String, ua: String?): String? {
        var conn: HttpURLConnection? = null
        return try {
            val connection = URL(url).openConnection() as HttpURLConnection
            conn = connection
            connection.connectTimeout = 6_000
            connection.readTimeout = 6_000
            // A blank or missing agent uses the browser agent, so the page is served as it would
            // be to a desktop browser.
            connection.setRequestProperty("User-Agent", if (ua.isNullOrBlank()) BROWSER_USER_AGENT else ua)
            val bytes = ByteArray(512 * 1024)
            connection.inputStream.use { stream ->
                var off = 0
                // read may return fewer bytes than asked, so it loops until the buffer is full or
                // the stream ends with -1.
                while (off < bytes.size) {
                    val n = stream.read(bytes, off, bytes.size - off)
                    if (n < 0) break
                    off += n
                }
                String(bytes, 0, off, Charsets.UTF_8)
            }
        } catch (e: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }

    fun resolveRelative(base: String, relative: String): String = try {
        when {
            relative.startsWith("http://") || relative.startsWith("https://") -> relative
            relative.startsWith("//") -> "${URL(base).protocol}:$relative"
            else -> URL(URL(base), relative).toString()
        }
    } catch (e: Exception) {
        relative
    }

    /** Walks the cause chain for an HTTP response code error and returns its status code. */
    fun httpResponseCodeOf(error: Throwable?): Int? {
        var cur: Throwable? = error
        while (cur != null) {
            if (cur is HttpDataSource.InvalidResponseCodeException) return cur.responseCode
            cur = cur.cause
        }
        return null
    }

    /** An URL is an embed page unless it points at a media file or manifest directly. */
    private fun isEmbedPage(url: String): Boolean {
        // The substring checks apply anywhere in the URL, including the host and query, and any
        // hit counts as a direct media URL. Only the regex decides the remaining cases; for
        // example, "video.mp4" is false and "page.html" is true.
        val lower = url.lowercase(Locale.ROOT)
        if (lower.contains(".m3u8") || lower.contains(".mpd") || lower.contains(".mp4") ||
            lower.contains(".ts") || lower.contains(".ism")
        ) {
            return false
        }
        return EMBED_PAGE_REGEX.containsMatchIn(url)
    }

    /**
     * Case-sensitive substring test, unlike the regexes above, so an upper-case ".M3U8" counts as
     * non-HLS here.
     */
    private fun isHlsUrl(url: String): Boolean = url.contains(".m3u8") || url.contains("/playlist/")

    /** Loads [pageUrl] in a WebView and returns the first stream URL it requests. */
    suspend fun sniffWithWebView(ctx: Context, pageUrl: String, ua: String?): String? =
        withTimeoutOrNull(15_000L) {
            // WebView must be created and used on the main thread, so this block switches to
            // Dispatchers.Main.
            withContext(Dispatchers.Main) {
                // shouldInterceptRequest is called on a WebView background thread and several
                // requests may match. compareAndSet lets only the first match resume the
                // continuation, since resuming it twice throws.
                val found = AtomicBoolean(false)
                val webView = WebView(ctx)
                try {
                    suspendCancellableCoroutine<String> { cont ->
                        webView.settings.javaScriptEnabled = true
                        webView.settings.domStorageEnabled = true
                        if (!ua.isNullOrBlank()) webView.settings.userAgentString = ua
                        webView.webViewClient = object : WebViewClient() {
                            override fun shouldInterceptRequest(
                                view: WebView,
                                request: WebResourceRequest,
                            ): WebResourceResponse? {
                                val url = request.url.toString()
                                if (STREAM_URL_REGEX.containsMatchIn(url) && found.compareAndSet(false, true)) {
                                    cont.resume(url)
                                }
                                // Returning null lets the WebView load every request normally, so
                                // the page keeps running until a stream request appears.
                                return null
                            }
                        }
                        webView.loadUrl(pageUrl)
                    }
                } finally {
                    webView.stopLoading()
                    webView.destroy()
                }
            }
        }

    override fun onCleared() {
        super.onCleared()
        // Releases the player when the ViewModel is destroyed, so the decoders and the WebView job
        // do not outlive the screen.
        releasePlayer()
    }

    companion object {
        private const val BROWSER_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36"
        /**
         * Number of same-link rebuilds in handleFailure before moving to another link.
         */
        private const val MAX_RETRIES = 3
        private const val RETRY_BACKOFF_MS = 1000L
        /**
         * Public, unlike the other constants, so code outside this class can read it.
         */
        const val STALL_TIMEOUT_MS = 18000L
        private const val TAG = "TvPlayerViewModel"
    }
}
