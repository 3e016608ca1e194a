/*
 * Supplies the app's Material 3 styling: a dark color scheme assembled from ThemeColors, and a
 * composable wrapper that installs it with AppTypography around the given content. Before theming,
 * the wrapper configures the hosting window through a ViewWindowConfigurer, keeping one per view
 * instance and re-running it after each successful composition, except in editor previews.
 */
package app.core

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView

object AppTheme {
    /**
     * Built once, when the object is first touched; secondary, tertiary and the secondary
     * container use the background color as their content color, and outline is onSurfaceVariant
     * at half opacity.
     */
    val darkColors: ColorScheme = darkColorScheme(
        primary = ThemeColors.primary,
        onPrimary = Color.White,
        primaryContainer = ThemeColors.primaryContainer,
        onPrimaryContainer = Color.White,
        secondary = ThemeColors.secondary,
        onSecondary = ThemeColors.background,
        secondaryContainer = ThemeColors.secondaryContainer,
        onSecondaryContainer = ThemeColors.background,
        tertiary = ThemeColors.tertiary,
        onTertiary = ThemeColors.background,
        background = ThemeColors.background,
        onBackground = ThemeColors.onBackground,
        surface = ThemeColors.surface,
        onSurface = ThemeColors.onSurface,
        surfaceVariant = ThemeColors.surfaceVariant,
        onSurfaceVariant = ThemeColors.onSurfaceVariant,
        error = ThemeColors.error,
        onError = Color.White,
        outline = ThemeColors.onSurfaceVariant.copy(alpha = 0.5f)
    )

    init {
        lightColorScheme(
            primary = ThemeColors.primary,
            onPrimary = Color.White,
            primaryContainer = ThemeColors.primaryContainer,
            onPrimaryContainer = Color.White,
            secondary = ThemeColors.secondaryContainer,
            onSecondary = Color.White,
            secondaryContainer = ThemeColors.secondary.copy(alpha = 0.3f),
            onSecondaryContainer = ThemeColors.secondaryContainer,
            tertiary = ThemeColors.tertiary,
            onTertiary = Color.White,
            background = ThemeColors.lightBackground,
            onBackground = ThemeColors.lightOnBackground,
            surface = ThemeColors.lightSurface,
            onSurface = ThemeColors.lightOnSurface,
            surfaceVariant = ThemeColors.lightSurfaceVariant,
            onSurfaceVariant = ThemeColors.lightOnSurface.copy(alpha = 0.7f),
            error = ThemeColors.error,
            onError = Color.White,
            outline = ThemeColors.lightOnSurface.copy(alpha = 0.3f)
        )
    }
}

// ======================== Theme Composable ========================

@Composable
fun ThemeContent(
    theme: String,
    content: @Composable () -> Unit
) {
    val view = LocalView.current

    // isInEditMode is true in layout previews, so the window configurer is neither created nor run
    // there.
    if (!view.isInEditMode) {
        // Keyed on view, so one configurer instance survives recompositions and is replaced only
        // when the hosting view changes.
        val effect = remember(view) { ViewWindowConfigurer(view, 1) }
        // SideEffect runs the configurer after every successful composition of this function, so
        // its settings are applied again each time.
        SideEffect(effect)
    }

    // Provides darkColors and AppTypography.typography to everything composed inside content.
    MaterialTheme(
            colorScheme = AppTheme.darkColors,
            typography = AppTypography.typography,
            content = content
    )
}
