package app.core

import androidx.compose.runtime.MutableState

/**
 * Click and failure callbacks that clear a boolean flag: dialog buttons that close the dialog and
 * onFail handlers that end a pending state. [kind] tells the call sites apart; every kind clears.
 */
class BooleanStateSetter(private val kind: Int, private val state: MutableState<*>) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        setValue(state as MutableState<Boolean>, false)
    }

    companion object {
        @JvmStatic
        fun setValue(state: MutableState<Boolean>, value: Boolean) {
            state.value = value
        }
    }
}
