/*
 * Draws the content of a restore card: an accent TV icon, a title with a one-line ellipsis and a
 * two-line description. The call site chooses one of two trailing actions. When showButton is
 * true, a TV action sits inline after the title. Otherwise a restore button sits at the end of the
 * row and calls onRestoreClick.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import norrarix.ott.R

/**
 * onRestoreClick is used only when showButton is false, because only the trailing button takes it.
 */
@Composable
fun ColumnScope.RestoreCardContent(
    showButton: Boolean,
    onRestoreClick: () -> Unit
) {
    Row(
        modifier = Modifier.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ActionButton.AccentIcon(
            imageVector = Icons.Filled.Tv,
            containerColor = ThemeColors.primary
        )

        SpacerHelper.spacer(14f, Modifier)

        // The weight gives the text column all width left after the icon, spacer and optional
        // button. The trailing button therefore keeps its natural size and long text ellipsizes
        // instead of pushing the button off screen.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // With fill = false the title can shrink to make room for the inline action, but
                // it does not stretch when short. The action then stays right after the text
                // rather than at the far edge.
                Text(
                    text = stringResource(R.string.xt_restore_title),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.weight(1f, fill = false),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                if (showButton) {
                    SpacerHelper.spacer(8f, Modifier)
                    ActionButton.TvCardAction()
                }
            }
            Text(
                text = stringResource(R.string.xt_restore_desc),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }

        // This is the inverse of the check above, so exactly one of the two actions is shown.
        if (!showButton) {
            SpacerHelper.spacer(8f, Modifier)
            Button(
                onClick = onRestoreClick,
                modifier = Modifier.height(40.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = ThemeColors.primary,
                    contentColor = Color.White
                ),
                contentPadding = PaddingValues(horizontal = 14.dp)
            ) {
            }
        }
    }
}
