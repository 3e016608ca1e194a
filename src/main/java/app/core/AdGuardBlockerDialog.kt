/*
 * Blocks the screen with a modal dialog while an ad blocker is reported active. Back presses and
 * outside taps do nothing, so the single button is the only way out. It tries the wireless
 * settings, falls back to the general settings page if that launch throws, and then calls
 * onDismiss whether or not either launch worked. The caller decides when to show the dialog and
 * what dismissing means.
 */
package app.core

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.GppMaybe
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import norrarix.ott.R

/**
 * Shown while an ad blocker (AdGuard) is active: it cannot be dismissed by back or outside taps;
 * its button opens the network (VPN) settings, or the general settings, then calls [onDismiss].
 */
@Composable
fun AdGuardBlockerDialog(onDismiss: () -> Unit) {
    // Read once here so the button's click lambda can start activities.
    val context = LocalContext.current
    // onDismissRequest does nothing, so closing rests only with the button's onDismiss.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        // Width is capped at 420dp so the card stays narrow on wide screens.
        Column(
            Modifier
                .widthIn(max = 420.dp)
                .background(ThemeColors.surface, RoundedCornerShape(20.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A red warning shield marks the dialog as a blocking alert.
            Icon(Icons.Outlined.GppMaybe, contentDescription = null, tint = Color(0xFFFF3333), modifier = Modifier.size(48.dp))
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.adguard_title), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Spacer(Modifier.height(8.dp))
            // The body text shares its string with the sniffer alert's instructions.
            Text(
                stringResource(R.string.security_alert_sniffer_instructions),
                color = Color.White.copy(alpha = 0.75f),
                fontSize = 14.sp,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(20.dp))
            // FLAG_ACTIVITY_NEW_TASK is added because context may not be an activity. A failed
            // first launch falls through to the settings root, and a failure there is swallowed.
            Button(
                onClick = {
                    runCatching { context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
                        .onFailure { runCatching { context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } }
                    onDismiss()
                },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(14.dp),
                colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.accent),
            ) {
                // AdGuardSettingsLabel draws the label in the button's RowScope.
                with(AdGuardSettingsLabel) { invoke() }
            }
        }
    }
}
