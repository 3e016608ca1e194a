package app.core

import androidx.media3.ui.AspectRatioFrameLayout

/** How the video fills the player: the user cycles through these. */
enum class ScaleMode(val resizeMode: Int) {
    FIT(AspectRatioFrameLayout.RESIZE_MODE_FIT),
    FILL(AspectRatioFrameLayout.RESIZE_MODE_FILL),
    ZOOM(AspectRatioFrameLayout.RESIZE_MODE_ZOOM),
}
