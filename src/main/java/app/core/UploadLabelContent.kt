/*
 * Draws a compact upload label: a small upload icon beside the bold action_upload string,
 * vertically centred in one padded row with 6 dp between them.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

@Composable
fun UploadLabelContent() {
    // Read once so the icon tint and the text colour always match.
    val contentColor = ThemeColors.contentColor
    Row(
        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null contentDescription keeps the icon out of accessibility, so only the text is
        // announced.
        Icon(
            Icons.Filled.UploadFile, contentDescription = null,
            tint = contentColor, modifier = Modifier.size(16.dp)
        )
        Text(
            stringResource(R.string.action_upload),
            color = contentColor, fontSize = 13.sp, fontWeight = FontWeight.Bold
        )
    }
}
