package app.core

import androidx.compose.runtime.MutableState

/** Kind 1 opens what [state] shows (a dialog or sheet) by setting it to true. */
class ProfileAction(
    private val kind: Int,
    private val state: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        state.value = true
    }
}
