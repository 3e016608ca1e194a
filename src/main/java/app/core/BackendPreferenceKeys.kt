/*
 * Names the preference entries for the stored backend config. Each key's string, long or int type
 * must match how its value is written and read back.
 */
package app.core

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/** Keys of the last good catalogue backend config kept in [preferencesDataStore]. */
object BackendPreferenceKeys {
    val BACKEND_ID = stringPreferencesKey("backend_id")
    val URL = stringPreferencesKey("supabase_url")
    val KEY = stringPreferencesKey("supabase_key")
    /**
     * The backup endpoint entries sit beside the primary URL and key under a _backup suffix.
     */
    val BACKUP_URL = stringPreferencesKey("supabase_url_backup")
    val BACKUP_KEY = stringPreferencesKey("supabase_key_backup")
    val DATA_VERSION = longPreferencesKey("data_version")
    val CACHE_DURATION = longPreferencesKey("cache_duration")
    val ACTIVE_BACKEND_ID = stringPreferencesKey("active_backend_id")
    val CACHE_FORMAT = intPreferencesKey("cache_format")
}
