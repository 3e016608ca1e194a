package app.core

import android.graphics.Matrix
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.compose.LottieAnimationSizeElement
import app.core.aF
import app.core.nF

@Composable
fun DrawLottieAnimation(
    composition: aF?,
    progress: () -> Float,
    modifier: Modifier = androidx.compose.ui.Modifier,
    isPlaying: Boolean = false,
    restartOnPlay: Boolean = false,
    enableMergePaths: Boolean = false,
    iterations: Int = 1,
    applyOpacityToLayers: Boolean = false,
    alignment: Alignment = androidx.compose.ui.Alignment.Companion.Center,
    contentScale: ContentScale = ContentScale.Fit,
    clipToBounds: Boolean = true,
    useCompositionFrameRate: Boolean = false,
    dynamicProperties: Map<*, *>? = null,
    speed: Int = 1,
    maintainOriginalAspectRatio: Boolean = false,
) {
    val lottieDrawable = remember { nF() }
    val matrix = remember { Matrix() }
    val dynamicPropertiesSet = remember(composition) {
        mutableStateOf<Any?>(null)
    }

    // Nothing to draw yet: only keep the layout slot.
    if (composition == null || composition.b() == 0f) {
        Box(modifier = modifier)
        return
    }

    val bounds = composition.k

    // Drawing uses the caller's scale, alignment, clipping, play state, iterations and dynamic properties.
    Canvas(modifier.then(LottieAnimationSizeElement(bounds.width(), bounds.height()))) {
        DrawLottieCanvasContent(
            composition = composition,
            lottieDrawable = lottieDrawable,
            matrix = matrix,
            contentScale = contentScale,
            alignment = alignment,
            clipToBounds = clipToBounds,
            applyEnableMergePaths = false,
            enableMergePathsForKitKatAndAbove = false,
            forceSoftwareRendering = false,
            restartOnPlay = restartOnPlay,
            isPlaying = isPlaying,
            iterations = iterations,
            dynamicPropertiesSet = dynamicPropertiesSet,
            dynamicProperties = dynamicProperties,
            progress = progress,
        )
    }
}
