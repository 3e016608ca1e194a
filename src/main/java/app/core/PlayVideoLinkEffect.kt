/*
 * Starts playback of an optional video link through the inline player view model, then decides
 * whether to look up subtitles for it. For three named providers it may clear subtitle, sync
 * offset and buffering state and then stops. For all other links it calls loadMatchingSubtitles
 * with the shared Compose states, but only when no subtitle source is already present. It must be
 * called from a coroutine.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.presentation.details.InlinePlayerViewModel

class PlayVideoLinkEffect(
    val link: VideoLink?,
    val viewModel: InlinePlayerViewModel,
    val context: Context,
    val currentPosition: Long,
    val isBuffering: MutableState<Boolean>,
    val activeSubtitle: MutableState<OpenSubtitle?>,
    val activeSubtitleUrl: MutableState<String?>,
    val currentPlaybackPositionMs: MutableState<Long>,
    val loadingSubtitleProvider: MutableState<String?>,
    val subtitleLanguage: State<String>,
    val title: String,
    val sourceType: Int,
    val seasonNumber: Int?,
    val episodeNumber: Int?
) {

    suspend operator fun invoke() {
        // A null link makes the call a no-op, so nothing plays and no state changes.
        val link = link ?: return
        viewModel.play(context, link, currentPosition)
        
        val isEmbedded = link.provider == "Prime B (AR Sub)" || link.provider == "Prime 4U" || link.provider == "Prime AR Sub"
        if (isEmbedded) {
            // For "Prime B (AR Sub)" the reset happens only while buffering; the other two
            // providers always reset. All three return without a subtitle search.
            if (isBuffering.value || (link.provider == "Prime 4U" || link.provider == "Prime AR Sub")) {
                activeSubtitle.value = null
                activeSubtitleUrl.value = null
                currentPlaybackPositionMs.setSyncOffsetMs(0L)
                loadingSubtitleProvider.value = null
                isBuffering.value = false
            }
            return
        }

        // Fetch matching subtitles only when none are attached, bundled or already selected.
        val subtitleLanguageValue = subtitleLanguage.value
        // Example: a language value of "ar-EG" and a link whose isAlreadyArabic() returns true
        // skip the search.
        val hasArabicDeviceSubtitles = subtitleLanguageValue.startsWith("ar") && link.isAlreadyArabic()
        val hasOfflineSubtitle = link.url.contains("file://")
        val hasAttachedSubtitle = !link.subtitleUrl.isNullOrBlank()
        if (!hasArabicDeviceSubtitles && !hasOfflineSubtitle && !hasAttachedSubtitle && activeSubtitle.value == null) {
            // This receives the language value read once above, so the search uses the value from
            // when this call began.
            loadMatchingSubtitles(
                viewModel = viewModel,
                title = title,
                sourceType = sourceType,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                context = context,
                activeSubtitle = activeSubtitle,
                activeSubtitleUrl = activeSubtitleUrl,
                currentPlaybackPositionMs = currentPlaybackPositionMs,
                loadingSubtitleProvider = loadingSubtitleProvider,
                isBuffering = isBuffering,
                subtitleLanguage = subtitleLanguageValue
            )
        }
    }

}
