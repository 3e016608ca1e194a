/*
 * Renders the body of a security alert card inside a column: a fixed, centred headline from string
 * resources, a small gap, then a centred description built from three caller-supplied pieces. The
 * caller splits its sentence into prefix, highlight and suffix, and only the middle piece gets the
 * accent span.
 */
package app.core

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

@Composable
fun ColumnScope.SecurityCardContent(prefix: String, suffix: String, highlight: String) {
    // ── Headline ──
    Text(
        text = stringResource(R.string.security_alert_user_ca_detected),
        color = Color.White,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center
    )

    Spacer(modifier = Modifier.height(8.dp))

    // ── Description (with *highlight* styled in amber) ──
    Text(
        text = buildAnnotatedString {
            // The order of the appends fixes the reading order: prefix "Found ", highlight "1
            // certificate" and suffix " on device" read "Found 1 certificate on device" with only
            // the middle styled. An empty piece adds nothing.
            append(prefix)
            withStyle(SpanStyle(color = Color(0xFFFFCC00), fontWeight = FontWeight.Medium)) {
                append(highlight)
            }
            append(suffix)
        },
        color = Color.White.copy(alpha = 0.75f),
        fontSize = 13.sp,
        textAlign = TextAlign.Center,
        lineHeight = 20.sp
    )

}
