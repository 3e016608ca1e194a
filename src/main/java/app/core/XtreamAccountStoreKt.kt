/*
 * Gives every Context one Preferences DataStore stored under the name xtream_account.
 */
package app.core

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

val Context.xtreamAccountStore: DataStore<Preferences> by preferencesDataStore(name = "xtream_account")
