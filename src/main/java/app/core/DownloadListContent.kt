/*
 * Implements one Function1 whose kind picks the behavior and decides how the five untyped fields
 * are cast. Kind 0 takes server links, prepares the anime player and navigates to it. Kind 1 fills
 * a lazy list with active and completed torrent sections. Kind 2 applies a chosen playback speed.
 * Any other kind adds picker rows for a list of file strings.
 */
package app.core

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import norrarix.ott.domain.model.AnimeDetail
import norrarix.ott.domain.model.AnimeEpisode
import norrarix.ott.presentation.anime.AnimeDetailViewModel
import norrarix.ott.presentation.downloads.DownloadsViewModel
import kotlinx.coroutines.CoroutineScope

internal class DownloadListContent(
    val playerRef: Any?,
    val flagState: Any?,
    val viewModel: Any?,
    val focusRequester: Any?,
    val speedState: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Builds the kind 2 speed handler; scope is stored in viewModel and speedState in the last
     * field.
     */
    constructor(
        speedState: MutableState<Float>,
        flagState: MutableState<Boolean>,
        playerRef: State<ExoPlayer?>,
        focusRequester: FocusRequester,
        scope: CoroutineScope,
    ) : this(playerRef, flagState, scope, focusRequester, speedState, 2)

    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                // Kind 0 reads the detail from playerRef, the episode from flagState, the view
                // model from viewModel and the NavController from focusRequester.
                val serverLinks = input as List<Nothing>
                (speedState as MutableState<Boolean>).value = false
                val detail = playerRef as AnimeDetail?
                val playbackModel = viewModel as AnimeDetailViewModel
                if (detail != null) {
                    val episode = flagState as AnimeEpisode?
                    if (episode != null) {
                        playbackModel.preparePlayer(serverLinks, detail.item, episode)
                        val navController = focusRequester as NavController
                        // The title and episode name are joined, cut to 80 characters, then
                        // URI-encoded, so a 100-character label keeps its first 80 and the encoded
                        // text may be longer.
                        navController.navigate(
                            "player/anime/${detail.item.id}/" + Uri.encode((detail.item.title + " · " + episode.name).take(80))
                        )
                    }
                }
                // resetWatchState runs whether or not detail and episode were present.
                playbackModel.resetWatchState()
                return Unit
            }

            1 -> {
                // Kind 1 reads the active list from playerRef, the completed list from flagState
                // and the removal state from speedState.
                val setScope = input as LazyListScope
                val quality = playerRef as List<TorrentListItem>
                val playbackModel = viewModel as DownloadsViewModel
                if (quality.isNotEmpty()) {
                    val focusState = focusRequester as State<FocusRequester?>
                    // Each header is added only with a non-empty section, so an empty list leaves
                    // no header behind.
                    setScope.item(content = BackButtonContent.activeHeader)
                    // Both sections use the same composable group key; ComposeItemLambda's last
                    // argument is 0 here and 1 for completed rows.
                    setScope.items(
                        count = quality.size,
                        key = IndexedListLambda(quality, 1, IndexedLambda(22)),
                        contentType = IndexedListLambda(quality, 2, ResourceLambda.NO_OP_2),
                        itemContent = composableLambdaInstance(
                            -632812321,
                            true,
                            ComposeItemLambda(quality, playbackModel, focusState, 0)
                        ) as @Composable LazyItemScope.(Int) -> Unit
                    )
                }
                val completed = flagState as List<TorrentListItem>
                if (completed.isNotEmpty()) {
                    // Completed rows get the removal state in place of the focus state.
                    val removeTorrent = speedState as MutableState<TorrentListItem?>
                    setScope.item(content = BackButtonContent.completedHeader)
                    setScope.items(
                        count = completed.size,
                        key = IndexedListLambda(completed, 3, IndexedLambda(23)),
                        contentType = IndexedListLambda(completed, 4, ResourceLambda.NO_OP_3),
                        itemContent = composableLambdaInstance(
                            -632812321,
                            true,
                            ComposeItemLambda(completed, playbackModel, removeTorrent, 1)
                        ) as @Composable LazyItemScope.(Int) -> Unit
                    )
                }
                return Unit
            }

            2 -> {
                // Kind 2 receives the selected speed as a Float.
                val value = input as Float
                val timingRegex = cueTimingRegex
                val videoSpeed = speedState as MutableState<Float>
                val player = playerRef as State<ExoPlayer?>
                val showOverlay = flagState as MutableState<Boolean>
                val scope = viewModel as CoroutineScope
                val rootFocus = focusRequester as FocusRequester
                videoSpeed.value = value
                // With no player yet, only the stored speed changes.
                player.value?.setPlaybackSpeed(value)
                showOverlay.value = false
                // Focus returns to the root requester once the overlay is hidden.
                requestFocusAsync(scope, rootFocus)
                return Unit
            }

            else -> {
                (input as LazyListScope).items(
                    count = (playerRef as List<String>).size,
                    key = IndexedKeyLambda(playerRef, 9, IndexedFunction2(21)),
                    contentType = ItemContentTypeProvider(playerRef, 13),
                    itemContent = composableLambdaInstance(
                        -1091073711,
                        true,
                        PickerItemContent(
                            playerRef,
                            flagState as String,
                            viewModel as Array<out FocusRequester>,
                            playerRef,
                            focusRequester as (file: String) -> Unit,
                            speedState as () -> Unit
                        )
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                // Any other kind ends here. playerRef serves as both the item list and
                // PickerItemContent's list, flagState is a String, viewModel is an array of
                // FocusRequesters, and focusRequester and speedState are callbacks.
                return Unit
            }
        }
    }
}
