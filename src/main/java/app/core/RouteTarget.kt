package app.core

import androidx.compose.ui.graphics.vector.ImageVector

/** One entry of the TV side rail: the TV [route] it opens and its [icon]. */
data class RouteTarget(val route: String, val icon: ImageVector)
