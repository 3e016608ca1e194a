/*
 * Saves the destination route to shared preferences under "last_route" when it is one of the
 * listed routes. Null and unlisted routes are ignored, and apply writes without blocking.
 */
package app.core

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination

internal class RouteTracker(
    private val routes: List<String>,
    private val preferences: RoutePreferences,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?,
    ) {
        val route = destination.route
        if (route != null && route in routes) {
            preferences.prefs.edit().putString("last_route", route).apply()
        }
    }
}
