package norrarix.ott.data.remote.aflaam

import app.core.AppContextHolder
import com.google.gson.annotations.SerializedName
import norrarix.ott.R

/**
 * One playable link: [quality] is a label such as "1080p" or "Auto"; the header fields are sent
 * with every request for [url].
 */
data class VideoLink(
    @SerializedName("quality")       val quality: String = "",
    @SerializedName("url")           val url: String = "",
    @SerializedName("size")          val size: String? = null,
    @SerializedName("cookie")        val cookie: String? = null,
    @SerializedName("referer")       val referer: String? = null,
    @SerializedName("origin")        val origin: String? = null,
    @SerializedName("user_agent")    val userAgent: String? = null,
    @SerializedName("extra_headers") val extraHeaders: Map<String, String>? = null,
    @SerializedName("provider")      val provider: String? = null,
    @SerializedName("subtitle_url")  val subtitleUrl: String? = null,
    @SerializedName("is_already_arabic") val isAlreadyArabic: Boolean = false,
)

/**
 * The links of one server family, e.g. every quality a provider returned.
 */
data class ServerGroup(
    val familyKey: String,
    val displayName: String,
    val links: List<VideoLink>,
)

/** Key of the group of links that name no server (the main server). */
private const val MAIN_FAMILY_KEY = "__mbox__"

private val QUALITY_NUMBER = Regex("""(\d{3,4})\s*[pP]?""")

/**
 * Numeric rank of a quality label: "1080p" gives 1080, "4K" 2160, "2K" 1440; an unknown label
 * ("Auto", blank) gives 0.
 */
fun qualityRankOf(quality: String?): Int {
    val q = quality?.trim().orEmpty()
    if (q.isEmpty()) return 0
    val upper = q.uppercase()
    if (Regex("""\b4K\b|UHD""").containsMatchIn(upper)) return 2160
    if (Regex("""\b2K\b""").containsMatchIn(upper)) return 1440
    QUALITY_NUMBER.findAll(q).mapNotNull { it.groupValues[1].toIntOrNull() }
        .firstOrNull { it in 144..4320 }?.let { return it }
    return when {
        upper.contains("FHD") -> 1080
        upper.contains("HD") -> 720
        upper.contains("SD") -> 480
        else -> 0
    }
}

/** The link with the highest quality rank; the first one on a tie, null for an empty list. */
fun List<VideoLink>.bestQuality(): VideoLink? = maxByOrNull { qualityRankOf(it.quality) }

@JvmName("bestQualityOf")
fun bestQuality(links: List<VideoLink>): VideoLink? = links.bestQuality()

/**
 * A link can be downloaded as one file when it is a plain http(s) URL and no HLS/DASH playlist.
 */
val VideoLink.isDownloadable: Boolean
    get() {
        val u = url.trim().lowercase()
        if (!(u.startsWith("http://") || u.startsWith("https://"))) return false
        val path = u.substringBefore('?').substringBefore('#')
        return !(path.endsWith(".m3u8") || path.endsWith(".mpd") || u.contains(".m3u8"))
    }

@JvmName("isDownloadableLink")
fun VideoLink.isDownloadable(): Boolean = isDownloadable

/** Request headers the link needs: Referer, Origin, User-Agent and Cookie when present. */
fun VideoLink.playbackHeaders(): Map<String, String> = buildMap {
    referer?.takeIf { it.isNotBlank() }?.let { put("Referer", it) }
    origin?.takeIf { it.isNotBlank() }?.let { put("Origin", it) }
    userAgent?.takeIf { it.isNotBlank() }?.let { put("User-Agent", it) }
    cookie?.takeIf { it.isNotBlank() }?.let { put("Cookie", it) }
}

/**
 * The server a link belongs to: its provider name with any quality suffix dropped
 * ("Prime 4K 1080p" gives "Prime 4K"); null when the link names no provider.
 */
fun VideoLink.serverFamily(): String? {
    val p = provider?.trim()?.takeIf { it.isNotBlank() } ?: return null
    val stripped = p.replace(Regex("""\s+(\d{3,4}[pP]|Auto)$"""), "").trim()
    return stripped.ifBlank { p }
}

/**
 * Groups links by [serverFamily], in the order each family first appears; links without a
 * provider form the main-server group. Each group's links are ordered best quality first.
 */
fun List<VideoLink>.groupByServerFamily(): List<ServerGroup> {
    val groups = LinkedHashMap<String, MutableList<VideoLink>>()
    for (link in this) {
        groups.getOrPut(link.serverFamily() ?: MAIN_FAMILY_KEY) { mutableListOf() }.add(link)
    }
    return groups.map { (key, links) ->
        ServerGroup(
            familyKey = key,
            displayName = if (key == MAIN_FAMILY_KEY) AppContextHolder.instance.getString(R.string.picker_server_main) else key,
            links = links.sortedByDescending { qualityRankOf(it.quality) },
        )
    }
}

@JvmName("groupLinksByServerFamily")
fun groupByServerFamily(links: List<VideoLink>): List<ServerGroup> = links.groupByServerFamily()
