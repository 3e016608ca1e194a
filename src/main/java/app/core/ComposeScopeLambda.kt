/*
 * Implements one untyped function object whose behaviour is picked by an integer kind, with four
 * Any? slots cast back to concrete types inside each branch. Most branches fall into three groups:
 * tap handlers that seek an ExoPlayer from an Offset, LazyListScope or LazyGridScope builders that
 * add header, row and footer items, and DisposableEffect bodies that return a disposable object.
 * One further branch applies a chosen channel source. The secondary constructors fix the kind and
 * reorder their arguments into the slots. Kinds 1, 2 and 5 to 10 are reachable only through the
 * primary constructor, with slot types matching their branch.
 */
package app.core

import android.app.Activity
import android.view.View
import android.view.Window
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.presentation.livetv.LiveTvViewModel
import norrarix.ott.presentation.xtream.XtreamModeViewModel

// One lambda class shared by several screens; [kind] selects what invoke() does.
class ComposeScopeLambda(val kind: Int, val first: Any?, val second: Any?, val third: Any?, val fourth: Any?) : (Any?) -> Any? {

    /**
     * Builds kind 11, the player listener effect; the parameter order differs from the slot order,
     * so each argument is routed to its named slot.
     */
    constructor(second: MutableState<*>, fourth: State<*>, third: MutableState<*>, first: MutableState<*>) : this(11, first, second, third, fourth)

    /**
     * Kind 12 has no branch of its own and is handled by the else branch that builds the sorted
     * playlist.
     */
    constructor(fourth: State<*>, first: XtreamModeViewModel, third: State<*>, second: MutableState<*>) : this(12, first, second, third, fourth)

    /**
     * Builds kind 0: tap to seek to a proportional position.
     */
    constructor(first: PointerInputScope, second: MutableState<*>, fourth: State<*>, third: MutableState<*>) : this(0, first, second, third, fourth)

    /**
     * Builds kind 4: apply a chosen ChannelSource and then call restartJob.
     */
    constructor(first: LiveTvViewModel, fourth: SourceScope, second: MutableState<*>, third: MutableState<*>) : this(4, first, second, third, fourth)

    /**
     * Builds kind 3: tap to skip five seconds back or forward.
     */
    constructor(fourth: PlaybackController, first: PointerInputScope, second: MutableState<*>, third: MutableState<*>) : this(3, first, second, third, fourth)

