/*
 * Stores ordered id lists as JSON strings in the live_tv_order DataStore: one key for the package
 * order, and one key per package for its channel order. The flows decode the stored string on
 * every change with toIdList, and each save overwrites the whole list.
 */
package norrarix.ott.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map

private val Context.liveTvOrderDataStore by preferencesDataStore(name = "live_tv_order")

/** The user's own order of live TV packages, and of the channels inside each package. */
class LiveTvOrderStore(@ApplicationContext private val context: Context) {

    private val gson = Gson()
    val KEY_PACKAGE_ORDER = stringPreferencesKey("package_order")

    // Builds the per-package key; for example, package p1 uses channel_order_p1.
    fun channelOrderKey(packageId: String): Preferences.Key<String> =
        stringPreferencesKey("channel_order_$packageId")

    /** Decodes a stored JSON id list; a missing or unreadable value gives an empty list. */
    fun toIdList(json: String?): List<String> {
        // Null, empty or whitespace-only values return an empty list before Gson runs.
        if (json.isNullOrBlank()) return emptyList()
        // Malformed JSON, or a JSON null, gives an empty list instead of throwing.
        return runCatching {
            val type = object : TypeToken<List<String>>() {}.type
            gson.fromJson<List<String>>(json, type).orEmpty()
        }.getOrDefault(emptyList())
    }

    // Read errors become empty preferences, so the flow emits an empty order instead of failing.
    val packageOrder: Flow<List<String>> =
        context.liveTvOrderDataStore.data.catch { emit(emptyPreferences()) }.map { prefs ->
            toIdList(prefs[KEY_PACKAGE_ORDER])
        }

    fun channelOrder(packageId: String): Flow<List<String>> =
        context.liveTvOrderDataStore.data.catch { emit(emptyPreferences()) }.map { prefs ->
            toIdList(prefs[channelOrderKey(packageId)])
        }

    suspend fun savePackageOrder(ids: List<String>) {
        context.liveTvOrderDataStore.edit { it[KEY_PACKAGE_ORDER] = gson.toJson(ids) }
    }

    suspend fun saveChannelOrder(packageId: String, ids: List<String>) {
        // Replaces the whole list; ids left out of it drop out of the stored order.
        context.liveTvOrderDataStore.edit { it[channelOrderKey(packageId)] = gson.toJson(ids) }
    }
}
