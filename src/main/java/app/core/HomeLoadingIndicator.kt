/*
 * Builds full-screen failure placeholders from one private layout. Both public views go through
 * the two invoke overloads, which pick an icon, title and message and hand them to Body. Body
 * stacks the icon, title, message and a retry button in a centred column. Titles and messages come
 * from string resources unless the caller passes a title or a non-blank message.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.WifiOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import norrarix.ott.R

/** Full-screen states shown in place of a page that failed to load: offline, or an error message. */
object HomeLoadingIndicator {
    /**
     * Passes fillMaxSize explicitly, because the no-network overload's own default modifier does
     * not fill the screen.
     */
    @Composable
    fun NoConnectionView(onRetry: () -> Unit) = invoke(Modifier.fillMaxSize(), onRetry)

    /**
     * Two nulls select the generic title and, inside the overload, a full-size modifier.
     */
    @Composable
    fun ErrorView(message: String, onRetry: () -> Unit) = invoke(message, onRetry, null, null)

    /** The error [message] under [title] (the generic title when null), with a retry button. */
    @Composable
    operator fun invoke(message: String, onRetry: () -> Unit, title: String?, modifier: Modifier?) {
        // Each null or blank input falls back here: a null modifier becomes fillMaxSize, and a
        // blank or whitespace-only message such as " " becomes the generic error text, so the body
        // never shows an empty line.
        Body(
            modifier ?: Modifier.fillMaxSize(),
            Icons.Outlined.ErrorOutline,
            title ?: stringResource(R.string.error_generic_title),
            message.ifBlank { stringResource(R.string.error_generic) },
            onRetry,
        )
    }

    /** No network. */
    @Composable
    operator fun invoke(modifier: Modifier = Modifier, onRetry: () -> Unit) {
        // Unlike the error overload, this one keeps the caller's modifier as given, so a bare call
        // without a size is only as large as its content.
        Body(
            modifier,
            Icons.Outlined.WifiOff,
            stringResource(R.string.error_generic_title),
            stringResource(R.string.error_network_generic),
            onRetry,
        )
    }

    @Composable
    private fun Body(modifier: Modifier, icon: ImageVector, title: String, message: String, onRetry: () -> Unit) {
        // The 32 dp padding comes after the caller's modifier, so it insets the content within
        // whatever size the caller set.
        Column(
            modifier.padding(32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The icon is tinted muted so the title and button stand out.
            Icon(icon, contentDescription = null, tint = ThemeColors.muted, modifier = Modifier.size(64.dp))
            Spacer(Modifier.height(16.dp))
            Text(
                title,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                message,
                style = MaterialTheme.typography.bodyMedium,
                color = ThemeColors.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // The button uses the primary container with white content, so its icon and label
            // share one colour.
            Button(
                onClick = onRetry,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary, contentColor = Color.White),
            ) {
                Icon(Icons.Outlined.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.action_retry))
            }
        }
    }
}
