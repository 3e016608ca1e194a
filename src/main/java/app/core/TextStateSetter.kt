/*
 * Text-change callback that writes the new string into the state; every index branch stores it the
 * same way.
 */
package app.core

import androidx.compose.runtime.MutableState

class TextStateSetter(private val index: Int, private val state: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) { when (index) { 0 -> state.value = v; 1 -> state.value = v; 2 -> state.value = v; else -> state.value = v } }
}
