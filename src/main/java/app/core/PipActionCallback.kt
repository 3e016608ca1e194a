/*
 * Acts as a no-argument callback whose action depends on mode. Mode 0 clears the flag and applies
 * screen mode 1. Mode 1 and any other value clear the flag and request 16:9 picture-in-picture.
 */
package app.core

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import android.util.Rational
import androidx.compose.runtime.MutableState

class PipActionCallback(
    private val activity: Activity,
    private val state: MutableState<Boolean>,
    private val mode: Int
) : () -> Unit {
    override fun invoke() {
        when (mode) {
            0 -> {
                state.value = false
                ActivityHelper.applyScreenMode(activity, 1)
            }
            1 -> {
                // In mode 1 the flag is cleared through ChannelOverlay.writeFlag rather than by
                // assigning it directly.
                ChannelOverlay.writeFlag(state, false)
                // Mode 1 requests picture-in-picture only on API 26 and above.
                if (Build.VERSION.SDK_INT >= 26) {
                    val params = PipParamsBuilderFactory.newBuilder()
                        .setAspectRatio(Rational(16, 9))
                        .build()
                    ActivityHelper.enterPictureInPicture(activity, params)
                }
            }
            else -> {
                state.value = false
                val params = PipParamsBuilderFactory.newBuilder()
                    .setAspectRatio(Rational(16, 9))
                    .build()
                ActivityHelper.enterPictureInPicture(activity, params)
            }
        }
    }
}
