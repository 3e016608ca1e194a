/*
 * Carries a single token string, which is empty by default.
 */
package norrarix.ott.data.remote.pocketbase

data class PbAuthResponse(
    val token: String = "",
)
