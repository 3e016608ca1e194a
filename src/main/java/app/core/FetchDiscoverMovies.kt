/*
 * Fetches one page of discover results from the repository's API, drops entries the repository
 * filters as blocked, and maps the rest to domain models.
 */
package app.core

import norrarix.ott.data.repository.MovieRepositoryImpl

internal suspend fun FetchDiscoverMovies(
    repo: MovieRepositoryImpl,
    query: String,
    year: Int?,
    minVotes: Int?,
    minRating: Float?,
    page: Int
) = run {
    val response = repo.api.discoverMovies(
        page = page,
        query = query,
        primaryReleaseYear = year?.toString(),
        voteCountGte = minVotes,
        voteAverageGte = minRating,
        includeAdult = false,
        withoutKeywords = AppConfig.preferences.getString("tmdb_without_keywords").takeIf { it.isNotBlank() }
    )
    repo.excludingBlocked(response.results).map { it.toDomain() }
}
