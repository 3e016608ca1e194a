/*
 * Builds one source API URL per source slug for a movie, or for a season and episode, and hands
 * the list to SourceLinkLoader on the IO dispatcher. The companion holds internal helpers:
 * decrypting version-2 JSON payloads with AES-GCM, flattening JSON into a string map, and reading
 * a leading integer. normalizeUrl keeps absolute URLs and joins site-relative paths onto a mirror
 * host picked with the shared SecureRandom.
 */
package app.core

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import okhttp3.OkHttpClient

class MirrorSourceProvider(
    internal val client: OkHttpClient,
    baseUrl: String,
) : SourceProvider {
    override val name = "Prime 4K"
    val providerName: String get() = name
    internal val apiBaseUrl = baseUrl.trimEnd(*charArrayOf()).replace("://new.", "://")
    internal val streamBaseUrl = apiBaseUrl + ""
    private val rawBaseUrl = baseUrl.trim().trimEnd(*charArrayOf())
    internal val random = SecureRandom()

    companion object {
        // Each slug becomes one request URL and stays paired with that URL, so results can be
        // traced back to their source.
        private val sourceSlugs = listOf("", "", "rogflix", "ophim", "onehd")
        private val mirrorHosts = listOf(
            "https://mirror-1.example",
            "https://mirror-2.example",
            "https://mirror-3.example",
            "https://mirror-4.example",
        )
        private val numberRegex = Regex("")

        // Version-2 payloads carry a base64 blob: a 12-byte GCM IV followed by the AES ciphertext.
        internal fun decryptPayload(json: JSONObject): JSONObject? {
            // Only version-2 payloads that carry both fields are decrypted. Everything else is
            // returned unchanged as the same object.
            val version = json.optInt("", 0)
            if (version != 2 || !json.has("") || !json.has("")) return json

            val keySource = json.optString("", "")
            val iv64 = json.optString("", "")
            if (keySource.isBlank() || iv64.isBlank()) return null

            val md = MessageDigest.getInstance("SHA-256")
            // SHA-256 always yields 32 bytes, so the cipher runs as AES-256.
            val keyBytes = md.digest((keySource + "").toByteArray(Charsets.UTF_8))
            val ivAndCipher = Base64.decode(iv64, Base64.URL_SAFE or Base64.NO_WRAP)

            // The blob must hold more than the 12 IV bytes. A blob of exactly 12 bytes has no
            // ciphertext and yields null.
            if (ivAndCipher.size <= 12) return null

            val iv = ivAndCipher.copyOfRange(0, 12)
            val cipher = ivAndCipher.copyOfRange(12, ivAndCipher.size)
            val aes = Cipher.getInstance("AES/GCM/NoPadding")
            val spec = SecretKeySpec(keyBytes, "AES")
            val gcm = GCMParameterSpec(128, iv)

            aes.init(Cipher.DECRYPT_MODE, spec, gcm)
            // In GCM mode, a wrong key or altered data makes doFinal throw instead of returning
            // null, and nothing here catches that.
            val decrypted = aes.doFinal(cipher)

            return JSONObject(String(decrypted, Charsets.UTF_8))
        }

        // A null input gives an empty map. Keys and values are trimmed, and any pair left blank on
        // either side is dropped.
        internal fun toStringMap(json: JSONObject?): Map<String, String> {
            if (json == null) return emptyMap()
            val map = mutableMapOf<String, String>()
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next().trim()
                val value = json.optString(key, "").trim()
                if (key.isNotBlank() && value.isNotBlank()) {
                    map[key] = value
                }
            }
            return map
        }

        // Returns the first capture group of numberRegex as an Int. It falls back to 0 when
        // nothing matches or the group does not fit in an Int.
        internal fun parseLeadingInt(s: String): Int = numberRegex.find(s)?.groupValues?.get(1)?.toIntOrNull() ?: 0
    }

    override suspend fun fetchMovieLinks(request: EpisodeQuery): SourceResult {
        val urls = sourceSlugs.map { it to "$rawBaseUrl/$it/movie/${request.id}" }
        return withContext(Dispatchers.IO) {
            SourceLinkLoader(urls, this@MirrorSourceProvider).load()
        }
    }

    override suspend fun fetchEpisodeLinks(request: EpisodeQuery): SourceResult {
        // A missing season or episode returns EmptyResult without making any request.
        val season = request.season ?: return EmptyResult
        val episode = request.episode ?: return EmptyResult
        val urls = sourceSlugs.map { it to "$rawBaseUrl/$it" + "" + "${request.id}/$season/$episode" }
        return withContext(Dispatchers.IO) {
            SourceLinkLoader(urls, this@MirrorSourceProvider).load()
        }
    }

    /** Streams behind one source API URL; [slug] names the source. Failures give an empty list. */
    suspend fun fetchStream(url: String, slug: String): List<EngineStream> =
        StreamLinkFetcher(this, slug, url).fetch()

    // Absolute URLs are kept; site-relative paths are resolved against a randomly chosen mirror host.
    internal fun normalizeUrl(url: String): String {
        val normalized = url.trim().replace(Regex(""), "")
        if (normalized.isBlank()) return ""

        // Blank input yields "", and so does any relative path that does not start with "/".
        return when {
            normalized.startsWith("http://") || normalized.startsWith("https://") -> normalized
            // nextInt(size) picks one of the four hosts uniformly, so repeated calls for the same
            // path may land on different mirrors.
            normalized.startsWith("/") -> "${mirrorHosts[random.nextInt(mirrorHosts.size)]}$normalized"
            else -> ""
        }
    }
}
