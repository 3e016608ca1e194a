/*
 * Provides one adapter class that implements many single-method callback interfaces. Each override
 * casts target to the type that callback needs and forwards to a helper or performs the work
 * directly. Where one interface serves several uses (invoke and accept), kind chooses the target
 * type and the call. The other overrides ignore kind, so a caller has to pair each target with the
 * interface it will be used through. A wrong pairing fails with a ClassCastException when the
 * callback runs.
 */
package app.core

import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.media3.common.FlagSet
import androidx.media3.common.Player
import androidx.media3.common.SimpleBasePlayer
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Consumer
import androidx.media3.common.util.ListenerSet
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.container.ReorderingSeiMessageQueue
import androidx.media3.datasource.cache.CacheWriter
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.ProgressiveDownloader
import androidx.media3.exoplayer.scheduler.RequirementsWatcher
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.source.preload.BasePreloadManager
import androidx.media3.exoplayer.source.preload.PreloadException
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.RandomTrackSelection
import androidx.media3.exoplayer.trackselection.TrackSelectionUtil
import androidx.media3.extractor.BinarySearchSeeker
import androidx.media3.extractor.ExtractorsFactory
import androidx.media3.extractor.FlacStreamMetadata
import androidx.media3.extractor.text.CuesWithTiming
import androidx.media3.extractor.text.SubtitleExtractor
import androidx.media3.extractor.ts.SeiReader
import androidx.media3.session.MediaController

import coil.EventListener
import coil.ImageLoader
import coil.request.ImageRequest

import norrarix.ott.MainActivity
import norrarix.ott.data.remote.pocketbase.PresenceListener
import com.google.common.util.concurrent.ListenableFuture

