package app.core

/** Named routes of the phone graph. */
sealed class Screen(val route: String) {
    data object Notifications : Screen("notifications")

    /** A category list; the category name follows as the next path segment. */
    data object Category : Screen("category")
}
