/*
 * Combines several two-argument detail-screen callbacks into one Function2 and picks the behaviour
 * by kind. Kinds 0 and 1 forward a selected channel or event and its index, collapse the expanded
 * flag, then return focus to a requester. Any other kind starts an episode through watchEpisode
 * from a loaded TV detail. For that kind, the untyped fields hold a success state, a context and a
 * view model instead.
 */
package app.core

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

class FocusRequestHandler private constructor(
    private val callback: Any?,
    private val scope: Any?,
    private val focusState: MutableState<Boolean>,
    private val requester: Any?,
    private val kind: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * Public constructor for kinds 0 and 1; here the untyped fields hold a callback, an animation
     * scope and a focus requester.
     */
    constructor(
        callback: Function2<*, *, *>,
        scope: AnimatedVisibilityScope,
        focusState: MutableState<Boolean>,
        requester: FocusRequester,
        kind: Int,
    ) : this(callback as Any?, scope as Any?, focusState, requester as Any?, kind)

    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                val onSelected = callback as Function2<IptvChannel, Int, Unit>
                onSelected(first as IptvChannel, second as Int)
                setExpanded(focusState, false)
                // Any failure from requestFocus is caught, so the selection and the collapse still
                // take effect.
                runCatching { (requester as FocusRequester).requestFocus() }
            }
            1 -> {
                val onSelected = callback as Function2<EventItem, Int, Unit>
                onSelected(first as EventItem, second as Int)
                setExpanded(focusState, false)
                runCatching { (requester as FocusRequester).requestFocus() }
            }
            else -> {
                // For this kind, first and second must be Ints; any other type throws
                // ClassCastException.
                watchEpisode(
                    scope as Context,
                    requester as TvDetailViewModel,
                    focusState,
                    (callback as SuccessState).data as TvDetail,
                    first as Int,
                    second as Int,
                    null,
                )
            }
        }
    }

    /**
     * Builds kind 2 by putting the success state in callback, the context in scope and the view
     * model in requester.
     */
    constructor(detail: SuccessState, context: Context, viewModel: TvDetailViewModel, episodeState: MutableState<Boolean>) : this(detail, context, episodeState, viewModel, 2)
}
