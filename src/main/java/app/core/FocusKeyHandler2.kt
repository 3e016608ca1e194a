/*
 * Acts as a single callable whose behavior is picked by kindIndex. The first constructor builds
 * the arrow-key and focus handlers (kinds 0 to 3), which all route through moveFocus into
 * moveStreamingFocus. The second constructor always builds kind 4, which adds the package rows to
 * a lazy list. The same fields hold values of different types depending on the constructor, so
 * each branch's casts are only valid on an instance made by the matching constructor. For example,
 * a first-constructor instance whose kindIndex is 4 would fail its cast to Array<FocusRequester>.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.input.key.Key
import kotlinx.coroutines.CoroutineScope

/**
 * Key and focus handlers of the streaming screen, chosen by [kindIndex]:
 * 0, 2 and 3 handle arrow keys, 1 reacts to focus changes and 4 fills the package row.
 */
class FocusKeyHandler2 : (Any?) -> Any? {
    /**
     * Any value other than 0 to 3 falls into the list-filling branch.
     */
    val kindIndex: Int
    /**
     * This is a FocusStateHolder for kinds 0 to 3 and an Array<FocusRequester> for kind 4.
     */
    val focusSource: Any?
    val scope: CoroutineScope
    val list: List<*>
    val flag: Boolean
    /**
     * This holds firstList for kinds 0 to 3 and the onAction lambda for kind 4.
     */
    val listOrAction: Any?
    val listOrState: Any?
    val listState: LazyListState
    /**
     * This holds secondListState for kinds 0 to 3 and the FocusRequester for kind 4.
     */
    val stateOrRequester: Any?

    override fun invoke(p1: Any?): Any? {
        // Key kinds return a Boolean, true only when they moved focus, so unmatched keys pass on
        // as false. Kinds 1 and 4 return Unit.
        return when (kindIndex) {
            0 -> {
                val key = p1 as Key
                // Only Down and Right are handled here. For example, DirectionUp returns false and
                // focus does not move.
                if (key == Key.DirectionDown) {
                    moveFocus(FocusTarget.PACKAGES)
                    true
                } else if (key != Key.DirectionRight) {
                    false
                } else {
                    moveFocus(FocusTarget.CH_SEARCH)
                    true
                }
            }

            1 -> {
                val state = p1 as FocusState
                // Losing focus does nothing. Gaining it sends focus to PACKAGES, unless the tab
                // state is already PKG_SEARCH.
                if (state.isFocused) {
                    val holder = focusSource as FocusStateHolder
                    if (holder.tabState.value != FocusTarget.PKG_SEARCH) {
                        moveFocus(FocusTarget.PACKAGES)
                    }
                }
                Unit
            }

            2 -> {
                val key = p1 as Key
                // Down, Left and Right are handled here. Up and all other keys return false.
                if (key == Key.DirectionDown) {
                    moveFocus(FocusTarget.FILTER)
                    true
                } else if (key == Key.DirectionLeft) {
                    moveFocus(FocusTarget.PACKAGES)
                    true
                } else if (key != Key.DirectionRight) {
                    false
                } else {
                    moveFocus(FocusTarget.PLAYER)
                    true
                }
            }

            3 -> {
                val key = p1 as Key
                // All four arrow keys move focus here. Any other key returns false.
                if (key == Key.DirectionUp) {
                    moveFocus(FocusTarget.CH_SEARCH)
                    true
                } else if (key == Key.DirectionDown) {
                    moveFocus(FocusTarget.CHANNELS)
                    true
                } else if (key == Key.DirectionLeft) {
                    moveFocus(FocusTarget.PACKAGES)
                    true
                } else if (key != Key.DirectionRight) {
                    false
                } else {
                    moveFocus(FocusTarget.PLAYER)
                    true
                }
            }

            else -> {
                val listScope = p1 as LazyListScope
                // The item count comes from list.size, and each key comes from ListIndexKey with
                // an ItemKeyLambda selector. The list is passed to PackageRowItem twice, next to
                // the requesters, action, state and requester taken from the second constructor.
                val keySelector = ItemKeyLambda(19)
                val items = list
                listScope.items(
                    items.size,
                    ListIndexKey(items, 10, keySelector),
                    ListIndexContentType(items, 14),
                    composableLambdaInstance(
                        -1091073711,
                        true,
                        PackageRowItem(
                            items,
                            focusSource as Array<FocusRequester>,
                            items,
                            flag,
                            scope,
                            listState,
                            listOrAction as Function0<*>,
                            listOrState as MutableState<*>,
                            stateOrRequester as FocusRequester
                        )
                    ) as @Composable LazyItemScope.(Int) -> Unit
                )
                Unit
            }
        }
    }

    /**
     * This passes every stored field and the target to moveStreamingFocus. Its casts to List and
     * LazyListState hold only for first-constructor instances.
     */
    private fun moveFocus(target: FocusTarget) {
        moveStreamingFocus(
            focusSource as FocusStateHolder,
            scope,
            list,
            flag,
            listOrAction as List<*>,
            listOrState as List<*>,
            listState,
            stateOrRequester as LazyListState,
            target
        )
    }

    /**
     * The field order differs from the parameter order: holder goes to focusSource, and
     * secondListState goes to stateOrRequester.
     */
    constructor(
        kindIndex: Int,
        listState: LazyListState,
        secondListState: LazyListState,
        list: List<*>,
        firstList: List<*>,
        secondList: List<*>,
        scope: CoroutineScope,
        holder: FocusStateHolder,
        flag: Boolean
    ) {
        this.kindIndex = kindIndex
        this.focusSource = holder
        this.scope = scope
        this.list = list
        this.flag = flag
        this.listOrAction = firstList
        this.listOrState = secondList
        this.listState = listState
        this.stateOrRequester = secondListState
    }

    constructor(
        list: List<*>,
        requesters: Array<FocusRequester>,
        flag: Boolean,
        scope: CoroutineScope,
        listState: LazyListState,
        onAction: () -> Unit,
        state: MutableState<*>,
        requester: FocusRequester
    ) {
        // kindIndex is fixed at 4 here, so the list-filling branch always gets the types it casts
        // to.
        this.kindIndex = 4
        this.list = list
        this.focusSource = requesters
        this.flag = flag
        this.scope = scope
        this.listState = listState
        this.listOrAction = onAction
        this.listOrState = state
        this.stateOrRequester = requester
    }
}
