/*
 * Hides or shows the soft keyboard to match a shared flag; showing waits 100 ms first, and a null
 * controller makes both branches do nothing.
 */
package app.core

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

class KeyboardVisibilityLambda(
    private val controller: SoftwareKeyboardController?,
    private val stateRef: MutableState<Boolean>
) {
    suspend operator fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        if (!stateRef.value) {
            controller?.hide()
        } else {
            delay(100)
            controller?.show()
        }
    }
}
