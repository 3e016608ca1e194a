package app.core

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * The app's settings: a value stored in the SharedPreferences file [name] wins, then a value
 * fetched by Firebase Remote Config, then the in-app default from [AppConfig.defaults].
 */
class SettingsStore(private val name: String) {

    private val remoteConfig: FirebaseRemoteConfig? by lazy {
        try { FirebaseRemoteConfig.getInstance() } catch (_: Exception) { null }
    }

    private fun prefs(): SharedPreferences? {
        val context = try {
            Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
        } catch (_: Exception) { null }
        return context?.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getString(key: String): String {
        prefs()?.all?.get(key)?.let { return it.toString() }
        val remote = remoteConfig?.getValue(key)
        if (remote != null && remote.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) return remote.asString()
        return AppConfig.defaults[key]?.toString() ?: ""
    }

    fun getBoolean(key: String): Boolean =
        getString(key).trim().lowercase() in setOf("1", "true", "t", "yes", "y", "on")
}
