/*
 * Wraps one string argument and a kind code into a single-argument function, casting its input to
 * the type that kind expects. Any unknown kind ignores the input and returns the argument.
 */
package app.core

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import org.json.JSONObject
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource
import norrarix.ott.presentation.events.YsMatchItem
import norrarix.ott.presentation.events.matchItemKey

class MultiCaseFunction(
    private val argument: String?,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p: Any?): Any? =
        when (kind) {
            0 -> matchItemKey(argument, p as YsMatchItem)
            // Pairs the URL resolved from group 1 with group 2 as an int, defaulting to 0 when not
            // numeric.
            1 -> {
                val result = p as MatchResult
                StreamParser.resolveUrl(
                    result.groupValues[1],
                    argument,
                ) to (result.groupValues[2].toIntOrNull() ?: 0)
            }

            // Gives 0 when the trimmed releaseDate equals the argument, else 1; a null argument
            // always yields 1.
            2 -> {
                val json = p as JSONObject
                if (
                    argument != null &&
                    json.optString("releaseDate").trim().toString() == argument
                ) {
                    0
                } else {
                    1
                }
            }

            3 -> coil.compose.a(argument, p as SemanticsPropertyReceiver)
            4 -> XtreamCatalogSource.passThrough(argument, p as XtreamStream)
            else -> argument
        }
}
