/*
 * Shows a fixed label as bold white 15 sp text; being a RowScope extension, it only runs inside a
 * row-style scope such as button content.
 */
package app.core

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

class PrimaryActionButtonLabel(private val label: String) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = label,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
