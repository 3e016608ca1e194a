/*
 * Holds the result of loading one playlist, with its groups, its channels and the time of loading,
 * plus an optional expiry and stalker endpoint.
 */
package norrarix.ott.data.catalog.user

/**
 * expiresAt falls back to 0L and stalkerEndpoint to null when a loader passes neither.
 */
data class LoadedPlaylist(
    val playlistId:       String,
    val loadedAt:         Long,
    val packages:         List<Group>,
    val channels:         List<Channel>,
    val expiresAt:        Long   = 0L,
    val stalkerEndpoint:  String? = null,
) {
    data class Group(val id: String, val name: String)

    /**
     * A channel is tied to its group only by groupId matching a Group id; logo defaults to empty
     * and the other optional fields to null.
     */
    data class Channel(
        val id:          String,
        val groupId:     String,
        val name:        String,
        val logo:        String = "",
        val urls:        List<String>,
        val userAgent:   String? = null,
        val referrer:    String? = null,
        val stalkerCmd:  String? = null,
        val epgChannelId: String? = null,
    ) {
        /** The M3U loader's call, which names [referrer] `referer`. */
        constructor(id: String, groupId: String, name: String, epgChannelId: String?, urls: List<String>, userAgent: String?, referer: String?) :
            this(id, groupId, name, urls = urls, userAgent = userAgent, referrer = referer, epgChannelId = epgChannelId)
    }
}
