package app.core

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import norrarix.ott.R
import norrarix.ott.data.remote.subtitles.OpenSubtitle

// Mode 0: playback speed menu items, mode 1: "no subtitles" row, otherwise: "all" genre filter chip.
class PlayerMenuContent : @Composable Any.() -> Unit {
    private val mode: Int
    private val focusManager: Any?
    private val actionResult: Any?
    private val callback: Any?

    constructor(focusManager: MutableState<Any?>, actionResult: String, callback: MutableState<Any?>) {
        this.mode = 0
        this.focusManager = focusManager
        this.actionResult = actionResult
        this.callback = callback
    }

    /**
     * The last argument becomes the mode. screenState is stored in callback and authState in
     * actionResult, which is how invoke reads them.
     */
    constructor(navigator: Any?, screenState: Any?, authState: Function1<*, *>, repository: Int) {
        this.mode = repository
        this.focusManager = navigator
        this.callback = screenState
        this.actionResult = authState
    }

    @Composable
    override fun invoke(scope: Any) {
        when (mode) {
            0 -> {
                val speedState = focusManager as MutableState<Any?>
                for (speed in listOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f)) {
                    // Exact float comparison: an item is marked selected only when the state holds
                    // exactly one of these listed values.
                    val selected = speed == (speedState.value as Number).toFloat()
                    val text = SpeedOptionText(speed, actionResult as String, selected)
                    // Keyed per speed, so each item keeps its own click handler across
                    // recompositions.
                    val onClick = remember(speed) {
                        SpeedOptionClick(speed, speedState, callback as MutableState<Any?>)
                    }
                    DropdownMenuItem(text = text, onClick = onClick)
                }
            }
            1 -> {
                val label = stringResource(R.string.subtitles_none_option)
                // "None" is marked only when no subtitle is chosen and results are present; an
                // empty list leaves it unselected.
                val selected = focusManager as OpenSubtitle? == null &&
                    ((callback as SubtitleResults).items as Collection<*>).isNotEmpty()
                val onSelect = actionResult as Function1<*, *>
                val onClick = remember(onSelect) { BoundCallback(onSelect, 4) }
                SubtitleOptionRow(label, "", 0, false, false, selected, onClick)
            }
            else -> {
                val label = stringResource(R.string.filter_all)
                // A null filter value means no genre is chosen, so "all" shows as selected.
                val selected = focusManager as Int? == null
                val onSelect = actionResult as Function1<*, *>
                val onClick = remember(onSelect) { BoundCallback(onSelect, 5) }
                TvFilterChip(label, selected, callback as FocusRequester, onClick)
            }
        }
    }
}
