package app.core

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

/**
 * Works as a selection callback for three kinds of items. kind 0 casts the argument to
 * QualityOption, kind 1 to AppAudioTrack, and any other value to ChannelSource; an argument of
 * another type throws ClassCastException. Each branch hands the item to onSelected, sets
 * focusState to false, and then asks the requester for focus.
 */
internal class FocusRequestLambda6(
    private val onSelected: (Any?) -> Any?,
    private val scope: BoxScope,
    private val focusState: MutableState<Boolean>,
    private val requester: FocusRequester,
    private val kind: Int

) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        when(kind) {
            0 -> {
                onSelected(p1 as QualityOption)
                // The flag is set to false before focus moves, so that state change comes first.
                BooleanStateSetter.setValue(focusState, false)
                runCatching {
                    // Focus requests can throw when the requester is not attached, so runCatching
                    // keeps the selection from failing.
                    requester.requestFocus()
                }

                // Unit is returned so the callback satisfies its Any? result type.
                return Unit
            }
            1 -> {
                onSelected(p1 as AppAudioTrack)
                BooleanStateSetter.setValue(focusState, false)
                runCatching {
                    requester.requestFocus()
                }

                return Unit
            }
            else -> {
                val source = p1 as ChannelSource
                onSelected(source)
                BooleanStateSetter.setValue(focusState, false)
                runCatching {
                    requester.requestFocus()
                }

                return Unit
            }
        }
    }
}
