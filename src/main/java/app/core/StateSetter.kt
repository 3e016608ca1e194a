package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

/**
 * One-argument callbacks that store their argument in [state]: a focus change stores isFocused,
 * any other value (a selection, a text, a channel) is stored as given. [kind] tells the call sites
 * apart.
 */
class StateSetter(private val kind: Int, private val state: MutableState<*>) : (Any?) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        (state as MutableState<Any?>).value = if (value is FocusState) value.isFocused else value
    }
}
