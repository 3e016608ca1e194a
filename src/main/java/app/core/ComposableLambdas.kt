package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import norrarix.ott.R

/** Composable contents shared as single instances. */
object ComposableLambdas {
    /** Content of the onboarding "next" button: its label and a forward arrow. */
    val nextButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.onboarding_next), fontWeight = FontWeight.Bold, modifier = Modifier.padding(end = 8.dp))
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
    }
}
