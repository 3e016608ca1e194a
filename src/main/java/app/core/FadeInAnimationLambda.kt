/*
 * Suspends while animating the given alpha to fully opaque over 800 ms, and resumes when the
 * animation ends.
 */
package app.core

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

class FadeInAnimationLambda(private val alphaAnimatable: Animatable<Float, AnimationVector1D>) {
    suspend operator fun invoke() {
        alphaAnimatable.animateTo(1f, animationSpec = tween(800))
    }
}
