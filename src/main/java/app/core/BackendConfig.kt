package app.core

/**
 * Where the live-TV catalogue backend lives: the primary Supabase endpoint and its key, a backup
 * endpoint, the backend namespace id, data version, cache duration (seconds) and whether the
 * backend is enabled.
 */
data class BackendConfig(
    val backendId: String,
    val supabaseUrl: String,
    val supabaseKey: String,
    val backupUrl: String,
    val backupKey: String,
    val dataVersion: Long,
    val cacheDurationSeconds: Long,
    val enabled: Boolean
) {
    val primaryUrl: String get() = supabaseUrl
    val primaryKey: String get() = supabaseKey
    val fallbackUrl: String get() = backupUrl
    val fallbackKey: String get() = backupKey
    val projectUrl: String get() = supabaseUrl
    val anonKey: String get() = supabaseKey
    /** False when the backend is switched off (backend_enabled). */
    val provided: Boolean get() = enabled

    companion object {
        /** No endpoint configured; the namespace is "default". */
        val DEFAULT = BackendConfig("default", "", "", "", "", 1L, 3600L, true)

        /** Used when the config cannot be resolved at all. */
        val EMPTY = BackendConfig("", "", "", "", "", 1L, 3600L, false)
    }
}
