/*
 * A single function object whose invoke runs one of fifteen bodies, picked by the index fixed at
 * construction. Each body casts the two captured values and the argument to the types its case
 * expects, so a mismatch fails with ClassCastException when invoked. The cases cover lifecycle
 * observer setup, download bookkeeping, lazy list and grid population, player view creation and
 * update, navigation graph registration, and immersive window setup. Most cases return Unit, but
 * cases 0, 2, 4 and 12 return a built object or the callee's result.
 */
package app.core

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebView
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import kotlinx.coroutines.sync.Mutex
import norrarix.ott.R
import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.local.entity.DownloadEntity
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.Season
import norrarix.ott.domain.model.TvShow
import norrarix.ott.presentation.events.YsMatchItem
import norrarix.ott.presentation.events.matchesList
import norrarix.ott.presentation.profile.ProfileViewModel
import norrarix.ott.presentation.search.SearchViewModel

// Shared single-argument lambda; caseIndex selects which captured body runs.
class ComposeLambdaDispatcher(
    @JvmField val captured2: Any?,
    @JvmField val captured1: Any?,
    @JvmField val caseIndex: Int,
) : (Any?) -> Any? {

    /**
     * Takes the arguments in the opposite order to the primary constructor, so the state lands in
     * captured1 and the int state in captured2, which is exactly what case 4 reads.
     */
    constructor(captured1: MutableState<*>, captured2: MutableIntState) : this(captured2, captured1, 4)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (caseIndex) {
        0 -> {
            // The WebView is read once here, so the observer keeps this instance even if the state
            // later changes.
            val v = (captured1 as MutableState<WebView?>).value
            val obs = WebViewLifecycleObserver(v, 0)
            val owner = captured2 as LifecycleOwner
            owner.lifecycle.addObserver(obs)
            // Returns an object built from the same owner and observer instead of Unit.
            ObserverEffectDisposer(owner, obs, 0)
        }
        1 -> {
            val repo = captured2 as DownloadRepository
            val entity = captured1 as DownloadEntity
            // Both maps are keyed by the entity id and are cleared before the completion task is
            // launched.
            repo.activeJobs.remove(entity.id)
            repo.activeCalls.remove(entity.id)
            // The task is launched on the repository's own scope.
            CoroutineLauncher.launch(repo.scope, null, null, DownloadCompletionTask(repo), 3)
            Unit
        }
        2 -> {
            val scope = p1 as LazyListScope
            matchesList(
                captured2 as Map<String, Pair<String, List<YsMatchItem>>>,
                captured1 as (YsMatchItem) -> Unit,
                scope,
            )
        }
        3 -> {
            (captured2 as Handler).removeCallbacks(captured1 as Runnable)
            Unit
        }
        4 -> {
            val ctx = p1 as Context
            // Inflating with a null parent means the layout's root layout params are not applied.
            val playerView = LayoutInflater.from(ctx).inflate(R.layout.player_view_texture, null) as PlayerView
            playerView.apply {
                keepScreenOn = true
                useController = false
                isClickable = false
                isFocusable = false
                isFocusableInTouchMode = false
            }
            (captured1 as MutableState<PlayerView?>).value = playerView
            // Read once at creation; case 13 applies the current value again on each update.
            playerView.resizeMode = (captured2 as MutableIntState).intValue
            // If the view has no subtitle view, all caption styling is skipped.
            playerView.subtitleView?.apply {
                setApplyEmbeddedStyles(false)
                // The fraction is taken of the view's height, so 0.075 gives text about 7.5% as
                // tall as the player.
                setFractionalTextSize(0.075f)
                // White text with an outlined black edge, and a transparent background and window,
                // so subtitles show no box.
                setStyle(
                    CaptionStyleCompat(
                        android.graphics.Color.WHITE,
                        android.graphics.Color.TRANSPARENT,
                        android.graphics.Color.TRANSPARENT,
                        CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                        android.graphics.Color.BLACK,
                        ResourcesCompat.getFont(ctx, R.font.screen),
                    )
                )
            }
            playerView
        }
        5 -> {
            val channel = p1 as AudioSource
            (captured2 as (AudioSource) -> Unit)(channel)
            // The flag is cleared only after the callback returns, so a throwing callback leaves
            // it unchanged.
            BooleanStateSetter.setValue(captured1 as MutableState<Boolean>, false)
            Unit
        }
        6 -> {
            (captured2 as Mutex).unlock(captured1)
            Unit
        }
        7 -> {
            val selection = p1 as ItemSelectionValue
            (captured2 as ProfileViewModel).changeProfile(selection.name)
            (captured1 as MutableState<Boolean>).value = false
            Unit
        }
        8 -> {
            val builder = p1 as NavGraphBuilder
            val nav = captured2 as NavHostController
            builder.composable("tv_home", content = { entry -> HomeScreenContent(nav)(this, entry) })
            builder.composable("tv_movies", content = { entry -> MoviesScreenContent(nav)(this, entry) })
            builder.composable("tv_shows", content = { entry -> ShowsScreenContent(nav)(this, entry) })
            builder.composable("tv_live_tv", content = ComposeScreens.liveTvContent)
            builder.composable("tv_events", content = ComposeScreens.eventsContent)
            builder.composable("tv_xtream", content = { entry -> ScreenLambda2(nav, 23)(this, entry) })
            builder.composable("tv_search", content = { entry -> ScreenLambda2(nav, 24)(this, entry) })
            builder.composable("tv_favorites", content = { entry -> ScreenLambda2(nav, 25)(this, entry) })
            // captured1 is cast inside the content lambda, so a wrong type only fails when this
            // route is shown.
            builder.composable("tv_settings", content = { entry -> AnimatedScreenContent(captured1 as () -> Unit, kind = 2)(this, entry) })
            // The {movieId} placeholder must match the name given to navArgument, or the value is
            // not delivered.
            builder.composable("tv_movie_detail/{movieId}",
                arguments = listOf(navArgument("movieId", AppInitializer(20))),
                content = { entry -> ScreenLambda2(nav, 26)(this, entry) },
            )
            builder.composable("tv_tv_detail/{tvId}",
                arguments = listOf(navArgument("tvId", AppInitializer(21))),
                content = { entry -> ScreenLambda2(nav, 21)(this, entry) },
            )
            // All three values travel as path segments, so each must be present for the route to
            // match.
            builder.composable("tv_player/{mediaType}/{mediaId}/{title}",
                arguments = listOf(
                    navArgument("mediaType", AppInitializer(22)),
                    navArgument("mediaId", AppInitializer(23)),
                    navArgument("title", AppInitializer(24)),
                ),
                content = { entry -> ScreenLambda2(nav, 22)(this, entry) },
            )
            Unit
        }
        9 -> {
            val scope = p1 as LazyListScope
            val list = captured2 as List<Any?>
            val focus = captured1 as FocusRequester
            val row = ItemContentLambda(list, focus, 2)
            // Keys come from each item's id and must be unique, since LazyList rejects duplicate
            // keys; each element must also be a YsMatchItem, or the cast fails.
            scope.items(
                count = list.size,
                key = { index -> (list[index] as YsMatchItem).id },
                contentType = { null },
                itemContent = { index -> row(this, index) },
            )
            Unit
        }
        10 -> {
            val keyText = p1 as String
            // The typed text is appended to the query read now: "ab" plus "c" sends "abc".
            val q = (captured1 as State<String>).value + keyText
            (captured2 as SearchViewModel).updateQuery(q)
            Unit
        }
        11 -> {
            val scope = p1 as LazyGridScope
            val items = captured2 as State<List<Any>>
            val nav = captured1 as NavController
            // The count is read once here, while keys and content read items.value again on each
            // call.
            scope.items(
                count = items.value.size,
                key = { index ->
                    when (val item = items.value[index]) {
                        is TvShow -> "tv_${item.id}"
                        is Movie -> "movie_${item.id}"
                        else -> index
                    }
                },
                itemContent = { index ->
                    val list = items.value
                    ItemContentLambda(list, nav, if (list[index] is TvShow) 1 else 0)(this, index)
                },
            )
            Unit
        }
        12 -> {
            val window = captured2 as Window?
            val view = captured1 as View
            // With a null window all setup is skipped, but a cleanup object is still returned.
            if (window != null) {
                window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                // Content is laid out behind the system bars instead of inset by them.
                WindowCompat.setDecorFitsSystemWindows(window, false)
                val controller = WindowCompat.getInsetsController(window, view)
                // Hidden bars reappear for a short time on an edge swipe.
                controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                controller.hide(WindowInsetsCompat.Type.systemBars())
            }
            WindowFlagsCleanup(window, view, 1)
        }
        13 -> {
            val playerView = p1 as PlayerView
            // A null state value leaves the view with no player attached.
            playerView.player = (captured2 as State<ExoPlayer?>).value
            playerView.resizeMode = (captured1 as MutableIntState).intValue
            Unit
        }
        14 -> {
            val episode = p1 as Int
            val season = captured1 as Season
            (captured2 as (Int?, Int) -> Unit)(season.seasonNumber, episode)
            Unit
        }
        else -> {
            // A null controller skips the hide, but the callback still runs.
            val kc = captured2 as SoftwareKeyboardController?
            kc?.hide()
            (captured1 as () -> Unit)()
            Unit
        }
    }
}