    /**
     * Each branch casts p1 and the slots without checks, so a kind paired with the wrong argument
     * types throws ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val offset = p1 as Offset
                val duration = second as MutableState<Long>
                // Seeking proceeds only when readPositionMs gives a positive value and the pointer
                // area has a nonzero width, so the division below never divides by zero.
                if (readPositionMs(duration) > 0L) {
                    val pointerInputScope = first as PointerInputScope
                    if (pointerInputScope.size.width > 0) {
                        // Example: a tap at x=300 on a width of 1200 gives 0.25, and with a
                        // duration of 80000 ms the target is 20000 ms.
                        val fraction = (offset.x / pointerInputScope.size.width).coerceIn(0.0F, 1.0F)
                        val position = (fraction * duration.value).toLong()
                        val player = (fourth as State<ExoPlayer?>).value
                        // The player may be null; the position state is written either way, so the
                        // UI shows the tapped position even without a player.
                        player?.seekTo(position)
                        (third as MutableState<Long>).value = position
                    }
                }

                return Unit
            }
            1 -> {
                val scope = p1 as LazyListScope
                val items = first as List<Any?>
                val firstLabel = SelectorLambda(8)
                val keyLambda = ListIndexLambda(items, 12, firstLabel)
                val contentTypeLambda = ListIndexLambda(items, 13, ResourceLambda.NO_OP_8)
                val delegate2 = third as (Any?) -> Any?
                val delegate3 = fourth as (Any?) -> Any?
                val channel = second as IptvChannel
                val rowContent = ListRowContent(items, channel, delegate2, delegate3, 0)
                // Key, content type and row content all index into the same items list, so they
                // must receive the same list instance for their indices to line up.
                scope.items(
                    items.size,
                    keyLambda,
                    contentTypeLambda,
                    composableLambdaInstance(-632812321, true, rowContent) as @Composable LazyItemScope.(Int) -> Unit
                )
                return Unit
            }
            2 -> {
                p1 as DisposableEffectScope
                // The scope is only cast and not otherwise used; the returned object is the value
                // the DisposableEffect body yields.
                return WindowEffectDisposable(first as LiveTvViewModel, second as Activity, third as Window, fourth as View)
            }
            3 -> {
                val offset = p1 as Offset
                val player = (fourth as PlaybackController).player
                if (player != null) {
                    // A tap on the right half of the pointer area seeks forward, and a tap on the
                    // left half seeks back.
                    val right = offset.x > (first as PointerInputScope).size.width / 2.0F
                    val currentPosition = player.currentPosition
                    // Example: at 3000 ms a left tap gives max(-2000, 0) = 0; at 58000 ms of 60000
                    // a right tap gives min(63000, 60000) = 60000. A negative duration is clamped
                    // to 0 first, so in that case a forward seek goes to 0.
                    player.seekTo(if (right) minOf(currentPosition + 5000L, maxOf(player.duration, 0L)) else maxOf(currentPosition - 5000L, 0L))
                    (second as MutableState<Boolean>).value = right
                    val counter = third as MutableState<Int>
                    // The counter rises on every tap, so observers see a change even when the
                    // direction is the same as last time.
                    counter.value = counter.value + 1
                }

                return Unit
            }
            4 -> {
                val source = p1 as ChannelSource
                (first as LiveTvViewModel).selectSource(source)
                // restartJob runs only after the view model has received the new source.
                restartJob(fourth as SourceScope, second as MutableState<*>, third as MutableState<*>)
                return Unit
            }
            5 -> {
                val scope = p1 as LazyListScope
                val delegate = second as () -> Any?
                val headerContent = HeaderItemContent(delegate)
                // The order of the item and items calls sets the on-screen order: this header,
                // then one row per item, then the shared footer.
                scope.item(content = composableLambdaInstance(1758169101, true, headerContent) as @Composable LazyItemScope.() -> Unit)
                val items = first as List<Any?>
                val contentTypeLambda = IndexedItemLambda(items, 10, ResourceLambda.LIST_ITEM_TYPE)
                // No key lambda is passed for these rows, so items are identified by position.
                val rowContent = LazyItemsLambda(items, 1, third as (Any?) -> Any?, fourth as (Any?) -> Any?)
                scope.items(
                    items.size,
                    null,
                    contentTypeLambda,
                    composableLambdaInstance(-632812321, true, rowContent) as @Composable LazyItemScope.(Int) -> Unit
                )
                val footerContent = ComposeLambdaRegistry.lambda4
                scope.item(content = footerContent)
                return Unit
            }
            6 -> {
                // Two item groups go into the same grid, the first list and then the second, each
                // with its own content type and a different second argument to GridItemContent.
                val scope = p1 as LazyGridScope
                val items = first as List<Any?>
                val contentTypeLambda = IndexedItemLambda(items, 8, ResourceLambda.GRID_ITEM_TYPE)
                val delegate3 = third as (Any?) -> Any?
                val itemContent = GridItemContent(items, 5, delegate3)
                scope.items(
                    items.size,
                    null,
                    null,
                    contentTypeLambda,
                    composableLambdaInstance(699646206, true, itemContent) as @Composable LazyGridItemScope.(Int) -> Unit
                )
                val items2 = second as List<Any?>
                val contentTypeLambda2 = IndexedItemLambda(items2, 9, ResourceLambda.SECOND_GRID_ITEM_TYPE)
                val delegate4 = fourth as (Any?) -> Any?
                val itemContent2 = GridItemContent(items2, 4, delegate4)
                scope.items(
                    items2.size,
                    null,
                    null,
                    contentTypeLambda2,
                    composableLambdaInstance(699646206, true, itemContent2) as @Composable LazyGridItemScope.(Int) -> Unit
                )
                return Unit
            }
            7 -> {
                val scope = p1 as LazyListScope
                val subtitle = second as OpenSubtitle
                val state = third as SubtitleState
                val onSelect = fourth as (Any?) -> Any?
                val headerContent = PlayerMenuContent(subtitle, state, onSelect, 1)
                scope.item(content = composableLambdaInstance(-1953455150, true, headerContent) as @Composable LazyItemScope.() -> Unit)
                val items = first as List<Any?>
                // An empty list adds one placeholder item instead of rows; the header above and
                // the footer below are added in both cases.
                if (items.isEmpty()) {
                    val emptyContent = SubtitleListSingletons.emptyItem
                    scope.item(content = emptyContent)
                } else {
                    val contentType = ResourceLambda.SUBTITLE_ITEM_TYPE
                    val contentTypeLambda = IndexedItemLambda(items, 11, contentType)
                    val rowContent = GenericRowContent(items, subtitle, onSelect, 6)
                    scope.items(
                        items.size,
                        null,
                        contentTypeLambda,
                        composableLambdaInstance(-632812321, true, rowContent) as @Composable LazyItemScope.(Int) -> Unit
                    )
                }

                val footerContent = SubtitleListSingletons.footerItem
                scope.item(content = footerContent)
                return Unit
            }
            8 -> {
                p1 as DisposableEffectScope
                // The slots are cast in a different order from kind 2: a StreamPlayer first, the
                // View third and the Window fourth.
                return WindowEffectDisposable(first as StreamPlayer, second as Activity, third as View, fourth as Window)
            }
            9 -> {
                val scope = p1 as LazyListScope
                // The first slot must be an ArrayList, not just any List; the row content receives
                // it as the uncast slot value.
                val count = (first as ArrayList<*>).size
                val keyLambda = SwitchLambda(2)
                val delegate2 = fourth as () -> Any?
                val creator = second as FocusRequester
                val delegate3 = third as () -> Any?
                val rowContent = RowItemContent(first, creator, delegate3, delegate2)
                scope.items(
                    count,
                    key = keyLambda,
                    itemContent = composableLambdaInstance(411770514, true, rowContent) as @Composable LazyItemScope.(Int) -> Unit
                )
                return Unit
            }
            10 -> {
                val scope = p1 as LazyListScope
                // The count may be null, and it is passed the same way to the header and to every
                // option row.
                val count = second as Int?
                val focusRequester = third as FocusRequester
                val onSelect = fourth as (Any?) -> Any?
                val headerContent = PlayerMenuContent(count, focusRequester, onSelect, 2)
                scope.item(content = composableLambdaInstance(1438391597, true, headerContent) as @Composable LazyItemScope.() -> Unit)
                val dispatcher = LambdaDispatcher(17)
                val items = first as List<Any?>
                val keyLambda = IndexedItemLambda(items, 19, dispatcher)
                val contentType = ContentTypeLambda.OPTION_CONTENT_TYPE
                val contentTypeLambda = IndexedItemLambda(items, 20, contentType)
                val rowContent = OptionRowContent(items, count, onSelect, 1)
                scope.items(
                    items.size,
                    keyLambda,
                    contentTypeLambda,
                    composableLambdaInstance(-632812321, true, rowContent) as @Composable LazyItemScope.(Int) -> Unit
                )
                return Unit
            }
            11 -> {
                p1 as DisposableEffectScope
                val mutableState = second as MutableState<Int>
                val playerState = fourth as State<ExoPlayer?>
                val mutableState2 = third as MutableState<Boolean>
                val mutableState3 = first as MutableState<Boolean>
                // The listener is registered first, and then the current state is copied in, so
                // the UI is correct before any callback fires.
                val listener = PlayerStateListener(mutableState, playerState, mutableState2, mutableState3)
                val player = playerState.value
                player?.addListener(listener)
                val player2 = playerState.value
                // With no player the state falls back to STATE_IDLE and the playing flag to false.
                mutableState.value = player2?.playbackState ?: Player.STATE_IDLE
                val player3 = playerState.value
                mutableState3.value = player3?.isPlaying ?: false
                // The returned disposable is given the same listener and player state that were
                // used to register it.
                return DisposeAction(listener, playerState, 2)
            }
            else -> {
                // This branch handles kind 12 and any other unlisted kind.
                val scope = p1 as LazyListScope
                val state2 = fourth as State<List<Any?>>
                // The placeholder is added only for an empty list; the items call below still
                // runs, with a count of 0.
                if (state2.value.isEmpty()) {
                    scope.item(content = PlaylistContent.emptyItem)
                }

                // The sorted copy feeds keys, content types and rows together, so all of them
                // refer to the same order.
                val sortedWith = state2.value.sortedWith(PriorityComparator(25))
                val dispatcher = DispatchLambda(8)
                val size = sortedWith.size
                val keyLambda = IndexedItemLambda(sortedWith, 26, dispatcher)
                val contentType = ContentTypeLambda.PLAYLIST_CONTENT_TYPE
                val contentTypeLambda = IndexedItemLambda(sortedWith, 27, contentType)
                val rowContent = ListRowContent(sortedWith, first as XtreamModeViewModel, third as State<*>, second as MutableState<*>, 1)
                scope.items(
                    size,
                    keyLambda,
                    contentTypeLambda,
                    composableLambdaInstance(-632812321, true, rowContent) as @Composable LazyItemScope.(Int) -> Unit
                )
                return Unit
            }
        }
    }
}
