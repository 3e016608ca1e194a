/*
 * Implements many unrelated callback interfaces in one class, and the index fixed at construction
 * picks the behaviour inside the multi-branch methods. apply converts media3 objects to and from
 * Bundles, and extract reads a platform or package string from a Context. createComponent supplies
 * scheduled executors or installation components, and then wraps fetch results in completed tasks.
 * The remaining overrides forward to static helpers without reading index. Each index must reach
 * the method it was meant for, because every branch casts its argument, and an unlisted index
 * falls to that method's else branch.
 */
package app.core

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.media3.common.Format
import androidx.media3.common.Label
import androidx.media3.common.MediaItem
import androidx.media3.common.StreamKey
import androidx.media3.common.util.Clock
import androidx.media3.common.util.Consumer
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.ResolvingDataSource
import androidx.media3.exoplayer.MediaExtractorCompat
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.mediacodec.LoudnessCodecController
import androidx.media3.exoplayer.source.MediaParserExtractorAdapter
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor
import androidx.media3.extractor.Extractor
import androidx.media3.extractor.metadata.id3.Id3Decoder
import coil.EventListener
import coil.request.ImageRequest
import app.core.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseCommonRegistrar
import com.google.firebase.concurrent.ExecutorsRegistrar
import com.google.firebase.installations.FirebaseInstallationsRegistrar
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledExecutorService

class SwitchedHandler(val index: Int) :
    DrmSessionManager.DrmSessionReference,
    EventListener.Factory,
    PlaybackHandler,
    TrackMapper,
    ErrorHandler,
    ResolvingDataSource.Resolver,
    Id3Decoder.FramePredicate,
    Consumer<Any?>,
    LoudnessCodecController.LoudnessParameterUpdateListener,
    ProgressiveMediaExtractor.Factory {

    /**
     * shutdown stops new work without blocking; an argument that is not an ExecutorService throws
     * ClassCastException.
     */
    override fun accept(it: Any?) {
        (it as ExecutorService).shutdown()
    }

    override fun apply(resolved: Any?): Any? {
        // Example: index 19 turns a MediaItem into a Bundle and index 20 reads one back; an
        // unlisted index such as 0 treats the input as a Bundle for a SubtitleConfiguration.
        return when (index) {
            6 -> DefaultAnalyticsCollector(resolved as Clock)
            14 -> Label.fromBundle(resolved as Bundle)
            15 -> (resolved as Label).toBundle()
            16 -> Format.a(resolved as Label)
            19 -> (resolved as MediaItem).toBundle()
            20 -> MediaItem.fromBundle(resolved as Bundle)
            23 -> (resolved as MediaItem).toBundleIncludeLocalConfiguration()
            24 -> MediaExtractorCompat.a(resolved as Extractor)
            25 -> (resolved as StreamKey).toBundle()
            26 -> (resolved as MediaItem.SubtitleConfiguration).toBundle()
            27 -> StreamKey.fromBundle(resolved as Bundle)
            else -> MediaItem.SubtitleConfiguration.fromBundle(resolved as Bundle)
        }
    }

    override fun create(request: ImageRequest): EventListener = EventListener.Factory.a(request)

    override fun createProgressiveMediaExtractor(playerId: PlayerId): ProgressiveMediaExtractor =
        MediaParserExtractorAdapter.a(playerId)

    /**
     * Every branch returns a String, using an empty string rather than null when the value is
     * unavailable.
     */
    fun extract(context: Context): String {
        return when (index) {
            7 -> {
                val applicationInfo = context.applicationInfo
                if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
            }
            8 -> {
                val applicationInfo = context.applicationInfo
                if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
            }
            9 -> {
                val sdkInt = Build.VERSION.SDK_INT
                // The checks run in a fixed order, so a device declaring both the television and
                // watch features reports tv; the embedded feature is queried only from API 26.
                if (context.packageManager.hasSystemFeature("android.hardware.type.television")) {
                    "tv"
                } else if (context.packageManager.hasSystemFeature("android.hardware.type.watch")) {
                    "watch"
                } else if (context.packageManager.hasSystemFeature("android.hardware.type.automotive")) {
                    "auto"
                } else if (sdkInt >= 26 && context.packageManager.hasSystemFeature("android.hardware.type.embedded")) {
                    "embedded"
                } else {
                    ""
                }
            }
            else -> {
                // Every index other than 7, 8 and 9 reports the installer package passed through
                // FirebaseCommonRegistrar.a, or an empty string when no installer is recorded.
                val installerPackageName = context.packageManager.getInstallerPackageName(context.packageName)
                if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
            }
        }
    }

    override fun evaluate(
        id: Int,
        look: Int,
        code: Int,
        totalHours: Int,
        hours: Int
    ): Boolean = Id3Decoder.a(id, look, code, totalHours, hours)

    /**
     * Indices 2 to 4 each return one of three scheduled executors held by ExecutorsRegistrar; any
     * other index except 5 builds the installations component from the container.
     */
    override fun createComponent(container: ComponentLookup): Any? {
        return when (index) {
            2 -> ExecutorsRegistrar.a.get() as ScheduledExecutorService
            3 -> ExecutorsRegistrar.c.get() as ScheduledExecutorService
            4 -> ExecutorsRegistrar.b.get() as ScheduledExecutorService
            5 -> {
                // reading the field loads ExecutorsRegistrar first
                ExecutorsRegistrar.a
                // Index 5 returns the shared ComponentInstance, which does not depend on the field
                // read above.
                ComponentInstance.INSTANCE
            }
            else -> FirebaseInstallationsRegistrar.a(container)
        }
    }

    override fun onLoudnessParameterUpdate(loudnessState: Bundle): Bundle =
        LoudnessCodecController.LoudnessParameterUpdateListener.c(loudnessState)

    override fun release() = DrmSessionManager.DrmSessionReference.b()

    /** Adds the host's session token to a URL that has none, as the channel relay does. */
    override fun resolveDataSpec(dataSpec: DataSpec): DataSpec = ChannelHostRegistry.resolve(dataSpec)

    /**
     * Both branches only cast the argument to check its type and then return an already completed
     * task with a null result; index 12 expects FetchedConfigs and any other index expects
     * FetchResponse.
     */
    override fun then(joinedTask: Any?): Task<*> {
        when (index) {
            12 -> {
                joinedTask as FetchedConfigs
                return Tasks.forResult(null)
            }
            else -> {
                joinedTask as FetchResponse
                return Tasks.forResult(null)
            }
        }
    }
}
