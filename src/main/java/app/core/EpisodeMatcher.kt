/*
 * Finds the page for one season and episode by searching under each collected name, first with the
 * episode number added and then by the name alone, and returns the links extracted from the best
 * hit. A hit must contain a normalized name and an episode pattern, and season markers then reject
 * it or weight its score. Returns EmptyResult if the base URL is blank, the season or episode is
 * missing, or no search yields a usable hit.
 */
package app.core

/** مطابقة الحلقة: بنجرب بحث بكذا صيغة لحد ما نلاقي صفحة فيها الحلقة المطلوبة. */
suspend fun PrimeArSubProvider.matchEpisode(query: EpisodeQuery): SourceResult
{
    if (baseUrl.isBlank()) return EmptyResult
    val season = query.season ?: return EmptyResult
    val episode = query.episode ?: return EmptyResult
    val allNames = collectSearchTerms(query)

    // For season 2, episode 5, this accepts forms such as "s02e05", "e05" or "ep 5", and the
    // trailing word boundary keeps episode 5 from matching "e50".
    val episodeRegex = Regex(
        """(?:الحلق[ةه]\s*""" + episode + """\b|s0?${season}e0?$episode\b|\be0?$episode\b|\bep\s*0?$episode\b)""",
        RegexOption.IGNORE_CASE
    )
    val seasonMarkers = episodeNumberVariants[season] ?: emptyList()
    val seasonMarkersWithForm = seasonMarkers + listOf(
        "الموسم $season",
        "موسم $season",
        "s${season.toString().takeLast(2)}",
        "s${season.toString().padStart(2, '0')}",
        "season $season"
    )
    val namesNormalized = allNames.map(::normalizeArabic).filter { it.length >= 2 }
    // Builds markers for seasons 1 to 10 other than the requested one, and drops spelled variants
    // of two characters or fewer.
    val otherSeasonMarkers = ((1..10).filter { it != season }).flatMap { n ->
        (episodeNumberVariants[n] ?: emptyList()).filter { it.length > 2 }.map { numForm ->
            "الموسم $numForm"
        } + listOf("الموسم $n", "s${n.toString().takeLast(2)}", "season $n")
    }

    for (name in allNames) {
        for (query_string in listOf("$name الحلقة $episode", name)) {
            val results = searchSeries(query_string)
            if (results.isEmpty()) continue
            val best = results.mapNotNull { r ->
                val haystack = normalizeArabic("${r.title} ${r.slug.replace('-', ' ')}")
                if (namesNormalized.none { nm -> matchesTitle(haystack, nm) }) return@mapNotNull null
                val nameMatches = episodeRegex.containsMatchIn("${r.title} ${r.slug.replace('-', ' ')}") ||
                    "${r.title} ${r.slug.replace('-', ' ')}".contains("-$episode-") ||
                    "${r.title} ${r.slug.replace('-', ' ')}".contains(Regex("e${episode.toString().takeLast(2)}(?!\\d)"))
                if (!nameMatches) return@mapNotNull null
                val matchesOtherSeason = otherSeasonMarkers.any { marker -> haystack.contains(normalizeArabic(marker)) }
                val matchesThisSeason = seasonMarkersWithForm.any { sm ->
                    val smn = normalizeArabic(sm)
                    // الرقم المجرد لازم يجي بعد كلمة الموسم
                    if (smn.all(Char::isDigit)) haystack.contains("الموسم $smn") || haystack.contains("موسم $smn") else haystack.contains(smn)
                }
                // A hit that names only some other season is dropped; for season 2 or later a hit
                // must name this season, while season 1 also accepts hits with no season marker.
                if (matchesOtherSeason && !matchesThisSeason) return@mapNotNull null
                if (season > 1 && !matchesThisSeason) return@mapNotNull null
                // A hit naming this season plus the series word scores 25 + 3 = 28, and an
                // unmarked one scores 10; maxByOrNull keeps the first of equal scores, and if
                // nothing survives the next query is tried.
                val score = (if (matchesThisSeason) 25 else 10) + (if (haystack.contains("مسلسل")) 3 else 0)
                r to score
            }.maxByOrNull { it.second }?.first ?: continue
            return extractVideoLinks(best.url, query)
        }
    }
    return EmptyResult
}
