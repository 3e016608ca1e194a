/*
 * Finds the provider page for one season and episode and resolves its links. It returns
 * EmptyResult when the base URL is blank, when the season or episode is missing, or when nothing
 * matches. For each candidate title it tries two search queries in order, and the results go first
 * to pickBestMatch. If that fails, a score-based fallback picks a likely series page, fetches it
 * and runs pickBestMatch on its parsed results. The first match from either path ends both loops.
 */
package app.core

suspend fun EpisodeSearchCoroutine(provider: Prime4UProvider, query: EpisodeQuery): SourceResult {
    if (provider.baseUrl.isBlank()) return EmptyResult
    val season = query.season ?: return EmptyResult
    val episode = query.episode ?: return EmptyResult
    val titles: List<String> = provider.collectCandidates(query)
    var matchedUrl: String? = null
    outer@ for (title in titles) {
        // Search with the episode marker ("\u0627\u0644\u062d\u0644\u0642\u0629 N") first, then with the bare title
        val searchQueries = listOf("$title \u0627\u0644\u062d\u0644\u0642\u0629 $episode", title)
        for (searchQuery in searchQueries) {
            val searchResults = provider.search(searchQuery)
            if (searchResults.isEmpty()) {
                continue
            }
            val directMatch = Prime4UProvider.pickBestMatch(searchResults, titles, season, episode)
            if (directMatch != null) {
                matchedUrl = directMatch.href
                break@outer
            }
            // No direct match: score the results by title similarity and series/season hints
            val normalizedTitles = titles.map { Prime4UProvider.normalizeArabic(it) }
            val usableTitles = normalizedTitles.filter { it.length >= 2 }
            // The season markers are the provider's aliases for the season, an escaped phrase
            // containing the number, and a zero-padded tag, so season 3 gives s03.
            val seasonMarkers = (Prime4UProvider.seasonAliases[season] ?: emptyList()) +
                listOf("\u0627\u0644\u0645\u0648\u0633\u0645 $season", "s" + season.toString().padStart(2, '0'))
            var bestScore = 0
            var bestCandidate: EpisodeCandidate? = null
            for (candidate in searchResults) {
                val path = candidate.path
                val haystack = Prime4UProvider.normalizeArabic(candidate.title + " " + path)
                // Skips candidates that contain the escaped word or have a /film/ path; if no
                // normalized title is at least two characters long, every candidate is skipped.
                if (haystack.contains("\u0641\u064a\u0644\u0645") || path.contains("/film/") || usableTitles.isEmpty()) {
                    continue
                }
                if (usableTitles.none { Prime4UProvider.matchesTitleWords(haystack, it) }) {
                    continue
                }
                // Series hints score 15 and anything else scores 10, and a season marker adds 10,
                // giving a range of 10 to 25; the strict comparison below keeps the earlier
                // candidate on ties.
                var score = if (haystack.contains("\u0645\u0633\u0644\u0633\u0644") || path.contains("/season/")
                    || path.contains("/series/")
                ) 15 else 10
                if (seasonMarkers.any { haystack.contains(Prime4UProvider.normalizeArabic(it)) }) {
                    score += 10
                }
                if (score > bestScore) {
                    bestScore = score
                    bestCandidate = candidate
                }
            }
            if (bestCandidate != null) {
                val page = provider.fetchPage(bestCandidate.href, provider.baseUrl + "/")
                if (page != null) {
                    val pageMatch = Prime4UProvider.pickBestMatch(provider.parseSearchResults(page), titles, season, episode)
                    if (pageMatch != null) {
                        matchedUrl = pageMatch.href
                        break@outer
                    }
                }
            }
        }
    }
    if (matchedUrl == null) return EmptyResult
    return provider.resolveEpisodeLinks(matchedUrl, query)
}
