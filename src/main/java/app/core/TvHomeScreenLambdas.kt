package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import norrarix.ott.R

/** Composable pieces of the TV home screen, built once. */
object TvHomeScreenLambdas {
    /** Label of the button that closes the Continue Watching error. */
    val errorButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.xt_action_close), color = ThemeColors.accent)
    }
}
