package app.core

import android.content.Context
import android.content.SharedPreferences

/** The preferences the TV shell keeps its last opened section in ("last_route"). */
class RoutePreferences(context: Context) {
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("tv_navigation", Context.MODE_PRIVATE)

    /** The saved route when it is one of [routes], else [fallback]. */
    fun lastRoute(routes: List<String>, fallback: String): String =
        prefs.getString("last_route", null)?.takeIf { it in routes } ?: fallback
}
