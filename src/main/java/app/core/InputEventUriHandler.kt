/*
 * Passes a URI and the input event that triggered it to the owner's measurement manager to
 * register an attribution source.
 */
package app.core

import android.net.Uri
import android.view.InputEvent

class InputEventUriHandler(
    private val owner: MeasurementFacade,
    private val uri: Uri,
    private val inputEvent: InputEvent
) {
    suspend fun run() {
        owner.measurementManager.registerAttributionSource(uri, inputEvent)
    }
}
