/*
 * Draws a left-aligned, top-arranged maintenance notice inside 28 dp of padding. It shows a bold
 * 22 sp heading in the theme accent colour, then a 12-unit vertical spacer, then the message body.
 * The body is white at 75% opacity, at 18 sp with a 30 sp line height. Both strings come from
 * string resources, so their wording changes there and not in this code.
 */
package app.core

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import norrarix.ott.R

@Composable
fun MaintenanceContent() {
    Column(
        modifier = Modifier.padding(28.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.maintenance_apology),
            color = ThemeColors.accent,
            fontSize = 22.sp, fontWeight = FontWeight.Bold,
        )
        ColumnSpacerHelper.vertical(12f, Modifier)
        // A lower alpha than the heading keeps the body visually secondary to it.
        Text(
            stringResource(R.string.maintenance_message),
            color = Color.White.copy(alpha = 0.75f),
            fontSize = 18.sp, lineHeight = 30.sp,
        )
    }
}
