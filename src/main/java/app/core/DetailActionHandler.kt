/*
 * Packs several detail-screen actions into one function object, chosen by kind, whose slots are
 * cast to different types in each branch. Kind 0 merges video links and opens the movie player.
 * Kind 1 starts playback with a dub variant. Kind 2 and all other values emit lazy-list items for
 * a row or a season list. Each slot must hold the type its branch casts to, or invoke throws
 * ClassCastException.
 */
package app.core

import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.domain.model.Season
import norrarix.ott.presentation.details.MovieDetailViewModel

class DetailActionHandler private constructor(
    private val kind: Int,
    private val items: Any?,
    private val viewModel: Any?,
    private val navController: Any?,
    private val loadingState: Any?,
    private val detailState: Any?,
    private val dialogState: Any?,
    private val extraLinks: Any?
) : (Any?) -> Unit {

    /**
     * Takes kind last and forwards every slot unchanged. Here items must be a List.
     */
    constructor(
        items: List<*>,
        viewModel: Any?,
        navController: Any?,
        loadingState: Any?,
        detailState: Any?,
        dialogState: Any?,
        extraLinks: Any?,
        kind: Int
    ) : this(kind, items, viewModel, navController, loadingState, detailState, dialogState, extraLinks)

    /**
     * Always yields kind 1. That branch reads the detailState slot as a pending Boolean flag and
     * the dialogState slot as the MovieDetail.
     */
    constructor(
        viewModel: MovieDetailViewModel,
        loadingState: MutableState<*>,
        detailState: MutableState<*>,
        dialogState: MutableState<*>,
        navController: NavController,
        extraLinks: MutableState<*>,
        items: MutableState<*>
    ) : this(1, items, viewModel, navController, loadingState, detailState, dialogState, extraLinks)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?) {
        when (kind) {
            // Here p1 holds the newly loaded links, and the items slot holds links already known.
            0 -> {
                val data = p1 as List<VideoLink>
                val loading = loadingState as MutableState<Boolean>
                // While a load is flagged the call is ignored, so repeated clicks cannot start a
                // second navigation.
                if (DetailScreenState.readFlag(loading)) return
                val detail = detailState as MutableState<MovieDetail?>
                detail.value?.let { movieDetail ->
                    val links = data + (items as List<VideoLink>)
                    val filteredLinks = links.filter { link -> link.url.isNotBlank() }
                    val uniqueLinks = filteredLinks.distinctBy { link -> link.url }
                    // If nothing survives the filtering, nothing opens and the loading flag stays
                    // unset.
                    if (uniqueLinks.isNotEmpty()) {
                        // Setting the flag before navigating makes the guard above block re-entry.
                        // This branch never clears it.
                        loading.value = true
                        val dialog = dialogState as MutableState<Boolean>
                        DetailScreenState.writeFlag(dialog, false)
                        val extra = extraLinks as MutableState<List<VideoLink>>
                        extra.value = emptyList()
                        uniqueLinks.size
                        uniqueLinks.forEach { link ->
                            link.provider
                            link.url
                        }
                        val moviesViewModel = viewModel as MovieDetailViewModel
                        moviesViewModel.preparePlayer(uniqueLinks, movieDetail)
                        moviesViewModel.resetWatchState()
                        // The title is cut to 80 characters and URL-encoded, so spaces or slashes
                        // cannot split the route. For example, id 42 with title A/B gives
                        // tv_player/movie/42/A%2FB.
                        val encodedTitle = Uri.encode(movieDetail.title.take(80))
                        val route = "tv_player/movie/${movieDetail.id}/$encodedTitle"
                        val controller = navController as NavController
                        controller.navigate(route, LambdaDispatcher(11) as NavOptionsBuilder.() -> Unit)
                    }

                }
            }

            // Kind 1 ignores the call while a load is flagged or a dub request is already pending.
            // It also does nothing when no MovieDetail is loaded.
            1 -> {
                val variant = p1 as DubVariant
                val loading = loadingState as MutableState<Boolean>
                if (DetailScreenState.readFlag(loading)) return
                val pending = detailState as MutableState<Boolean>
                if (pending.value) return
                (dialogState as MutableState<MovieDetail?>).value?.let { movieDetail ->
                    pending.value = true
                    val extra = extraLinks as MutableState<*>
                    val links = items as MutableState<*>
                    val moviesViewModel = viewModel as MovieDetailViewModel
                    val controller = navController as NavController
                    moviesViewModel.preparePlayerWithDub(
                        variant,
                        movieDetail,
                        OpenSubtitleAction(moviesViewModel, controller, movieDetail, pending, loading, extra, links, 3),
                        BooleanStateSetter(18, pending),
                    )
                }
            }

            // Emits one lazy-row item per list element into the LazyListScope passed as p1. The
            // content is built from the focus requester, scope, list state and callbacks stored in
            // the slots.
            2 -> {
                val scope = p1 as LazyListScope
                val list = items as List<*>
                val size = list.size
                val key = SwitchLambda(2)
                val onSelect = extraLinks as (Any?) -> Unit
                // This cast needs the items list to be an ArrayList, not just any List.
                val rowItems = list as ArrayList<*>
                val focusRequester = viewModel as FocusRequester
                val coroutineScope = navController as CoroutineScope
                val listState = loadingState as LazyListState
                val onFirst = detailState as () -> Unit
                val onSecond = dialogState as () -> Unit
                scope.items(
                    size,
                    key,
                    itemContent = composableLambdaInstance(
                        1137736710, true,
                        LazyRowItemContent(rowItems, focusRequester, coroutineScope, listState, onFirst, onSecond, onSelect)
                    ) as (@Composable LazyItemScope.(Int) -> Unit)
                )
            }

            else -> {
                // All other kinds emit one season item per list element, with item keys derived
                // from the list by DispatchLambda3.
                val scope = p1 as LazyListScope
                val list = items as List<*>
                val size = list.size
                val key = DispatchLambda3(list as List<Any?>, 15)
                val season = viewModel as Season
                val onSeasonSelected = navController as (Any?) -> Unit
                val coroutineScope = loadingState as CoroutineScope
                val listState = detailState as LazyListState
                val firstFocus = dialogState as FocusRequester
                val secondFocus = extraLinks as FocusRequester
                scope.items(
                    size,
                    key,
                    itemContent = composableLambdaInstance(
                        -2052506524, true,
                        TvSeasonItemContent(list, season, onSeasonSelected, coroutineScope, listState, firstFocus, secondFocus)
                    ) as (@Composable LazyItemScope.(Int) -> Unit)
                )
            }
        }
    }
}
