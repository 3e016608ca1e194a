package app.core

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.LiveTv
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import norrarix.ott.R

/**
 * Holds only the button callbacks; the dialog state arrives with each call as s, so one instance
 * can render every LoadUi case.
 */
class XtreamLoadDialogContent(
    private val onOpenLive: () -> Unit,
    private val onDone: () -> Unit,
    private val onClose: () -> Unit,
) {
    @Composable
    fun Content(scope: AnimatedContentScope, s: LoadUi) {
        // remember keeps the same FocusRequester across recompositions, and the LaunchedEffect
        // below relies on this when it requests focus on the composed buttons.
        val requester = remember { FocusRequester() }
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 36.dp, vertical = 32.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            when (s) {
                is LoadUi.Loading -> {
                    TvXtreamComponents.loadingRing()
                    Spacer(Modifier.height(24.dp))
                    TvXtreamComponents.dialogTitle(stringResource(R.string.xt_loading_title))
                    Spacer(Modifier.height(8.dp))
                    // The description string takes s.source as its format argument.
                    TvXtreamComponents.dialogBody(stringResource(R.string.xt_loading_desc, s.source))
                    Spacer(Modifier.height(20.dp))
                    TvXtreamComponents.indeterminateBar()
                }

                is LoadUi.Loaded -> {
                    TvXtreamComponents.successBadge()
                    Spacer(Modifier.height(20.dp))
                    TvXtreamComponents.dialogTitle(stringResource(R.string.xt_loaded_title))
                    Spacer(Modifier.height(4.dp))
                    TvXtreamComponents.dialogBody(s.summary)
                    Spacer(Modifier.height(20.dp))
                    // Both stat boxes use weight 1f, so they split the row width equally; for
                    // example, 12 packages and 340 channels each get half.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(14.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        TvXtreamComponents.statBox(
                            s.packageCount.toString(),
                            stringResource(R.string.xt_stat_packages),
                            Modifier.weight(1f)
                        )
                        TvXtreamComponents.statBox(
                            s.channelCount.toString(),
                            stringResource(R.string.xt_stat_channels),
                            Modifier.weight(1f)
                        )
                    }
                    Spacer(Modifier.height(24.dp))
                    TvXtreamComponents.dialogButtons(
                        requester,
                        stringResource(R.string.xt_action_open_live),
                        Icons.Filled.LiveTv,
                        onOpenLive,
                        stringResource(R.string.xt_action_done),
                        onDone
                    )
                }

                // Active is matched as a single value rather than by type, and it shows the
                // restored title with a fixed description instead of counts.
                LoadUi.Active -> {
                    TvXtreamComponents.successBadge()
                    Spacer(Modifier.height(20.dp))
                    TvXtreamComponents.dialogTitle((stringResource(R.string.xt_restored_title)))
                    Spacer(Modifier.height(6.dp))
                    TvXtreamComponents.dialogBody(stringResource(R.string.xt_restore_desc))
                    Spacer(Modifier.height(24.dp))
                    TvXtreamComponents.dialogButtons(
                        requester,
                        stringResource(R.string.xt_action_open_live),
                        Icons.Filled.LiveTv,
                        onOpenLive,
                        stringResource(R.string.xt_action_done),
                        onDone
                    )
                }

                is LoadUi.Failed -> {
                    // The failure icon is drawn here as a circle filled with the error colour at
                    // 0.14 alpha, holding a 46 dp icon, instead of coming from TvXtreamComponents.
                    Box(
                        Modifier
                            .size(88.dp)
                            .background(ThemeColors.error.copy(alpha = 0.14f), CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            Icons.Filled.ErrorOutline, null,
                            Modifier.size(46.dp), tint = ThemeColors.error
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    TvXtreamComponents.dialogTitle(stringResource(R.string.xt_failed_title))
                    Spacer(Modifier.height(6.dp))
                    // The message text comes from a string resource id carried by the Failed
                    // state.
                    TvXtreamComponents.dialogBody(stringResource(s.messageRes))
                    Spacer(Modifier.height(24.dp))
                    // Keyed on s, the retry lambda is rebuilt only when a new Failed value
                    // arrives, so it always calls the onRetry of the state on screen.
                    val onRetry = remember(s) { { s.onRetry() } }
                    TvXtreamComponents.dialogButtons(
                        requester, stringResource(R.string.action_retry),
                        Icons.Filled.Refresh, onRetry, stringResource(R.string.xt_action_close), onClose
                    )
                }

                // Idle renders only the empty padded column, so the dialog shows no content.
                LoadUi.Idle -> {}
            }
        }
        // Move focus to the action buttons once a state that shows them is entered
        LaunchedEffect(s::class) {
            // The effect is keyed on the state class, so it reruns only when the case changes, for
            // example from Loading to Loaded, and not when a new Loaded value with different
            // counts arrives.
            if (s is LoadUi.Loaded || s is LoadUi.Failed || s == LoadUi.Active) {
                requester.requestFocus()
            }
        }
    }

}
