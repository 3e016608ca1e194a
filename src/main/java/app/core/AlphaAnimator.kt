/*
 * Animates the receiver to 1f over an 800-ms tween, suspending until done.
 */
package app.core

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

suspend fun Animatable<Float, AnimationVector1D>.fadeIn() {
    animateTo(targetValue = 1f, animationSpec = tween(800))
}
