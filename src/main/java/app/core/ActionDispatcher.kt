/*
 * Packs many small UI actions into one zero-argument function. Each instance holds a receiver, an
 * argument and a kind, and invoke casts both slots to the types that kind expects before running
 * the matching action. The two slots mean different things for each kind, so a caller must pair a
 * kind with objects of exactly those types, or the cast throws ClassCastException. Most kinds
 * return Unit, but some return a value, such as a serial descriptor or a paging source.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.navigation.NavController
import androidx.navigation.NavOptionsBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import norrarix.ott.data.local.entity.FavoriteEntity
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.repository.MovieRepositoryImpl
import norrarix.ott.data.repository.TvRepositoryImpl
import norrarix.ott.domain.model.Season
import norrarix.ott.presentation.anime.AnimeDetailViewModel
import norrarix.ott.presentation.details.InlinePlayerViewModel
import norrarix.ott.presentation.details.TvDetailViewModel
import norrarix.ott.presentation.events.LeaguesUiState
import norrarix.ott.presentation.events.MatchesUiState
import norrarix.ott.presentation.events.MatchesViewModel
import norrarix.ott.presentation.events.NewsItem
import norrarix.ott.presentation.events.StandingsViewModel
import norrarix.ott.presentation.events.YsMatchItem
import norrarix.ott.presentation.events.matchCard
import norrarix.ott.presentation.events.newsCard
import norrarix.ott.presentation.events.onMatchesStateChanged
import norrarix.ott.presentation.events.standingsTabEffect
import norrarix.ott.presentation.favorites.FavoritesViewModel
import norrarix.ott.presentation.movies.MoviesViewModel
import norrarix.ott.presentation.search.SearchViewModel
import norrarix.ott.presentation.tvshows.TvShowsViewModel
import norrarix.ott.presentation.xtream.XtreamModeViewModel

/**
 * The kind is fixed at construction, so an instance runs the same action every time it is invoked.
 */
