/*
 * Finds stream sources for one episode of a title and picks Arabic-dub mode from the title. It
 * retries once with a newly fetched token, and any exception yields an empty list.
 */
package app.core

import java.util.Locale

suspend fun DubbedSearchJob(repository: NetNaijaProvider, query: DubVariant, season: Int, episode: Int): List<EngineStream?> {
    return try {
        val results = repository.resolveToken() ?: return emptyList()
        val quality = query.label.lowercase(Locale.ROOT).let { it.contains("arabic dub") || it.contains("arabic dubbed") || query.label.contains("مدبلج") || repository.isArabicDub(query.label) }
        val p = repository.fetchStreams(results, query.subjectId, query.detailPath, season, episode, quality)
        // An empty result with the second flag set clears the token; only a fresh, non-blank token
        // that differs from the old one gets the single retry.
        if (p.second && p.first.isEmpty()) {
            repository.token = null
            repository.fetchToken()?.takeIf { it.isNotBlank() && it != results }?.let { fresh ->
                repository.token = fresh
                return repository.fetchStreams(fresh, query.subjectId, query.detailPath, season, episode, quality).first
            }
        }
        p.first
    } catch (_: Exception) { emptyList() }
}
