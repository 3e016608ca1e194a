package app.core

import kotlin.math.abs

/**
 * يختار أفضل نتيجة بحث للحلقة بنظام نقاط:
 * مطابقة رقم الحلقة 30، رقم قريب (±1) 15، بلا رقم 10، و+5 للأفلام.
 * يتوقّف عند أول اسم تعطي نتائجه مرشَّحاً مقبولاً.
 */
internal suspend fun EpisodeMatchLambda(
    provider: Prime4UProvider,
    query: EpisodeQuery
): SourceResult {
    // A blank base URL returns EMPTY without searching.
    if (provider.baseUrl.isBlank()) return EmptyResult
    val names = provider.collectCandidates(query)
    val episode = query.episode
    var bestUrl: String? = null
    var bestScore = 0

    for (name in names) {
        val candidates = provider.search(name).takeIf { it.isNotEmpty() } ?: continue
        val normalizedQueries = names.map { Prime4UProvider.normalizeArabic(it) }
        // Queries shorter than two characters after normalization are dropped; if none remain,
        // every candidate is rejected.
        val significantQueries = normalizedQueries.filter { it.length >= 2 }

        for (candidate in candidates) {
            val title = Prime4UProvider.normalizeArabic("${candidate.title} ${candidate.subtitle}")
            // Series and episode pages are never chosen.
            if (title.contains("مسلسل") || title.contains("الحلقه") || title.contains("/episode/")) continue
            if (significantQueries.isEmpty() ||
                significantQueries.none { Prime4UProvider.matchesTitleWords(title, it) }
            ) continue
            val haystack = "${candidate.title} ${candidate.subtitle}"
            val numbers = Prime4UProvider.punctuationRegex.findAll(haystack).mapNotNull { it.value.toIntOrNull() }.toList()
            // Example: episode 5 and a title containing 4 scores 15; if it is a film, the score is
            // 20. The highest possible score is 35.
            val score = when {
                episode == null || numbers.isEmpty() -> 10  // بلا رقم مطلوب لا يُمكن التمييز
                episode in numbers -> 30                    // مطابقة صريحة للرقم
                numbers.any { abs(it - episode) <= 1 } -> 15 // رقم قريب (±1)
                else -> continue                             // رقم بعيد = ليس نفس الحلقة
            } + (if (title.contains("فيلم") || candidate.subtitle.contains("/film/")) 5 else 0)
            // Strict comparison means the earlier candidate keeps the lead on a tie.
            if (score > bestScore) {
                bestUrl = candidate.url
                bestScore = score
            }
        }

        // Later names are not searched once any candidate has scored.
        if (bestUrl != null) break // أول اسم يعطي مرشَّحاً مقبولاً يكفي
    }

    val url = bestUrl ?: return EmptyResult
    return provider.resolveEpisodeLinks(url, query)
}
