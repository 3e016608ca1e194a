package app.core

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

/**
 * The phone graph's screen transitions; [kind] picks one: 2 enter, 11 exit, 12 pop enter and
 * 13 pop exit. Screens cross-fade, so forward and back look the same.
 */
class IndexedLambda(private val kind: Int) : (AnimatedContentTransitionScope<NavBackStackEntry>) -> Any {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): Any = when (kind) {
        2, 12 -> fadeIn(animationSpec = tween(DURATION_MS))
        11, 13 -> fadeOut(animationSpec = tween(DURATION_MS))
        else -> throw IllegalArgumentException("No transition for kind $kind")
    }

    private companion object {
        const val DURATION_MS = 250
    }
}
