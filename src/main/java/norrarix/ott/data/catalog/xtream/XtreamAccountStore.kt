package norrarix.ott.data.catalog.xtream

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import app.core.XtreamCredentials
import app.core.xtreamAccountStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import kotlinx.coroutines.flow.first

/** Keeps the provisioned Xtream line and this device's provisioning id. */
class XtreamAccountStore(
    @ApplicationContext private val context: Context,
) {
    /** The stored line, or null when none is stored. */
    suspend fun get(): XtreamCredentials? {
        val prefs = context.xtreamAccountStore.data.first()
        val username = prefs[USERNAME].orEmpty()
        val password = prefs[PASSWORD].orEmpty()
        if (username.isBlank() || password.isBlank()) return null
        return XtreamCredentials(username, password)
    }

    suspend fun save(credentials: XtreamCredentials) {
        context.xtreamAccountStore.edit { prefs ->
            prefs[USERNAME] = credentials.username
            prefs[PASSWORD] = credentials.password
        }
    }

    /** Forgets the line; the device id stays, so reprovisioning identifies the same device. */
    suspend fun clear() {
        context.xtreamAccountStore.edit { prefs ->
            prefs.remove(USERNAME)
            prefs.remove(PASSWORD)
        }
    }

    /** A random id made once per installation and sent when provisioning. */
    suspend fun deviceSeed(): String {
        context.xtreamAccountStore.data.first()[DEVICE_SEED]?.takeIf { it.isNotBlank() }?.let { return it }
        var seed = ""
        context.xtreamAccountStore.edit { prefs ->
            seed = prefs[DEVICE_SEED]?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString().also { prefs[DEVICE_SEED] = it }
        }
        return seed
    }

    private companion object {
        val USERNAME = stringPreferencesKey("username")
        val PASSWORD = stringPreferencesKey("password")
        val DEVICE_SEED = stringPreferencesKey("device_seed")
    }
}
