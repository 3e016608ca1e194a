package app.core

import norrarix.ott.data.remote.api.TmdbLanguage
import norrarix.ott.data.remote.dto.TvShowDto
import norrarix.ott.data.repository.TvRepositoryImpl
import norrarix.ott.domain.model.TvShow

/**
 * Searches TV shows for the title part of the query. Queries with Arabic script, or an Arabic
 * locale, also search the normalized Arabic spelling; results are merged by id.
 */
private class TvSearchLambda(
    private val query: String,
    private val repository: TvRepositoryImpl,
) {
    suspend operator fun invoke(page: Int): List<TvShow> {
        val (titleOnly, _) = TitleYearParser.splitTitleAndYear(query.trim())
        // Any character in the Arabic block U+0600–U+06FF forces the "ar-SA" locale, whatever the
        // app language is.
        val contentLocale = if (titleOnly.any { it.code in 0x0600..0x06FF }) {
            "ar-SA"
        } else {
            TmdbLanguage.getLocale()
        }
        val queries = when {
            // The normalized spelling is searched as well; distinct drops it when it equals the
            // original, and blank queries send no request.
            titleOnly.any { it.code in 0x0600..0x06FF } || contentLocale.startsWith("ar") ->
                listOf(titleOnly, repository.normalizeArabicSearchQuery(titleOnly))
                    .filter { it.isNotBlank() }
                    .distinct()
            else -> listOf(titleOnly).filter { it.isNotBlank() }
        }
        val hits = queries.flatMap { q ->
            repository.api.searchTv(
                q,
                page,
                contentLocale,
                false,
            ).results
        }
        // distinctBy keeps the first hit per id, so original-spelling results win over normalized
        // ones.
        return with(repository) { hits.distinctBy { it.id }.excludingBlocked() }.map { it.toDomain() }
    }
}
