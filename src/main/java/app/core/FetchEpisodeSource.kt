/*
 * Resolves playable streams for a show episode. It finds the best matching suggestion, loads its
 * page and collects the episode's buttons. Buttons are tried from the tallest height down, each
 * gathering mirrors from the episode API plus any embed player. The first button that yields
 * streams wins; otherwise the result is empty, and non-cancellation errors become ErrorResult.
 */
package app.core

import kotlin.coroutines.cancellation.CancellationException

suspend fun fetchEpisodeSource(query: EpisodeQuery, repository: PrimeFrProvider): SourceResult {
    return try {
        // Missing season or episode numbers default to 1, so a query with neither targets season
        // 1, episode 1.
        val season = query.season ?: 1
        val episode = query.episode ?: 1

        val suggestion = repository.findBestSuggestion(query, true) ?: return EmptyResult
        // A relative href is joined to baseUrl, so "/show/x" becomes baseUrl + "/show/x".
        val url = suggestion.href.let { if (it.startsWith("http")) it else repository.baseUrl + it }

        val doc = repository.fetchPage(url, repository.baseUrl + "/") ?: return EmptyResult
        val buttons = repository.findEpisodeButtons(doc, season, episode)
        if (buttons.isEmpty()) return EmptyResult

        // A missing or non-numeric data-height sorts as 0, so the order runs 1080, then 720, then
        // any button without a height.
        for (button in buttons.sortedByDescending { it["data-height"]?.toIntOrNull() ?: 0 }) {
            val epId = button["data-ep-id"]?.trim() ?: ""

            // Get mirror list
            val mirrors = mutableListOf<PrimeFrProvider.MirrorEntry>()
            // Without an episode id, the mirror API is skipped and only an embed source can supply
            // mirrors.
            if (epId.isNotEmpty()) {
                repository.parseMirrors("${repository.baseUrl}/api/mirrors/episode/$epId")
                    .let { mirrors.addAll(it) }
            }

            // Try embed player directly
            val dataSrc = button["data-src"]?.trim() ?: ""
            // Only "/embed/" paths become a player mirror, which is marked alive and carries the
            // button's height.
            if (dataSrc.startsWith("/embed/")) {
                mirrors.add(PrimeFrProvider.MirrorEntry(
                    provider = "player",
                    host = "",
                    kind = "player",
                    playUrl = dataSrc,
                    height = button["data-height"]?.toIntOrNull() ?: 0,
                    alive = true
                ))
            }

            val streams = repository.resolveStreams(mirrors)
            if (streams.isNotEmpty()) {
                return StreamResult(streams)
            }
        }

        EmptyResult
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorResult(e)
    }
}
