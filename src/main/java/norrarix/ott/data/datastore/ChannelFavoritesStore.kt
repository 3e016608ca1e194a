/*
 * Keeps favorite channel ids as a string set in the channel_favorites DataStore, together with a
 * flag recording whether the older live TV order was migrated. Reads replace errors with empty
 * preferences; writes go through edit, which applies each change atomically.
 */
package norrarix.ott.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The delegate sits at top level so that only one DataStore instance opens this file.
 */
private val Context.channelFavoritesDataStore by preferencesDataStore(name = "channel_favorites")

/** The ids of the live TV channels the user marked as favorite. */
class ChannelFavoritesStore(@ApplicationContext private val context: Context) {

    val KEY_FAVORITE_IDS = stringSetPreferencesKey("favorite_ids")
    private val KEY_LEGACY_ORDER_MIGRATED = booleanPreferencesKey("legacy_live_tv_order_migrated")

    // A read error gives an empty set instead of failing the collector.
    val favoriteIds: Flow<Set<String>> =
        context.channelFavoritesDataStore.data.catch { emit(emptyPreferences()) }.map { prefs ->
            prefs[KEY_FAVORITE_IDS] ?: emptySet()
        }

    /** Adds the channel when absent, removes it when present. */
    suspend fun toggle(channelId: String) {
        context.channelFavoritesDataStore.edit { prefs ->
            val current = prefs[KEY_FAVORITE_IDS] ?: emptySet()
            // Reading and writing inside one edit keeps toggle atomic, so two quick toggles don't
            // lose an update.
            prefs[KEY_FAVORITE_IDS] = if (channelId in current) current - channelId else current + channelId
        }
    }

    suspend fun hasMigratedLegacyLiveTvOrder(): Boolean =
        context.channelFavoritesDataStore.data.catch { emit(emptyPreferences()) }.first()[KEY_LEGACY_ORDER_MIGRATED] ?: false

    suspend fun markLegacyLiveTvOrderMigrated() {
        context.channelFavoritesDataStore.edit { it[KEY_LEGACY_ORDER_MIGRATED] = true }
    }

    suspend fun clearAll() {
        // Also removes the migration flag, so hasMigratedLegacyLiveTvOrder returns false
        // afterwards.
        context.channelFavoritesDataStore.edit { it.clear() }
    }
}
