/*
 * Installs tap detection in a pointer input block. Double taps go to a ComposeScopeLambda and
 * single taps go to an OverlayTapHandler, and both are built from the shared states.
 */
package app.core

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

class TapGestureLambda2(
    val host: PlaybackController,
    val pressed: MutableState<Boolean>,
    val overlayVisible: MutableState<Boolean>,
    val pressActive: MutableState<Boolean>,
    val resetPending: MutableState<Boolean>,
    val scope: CoroutineScope
) {

    suspend fun invoke(scope: PointerInputScope) {
        val doubleTapHandler = ComposeScopeLambda(host, scope, pressed, overlayVisible)
        // this.scope is the CoroutineScope field, not the PointerInputScope parameter that shadows
        // the name.
        val tapHandler = OverlayTapHandler(pressActive, resetPending, this.scope, 0)
        return scope.detectTapGestures(onDoubleTap = doubleTapHandler, onTap = tapHandler)
    }

}
