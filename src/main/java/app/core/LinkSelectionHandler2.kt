/*
 * Handles a newly loaded list of video links for an episode. It updates the caller's player state
 * holders and switches playback to the best-quality link. It then may start subtitle and
 * dub-variant fetches, depending on the providers, and finally requests focus. Every state holder
 * and the scope are supplied by the caller, and this handler writes to them.
 */
package app.core

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.aflaam.bestQuality
import norrarix.ott.presentation.tv.player.TvPlayerViewModel

class LinkSelectionHandler2(
    private val viewModel: TvPlayerViewModel,
    private val seriesInfo: Episode,
    private val episodeNumber: Int,
    private val contentId: String,
    private val loadingState: MutableState<Boolean>,
    private val currentEpisode: MutableIntState,
    private val titleState: MutableState<String>,
    private val urlState: MutableState<String?>,
    private val qualityState: MutableState<String>,
    private val providerState: MutableState<String>,
    private val playbackState: State<Boolean>,
    private val selectedLinkState: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val errorState: MutableState<Boolean>,
    private val loadingFlagState: MutableState<Boolean>,
    private val context: Context,
    private val dubState: MutableState<Boolean>,
    private val arabicState: MutableState<Boolean>,
    private val subState: MutableState<Boolean>,
    private val flagState: MutableState<Boolean>,
    private val focusRequester: FocusRequester
) : Function2<List<VideoLink>, String, Unit> {
    override fun invoke(links: List<VideoLink>, title: String) {
        loadingState.value = false
        // Syncs the episode index with the view model's current episode, not with the
        // episodeNumber passed in.
        currentEpisode.intValue = viewModel.currentEp
        titleState.value = title

        val bestLink = links.bestQuality()
        // If bestQuality returns null, playback is not switched, and the url, quality and provider
        // states keep their previous values.
        bestLink?.let {
            // A seekPosition of 0 starts the chosen link from its beginning.
            viewModel.switchLink(link = it, seekPosition = 0L)
            urlState.value = it.url
            qualityState.value = it.quality
            providerState.value = it.provider
        }

        // Both checks are false when there is no best link, so the subtitle fetch below still
        // runs, with isBestLinkArabic false.
        val isProviderAvailable = bestLink?.provider == "Prime 4U"
        val isSubtitleProvider = bestLink?.provider == "Prime AR Sub"

        if (!isProviderAvailable && !isSubtitleProvider) {
            fetchSubtitlesOnce(
                viewModel = viewModel,
                contentId = contentId,
                episodeNumber = episodeNumber,
                isPlaying = playbackState,
                isSubtitleLoaded = selectedLinkState,
                scope = coroutineScope,
                isSubtitleLoading = errorState,
                isDubLoading = loadingFlagState,
                context = context,
                selectedDub = dubState,
                isArabicPrimaryProvider = arabicState,
                isSubtitlePrimaryProvider = subState,
                isDubFetched = flagState,
                baseSeasonNumber = seriesInfo.seasonNumber,
                baseEpisodeNumber = seriesInfo.episodeNumber,
                isBestLinkArabic = bestLink?.isAlreadyArabic() ?: false
            )
        }

        // Unlike the subtitle check, this looks at every link, not just the best one: a single
        // AnimeSlayer link anywhere in the list skips the dub fetch.
        val isAnimeSlayerProvider = links.any { it.provider == "AnimeSlayer" }
        if (!isAnimeSlayerProvider) {
            viewModel.fetchDubVariants(
                episode = episodeNumber,
                contentId = contentId,
                providerTitle = viewModel.providerTitle,
                season = seriesInfo.seasonNumber,
                baseEpisodeNumber = seriesInfo.episodeNumber
            )
        }
        // Focus is requested last, after all state writes and fetch calls have been issued.
        requestFocusAsync(coroutineScope, focusRequester)
    }
}
