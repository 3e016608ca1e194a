package app.core

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Navigation item.
 * @property icon Selected icon.
 * @property iconOutlined Unselected/outline icon.
 */
data class NavItem(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val iconOutlined: ImageVector
)
