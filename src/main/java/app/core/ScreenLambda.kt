/*
 * Runs many Compose and Android callbacks through one class: the integer kind fixed at
 * construction picks a branch, and that branch casts the three captured values and the single
 * argument to the types it needs. The branches fall into a few groups. Some build or update a
 * WebView or PlayerView from a Context. Some fill a lazy list or grid scope from a list read once
 * out of a state. Some register lifecycle or navigation listeners and return a matching
 * disposable. The rest are small handlers that write focus, drag, audio or genre choices into
 * states. A caller must pair each kind with values of exactly the types that branch casts to,
 * because a mismatch only shows up as a ClassCastException when invoke runs.
 */
package app.core

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.lifecycle.LifecycleOwner
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.paging.LoadState
import androidx.paging.compose.LazyPagingItems
import coil.compose.AsyncImagePainter
import coil.compose.UtilsKt
import androidx.compose.ui.graphics.painter.Painter
import norrarix.ott.domain.model.Season
import norrarix.ott.presentation.favorites.FavoritesViewModel
import norrarix.ott.presentation.movies.MoviesViewModel
import norrarix.ott.presentation.tv.TvGridViewModel
import norrarix.ott.presentation.tvshows.TvShowsViewModel

/**
 * Shared body of several screen callbacks; [kind] selects which one runs
 * with the captured [first], [second] and [third] values.
 */
