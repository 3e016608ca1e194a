package app.core

import androidx.compose.ui.graphics.vector.ImageVector

/** One tab of the phone bottom bar: the top-level [route] it opens and its [icon]. */
data class NavRouteHolder(val route: String, val icon: ImageVector)
