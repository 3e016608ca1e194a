package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/** Focus callback that mirrors whether the element has focus into [focused]. */
class FocusTracker(
    private val kind: Int,
    private val focused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        when (kind) {
            else -> focused.value = state.isFocused
        }
    }
}
