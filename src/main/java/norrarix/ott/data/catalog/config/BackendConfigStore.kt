/*
 * Decides which backend connection the app uses and keeps related values in the app's preferences
 * DataStore. resolve reads AppConfig through fromRemoteConfig. When those values carry a URL and
 * key, persist saves them so persisted can supply them on a later run whose remote values lack
 * them. BackendConfig.DEFAULT is the last fallback. The active backend id and the cache format are
 * kept under their own keys, apart from the resolved config.
 */
package norrarix.ott.data.catalog.config

import android.content.Context
import androidx.datastore.preferences.core.edit
import app.core.AppConfig
import app.core.BackendConfig
import app.core.BackendPreferenceKeys
import app.core.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first

class BackendConfigStore(@ApplicationContext private val context: Context) {
    /**
     * Reads AppConfig on each call, and trimming means a value of only whitespace ends up blank
     * and is treated as absent by resolve.
     */
    private fun fromRemoteConfig() = BackendConfig(
        backendId = AppConfig.backendId,
        supabaseUrl = AppConfig.preferences.getString("supabase_url").trim().trimEnd(*charArrayOf()),
        supabaseKey = AppConfig.preferences.getString("supabase_key").trim(),
        backupUrl = AppConfig.preferences.getString("supabase_url_backup").trim().trimEnd(*charArrayOf()),
        backupKey = AppConfig.preferences.getString("supabase_key_backup").trim(),
        dataVersion = AppConfig.dataVersion,
        cacheDurationSeconds = AppConfig.cacheDurationSeconds,
        enabled = AppConfig.preferences.getBoolean("backend_enabled")
    )

    /**
     * All fields except enabled are written in one edit, so no stored flag exists and persisted
     * always reports true.
     */
    private suspend fun persist(config: BackendConfig) {
        context.preferencesDataStore.edit { prefs ->
            prefs[BackendPreferenceKeys.BACKEND_ID] = config.backendId
            prefs[BackendPreferenceKeys.URL] = config.supabaseUrl
            prefs[BackendPreferenceKeys.KEY] = config.supabaseKey
            prefs[BackendPreferenceKeys.BACKUP_URL] = config.backupUrl
            prefs[BackendPreferenceKeys.BACKUP_KEY] = config.backupKey
            prefs[BackendPreferenceKeys.DATA_VERSION] = config.dataVersion
            prefs[BackendPreferenceKeys.CACHE_DURATION] = config.cacheDurationSeconds
        }
    }

    suspend fun persisted(): BackendConfig? {
        val prefs = context.preferencesDataStore.data.first()
        val url = prefs[BackendPreferenceKeys.URL] ?: ""
        val key = prefs[BackendPreferenceKeys.KEY] ?: ""
        // Both the primary URL and key are required, and the other fields fall back to backendId
        // "default", empty backups, data version 1 and a 3600-second cache.
        if (url.isBlank() || key.isBlank()) return null
        return BackendConfig(
            backendId = prefs[BackendPreferenceKeys.BACKEND_ID].orEmpty().ifBlank { "default" },
            supabaseUrl = url,
            supabaseKey = key,
            backupUrl = prefs[BackendPreferenceKeys.BACKUP_URL].orEmpty(),
            backupKey = prefs[BackendPreferenceKeys.BACKUP_KEY].orEmpty(),
            dataVersion = prefs[BackendPreferenceKeys.DATA_VERSION] ?: 1L,
            cacheDurationSeconds = prefs[BackendPreferenceKeys.CACHE_DURATION] ?: 3600L,
            enabled = true
        )
    }

    /**
     * Usa a config remota quando ela traz URL e chave (e a persiste); senão a última config persistida,
     * com versão, duração de cache e flag vindas da remota; sem nenhuma, [BackendConfig.DEFAULT].
     */
    suspend fun resolve(): BackendConfig {
        val remote = fromRemoteConfig()
        // A remote URL with a blank key does not count, so the stored pair is used whole rather
        // than mixed with remote values.
        if (remote.supabaseUrl.isNotBlank() && remote.supabaseKey.isNotBlank()) {
            persist(remote)
            return remote
        }
        val prefs = persisted()
        if (prefs != null) {
            // For example, a stored config with data version 2 and a remote version of 5 comes
            // back with version 5 and the stored URL and keys.
            return prefs.copy(
                dataVersion = remote.dataVersion,
                cacheDurationSeconds = remote.cacheDurationSeconds,
                enabled = remote.enabled
            )
        }
        return BackendConfig.DEFAULT.copy(
            backendId = remote.backendId
        )
    }

    suspend fun setActiveBackendId(backendId: String) {
        context.preferencesDataStore.edit { prefs ->
            prefs[BackendPreferenceKeys.ACTIVE_BACKEND_ID] = backendId
        }
    }

    suspend fun getActiveBackendId(): String? {
        val value = context.preferencesDataStore.data.first()[BackendPreferenceKeys.ACTIVE_BACKEND_ID]
        // A blank stored id reads back as null, the same as an id that was never set.
        return value?.takeIf { it.isNotBlank() }
    }

    suspend fun setCacheFormat(format: Int) {
        context.preferencesDataStore.edit { prefs ->
            prefs[BackendPreferenceKeys.CACHE_FORMAT] = format
        }
    }

    /**
     * Returns 0 when no format has been stored.
     */
    suspend fun getCacheFormat(): Int = context.preferencesDataStore.data.first()[BackendPreferenceKeys.CACHE_FORMAT] ?: 0
}
