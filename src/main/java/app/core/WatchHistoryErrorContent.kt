/*
 * Renders an error block in a column: a bold white generic title, then the given message in dimmer
 * white, then a right-aligned text button whose click handler and content come from shared helpers
 * built on the view model.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel

@Composable
internal fun ColumnScope.WatchHistoryErrorContent(
    message: String,
    viewModel: WatchHistoryReaderViewModel,
) {
    androidx.compose.material3.Text(
        text = androidx.compose.ui.res.stringResource(norrarix.ott.R.string.error_generic_title),
        color = androidx.compose.ui.graphics.Color.White,
        fontSize = androidx.compose.ui.unit.TextUnit(20f, androidx.compose.ui.unit.TextUnitType.Sp),
        fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
    )
    androidx.compose.foundation.layout.Spacer(
        androidx.compose.ui.Modifier.height(androidx.compose.ui.unit.Dp(12f))
    )
    // The message is drawn at 75% opacity so it reads as secondary to the title above it.
    var messageColor: androidx.compose.ui.graphics.Color = androidx.compose.ui.graphics.Color.White.copy(alpha = 0.75f)
    androidx.compose.material3.Text(
        text = message,
        color = messageColor,
        fontSize = androidx.compose.ui.unit.TextUnit(14f, androidx.compose.ui.unit.TextUnitType.Sp),
    )
    androidx.compose.foundation.layout.Spacer(
        androidx.compose.ui.Modifier.height(androidx.compose.ui.unit.Dp(20f))
    )
    androidx.compose.material3.TextButton(
        onClick = remember(viewModel) { ViewModelActionLambda(viewModel, 3) },
        modifier = androidx.compose.ui.Modifier.align(androidx.compose.ui.Alignment.End),
        content = TvHomeScreenLambdas.errorButtonContent,
    )
}
