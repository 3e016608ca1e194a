package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** Composable contents shared as single instances. */
object ComposableLambdas {
    /** Content of the onboarding "next" button: a forward arrow. */
    val nextButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
    }
}