/** Shared callback adapter; [kind] selects the call made on [target] where one interface serves several uses. */
class FactoryAdapter(@JvmField val target: Any, @JvmField val kind: Int) :
    FutureTransform,
    ListenerSet.Event<Any?>,
    MarkupNodeVisitor,
    DefaultTrackSelector.TrackInfo.Factory<Nothing>,
    RequirementsWatcher.Listener,
    SplashCondition,
    BinarySearchSeeker.SeekTimestampConverter,
    EventListener.Factory,
    CommitContentListener,
    TaskContinuation,
    Consumer<Any?>,
    CacheWriter.ProgressListener,
    ProgressiveMediaExtractor.Factory,
    TrackSelectionUtil.AdaptiveTrackSelectionFactory,
    ReorderingSeiMessageQueue.SeiConsumer,
    ListenerSet.IterationFinishedEvent<Any?>,
    CallEventListenerFactory,
    OpenHelperFactory {

    /** Wraps the shared no-op event listener. */
    constructor() : this(Logger2.NO_OP, 21)

    /**
     * target must be a Context. A missing callback or a null or empty name fails with
     * IllegalArgumentException before any helper is built, and the returned helper gets both
     * boolean flags set to true.
     */
    override fun createOpenHelper(configuration: OpenHelperConfiguration): DatabaseOpenHelper {
        val context = target as Context
        val callback = configuration.callback
            ?: throw IllegalArgumentException("Must set a callback to create the configuration.")
        val name = configuration.name
        if (name.isNullOrEmpty()) {
            throw IllegalArgumentException("Must set a non-null database name to a configuration that uses the no backup directory.")
        }
        // The no-backup configuration is built first; the helper is then created from the same values.
        OpenHelperConfiguration(context, name, callback, true, true)
        return FrameworkOpenHelper(context, name, callback, true, true)
    }

    /**
     * The splash stays up for as long as MainActivity.keepSplashOnScreen reports true for the
     * MutableState held in target.
     */
    override fun shouldKeepOnScreen(): Boolean = MainActivity.keepSplashOnScreen(target as MutableState<*>)

    override fun apply(input: Any?): ListenableFuture<*> = SimpleBasePlayer.r(target as ListenableFuture<out Any?>, input)

    override fun onRequirementsStateChanged(requirementsWatcher: RequirementsWatcher, notMetRequirements: Int) {
        DownloadManager.a(target as DownloadManager, requirementsWatcher, notMetRequirements)
    }

    override fun then(result: Any?): Task = FlowFirstHelper.toTask(target as FetchResponse<*>)

    /**
     * Converts a time in microseconds into a FLAC sample number using the stream metadata, so the
     * binary search compares sample positions rather than times.
     */
    override fun timeUsToTargetTime(timeUs: Long): Long = (target as FlacStreamMetadata).getSampleNumber(timeUs)

    /**
     * Opens a server-sent event stream and returns at once. Events reach the listener through the
     * RealEventSource after the call is enqueued.
     */
    fun newEventSource(originalRequest: HttpRequest, listener: PresenceListener): RealEventSource {
        val client = target as HttpClient
        var request = originalRequest
        // An Accept header is added only when the request has none, so a caller's own Accept value
        // is kept.
        if (request.header("Accept") == null) {
            val requestBuilder = request.newBuilder()
            requestBuilder.addHeader("Accept", "text/event-stream")
            request = requestBuilder.build()
        }
        val eventSource = RealEventSource(request, listener)
        val clientBuilder = client.newBuilder()
        // The no-argument constructor wraps Logger2.NO_OP with kind 21. The derived client gets
        // that factory while the original client held in target is left as it was.
        clientBuilder.eventListenerFactory = FactoryAdapter()
        val call = HttpClient(clientBuilder).newCall(request) as HttpCall
        // The call is attached to the event source before it is enqueued, so the source already
        // holds it when callbacks begin.
        eventSource.call = call
        call.enqueue(eventSource)
        return eventSource
    }

    @Suppress("UNCHECKED_CAST")
    override fun create(rendererIndex: Int, trackGroup: TrackGroup, formatSupport: IntArray): List<Nothing> =
        DefaultTrackSelector.a(target as DefaultTrackSelector.Parameters, rendererIndex, trackGroup, formatSupport) as List<Nothing>

    /**
     * The State's current value is read on each call, so the most recently stored lambda receives
     * value.
     */
    fun dispatch(value: Any?) { (target as State<(Any?) -> Unit>).value.invoke(value) }

    override fun consume(player: Long, listener: ParsableByteArray) { SeiReader.a(target as SeiReader, player, listener) }

    override fun create(request: ImageRequest): EventListener = ImageLoader.Builder.d(target as EventListener, request)

    override fun createAdaptiveTrackSelection(selection: ExoTrackSelection.Definition): ExoTrackSelection = RandomTrackSelection.Factory.a(target as RandomTrackSelection.Factory, selection)

    /**
     * kind 1 treats target as a MediaSource and forwards to BasePreloadManager.a. Any other kind
     * treats it as a PreloadException and forwards to BasePreloadManager.e. In both cases the
     * argument is cast to a BasePreloadManager.Listener.
     */
    override fun invoke(mediaSource: Any?) {
        when (kind) {
            1 -> BasePreloadManager.a(target as MediaSource, mediaSource as BasePreloadManager.Listener)
            else -> BasePreloadManager.e(target as PreloadException, mediaSource as BasePreloadManager.Listener)
        }
    }

    override fun invoke(listener: Any?, flags: FlagSet) {
        SimpleBasePlayer.s(target as SimpleBasePlayer, listener as Player.Listener, flags)
    }

    /**
     * kind 12 hands the value to the MediaController as a listener. kind 19 passes it as
     * CuesWithTiming to the SubtitleExtractor. Every other kind sends the cues to target as a
     * CueSink.
     */
    override fun accept(value: Any?) {
        when (kind) {
            12 -> { val mc = target as MediaController; MediaController.a(mc, value as MediaController.Listener) }
            19 -> { val d = value as CuesWithTiming; SubtitleExtractor.a(target as SubtitleExtractor, d) }
            else -> {
                val d = value as CuesWithTiming; (target as CueSink).onCues(d)
            }
        }
    }

    override fun onCommitContent(inputContentInfoCompat: CommittedContentInfo?, flags: Int, opts: Bundle?): Boolean {
        val api = Build.VERSION.SDK_INT
        var resOpts = opts
        // On API 25 and above, when the lowest flag bit is set, read permission is requested
        // first, and a failure rejects the content by returning false.
        if (api >= 25 && (flags and 1) != 0) {
            try { inputContentInfoCompat!!.impl.requestPermission() } catch (e: Exception) { return false }
            val pe = inputContentInfoCompat!!.impl.unwrap() as Parcelable?
            resOpts = if (resOpts == null) Bundle() else Bundle(resOpts)
            resOpts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", pe)
        }
        val impl = inputContentInfoCompat!!.impl
        val clip = ClipData(impl.getDescription(), ClipData.Item(impl.contentUri()))
        // API 31 and above uses the platform builder and older versions use the legacy one. Both
        // get source 2 and a clip holding the description and content URI.
        val builder: ContentInfoBuilder = if (api >= 31) PlatformContentInfoBuilder(clip, 2) else LegacyContentInfoBuilder().also { it.clip = clip; it.source = 2 }
        builder.setLinkUri(impl.linkUri())
        builder.setExtras(resOpts)
        val built = builder.build()
        // Returns true only when performReceiveContent returns null for the target View.
        return ViewContentReceiver.performReceiveContent(target as View, built) == null
    }

    override fun onProgress(requestLength: Long, bytesDownloaded: Long, percentDownloaded: Long) {
        ProgressiveDownloader.a(target as ProgressiveDownloader, requestLength, bytesDownloaded, percentDownloaded)
    }

    /**
     * Appends the whole text of text, data and CDATA nodes to the StringBuilder in target. Other
     * node types return without appending, so visiting a tree gathers only its character content
     * in visit order.
     */
    override fun head(node: MarkupNode, depth: Int) {
        val sb = target as StringBuilder
        val result = when (node) { is TextMarkupNode -> node.wholeText(); is DataMarkupNode -> node.wholeText(); is CDataMarkupNode -> node.wholeText(); else -> return }
        sb.append(result)
    }

    /**
     * Creates a progressive extractor from the ExtractorsFactory in target for the given player
     * id.
     */
    override fun createProgressiveMediaExtractor(playerId: PlayerId): ProgressiveMediaExtractor = ProgressiveMediaSource.Factory.a(target as ExtractorsFactory, playerId)
}
