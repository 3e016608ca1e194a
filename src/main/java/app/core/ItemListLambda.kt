/*
 * Adapts a fixed list and a callback into one function object whose meaning is set by kind, so a
 * single instance can serve as a menu-item picker or as the body of a lazy list. Every branch
 * reads the same list, callback and MutableState, so the selection callback and the menu or row
 * state travel together into whatever gets built.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The argument type is Any?, so each branch casts it; the wrong kind for the argument fails at
 * runtime.
 */
class ItemListLambda(
    private val kind: Int,
    private val state: MutableState<Boolean>,
    private val list: List<Any>,
    private val callback: (Any) -> Unit,
) : (Any?) -> Unit {
    /**
     * Fixes kind at 3, which always lands in the lazy-row branch.
     */
    constructor(list: List<Any>, callback: (Any) -> Unit, state: MutableState<Boolean>) : this(3, state, list, callback)

    // Kinds 0-2 pick the item at the given index and close the matching menu; any other kind fills a lazy row.
    override fun invoke(o: Any?) {
        when (kind) {
            0 -> {
                // o must be an Int within list bounds, or the cast or the index throws before the
                // callback runs.
                val item = list[o as Int]
                // The callback runs before the menu closes, so it still sees the menu as expanded.
                callback(item)
                DialogStateHelper.setPrimaryMenuExpanded(state, false)
            }
            1 -> {
                val item = list[o as Int]
                callback(item)
                DialogStateHelper.setSecondaryMenuExpanded(state, false)
            }
            2 -> {
                val item = list[o as Int]
                callback(item)
                DialogStateHelper.setTertiaryMenuExpanded(state, false)
            }
            else -> {
                val scope = o as LazyListScope
                val c = list
                val i = LambdaDispatcher(4)
                // Registers list.size items, with keys from IndexedListLambda kind 17 and content
                // types from kind 18. The content lambda, ComposeItemLambda kind 7, gets the same
                // callback and state as this instance.
                scope.items(
                    c.size,
                    IndexedListLambda(c, 17, i),
                    IndexedListLambda(c, 18, ItemTypeLambda.DEFAULT),
                    composableLambdaInstance(-632812321, true, ComposeItemLambda(c, callback, state, 7)) as @Composable LazyItemScope.(Int) -> Unit,
                )
            }
        }
    }
}
