/*
 * Exposes each app setting as a Flow read from the shared navDataStore preferences, with one
 * suspend setter per setting that writes a single key through DataStore edit. Every read flow
 * catches upstream errors and emits empty preferences instead, so collectors get the default value
 * rather than an exception; after such an error the flow emits that default once and completes. A
 * setter's write reaches every active flow that reads the same key.
 */
package norrarix.ott.data.datastore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import norrarix.ott.data.remote.api.TmdbLanguage

class UserPreferencesDataStore(
    @ApplicationContext private val context: Context
) {
    /**
     * Defaults when a key is absent: language "en", subtitle language empty, theme "dark", image
     * quality "high", video quality "Auto", autoplay true, notifications, onboarding and TV mode
     * false, profile ULTRA_PREMIUM.
     */
    val language: Flow<String> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.LANGUAGE] ?: "en" }
    val subtitleLanguage: Flow<String> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.SUBTITLE_LANGUAGE] ?: "" }
    val themeMode: Flow<String> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.THEME_MODE] ?: "dark" }
    val imageQuality: Flow<String> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.IMAGE_QUALITY] ?: "high" }
    val videoQuality: Flow<String> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.VIDEO_QUALITY] ?: "Auto" }
    val autoPlay: Flow<Boolean> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.AUTO_PLAY] ?: true }
    val notificationsEnabled: Flow<Boolean> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.NOTIFICATIONS_ENABLED] ?: false }
    val onboardingCompleted: Flow<Boolean> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.ONBOARDING_COMPLETED] ?: false }
    val isTvMode: Flow<Boolean> = context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.IS_TV_MODE] ?: false }
    val appProfile: Flow<String> =
        context.navDataStore.data.catch { emit(emptyPreferences()) }.map { it[AppPreferencesKeys.APP_PROFILE] ?: AppProfileKeys.ULTRA_PREMIUM }

    /**
     * The global TMDB language is set before the edit, so it changes even if persisting then
     * throws; the code is stored as given, with no checks.
     */
    suspend fun setLanguage(language: String) {
        // 1️⃣ Update global TMDB language ALWAYS
        TmdbLanguage.setFromCode(language)

        // 2️⃣ Persist selection
        context.navDataStore.edit {
            it[AppPreferencesKeys.LANGUAGE] = language
        }
    }
    suspend fun setSubtitleLanguage(code: String) {
        context.navDataStore.edit { it[AppPreferencesKeys.SUBTITLE_LANGUAGE] = code }
    }
    suspend fun setThemeMode(mode: String) {
        context.navDataStore.edit { it[AppPreferencesKeys.THEME_MODE] = mode }
    }
    suspend fun setImageQuality(quality: String) {
        context.navDataStore.edit { it[AppPreferencesKeys.IMAGE_QUALITY] = quality }
    }
    suspend fun setVideoQuality(quality: String) {
        context.navDataStore.edit { it[AppPreferencesKeys.VIDEO_QUALITY] = quality }
    }
    suspend fun setAutoPlay(enabled: Boolean) {
        context.navDataStore.edit { it[AppPreferencesKeys.AUTO_PLAY] = enabled }
    }
    suspend fun setNotificationsEnabled(enabled: Boolean) {
        context.navDataStore.edit { it[AppPreferencesKeys.NOTIFICATIONS_ENABLED] = enabled }
    }
    suspend fun setOnboardingCompleted(completed: Boolean) {
        context.navDataStore.edit { it[AppPreferencesKeys.ONBOARDING_COMPLETED] = completed }
    }
    suspend fun setTvMode(enabled: Boolean) {
        // Keep a synchronous copy in SharedPreferences as well.
        runCatching {
            // runCatching swallows a failure here, so the DataStore write below still runs;
            // apply() updates the in-memory copy at once and writes to disk in the background.
            context.getSharedPreferences("norrarix_device_mode", Context.MODE_PRIVATE)
                .edit().putBoolean("is_tv_mode", enabled).apply()
        }
        context.navDataStore.edit { it[AppPreferencesKeys.IS_TV_MODE] = enabled }
    }
    suspend fun setProfile(profile: String) {
        context.navDataStore.edit { it[AppPreferencesKeys.APP_PROFILE] = profile }
    }

    suspend fun clearAll() {
        // Removes every key in navDataStore, so all flows fall back to their defaults, onboarding
        // and TV mode included; the SharedPreferences copy written by setTvMode stays as it is.
        context.navDataStore.edit { it.clear() }
    }
}
