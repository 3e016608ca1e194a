/*
 * Typed DataStore keys for the user's settings. Reading a key gives a value of its declared type,
 * or null when the setting was never written.
 */
package norrarix.ott.data.datastore

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Keys of the user's app settings in [navDataStore]. */
object AppPreferencesKeys {
    val LANGUAGE = stringPreferencesKey("language")
    val SUBTITLE_LANGUAGE = stringPreferencesKey("subtitle_language")
    val THEME_MODE = stringPreferencesKey("theme_mode")
    val IMAGE_QUALITY = stringPreferencesKey("image_quality")
    val VIDEO_QUALITY = stringPreferencesKey("video_quality")
    val AUTO_PLAY = booleanPreferencesKey("auto_play")
    val NOTIFICATIONS_ENABLED = booleanPreferencesKey("notifications_enabled")
    val ONBOARDING_COMPLETED = booleanPreferencesKey("onboarding_completed")
    val IS_TV_MODE = booleanPreferencesKey("is_tv_mode")
    /**
     * Holds a profile name string such as AppProfileKeys.ULTRA_PREMIUM.
     */
    val APP_PROFILE = stringPreferencesKey("app_profile")
}
