/*
 * Implements many one-argument lambdas with one class, where the arity value given at construction
 * picks the body that invoke runs. Some bodies configure the passed builder and return Unit;
 * others compute a key, offset, grid span, transition or loading ring. Cases 2, 10 and 14 build
 * further instances (3, 12, 15), so those numbers are linked and cannot be changed one at a time.
 */
package app.core

import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.media3.ui.PlayerView
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.domain.model.Genre
import norrarix.ott.domain.model.Season
import norrarix.ott.domain.model.WatchHistoryItem

// Shared body of small navigation, focus, animation, key and drawing lambdas, selected by [arity].
class LambdaDispatcher(
    val arity: Int,
) : Function1<Any?, Any?> {
    /**
     * p1 is cast without checks; each case relies on its caller passing the expected type, and any
     * other type throws ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    @OptIn(ExperimentalComposeUiApi::class)
    override fun invoke(p1: Any?): Any? =
        when (arity) {
            0 -> {
                (p1 as PopUpToBuilder).saveState = true
                Unit
            }
            1 -> (p1 as Season).seasonNumber
            2 -> {
                with(p1 as NavOptionsBuilder) {
                    // Case 3 marks the tv_detail destination inclusive, so it is popped as well,
                    // and single-top avoids stacking a second copy of the target.
                    popUpTo("tv_detail/{tvId}", LambdaDispatcher(3) as PopUpToBuilder.() -> Unit)
                    launchSingleTop = true
                }
                Unit
            }
            3 -> {
                (p1 as PopUpToBuilder).inclusive = true
                Unit
            }
            4 -> {
                val item = p1 as WatchHistoryItem
                // Joins type and id into one key, so a type of tv with id 42 gives tv_42 and equal
                // ids of different types stay distinct.
                item.mediaType + "_" + item.mediaId
            }
            5 -> {
                (p1 as PlayerView).player = null
                Unit
            }
            6 -> -(p1 as Int)
            7 -> -(p1 as Int)
            8 -> {
                (p1 as PlayerView).player = null
                Unit
            }
            9 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            10 -> {
                (p1 as FocusProperties).exit = LambdaDispatcher(12) as (FocusDirection) -> FocusRequester
                Unit
            }
            11 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            12 -> FocusRequester.Cancel
            13 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            14 -> {
                (p1 as NavOptionsBuilder).popUpTo("onboarding", LambdaDispatcher(15) as PopUpToBuilder.() -> Unit)
                Unit
            }
            15 -> {
                (p1 as PopUpToBuilder).inclusive = true
                Unit
            }
            // Spans 6 grid columns whatever p1 is.
            16 -> GridItemSpan(6)
            17 -> (p1 as Genre).id
            // Integer division drops the remainder, so 300 and 301 both give -100; cases 20 and 21
            // give the positive third, 100.
            18 -> -(p1 as Int) / 3
            19 -> -(p1 as Int) / 3
            20 -> (p1 as Int) / 3
            21 -> (p1 as Int) / 3
            22 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            23 -> {
                (p1 as NavOptionsBuilder).launchSingleTop = true
                Unit
            }
            // The new content fades in over 220 ms while the old fades out over 140 ms, both
            // starting together.
            24 -> fadeIn(animationSpec = tween(220)) togetherWith fadeOut(animationSpec = tween(140))
            25 -> fadeIn(animationSpec = tween(220)) togetherWith fadeOut(animationSpec = tween(140))
            26 -> fadeIn(animationSpec = tween(180)) togetherWith fadeOut(animationSpec = tween(120))
            27 -> {
                // Loading indicator: a faint ring with a rounded sweep-gradient arc on top.
                with(p1 as DrawScope) {
                    // Converted with the scope's density, so the ring is 8 dp thick at any screen
                    // density.
                    val strokeWidth = 8.dp.toPx()
                    val accent = ThemeColors.Accent
                    drawCircle(
                        color = accent.copy(alpha = 0.12f),
                        style = Stroke(width = strokeWidth),
                    )
                    val brush =
                        Brush.sweepGradient(
                            listOf(Color.Transparent, accent.copy(alpha = 0.6f), accent),
                        )
                    // A stroke is centred on its path, so insetting the arc by half the width
                    // keeps the whole stroke inside the bounds.
                    val half = strokeWidth / 2
                    // Covers 300 of 360 degrees, leaving a 60 degree gap; the sweep gradient makes
                    // the arc transparent at its start and brighten toward its end.
                    drawArc(
                        brush = brush,
                        startAngle = 0f,
                        sweepAngle = 300f,
                        useCenter = false,
                        topLeft = Offset(half, half),
                        size = Size(size.width - strokeWidth, size.height - strokeWidth),
                        style = Stroke(width = strokeWidth, cap = StrokeCap.Round),
                    )
                }
                Unit
            }
            28 -> (p1 as UserPlaylist).id
            else ->
                (fadeIn(animationSpec = tween(250)) + scaleIn(initialScale = 0.94f)) togetherWith
                    // Reached for any value not listed, negatives included: a 250 ms fade plus a
                    // scale up from 94% against a 150 ms fade out.
                    fadeOut(animationSpec = tween(150))
        }
}
