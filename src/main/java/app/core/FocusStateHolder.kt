/*
 * Keeps TV focus position as Compose state (tab, row and column), plus four fixed edge requesters
 * and per-id requesters made on first request and reused after.
 */
package app.core

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester

/**
 * Holds focus state and FocusRequester registries for TV screen navigation.
 */
class FocusStateHolder {

    // ── Focus position tracking ──────────────────────────────────────────
    val tabState = mutableStateOf(FocusTarget.PACKAGES)
    val rowIndex = mutableStateOf(0)
    val columnIndex = mutableStateOf(0)

    // ── Requester registries ─────────────────────────────────────────────
    val topRequester = FocusRequester()
    val leftRequester = FocusRequester()
    val rightRequester = FocusRequester()
    val bottomRequester = FocusRequester()
    /**
     * Plain maps rather than snapshot state, so registering a requester causes no recomposition.
     */
    val headerRequesters = mutableMapOf<String, FocusRequester>()
    val itemRequesters = mutableMapOf<String, FocusRequester>()

    fun getItemRequester(id: String): FocusRequester {
        // getOrPut hands back the existing requester for a known id, so each id maps to exactly
        // one requester.
        return itemRequesters.getOrPut(id) { FocusRequester() }
    }

    fun getHeaderRequester(id: String): FocusRequester {
        return headerRequesters.getOrPut(id) { FocusRequester() }
    }

    // ── State mutators ───────────────────────────────────────────────────
    fun setColumnIndex(index: Int) {
        columnIndex.value = index
    }
}
