package app.core

object TitleYearParser {

    /** Matches a trailing year like " 2022" or " 1999" at the end of a string. */
    val yearSuffixRegex = Regex("""\s+(19\d{2}|20\d{2})$""")

    /**
     * Splits a title string into [title] and [year].
     *
     * Examples:
     *   "RRR 2022"       → ("RRR", 2022)
     *   "Inception"      → ("Inception", null)
     *   "Pulp Fiction 1994" → ("Pulp Fiction", 1994)
     */
    fun splitTitleAndYear(raw: String): Pair<String, Int?> {
        // Only a year from 1900 to 2099 after whitespace at the very end matches; "Movie2022"
        // yields no year.
        val match = yearSuffixRegex.find(raw) ?: return raw to null
        val year = match.groupValues[1].toIntOrNull() ?: return raw to null
        val title = raw.substring(0, match.range.first).trim()
        // A blank title, as for " 2022", keeps the raw string whole but still returns the year.
        return (title.ifBlank { raw }) to year
    }
}
