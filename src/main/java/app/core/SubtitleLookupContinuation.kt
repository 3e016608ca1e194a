/*
 * Returns EmptyResult when the provider has no base URL or when no result qualifies; otherwise it
 * hands the winning href, together with the original query, to extractVideoLinks. Terms are
 * searched in order, and the loop stops after the first term that produces an accepted result, so
 * later terms are never searched.
 */
package app.core

import kotlin.math.abs

/**
 * يبحث بكل عبارة بحث، ويختار أفضل نتيجة مطابقة للعنوان (مع استبعاد
 * نتائج المسلسلات والحلقات)، ثم يستخرج الروابط لتلك النتيجة.
 */
class SubtitleLookupContinuation(
        private val searcher: PrimeArSubProvider,
        private val query: EpisodeQuery,
) {
    suspend fun run(): SubtitleResult {
        if (searcher.baseUrl.isBlank()) return EmptyResult

        val terms = searcher.collectSearchTerms(query)
        val targetEpisode = query.episode

        var bestHref: String? = null
        var bestScore = Int.MIN_VALUE

        for (term in terms) {
            val results = searcher.searchSeries(term)
            if (results.isEmpty()) continue

            // This list is built from all terms, not just the current one, so a result may pass on
            // another term's match. Terms shorter than two characters after normalizing are
            // dropped, and if none remain, every result is skipped.
            val normTerms =
                    terms.map { PrimeArSubProvider.normalizeArabic(it) }.filter { it.length >= 2 }
            for (result in results) {
                val combined = "${result.title} ${result.info}"
                val normResult = PrimeArSubProvider.normalizeArabic(combined)
                if (normResult.contains("مسلسل") ||
                                normResult.contains("الحلقة") ||
                                normResult.contains("الحلقه")
                ) {
                    continue
                }

                if (normTerms.isEmpty()) continue
                val titleOk =
                        normTerms.any { term ->
                            PrimeArSubProvider.matchesTitle(normResult, term)
                        }
                if (!titleOk) continue

                // Numbers are read from the raw, unnormalized text.
                val liText = "${result.title} ${result.info}"
                val liNumbers =
                        PrimeArSubProvider.movieIndexRegex.findAll(liText)
                                .mapNotNull { it.value.toIntOrNull() }
                                .toList()

                // تطابق تام للرقم = 30، فرق واحد = 15، بلا رقم = 10
                val seasonScore: Int? =
                        if (targetEpisode == null || liNumbers.isEmpty()) null
                        else if (liNumbers.contains(targetEpisode)) 30
                        else if (liNumbers.any { abs(it - targetEpisode) <= 1 })
                                15
                        else continue

                // A result whose numbers all differ from the target by more than one is skipped by
                // the continue above. For example, target 2 with numbers [3] gives 15, plus 4 when
                // either film keyword appears, for a total of 19. Ties keep the earlier result
                // because the comparison is strict.
                val score = 0 + (seasonScore ?: 10) + (
                        if (normResult.contains("فيلم") ||
                                normResult.contains("film")
                        )
                                4
                        else 0
                )
                if (score > bestScore) {
                    bestScore = score
                    bestHref = result.href
                }
            }
            if (bestHref != null) break
        }

        if (bestHref == null) return EmptyResult

        return searcher.extractVideoLinks(bestHref, query)
    }
}