class ScreenLambda(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    private val kind: Int
) : (Any?) -> Any? {

    /**
     * Storage order differs from parameter order: state is stored as first, navController as
     * second and context as third, and kind is fixed at 4. This matches the casts in branch 4.
     */
    constructor(state: State<*>, context: Context, navController: NavController) :
        this(state, navController, context, 4)

    /**
     * Stores label as first and items as second. Branches 12 and 13 read first as a String and
     * second as a List or as LazyPagingItems.
     */
    constructor(items: Any?, label: String, callback: Function1<*, *>, kind: Int) :
        this(label, items, callback, kind)

    /**
     * What arg holds depends on kind: a Context, a lazy scope, a view, an Offset, a FocusState, an
     * index or a painter state. Kinds 1, 8, 11, 14 and 18 ignore it.
     */
    override fun invoke(arg: Any?): Any? {
        return when (kind) {
            // Builds a WebView that shows the HTML in second, using first as the base URL so
            // relative references resolve against it. Any Throwable raised while creating or
            // configuring the view falls back to an empty View, so the caller always receives a
            // view.
            0 -> {
                val baseUrl = first as String
                val html = second as String
                val hostContext = third as Context
                val context = arg as Context
                var view: View
                try {
                    val webView = WebView(context)
                    view = webView
                    webView.layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    webView.setBackgroundColor(0)
                    // Focus is turned off for both key and touch input, so this view never takes
                    // focus.
                    view.isFocusable = false
                    view.isFocusableInTouchMode = false
                    // WebViewSetup runs before the explicit settings below, so any of these
                    // settings it also touches end up with the values set here.
                    WebViewSetup.prepare(webView)
                    val settings = webView.settings
                    settings.javaScriptEnabled = true
                    settings.domStorageEnabled = true
                    settings.mixedContentMode = 2
                    settings.loadWithOverviewMode = true
                    settings.useWideViewPort = true
                    // The client gets the captured host context from third, not the Context passed
                    // in as arg.
                    webView.webViewClient = AppWebViewClient(hostContext)
                    // MIME type and encoding are fixed and historyUrl is null, so second must
                    // already be a complete HTML string.
                    webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null)
                } catch (e: Throwable) {
                    e.message
                    // Replaces the WebView, which may be only partly configured, as the returned
                    // view.
                    view = View(context)
                }
                view
            }
            // Builds the observer from the captured activity and state, registers it on the
            // owner's lifecycle, and returns a LifecycleDisposable that holds the same owner and
            // observer.
            1 -> {
                val observer = LifecycleObserverLambda(second as Activity, third as MutableState<*>, 0)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                LifecycleDisposable(owner, observer, 1)
            }
            2 -> {
                val scope = arg as LazyGridScope
                // The state is read once, so the count and both per-index lambdas share one list
                // and stay consistent even if the state changes afterwards.
                val favorites = (first as State<List<Any?>>).value
                val keyLambda = FavoritesKeyLambda(28)
                // Grid overload arguments: count, key lambda, no span, content-type lambda, then
                // the composable body for each index.
                scope.items(
                    favorites.size,
                    ListItemLambda(favorites, 5, keyLambda),
                    null,
                    ListItemLambda(favorites, 6, ListContentTypes.favorites),
                    composableLambdaInstance(
                        699646206, true,
                        ComposableItemLambda(favorites, second as NavController, third as FavoritesViewModel, 2)
                    ) as @Composable LazyGridItemScope.(Int) -> Unit
                )
                Unit
            }
            3 -> {
                val scope = arg as LazyListScope
                val keyLambda = RowKeyLambda(4)
                // Rows are keyed through RowKeyLambda, and both callbacks captured in second and
                // third are handed to every row.
                val items = first as List<Any?>
                scope.items(
                    items.size,
                    ListItemLambda(items, 8, keyLambda),
                    ListItemLambda(items, 9, ListContentTypes.callbackRow),
                    composableLambdaInstance(
                        -632812321, true,
                        CallbackRowItem(items, 0, second as Function1<*, *>, third as Function1<*, *>)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
            4 -> {
                val scope = arg as LazyListScope
                // No key lambda is given, so rows are identified only by their position in the
                // list.
                val value = (first as State<List<Any?>>).value
                scope.items(
                    value.size,
                    null,
                    ListItemLambda(value, 7, ListContentTypes.homeRow),
                    composableLambdaInstance(
                        -632812321, true,
                        ComposableItemLambda(value, third as Context, second as NavController, 3)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
            5 -> {
                // Update step for an existing PlayerView. It copies the current player and resize
                // mode from the states on every call and records the view in the holder. It then
                // requests layout and a redraw so that a changed resize mode is applied.
                val pv = arg as PlayerView
                val player = first as State<ExoPlayer?>
                val resizeMode = second as MutableIntState
                val holder = third as MutableState<PlayerView?>
                pv.player = player.value
                pv.resizeMode = resizeMode.intValue
                holder.value = pv
                pv.requestLayout()
                pv.invalidate()
                Unit
            }
            6 -> {
                // Order matters: the callback is told about the chosen source first, then the
                // boolean flag in second is cleared, and only then is the choice stored as the
                // selected audio.
                val onAutoSelect = first as (AudioSource) -> Unit
                val selectedAudio = third as MutableState<AudioSource?>
                val best = arg as AudioSource
                onAutoSelect(best)
                setBooleanState(second as MutableState<Boolean>, false)
                selectedAudio.value = best
                Unit
            }
            7 -> {
                val down = arg as Offset
                val draggingHandle = second as MutableState<Boolean>
                draggingHandle.value = true
                val size = (first as PointerInputScope).size
                // Converts the touch x position into a fraction of the width. Example: width 400
                // and x 100 give 0.25; x -20 gives -0.05, which is clamped to 0; x 500 gives 1.25,
                // which is clamped to 1.
                val frac = (down.x / size.width).coerceIn(0f, 1f)
                val dragState = third as MutableState<Float?>
                dragState.value = frac
                Unit
            }
            8 -> {
                // Same registration pattern as branch 1, but the observer is built from the player
                // controller and the playback state.
                val observer = LifecycleObserverLambda(second as PlayerController, third as PlaybackState, 3)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                LifecycleDisposable(owner, observer, 3)
            }
            9 -> {
                val context = arg as Context
                // Creates the PlayerView once from the Context. The built-in controls are off and
                // the screen is kept on while the view is shown.
                val view = PlayerView(context)
                view.useController = false
                // The resize mode depends on the zoom flag in third at creation time. Branch 5 can
                // change it later.
                view.resizeMode = if (isZoomed(third as MutableState<Boolean>)) 3 else 0
                view.keepScreenOn = true
                (first as MutableState<PlayerView?>).value = view
                // The controller and the state in first both keep a reference to this view.
                val controller = second as PlayerController
                controller.playerView = view
                val player = controller.player
                // If the controller has no player yet, the view is returned without a player
                // attached.
                if (player != null) {
                    view.player = player
                    view.setShowBuffering(0)
                }
                view
            }
            10 -> {
                val scope = arg as LazyListScope
                // Adds one header item built from the view model and state, followed by one row
                // for each entry of the list in third.
                val viewModel = first as MoviesViewModel
                val state = second as MutableState<*>
                scope.item(
                    content = composableLambdaInstance(
                        1340791288, true,
                        MoviesHeaderItem(viewModel, state)
                    ) as @Composable LazyItemScope.() -> Unit
                )
                // The list is read once, so the row count and the per-index lambdas agree.
                val value = (third as State<List<Any?>>).value
                scope.items(
                    value.size,
                    null,
                    IndexedListLambda(value, 5, ListContentTypes.movieRow),
                    composableLambdaInstance(
                        -632812321, true,
                        ComposableItemLambda(value, viewModel, state, 4)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
            // Ignores arg and only wraps the captured activity, window and view in a
            // WindowDisposable.
            11 -> WindowDisposable(first as Activity, second as Window, third as View)
            12 -> {
                val scope = arg as LazyListScope
                val keyLambda = GridItemLambda(13)
                // Rows get both a key and a content type. The String label and the callback are
                // passed to every row.
                val items = second as List<Any?>
                scope.items(
                    items.size,
                    IndexedListLambda(items, 6, keyLambda),
                    IndexedListLambda(items, 7, ListContentTypes.labeledRow),
                    composableLambdaInstance(
                        -632812321, true,
                        ComposableItemLambda(items, first as String, third as Function1<*, *>, 5)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
            13 -> {
                val scope = arg as LazyGridScope
                // Adds one grid cell for each index of the paging items, then an optional footer
                // that depends on the append load state.
                val pagingItems = second as LazyPagingItems<*>
                scope.items(
                    pagingItems.itemCount,
                    itemContent = composableLambdaInstance(
                        2081343122, true,
                        PagingGridItem(pagingItems, first as String, third as Function1<*, *>)
                    ) as @Composable LazyGridItemScope.(Int) -> Unit
                )
                // append holds a single LoadState, so at most one footer is added: a loading item
                // while the next page loads, or a retry item after an append error. Nothing is
                // added when append is NotLoading.
                if (pagingItems.loadState.append is LoadState.Loading) {
                    scope.item(span = GridItemLambda(14), content = PagingComposables.loadingItem)
                }
                if (pagingItems.loadState.append is LoadState.Error) {
                    scope.item(
                        span = GridItemLambda(15),
                        content = composableLambdaInstance(
                            -739449, true,
                            RetryItem(pagingItems)
                        ) as @Composable LazyGridItemScope.() -> Unit
                    )
                }
                Unit
            }
            14 -> {
                // Registers a listener built from the list in second and the callback in third on
                // the nav controller, and returns a DestinationDisposable that holds both.
                val listener = DestinationListener(second as List<*>, third as NavigationCallback)
                val navController: NavController = first as NavHostController
                navController.addOnDestinationChangedListener(listener)
                DestinationDisposable(navController, listener, 0)
            }
            15 -> {
                val scope = arg as LazyListScope
                val keyLambda = SelectionKeyLambda(1)
                // first must actually be an ArrayList; any other List type fails this cast. second
                // is a nullable Int passed to every row.
                val items = first as ArrayList<Any?>
                scope.items(
                    items.size,
                    IndexedListLambda(items, 12, keyLambda),
                    IndexedListLambda(items, 13, RowContentTypes.selectionRow),
                    composableLambdaInstance(
                        -632812321, true,
                        SelectionRowItem(items, second as Int?, third as Function1<*, *>, 0)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
            16 -> {
                val scope = arg as LazyGridScope
                val firstItems = first as List<Any?>
                val navController = third as NavController
                // Two grid sections are added back to back in the same scope, first the list in
                // first and then the list in second. Neither section has a key or span, and each
                // uses its own content type.
                scope.items(
                    firstItems.size,
                    null,
                    null,
                    IndexedListLambda(firstItems, 21, RowContentTypes.firstGrid),
                    composableLambdaInstance(
                        699646206, true,
                        GridCardItem(firstItems, navController, 1)
                    ) as @Composable LazyGridItemScope.(Int) -> Unit
                )
                val secondItems = second as List<Any?>
                scope.items(
                    secondItems.size,
                    null,
                    null,
                    IndexedListLambda(secondItems, 22, RowContentTypes.secondGrid),
                    composableLambdaInstance(
                        699646206, true,
                        GridCardItem(secondItems, navController, 0)
                    ) as @Composable LazyGridItemScope.(Int) -> Unit
                )
                Unit
            }
            17 -> {
                // arg is the newly picked genre index, which may be null.
                val index = arg as Int?
                (third as MutableState<Any?>).value = null
                val viewModel = second as TvGridViewModel
                // Only the exact string "Movies" resets the remembered movie index and scroll
                // position. Any other string resets the TV fields instead. The matching genre
                // state then receives the new index.
                val selectedGenre = if ((first as String) == "Movies") {
                    viewModel.lastMovieIndex = null
                    viewModel.lastMovieScrollIndex = 0
                    viewModel.lastMovieScrollOffset = 0
                    viewModel.selectedMovieGenre
                } else {
                    viewModel.lastTvIndex = null
                    viewModel.lastTvScrollIndex = 0
                    viewModel.lastTvScrollOffset = 0
                    viewModel.selectedTvGenre
                }
                selectedGenre.value = index
                Unit
            }
            18 -> {
                // Same registration pattern as branch 1, with an observer built from the
                // PlayerView and the state in third.
                val observer = LifecycleObserverLambda(second as PlayerView, third as State<*>, 5)
                val owner = first as LifecycleOwner
                owner.lifecycle.addObserver(observer)
                LifecycleDisposable(owner, observer, 4)
            }
            19 -> {
                val scope = arg as LazyListScope
                // Mirrors branch 10 for TV shows: one header item from the view model and state,
                // then one row for each entry of the list in third.
                val viewModel = first as TvShowsViewModel
                val state = second as MutableState<*>
                scope.item(
                    content = composableLambdaInstance(
                        992581772, true,
                        TvShowsHeaderItem(viewModel, state)
                    ) as @Composable LazyItemScope.() -> Unit
                )
                val value = (third as State<List<Any?>>).value
                scope.items(
                    value.size,
                    null,
                    IndexedListLambda(value, 23, RowContentTypes.showRow),
                    composableLambdaInstance(
                        -632812321, true,
                        ComposableItemLambda(value, viewModel, state, 8)
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
            20 -> {
                val focusState = arg as FocusState
                (third as MutableState<Boolean>).value = focusState.isFocused
                if (focusState.isFocused) {
                    (first as Function1<Season, Any?>).invoke(second as Season)
                }
                Unit
            }
            21 -> {
                val state = arg as AsyncImagePainter.State
                // Passes the three captured functions and the painter state to UtilsKt.c in that
                // order and returns whatever it returns.
                UtilsKt.c(first as Function1<*, *>, second as Function1<*, *>, third as Function1<*, *>, state)
            }
            else -> {
                // Every kind not matched above lands here, including values above 21 or below 0,
                // so all three captured values must be Painters.
                val state = arg as AsyncImagePainter.State
                UtilsKt.b(first as Painter, second as Painter, third as Painter, state)
            }
        }
    }
}
