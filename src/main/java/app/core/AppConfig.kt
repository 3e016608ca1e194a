package app.core

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.coroutines.resume
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import norrarix.ott.data.remote.sources.providers.ProviderSecrets

object AppConfig {

    private val activeState = MutableStateFlow(true)
    val isActive: StateFlow<Boolean> = activeState

    private val updateCount = MutableStateFlow(0)
    val configVersion: StateFlow<Int> = updateCount

    @Volatile private var lastFetchTime = 0L
    private var fetching = false

    // ── Default values of all remote config keys ─────────────────────────
    val defaults: Map<String, Any> = mapOf(
        "tmdb_api_key" to "", "tmdb_base_url" to "https://api.themoviedb.org/3/",
        "tmdb_image_base_url" to "https://image.tmdb.org/t/p/",
        "pocketbase_url" to "", "pocketbase_url_backup" to "",
        "pocketbase_url_backup2" to "",
        "pocketbase_auth_email" to "", "pocketbase_auth_password" to "",
        // Pins for the PocketBase hosts: "host=sha256/..." entries (see PrimeOttPinning).
        "pocketbase_pins" to "",
        "engine_base_url" to "",
        "easyplex_base_url" to "",
        "animeslayer_base_url" to ProviderSecrets.animeslayerBaseUrl.value,
        "ysscores_base_url" to
            "https://www.ysscores.com/en/today_matches",
        "ysscores_img_url" to "https://imgs.ysscores.com",
        // Blank: the language's own API host (api-ar / api-en) is used.
        "ysscores_api_url" to "",
        // Defaults to true; app_active=false turns the active state off.
        "app_active" to true,
        // Either "supabase" or "xtream" — picks where movies/TV catalog comes from.
        "catalog_source" to "xtream",
        "supabase_url" to "", "supabase_key" to "",
        "supabase_url_backup" to "", "supabase_key_backup" to "",
        // Combined with the Supabase host into backendId.
        "backend_id" to "",
        "backend_enabled" to true,
        // Host list separated by commas, newlines or spaces (see xtreamHosts).
        "xtream_hosts" to "",
        "xtream_provision_url" to "", "xtream_provision_key" to "",
        "xtream_output" to "",
        "data_version" to "1",
        "maintenance_mode" to false,
        // Seconds.
        "cache_duration" to "3600",
        "blocked_tv_ids" to "", "blocked_movie_ids" to "",
        "" to "",

        "" to "",
        "" to "",

        "wiflix_base_url" to "https://flemmix.men",
        "netnaija_fallback_token" to "",
        "faselhd_base_url" to
            "",
        "vidfast_base_url" to "https://vidfast.vc",
        "frenchstream_base_url" to (ProviderSecrets.frenchstreamBaseUrl.value),
        "" to "",
        "vidnest_base_url" to
            "",
        "streamzo_base_url" to "",
        "movizland_base_url" to
            "",
        "" to "",
        "vidfast_to_base_url" to
            "",
        "live_events_enabled" to true,
        "live_events_base_url" to "",

        "tmdb_without_keywords" to ""
    )

    fun updateState() {
        // Active only while app_active is set and maintenance_mode is not.
        val active = preferences.getBoolean("app_active") &&
                !preferences.getBoolean("maintenance_mode")
        activeState.value = active
        maintenanceState.value = preferences.getBoolean("maintenance_mode")
        updateCount.value++
    }

    private val remoteConfigLazy = lazy {
        try { FirebaseRemoteConfig.getInstance() }
        catch (_: Exception) { null }
    }

    private val preferencesLazy = lazy { SettingsStore(norrarix.ott.BuildConfig.APPLICATION_ID + "_preferences") }

    suspend fun fetchRemoteConfig(): Boolean = suspendCancellableCoroutine { cont ->
        val config = remoteConfigLazy.value
        if (config == null) {
            updateState()
            cont.resume(false)
            return@suspendCancellableCoroutine
        }

        config.fetchAndActivate()
            .addOnSuccessListener {
                updateState()
                cont.resume(true)
            }
            .addOnFailureListener {
                updateState()
                cont.resume(false)
            }
    }

    private val maintenanceState = MutableStateFlow(false)
    val maintenanceMode: StateFlow<Boolean> = maintenanceState

    // ── Convenience accessors ────────────────────────────────────────────
    val preferences: SettingsStore get() = preferencesLazy.value

    /** Per-backend namespace id: backend_id and the sanitised Supabase host
     *  joined by '@', whichever of them is set, or "default". */
    val backendId: String
        get() {
            val explicit = preferences.getString("backend_id").trim()
            val host = preferences.getString("supabase_url").trim()
                .trimEnd(*charArrayOf()).substringAfter("://").substringBefore('/').substringBefore('?')
                .lowercase()
            val hostPart = host.replace(Regex(""), "-")
            return when {
                explicit.isNotEmpty() && hostPart.isNotEmpty() -> "$explicit@$hostPart"
                explicit.isNotEmpty() -> explicit
                hostPart.isNotEmpty() -> hostPart
                else -> "default"
            }
        }

    /** Cache duration in seconds, never negative; 3600 when unset or not a number. */
    val cacheDurationSeconds: Long
        get() = preferences.getString("cache_duration").trim().toLongOrNull()?.coerceAtLeast(0) ?: 3600L

    /** Data version; 1 when unset or not a number. */
    val dataVersion: Long
        get() = preferences.getString("data_version").trim().toLongOrNull() ?: 1L

    /** Where the movie/TV catalog comes from: "xtream" (default) or "supabase". */
    val catalogSource: String
        get() = preferences.getString("catalog_source").trim().lowercase()
            .takeIf { it == "supabase" } ?: "xtream"

    /** All configured PocketBase base URLs in priority order — primary first,
     *  then the backups. Blank entries are ignored, duplicates collapsed. */
    val pocketbaseUrls: List<String>
        get() = listOf(
            preferences.getString("pocketbase_url"),
            preferences.getString("pocketbase_url_backup"),
            preferences.getString("pocketbase_url_backup2"),
        ).map { it.trim().trimEnd(*charArrayOf()) }
         .filter { it.isNotEmpty() }
         .distinct()

    /** Hosts from "xtream_hosts", split on commas, newlines and spaces.
     *  Blank entries are ignored, duplicates collapsed; empty = no hosts. */
    val xtreamHosts: List<String>
        get() = preferences.getString("xtream_hosts")
            .split(',', '\n', ' ').map { it.trim().trimEnd(*charArrayOf()) }
            .filter { it.isNotEmpty() }.distinct()

    /** Normalised "xtream_output" value. */
    val xtreamOutput: String
        get() = preferences.getString("xtream_output").trim().lowercase()
            .takeIf { it == "" } ?: ""

    val ysscoresUrl: String
        get() {
            val url = preferences.getString("ysscores_base_url")
            return url.ifBlank { "https://www.ysscores.com/en/today_matches" }
        }

    /** Scheme and host of [ysscoresUrl] ("https://www.ysscores.com" by default). */
    val ysscoresOrigin: String
        get() = runCatching { java.net.URI(ysscoresUrl).let { "${it.scheme}://${it.rawAuthority}" } }
            .getOrDefault("https://www.ysscores.com")

    /** Parse a comma-separated list of integer ids; invalid entries are skipped. */
    fun parseIdList(raw: String): Set<Int> =
        raw.split(",").mapNotNull { it.trim().toIntOrNull() }.toSet()

}
