package app.core

import android.content.Context
import androidx.compose.runtime.MutableState
import norrarix.ott.ads.AdGate
import norrarix.ott.presentation.livetv.LiveTvViewModel

// Click handler for channels and events that goes through the ad gate
class AdGatedClickHandler(
    private val context: Context,
    private val overlayVisible: MutableState<Boolean>,
    private val viewModel: LiveTvViewModel,
    private val kind: Int
) : Function1<Any, Unit> {
    override fun invoke(value: Any) {
        // Kind 0 expects a IptvChannel and any other kind a FootfyEvent; a value of the wrong
        // type throws ClassCastException.
        when (kind) {
            0 -> {
                val info = value as IptvChannel
                // Both branches hide the overlay before starting the ad gate.
                BooleanStateSetter.setValue(overlayVisible, false)
                AdGate.start(context, PlayChannelAction(viewModel, info, 1))
            }
            else -> {
                val event = value as FootfyEvent
                BooleanStateSetter.setValue(overlayVisible, false)
                AdGate.start(context, PlayEventAction(viewModel, event, 1))
            }
        }
    }
}