internal class ActionDispatcher(
    private val receiver: Any?,
    private val arg: Any?,
    private val kind: Int,
) : Function0<Any?> {
    // Builds the serial descriptor named "kotlin.Unit"
    constructor(arg: DescriptorBuilder) : this("kotlin.Unit", arg, 11)
    /**
     * Kinds 0 to 27 each have their own branch. Any other value, including a negative one, falls
     * to the final branch, which dismisses the Xtream dialog and resets its state to NONE.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> { (arg as MutableState<Boolean>).value = false; (receiver as AnimeDetailViewModel).resetWatchState() }
        // The player is released while the state still refers to it, and only then is the state
        // cleared to null.
        1 -> { (receiver as InlinePlayerViewModel).release(); (arg as MutableState<InlinePlayerViewModel?>).value = null }
        2 -> {
            // Enum descriptor with one element per enum entry; the name index map is built after the last one
            val values = (receiver as EnumValues<*>).values
            val descriptor: GeneratedSerialDescriptor = EnumSerialDescriptor(arg as String, values.size)
            for (entry in values) {
                val name = entry.name
                // addedCount is incremented before it is read, so the slot written is the count
                // after this entry is added.
                val index = ++descriptor.addedCount
                val names = descriptor.names
                names[index] = name
                descriptor.optional[index] = false
                descriptor.annotations[index] = null
                // The map pairs each name with its array position, so names A and B at positions 0
                // and 1 give {A=0, B=1}.
                if (index == descriptor.elementsCount - 1) {
                    val map = HashMap<String, Int>()
                    for (i in names.indices) {
                        map[names[i]] = i
                    }
                    descriptor.indices = map
                }
            }
            descriptor
        }
        3 -> onMatchesStateChanged(receiver as MatchesViewModel, arg as androidx.compose.runtime.State<MatchesUiState>)
        4 -> newsCard(receiver as (NewsItem) -> Unit, arg as NewsItem)
        5 -> matchCard(receiver as (YsMatchItem) -> Unit, arg as YsMatchItem)
        6 -> standingsTabEffect(receiver as StandingsViewModel, arg as androidx.compose.runtime.State<LeaguesUiState>)
        7 -> (receiver as FavoritesViewModel).setFilter(arg as String)
        8 -> { (receiver as HapticFeedback).performHapticFeedback(HapticFeedbackType.LongPress); (arg as Function0<Unit>).invoke() }
        9 -> (receiver as MovieRepositoryImpl).searchPagingSource(arg as String)
        10 -> { (arg as MutableState<String?>).value = null; (receiver as MoviesViewModel).selectGenre(null) }
        // The secondary constructor supplies the name and kind 11. The object descriptor has no
        // type parameters, and a DispatchLambda3 over the builder fills in its elements.
        11 -> TextNormalizer.buildDescriptor(receiver as String, DescriptorKind.OBJECT, emptyArray(), DispatchLambda3(arg as DescriptorBuilder, 7))
        12 -> {
            // Only the LIVE_TV selection navigates to live_tv; every other selection navigates to
            // home.
            val route = when ((arg as MutableState<ItemSelectionValue>).value) {
                ItemSelectionValue.LIVE_TV -> "live_tv"
                else -> "home"
            }
            (receiver as NavController).navigate(route, SwitchLambda(5) as NavOptionsBuilder.() -> Unit)
        }
        // runCatching swallows any failure of startActivity, such as no app handling the view
        // intent, and the branch yields Unit.
        13 -> { val ctx = arg as Context; runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_channel"))) }; Unit }
        // Works as a toggle. If this filter's code is already selected, the state is cleared to
        // null; otherwise the code becomes the selection. Pressing the same filter twice leaves no
        // filter selected.
        14 -> { val state = arg as MutableState<String?>; state.value = if (state.value == (receiver as LanguageFilter).code) null else (receiver as LanguageFilter).code }
        15 -> { (arg as MutableState<Boolean>).value = false; (receiver as TvDetailViewModel).resetWatchState() }
        16 -> { (receiver as CoroutineScope).launch(block = ListScrollEffect(arg as LazyListState, null)); Unit }
        17 -> { (arg as MutableState<Long>).value = 0L; (receiver as LiveTvAudioPlayer).retryPolicy.release() }
        18 -> (receiver as Function1<Int, Unit>).invoke((arg as IndexEvent).index)
        19 -> (receiver as ServerGroup?)?.let { (arg as Function1<List<VideoLink>, Unit>).invoke(it.links) } ?: Unit
        // Acts as a backspace on the query: "abc" becomes "ab". An empty query is left unchanged.
        20 -> if ((arg as androidx.compose.runtime.State<String>).value.isNotEmpty()) (receiver as SearchViewModel).updateQuery((arg as androidx.compose.runtime.State<String>).value.dropLast(1)) else Unit
        // Flips the flag and hides the keyboard only when the new value is true. A null keyboard
        // controller is skipped.
        21 -> { (arg as MutableState<Boolean>).value = !(arg as MutableState<Boolean>).value; if ((arg as MutableState<Boolean>).value) (receiver as SoftwareKeyboardController?)?.hide(); Unit }
        22 -> (receiver as Function1<String, Unit>).invoke(arg as String)
        // Only a mediaType of exactly "MOVIE" opens the movie route. Any other value, including
        // other casing, opens the TV route; for example, id 42 gives tv_tv_detail/42.
        23 -> { val entity = receiver as FavoriteEntity; (arg as NavController).navigate(if (entity.mediaType == "MOVIE") "tv_movie_detail/${entity.mediaId}" else "tv_tv_detail/${entity.mediaId}") }
        24 -> {
            val player: Player? = (receiver as State<ExoPlayer?>).value
            if (player != null) {
                // Seeks ten seconds back from the position held in arg, not from the player's own
                // position, and clamps at zero: 25000 ms gives 15000, and 4000 gives 0.
                player.seekTo(((arg as MutableState<Long>).value - 10000).coerceAtLeast(0L))
            }
            Unit
        }
        // Compared with kind 9, the roles are swapped: here arg is the repository and receiver is
        // the query.
        25 -> (arg as TvRepositoryImpl).searchPagingSource(receiver as String)
        26 -> { (arg as MutableState<String?>).value = null; (receiver as TvShowsViewModel).selectGenre(null) }
        27 -> (receiver as Function1<Season, Unit>).invoke(arg as Season)
        else -> { (receiver as XtreamModeViewModel).dismissDialog(); (arg as MutableState<DialogState>).value = DialogState.NONE }
    }
}
