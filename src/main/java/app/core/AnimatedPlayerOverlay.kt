/*
 * Holds the overlay's lists, flags and callbacks and, inside an animated-visibility scope, renders
 * FullscreenChannelOverlay with them. The server-click and link-click callbacks are wrapped in
 * FocusAction objects, and a separate close action is built with ActionDispatcher2. All three
 * wrappers share the same focusState and focusRequester, so they act on one focus target.
 */
package app.core

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

class AnimatedPlayerOverlay(
    private val serverGroups: List<Any>,
    private val videoLinks: List<Any>,
    private val qualityOptions: List<Any>,
    private val showPicker: Boolean,
    private val uiState: IptvPackage,
    private val callbacks: IptvChannel,
    private val onSelected: (Any) -> Unit,
    private val onServerClick: (Any, Any) -> Unit,
    private val onLinkClick: (Any, Any) -> Unit,
    private val onClose: (Any) -> Unit,
    private val focusState: MutableState<Any?>,
    private val focusRequester: FocusRequester
) {
    @Composable
        fun AnimatedVisibilityScope.Content() {
            // Keyed on the callback and the animation scope, so a new wrapper is built only when
            // one of them changes. The server wrapper passes invoked = false and the link wrapper
            // passes true.
            val onServer = remember(onServerClick, this) { FocusAction(onServerClick, this, focusState, focusRequester, invoked = false) }
            val onLink = remember(onLinkClick, this) { FocusAction(onLinkClick, this, focusState, focusRequester, invoked = true) }
            // Keyed only on the scope. onClose itself is still forwarded unwrapped below,
            // alongside this action.
            val onCloseAction = remember(this) { ActionDispatcher2(this, focusState, focusRequester, 10) }
            FullscreenChannelOverlay(
                serverGroups = serverGroups,
                videoLinks = videoLinks,
                qualityOptions = qualityOptions,
                showPicker = showPicker,
                uiState = uiState,
                callbacks = callbacks,
                onSelected = onSelected,
                onServerClick = onServer,
                onLinkClick = onLink,
                onClose = onClose,
                onCloseAction = onCloseAction
            )
        }
}
