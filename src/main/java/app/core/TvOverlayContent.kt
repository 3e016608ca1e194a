/*
 * Packs three overlay bodies into one class. Each public constructor fixes a kind and stores its
 * arguments in loosely typed slots, and invoke switches on that kind, casts the slots back and
 * passes remembered helper objects to the matching composable. The primary constructor is private,
 * so a slot's runtime type always matches what its kind's branch casts it to.
 */
package app.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.remote.aflaam.ServerGroup

/**
 * Shared content for the TV overlays: the default dub entry of the quality picker (kind 0),
 * the subtitle sync overlay (kind 1) and the speed overlay (kind 2).
 */
class TvOverlayContent private constructor(
    private val kind: Int,
    private val state: MutableState<*>,
    private val callback: Any?,
    private val focusRequester: FocusRequester,
    private val items: Any?,
    private val target: Any?
) {

    /**
     * Kind 0 keeps the item list in items and the server group in target.
     */
    constructor(focusRequester: FocusRequester, items: List<*>, target: ServerGroup, callback: Function1<*, *>, state: MutableState<*>)
            : this(0, state, callback, focusRequester, items, target)

    /**
     * Kind 1 puts the coroutine scope into the items slot and the second state into target, so its
     * branch reads them from those slots.
     */
    constructor(scope: CoroutineScope, state: MutableState<*>, callback: Function1<*, *>, target: MutableState<*>, focusRequester: FocusRequester)
            : this(1, state, callback, focusRequester, scope, target)

    /**
     * Kind 2 stores a MutableState in the callback slot and the scope in target, so each slot
     * holds a different type than in kind 1.
     */
    constructor(state: MutableState<*>, callback: MutableState<*>, items: State<*>, focusRequester: FocusRequester, target: CoroutineScope)
            : this(2, state, callback, focusRequester, items, target)

    @Composable
    operator fun invoke(scope: Any) {
        when (kind) {
            0 -> {
                val dub = stringResource(norrarix.ott.R.string.picker_dub_default)
                // Only the emptiness of the list matters here; an empty list passes true as
                // listItem's fifth argument.
                val embed = (items as List<*>).isEmpty()
                // Keyed on target and callback, so a new group or callback rebuilds the
                // dispatcher, while x below has no keys and is kept for the whole composition.
                val y = remember(target, callback) {
                    ActionDispatcher(target as ServerGroup, callback as Function1<*, *>, 19)
                }
                val x = remember {
                    BooleanStateSetter(19, state)
                }
                ComposeListScreen.listItem(dub, null, focusRequester, true, embed, false, y, x)
            }
            1 -> {
                // The state may hold any Number; it is converted to Long for the overlay, so a
                // fractional value loses its fraction.
                val durationMillis = state.value as Number
                val x = remember {
                    SelectCallback(callback as Function1<*, *>, 2)
                }
                val y = remember(items) {
                    FocusCallback(target as MutableState<*>, items as CoroutineScope, focusRequester, 1)
                }
                SubtitleSyncOverlay(durationMillis.toLong(), x, y)
            }
            else -> {
                val delay = state.value as Number
                // Built from all five slots and rebuilt only when the state in items or the scope
                // in target changes.
                val x = remember(items, target) {
                    DownloadListContent(state, callback as MutableState<*>, items as State<*>, focusRequester, target as CoroutineScope)
                }
                // Unlike kind 1, the focus callback here reads its state from the callback slot
                // rather than from target.
                val y = remember(target) {
                    FocusCallback(callback as MutableState<*>, target as CoroutineScope, focusRequester, 4)
                }
                speedOverlay(delay.toFloat(), x, y)
            }
        }
    }
}
