/*
 * Builds an ordered list of server names, minus any in the excluded set, and asks the engine to
 * fetch this episode or movie from each in turn. If no server yields a playable result, it returns
 * a coming-soon result carrying a localized message.
 */
package app.core

import norrarix.ott.R
import norrarix.ott.data.remote.engine.EngineRepository

// يجرّب السيرفرات بالترتيب المحدد ويعيد أول نتيجة قابلة للتشغيل
suspend fun PlayableLinkSearch(
    mediaId: Int, title: String, season: Int?, mediaType: String,
    engine: EngineRepository,
    excluded: Set<String>
): FetchResult? {
    val order = listOf(
        "Prime A",
        "Prime 4K",
        "Prime AR Sub",
        "Prime 4U",
        "Prime B (AR Sub)",
        "Prime S",
        "Prime FR Dub",
        "French Dub",
        "Prime 4K",
        "Prime C"
    ).filter { it != "Prime FHD" && it !in excluded }
    val media = EpisodeQuery(mediaId, mediaType, title, season)
    // The lambda runs once per server name in list order, each time with the same query built
    // above.
    return engine.firstPlayableInOrder(order) { server -> engine.fetchFromServer(server, media) }
        ?: FetchComingSoon(AppContextHolder.instance.getString(R.string.engine_no_extra_links))
}
