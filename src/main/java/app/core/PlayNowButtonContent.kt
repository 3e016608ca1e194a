/*
 * Draws the inner row of the Watch Now button. It shows a 20dp play icon, a 6-unit horizontal gap
 * and the localized watch-now label in bold white 14sp text that is limited to one line. It must
 * run inside a composition.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

/**
 * Content of the Watch Now button: a play icon followed by a single-line label.
 */
object PlayNowButtonContent {
    /**
     * Because this is an operator invoke on an object, callers write PlayNowButtonContent(scope)
     * from a row's content lambda. The scope is accepted but not read.
     */
    @Composable
    operator fun invoke(scope: RowScope) {
        // A null contentDescription makes accessibility services skip the icon, so the label
        // beside it carries the meaning.
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            modifier = Modifier.size(20.dp)
        )
        SpacerHelper.HorizontalSpacer(6, Modifier)
        // stringResource resolves the label from the current configuration's resources during
        // composition.
        val s = stringResource(R.string.detail_watch_now)
        // A single line with Ellipsis keeps a long translation from wrapping and making the button
        // taller.
        Text(
            text = s,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
