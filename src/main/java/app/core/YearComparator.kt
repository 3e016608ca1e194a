package app.core

import org.json.JSONObject

/**
 * Orders search subjects by how far their release year lies from [year] (closest first); subjects
 * without a year go last. [kind] 1 compares "releaseDate" entries.
 */
class YearComparator(private val year: String, private val kind: Int) : Comparator<JSONObject> {
    private fun distance(o: JSONObject): Int {
        val target = year.toIntOrNull() ?: return 0
        val y = o.optString("releaseDate").take(4).toIntOrNull() ?: return Int.MAX_VALUE
        return kotlin.math.abs(y - target)
    }

    override fun compare(a: JSONObject, b: JSONObject): Int = distance(a).compareTo(distance(b))
}
