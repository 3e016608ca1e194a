/*
 * Packs three player-screen callbacks into one function object. A private constructor stores a
 * mode and three untyped slots, and each public constructor fixes the mode and fills the slots in
 * a set order. invoke casts the slots back according to the mode, so the type in each slot must
 * match the constructor that filled it.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import norrarix.ott.presentation.player.PlayerViewModel
import norrarix.ott.presentation.player.WatchRecordViewModel

/**
 * Shared body of three player-screen lambdas; [mode] picks which one runs:
 * 0 = DisposableEffect body, 1 = focus-change handler, 2 = focus properties of a row item.
 */
    class TvFocusLambda private constructor(
        private val mode: Int,
        private val index: Int,
        private val first: Any?,
        private val second: Any?,
        private val third: Any?
    ) : (Any?) -> Any? {

        /**
         * Mode 2: the slots hold the row's focus requesters, the row items and the grid's
         * requesters.
         */
        constructor(
            index: Int,
            focusRequesters: Array<FocusRequester>,
            items: List<*>,
            gridRequesters: Array<Array<FocusRequester>>
        ) : this(2, index, focusRequesters, items, gridRequesters)

        /**
         * Mode 0: the slots hold the watch-record view model, the content id and the player view
         * model.
         */
        constructor(
            watchRecordViewModel: WatchRecordViewModel,
            index: Int,
            contentId: String,
            playerViewModel: PlayerViewModel
        ) : this(0, index, watchRecordViewModel, contentId, playerViewModel)

        /**
         * Mode 1: the slots hold the scope, the focused flag and the list state.
         */
        constructor(
            scope: CoroutineScope,
            focused: MutableState<Boolean>,
            listState: LazyListState,
            index: Int
        ) : this(1, index, scope, focused, listState)

        @Suppress("UNCHECKED_CAST")
        override fun invoke(o: Any?): Any? {
                when (mode) {
                    0 -> {
                        // Builds a new WatchRecordDisposable from the stored values; the argument
                        // o is not read.
                        return WatchRecordDisposable(
                            first as WatchRecordViewModel,
                            index,
                            second as String,
                            third as PlayerViewModel
                        )
                    }
                    1 -> {
                        val state = o as FocusState
                        (second as MutableState<Boolean>).value = state.isFocused
                        // Only gaining focus scrolls the list to this item; losing focus just
                        // clears the flag.
                        if (state.isFocused) {
                            (first as CoroutineScope).launch { (third as LazyListState).animateScrollToItem(index) }
                        }
                        return Unit
                    }
                    else -> {
                        val properties = o as FocusProperties
                        val focusRequesters = first as Array<FocusRequester>
                        // The first item gets no left target and the last item gets no right
                        // target, so those directions keep their default.
                        if (index > 0) {
                            properties.left = focusRequesters[index - 1]
                        }
                        if (index < (second as List<*>).lastIndex) {
                            properties.right = focusRequesters[index + 1]
                        }
                        val lastRow = focusGridRows.lastIndex
                        // Up goes to a fixed column of the grid's last row.
                        properties.up = (third as Array<Array<FocusRequester>>)[lastRow][
                            when (index) {
                                // Example: index 0 goes up to column 2, index 1 to column 6, index
                                // 2 to column 8, and index 5 or any higher index to column 11.
                                0 -> 2
                                1 -> 6
                                2 -> 8
                                else -> 11
                            }
                        ]
                        return Unit
                    }
                }
            }
        }
