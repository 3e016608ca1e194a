/*
 * Sorts many unrelated list types through one comparator whose sortKind picks both the expected
 * element type and the key. Each case casts both arguments to that type, so a comparator must only
 * be used on lists of the matching type. Most cases put the second argument's key first, which
 * gives descending order, and the rest compare ascending.
 */
package app.core

import java.util.Locale
import kotlin.comparisons.compareValues
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.data.remote.aflaam.qualityRankOf
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.Season

internal class ListSortComparator(private val sortKind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val x = a
        val y = b
        when (sortKind) {
            // Case 0 takes its left value from a, which is the same object as x, so higher quality
            // sorts first, as in the other EngineStream cases.
            0 -> return compareValues((y as EngineStream).quality, (a as EngineStream).quality)
            1 -> {
                // Compares character by character starting at index 4, then by length.
                val s1 = x as String
                val s2 = y as String
                // Strings of five characters or fewer skip the loop entirely and are ordered by
                // length alone; "xxxx1" and "yyyy1" compare equal.
                val n = minOf(s1.length, s2.length)
                for (i in 4 until n) { val c1 = s1[i]; val c2 = s2[i]; if (c1 == c2) continue; return c1.compareTo(c2) }
                return s1.length.compareTo(s2.length)
            }
            // Lower priority sorts first.
            2 -> return (x as PriorityItem).priority - (y as PriorityItem).priority
            3 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            // Larger pinned values sort first.
            4 -> return compareValues((y as RankedEvent).pinned, (x as RankedEvent).pinned)
            5 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            6 -> {
                // Items without a RecyclerView go last; then headers first; then by index descending and offset ascending.
                val ra = (x as ScrollItem).recyclerView
                val rb = (y as ScrollItem).recyclerView
                if ((ra == null) != (rb == null)) {
                    return if (ra == null) 1 else -1
                }
                // Worked example: non-header items with x.index 2 and y.index 5 give 3, so x sorts
                // after y; at equal index the smaller offset comes first.
                if (x.isHeader == y.isHeader) {
                    val byI = y.index - x.index
                    if (byI != 0) return byI
                    return (x.offset - y.offset).let { if (it != 0) it else 0 }
                }
                // Headers lead only when exactly one of the two items is a header.
                return if (x.isHeader) -1 else 1
            }
            7 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            // Links are ranked through qualityRankOf rather than by their raw quality text, with
            // higher ranks first.
            8 -> return compareValues(qualityRankOf((y as VideoLink).quality), qualityRankOf((x as VideoLink).quality))
            9 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            10 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            11 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            // false sorts before true, so variants whose name equals that exact label come first
            // and the rest keep their relative order.
            12 -> return compareValues((x as DubVariant).name != "مدبلج للعربية", (y as DubVariant).name != "مدبلج للعربية")
            // URLs containing "liiivideo" sort before all others.
            13 -> return compareValues(!(x as String).contains("liiivideo"), !(y as String).contains("liiivideo"))
            14 -> return compareValues((y as QualityOption).rank, (x as QualityOption).rank)
            // A missing "data-lang" entry gives null and therefore rank 2, placing it with the
            // unrecognized languages.
            15 -> return compareValues(langRank((x as Map<*, *>)["data-lang"] as String?), langRank((y as Map<*, *>)["data-lang"] as String?))
            // Higher variantPriority sorts first.
            16 -> return compareValues(variantPriority(y as DubVariant), variantPriority(x as DubVariant))
            17 -> return compareValues((y as QualityOption).rank, (x as QualityOption).rank)
            // Seasons sort by ascending season number.
            18 -> return compareValues((x as Season).seasonNumber, (y as Season).seasonNumber)
            // Larger createdAt values sort first here and in cases 20 and 25, while case 21 puts
            // smaller values first.
            19 -> return compareValues((y as UserPlaylist).createdAt, (x as UserPlaylist).createdAt)
            20 -> return compareValues((y as UserPlaylist).createdAt, (x as UserPlaylist).createdAt)
            21 -> return compareValues((x as UserPlaylist).createdAt, (y as UserPlaylist).createdAt)
            22 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            // Larger sort keys come first, and case 27 orders names ascending.
            23 -> return compareValues((y as KeyedItem).sortKey, (x as KeyedItem).sortKey)
            24 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            25 -> return compareValues((y as UserPlaylist).createdAt, (x as UserPlaylist).createdAt)
            26 -> return compareValues((y as EngineStream).quality, (x as EngineStream).quality)
            27 -> return compareValues((x as NamedItem).name, (y as NamedItem).name)
            else -> return (x as Long).compareTo(y as Long)
        }
    }

    // French audio first, then French subtitles, then everything else.
    private fun langRank(lang: String?): Int = when (lang?.lowercase(Locale.ROOT)) {
        "french", "truefrench", "vf" -> 0
        "vostfr" -> 1
        else -> 2
    }
}
