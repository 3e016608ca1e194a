/*
 * Carries either a list of match items or an error message.
 */
package norrarix.ott.presentation.events

sealed class JdwelResult {
    data class Success(val matches: List<YsMatchItem>) : JdwelResult()
    data class Error(val message: String) : JdwelResult()
}
