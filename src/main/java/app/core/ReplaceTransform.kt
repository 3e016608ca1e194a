/*
 * Maps each regex match to a replacement string by reading the match as a number in the given
 * radix and using it as an index into values. Meant to be passed to a regex replace as the
 * transform; any match it cannot resolve is returned unchanged.
 */
package app.core

import kotlin.text.MatchResult

private const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"

internal class ReplaceTransform(
    private val owner: SourceProvider,
    private val radix: Int,
    private val limit: Int,
    private val values: List<String>,
    private val kind: Int
) : Function1<MatchResult, CharSequence> {
    override fun invoke(result: MatchResult): CharSequence {
        when (kind) {
            0 -> owner as PrimeArSubProvider
            else -> owner as Prime4UProvider
        }
        // Decode the match as a number in the given radix using the digit table above
        var index = 0
        for (ch in result.value) {
            val digit = DIGITS.indexOf(ch)
            // A character outside the first radix digits leaves the match as it was; in radix 36,
            // "1z" gives 1*36+35 = 71.
            if (digit < 0 || digit >= radix) return result.value
            index = index * radix + digit
        }
        // The index must be below both limit and the list size, and the entry must be non-empty,
        // or the match is kept.
        return if (index in 0..< limit && index < values.size && values[index].isNotEmpty()) values[index] else result.value
    }
}
