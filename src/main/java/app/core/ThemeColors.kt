/*
 * Fixed colour values for the dark and light schemes plus the roles that composables read
 * directly. Each role is another name for one of the base colours, so editing a base value
 * recolours every role that points to it.
 */
package app.core

import androidx.compose.ui.graphics.Color

object ThemeColors {
    // Dark scheme (AppTheme.darkColors)
    val primary = Color(0xFFBB1818)
    val primaryContainer = Color(0xFF7A0F0F)
    val secondary = Color(0xFFFF8A80)
    val secondaryContainer = Color(0xFFE53935)
    val tertiary = Color(0xFFFFB74D)
    val background = Color(0xFF0B0B0F)
    val onBackground = Color(0xFFF5F5F7)
    val surface = Color(0xFF16161C)
    val onSurface = Color(0xFFF5F5F7)
    val surfaceVariant = Color(0xFF24242C)
    val onSurfaceVariant = Color(0xFFA3A3AE)
    val error = Color(0xFFFF5252)

    // Light scheme
    val lightBackground = Color(0xFFF5F5F7)
    val lightOnBackground = Color(0xFF121216)
    val lightSurface = Color(0xFFFFFFFF)
    val lightOnSurface = Color(0xFF121216)
    val lightSurfaceVariant = Color(0xFFE6E6EB)

    // Roles used directly by composables
    val accent = Color(0xFFE53935)
    /**
     * Kotlin would name the getters of accent and Accent both getAccent on the JVM, so JvmName
     * gives each capitalised alias its own getter and the two properties can coexist.
     */
    @get:JvmName("getAccentAlias")
    val Accent = accent
    @get:JvmName("getPrimaryAlias")
    val Primary = primary
    @get:JvmName("getErrorAlias")
    val Error = error
    val primaryColor = primary
    val selectedColor = accent
    val tabContent = accent
    val titleColor = accent
    val progressIndicatorColor = primary
    val contentColor = onSurface
    val danger = error
    val muted = onSurfaceVariant
    val ratingColor = Color(0xFFFFC107)
    // White at 30%; the shimmer draws it as is and at a lower alpha for the base.
    val overlay = Color(0x4DFFFFFF)
}
