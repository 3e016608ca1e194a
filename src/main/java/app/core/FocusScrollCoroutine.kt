/*
 * Scrolls a lazy list near an item, pauses, then requests focus for the requester looked up by
 * tag; failures in either step are ignored.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusRequester

/**
 * Desplaza la lista y pide foco al elemento indicado por [tag].
 */
internal suspend fun FocusScrollCoroutine(
    skipScroll: Boolean,
    listState: LazyListState,
    index: Int,
    tag: String,
    params: Map<String, FocusRequester>
) {
    if (!skipScroll) {
        runCatching {
            // Index 5 scrolls to 3, leaving two items above the target; indices 0 and 1 clamp to
            // 0.
            val toIndex = maxOf(index - 2, 0)
            listState.scrollToItem(toIndex)
        }
    }
    // Espera 32 ms antes de solicitar foco.
    DelayHelper.delay(32)
    runCatching {
        getOrCreateFocusRequester(tag, params).requestFocus()
    }
}
