/*
 * Lays out a centered two-part warning inside a column: an annotated line built from the caller's
 * title and the alert's detected app name, then an 8 dp gap, then a dimmer instruction string
 * taken from resources.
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

/**
 * محتوى رسالة التحذير: العنوان ثم الاسم بخط عريض، وبعدها نص التعليمات.
 */
@Composable
fun ColumnScope.securityAlertContent(
        title: String,
        alert: SniffingDetails,
) {
    val styledText =
            buildAnnotatedString {
                // الجزء الأول: عنوان التحذير ثم الاسم بخط عريض
                append("$title\n")
                // Only the app name gets the red bold span; a null name is appended as an empty
                // string, which leaves the title line on its own.
                withStyle(
                        SpanStyle(
                                color = Color(0xFFFF3333), // أحمر
                                fontWeight = FontWeight.Bold,
                        )
                ) { append(alert.detectedAppName.orEmpty()) }
            }

    // The white color applies to the title part, and the span's red overrides it for the name.
    Text(
            text = styledText,
            color = Color.White,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            lineHeight = 22.sp,
    )

    // Separates the styled line from the instructions, which use 75% alpha and smaller type.
    Spacer(Modifier.height(8.dp))

    // الجزء الثاني: التعليمات
    Text(
            text = stringResource(R.string.security_alert_sniffer_instructions),
            color = Color.White.copy(alpha = 0.75f),
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
    )
}
