/*
 * Draws the body of a tappable option card inside a Column scope: an accent icon badge, a title
 * over a subtitle, and a trailing chevron. The layout sits in a lambda built once per instance
 * from the icon, title and subtitle given at construction. invoke is the composable entry point:
 * it checks the changed bits and composer state to decide whether to run that lambda or skip to
 * the end of its group. It also wraps the run in trace events when a trace is recording.
 */
package app.core

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class OptionCardContent(
    @JvmField val icon: ImageVector,
    @JvmField val title: String,
    @JvmField val subtitle: String,
) : Function3<ColumnScope, Composer, Int, Unit> {
    // Card body: leading icon, title and subtitle column, trailing chevron
    private val content: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(18.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ActionButton.iconBadge(icon, ThemeColors.accent, true, currentComposer, 384, 0)
            SpacerHelper.horizontalSpace(16, Modifier, currentComposer, 6)
            // Weight 1 makes the text column fill the leftover width, which pins the chevron to
            // the right edge.
            Column(modifier = Modifier.weight(1.0f)) {
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
                // A 2 dp gap keeps the title and subtitle visually grouped.
                ColumnSpacerHelper.vertical(2f, Modifier)
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The chevron has no content description because it is decorative, and the title gives
            // the meaning.
            Icon(
                imageVector = Icons.Filled.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // The body is skipped only when changed masked with 0x11 equals 16 and the composer is
        // skipping. For example, changed = 16 while skipping skips, but changed = 17 runs.
        if ((changed and 0x11) != 16 || !composer.skipping) {
            if (isTraceInProgress()) {
                // The trace event starts only while a trace is recording, so normal runs cost only
                // this check.
                traceEventStart(
                    819241521,
                    changed,
                    0xFFFFFFFF.toInt(),
                    "norrarix.ott.presentation.xtream.XtOptionCard.<anonymous> (XtreamModeScreens.kt:690)",
                )
            }
            (content as ComposableLambda).invoke(scope, composer, changed)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            // Returning here keeps skipToGroupEnd from running after the body has been composed.
            return
        }
        // Reuses the previous output of this group without running the body.
        composer.skipToGroupEnd()
    }
}
