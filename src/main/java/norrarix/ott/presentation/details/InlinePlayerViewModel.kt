/*
 * Keeps one ExoPlayer per view model for inline playback, along with the dub variants of the
 * current title. fetchDubVariants loads and orders the variants and ignores repeat calls for the
 * same request. selectDubVariant gets a variant's streams from the cache, a pending prefetch job
 * or the engine, then calls play with the current position. play reuses the player when the URL
 * repeats or shares its base; otherwise it builds a per-session HTTP stack with merged headers and
 * a resolver that rewrites some hosts, then sets a new media source. onCleared calls release, so
 * the player never outlives the view model.
 */
package norrarix.ott.presentation.details

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import norrarix.ott.ads.AdGate
import norrarix.ott.data.datastore.UserPreferencesDataStore
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.playbackHeaders
import norrarix.ott.data.remote.api.TmdbApiService
import norrarix.ott.data.remote.engine.EngineRepository
import app.core.ChannelHostRegistry
import app.core.CookieStoreHolder
import app.core.DubVariant
import app.core.EngineStream
import app.core.HeaderInterceptor
import app.core.baseUrl
import app.core.heightFromUrl

@HiltViewModel
class InlinePlayerViewModel @Inject constructor(
    private val globalOkHttpClient: OkHttpClient,
    val tmdbApiService: TmdbApiService,
    val engineRepository: EngineRepository,
    userPreferences: UserPreferencesDataStore
) : ViewModel() {

    /**
     * Holds "ar" until the datastore emits; the upstream stays collected for 5 seconds after the
     * last subscriber leaves.
     */
    val subtitleLanguage: StateFlow<String> = userPreferences.subtitleLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), "ar")

    private var appContext: Context? = null
    private var _exoPlayer: ExoPlayer? = null
    val exoPlayer: ExoPlayer? get() = _exoPlayer

    /**
     * Publishes the same instance as exoPlayer; it is set when a player is built and nulled by
     * release.
     */
    private val _exoPlayerState = MutableStateFlow<ExoPlayer?>(null)
    val exoPlayerState: StateFlow<ExoPlayer?> = _exoPlayerState.asStateFlow()
    /**
     * The raw URL of the last play call, compared both exactly and through baseUrl to pick the
     * reuse path; release clears it so the next play builds afresh.
     */
    private var lastPlayedUrl: String? = null
    /**
     * Identifies the latest fetchDubVariants request; it is checked again after the await so a
     * superseded response is dropped.
     */
    internal var dubFetchKey: String? = null

    private val _playbackFailed = MutableStateFlow(false)
    val playbackFailed: StateFlow<Boolean> = _playbackFailed.asStateFlow()

    private val _autoSubtitleUrl = MutableStateFlow<String?>(null)
    val autoSubtitleUrl: StateFlow<String?> = _autoSubtitleUrl.asStateFlow()

    internal val _dubVariants = MutableStateFlow<List<DubVariant>>(emptyList())
    val dubVariants: StateFlow<List<DubVariant>> = _dubVariants.asStateFlow()

    private val _selectedDubSubjectId = MutableStateFlow<String?>(null)
    val selectedDubSubjectId: StateFlow<String?> = _selectedDubSubjectId.asStateFlow()
    /**
     * Keyed by variant subjectId; selectDubVariant fills the cache and waits on any job here, and
     * a new fetch key clears both maps and cancels the jobs.
     */
    internal val variantStreamsCache = mutableMapOf<String, List<EngineStream>>()
    internal val variantPrefetchJobs = mutableMapOf<String, Job>()

    fun fetchDubVariants(
        mediaId: Int,
        mediaType: String,
        title: String,
        season: Int,
        episode: Int,
        year: String? = null
    ) {
        val isTv = mediaType == "tv"
        // Every argument goes into the key, e.g. "42|tv|Foo|1|3|null" when year is absent, so any
        // change starts a new fetch.
        val key = "$mediaId|$mediaType|$title|$season|$episode|$year"
        if (dubFetchKey == key) return
        dubFetchKey = key

        // Cleared before launching, so observers never see the previous title's variants while the
        // new ones load.
        _dubVariants.value = emptyList()
        _selectedDubSubjectId.value = null
        variantStreamsCache.clear()
        variantPrefetchJobs.values.forEach { it.cancel() }
        variantPrefetchJobs.clear()

        viewModelScope.launch {
            // After 8 seconds, or on any exception, the result is an empty list, which leaves the
            // variants empty.
            val variants = withTimeoutOrNull(8_000L) {
                runCatching {
                    if (isTv) {
                        engineRepository.getDubVariantsForTv(title, mediaId, season, episode, year)
                    } else {
                        engineRepository.getDubVariantsForMovie(title, mediaId, year)
                    }
                }.getOrDefault(emptyList())
            } ?: emptyList()

            if (dubFetchKey != key) return@launch
            if (variants.isEmpty()) return@launch

            // sortedBy is stable: " original" ranks 0, "Original (Hindi)" ranks 1, and all other
            // labels rank 2 in their received order.
            val sorted = variants.sortedBy { variant ->
                when {
                    variant.label.trim().equals("Original", ignoreCase = true) -> 0
                    variant.label.uppercase().startsWith("ORIGINAL") -> 1
                    else -> 2
                }
            }
            _dubVariants.value = sorted
        }
    }

    /**
     * Takes one of three paths: an identical URL, a URL sharing its base, or a full rebuild of the
     * data source and media source.
     */
    fun play(context: Context, link: VideoLink, resumePositionMs: Long = 0L) {
        val qualityHeight = link.url.heightFromUrl()

        val rawUrl = link.url
        val cleanUrl = rawUrl.baseUrl()
        val lastCleanUrl = lastPlayedUrl?.baseUrl()

        if (_exoPlayer != null && lastPlayedUrl == rawUrl) {
            // After an error, the same URL is prepared again on the existing source; otherwise
            // only playWhenReady changes.
            if (_playbackFailed.value) {
                _playbackFailed.value = false
                _exoPlayer?.prepare()
            }
            // While AdGate is active, playback stays paused.
            _exoPlayer?.playWhenReady = !AdGate.active.value
            return
        }

        // Only the quality cap changes, and the loaded source is kept: a URL whose baseUrl matches
        // the previous one counts as the same stream in another height.
        if (_exoPlayer != null && lastCleanUrl != null && lastCleanUrl == cleanUrl) {
            lastPlayedUrl = rawUrl
            applyQualityConstraint(_exoPlayer!!, qualityHeight)
            _exoPlayer?.playWhenReady = !AdGate.active.value
            return
        }

        // Only the application context is kept, so the player never holds a shorter-lived context.
        val safeContext = context.applicationContext
        appContext = safeContext
        _playbackFailed.value = false
        lastPlayedUrl = rawUrl

        val headersMap = link.playbackHeaders().toMutableMap()
        // extraHeaders are put in last, so they override same-named entries from playbackHeaders.
        link.extraHeaders?.let { headersMap.putAll(it) }

        val isVixSrc = cleanUrl.contains("vixsrc.to")
        // Precedence runs: a non-blank link.userAgent, then a User-Agent entry in the headers,
        // then a fixed string chosen by host.
        val customUserAgent = link.userAgent?.takeIf { it.isNotBlank() }
            ?: headersMap["User-Agent"]
            ?: if (isVixSrc) {
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36"
            } else {
                "AndroidXMedia3/1.5.1"
            }

        // Builds an isolated OkHttpClient for this playback session.
        val isolatedClient = globalOkHttpClient.newBuilder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .cookieJar(CookieStoreHolder)
            .apply {
                // Only for that host, the merged headers and agent also go through an interceptor
                // on the client.
                if (isVixSrc) addInterceptor(HeaderInterceptor(headersMap, customUserAgent, 0))
            }
            .build()

        // The merged headers are sent as default properties on every request from this factory.
        val netDsFactory = OkHttpDataSource.Factory(isolatedClient)
            .setUserAgent(customUserAgent)
            .setDefaultRequestProperties(headersMap)

        val relayHeadersFactory = ResolvingDataSource.Factory(netDsFactory) { dataSpec: DataSpec ->
            val uri = dataSpec.uri
            if (!ChannelHostRegistry.shouldRewrite(uri)) return@Factory dataSpec

            val target = buildString {
                append(uri.path ?: "")
                uri.query?.let { append("?").append(it) }
            }.removePrefix("/")

            // A bare root URL with no query gives an empty target, so the request is left
            // unchanged.
            if (target.isEmpty()) return@Factory dataSpec

            // Copied so the original DataSpec's header map is not modified.
            val headers = LinkedHashMap(dataSpec.httpRequestHeaders)
            headers["X-Aflaam-Target"] = target

            dataSpec.withUri(uri.buildUpon().path("/channel").build())
                .withRequestHeaders(headers)
        }

        val mediaSourceFactory = DefaultDataSource.Factory(safeContext, relayHeadersFactory)
        // HLS is detected by URL substrings and DASH by ".mpd"; a null MIME type lets the default
        // factory infer the format.
        val isHls = cleanUrl.contains("/playlist/") || cleanUrl.contains("/pl/") || cleanUrl.contains(".m3u8")
        val mimeType = when {
            isHls -> androidx.media3.common.MimeTypes.APPLICATION_M3U8
            cleanUrl.contains(".mpd") -> androidx.media3.common.MimeTypes.APPLICATION_MPD
            else -> null
        }

        // Built once and reused by later play calls; its listener only raises the failure flag,
        // which play lowers again.
        val player = _exoPlayer ?: ExoPlayer.Builder(safeContext)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                        10_000,  // min
                        30_000,  // max
                        1_000,   // playback start
                        2_000    // rebuffer
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build()
            )
            .build()
            .also { p ->
                p.addListener(object : Player.Listener {
                    override fun onPlayerError(error: PlaybackException) {
                        _playbackFailed.value = true
                    }
                })
                _exoPlayer = p
                _exoPlayerState.value = p
            }

        applyQualityConstraint(player, qualityHeight)

        val mediaItemBuilder = MediaItem.Builder().setUri(cleanUrl)
        if (mimeType != null) {
            mediaItemBuilder.setMimeType(mimeType)
        }
        val mediaItem = mediaItemBuilder.build()

        val source: MediaSource = if (isHls) {
            // Chunkless preparation lets HLS prepare from playlist data without first loading
            // media segments.
            HlsMediaSource.Factory(mediaSourceFactory)
                .setAllowChunklessPreparation(true)
                .createMediaSource(mediaItem)
        } else {
            DefaultMediaSourceFactory(mediaSourceFactory).createMediaSource(mediaItem)
        }

        player.setMediaSource(source)
        player.prepare()
        // The seek comes after prepare; a zero or negative position starts from the default
        // position.
        if (resumePositionMs > 0L)
            player.seekTo(resumePositionMs)
        player.playWhenReady = !AdGate.active.value

        // A blank subtitle URL becomes null.
        _autoSubtitleUrl.value = link.subtitleUrl?.takeIf { it.isNotBlank() }
    }

    fun selectDubVariant(context: Context, variant: DubVariant, season: Int, episode: Int) {
        viewModelScope.launch {
            // Set before any await, so a later selection overrides it and the check below drops
            // this one.
            _selectedDubSubjectId.value = variant.subjectId
            val streams: List<EngineStream>
            if (variantStreamsCache.containsKey(variant.subjectId)) {
                streams = variantStreamsCache[variant.subjectId].orEmpty()
            } else {
                // Waits for any prefetch job for this variant, then checks the cache again before
                // fetching.
                variantPrefetchJobs[variant.subjectId]?.join()
                if (variantStreamsCache.containsKey(variant.subjectId)) {
                    streams = variantStreamsCache[variant.subjectId].orEmpty()
                } else {
                    // Non-series variants request episode 0.
                    val ep = if (variant.isSeries) episode else 0
                    streams = engineRepository.getMediaStreams(
                        subjectId = variant.subjectId,
                        season = season,
                        episode = ep,
                        bridgeHint = variant.bridgeHint
                    )
                    variantStreamsCache[variant.subjectId] = streams
                }
            }
            // A newer selection may have replaced this one while the streams were loading.
            if (_selectedDubSubjectId.value != variant.subjectId) return@launch
            val link = streams.firstOrNull()?.toVideoLink() ?: return@launch
            // Passes the current position so switching dubs keeps the viewer's place.
            play(context, link, exoPlayer?.currentPosition ?: 0L)
        }
    }

    /**
     * A height of 720 sets max 720 and min 720, which allows only tracks exactly 720 high; null or
     * non-positive heights remove the size constraints.
     */
    private fun applyQualityConstraint(player: ExoPlayer, qualityHeight: Int?) {
        val builder = player.trackSelectionParameters.buildUpon()
        if (qualityHeight != null && qualityHeight > 0) {
            builder.setMaxVideoSize(Int.MAX_VALUE, qualityHeight)
                   .setMinVideoSize(0, qualityHeight)
        } else {
            builder.clearVideoSizeConstraints()
        }
        player.trackSelectionParameters = builder.build()
    }

    override fun onCleared() {
        super.onCleared()
        release()
    }

    /**
     * The player and lastPlayedUrl are kept, so a later play with the same URL only resumes.
     */
    fun pause() {
        _exoPlayer?.pause()
    }

    /**
     * Nulling the player and the URL makes the next play build a new player; the failure flag and
     * subtitle are kept, and clearPlayer resets them.
     */
    fun release() {
        _exoPlayer?.stop()
        _exoPlayer?.release()
        _exoPlayer = null
        lastPlayedUrl = null
        _exoPlayerState.value = null
    }

    /** Releases the player and drops the last playback's error and subtitle, e.g. when leaving the player. */
    fun clearPlayer() {
        release()
        _playbackFailed.value = false
        _autoSubtitleUrl.value = null
    }
}
