/*
 * Supplies the home list's top-bar item, whose notifications button opens the notifications
 * screen.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

private class HomeScreenItemContent(
    val navController: NavController
) {
    val content: @Composable LazyItemScope.() -> Unit = {
        homeTopBar(
            onNotificationsClick = {
                navController.navigate(Screen.Notifications.route) {
                    // Keeps a second copy off the back stack when that screen is already on top.
                    launchSingleTop = true
                }
            },
        )
    }
}
