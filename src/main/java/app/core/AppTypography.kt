package app.core

import androidx.compose.material3.Typography
import androidx.compose.ui.text.font.FontWeight

/** Material 3 type scale with bolder headlines and titles for the dark streaming screens. */
object AppTypography {
    private val base = Typography()

    val typography: Typography = base.copy(
        headlineLarge = base.headlineLarge.copy(fontWeight = FontWeight.Bold),
        headlineMedium = base.headlineMedium.copy(fontWeight = FontWeight.Bold),
        headlineSmall = base.headlineSmall.copy(fontWeight = FontWeight.SemiBold),
        titleLarge = base.titleLarge.copy(fontWeight = FontWeight.SemiBold),
        titleMedium = base.titleMedium.copy(fontWeight = FontWeight.SemiBold),
    )
}
