/*
 * Builds browser-style headers from referer and origin and asks fetchMasterPlaylist to load the
 * playlist at url through the provider's client. The stream is labelled by the height cap.
 */
package app.core

internal class PlayerRequestLambda(
    private val referer: String,
    private val origin: String,
    private val maxHeight: Int,
    private val provider: PrimeFrProvider,
    private val url: String
) {
    operator fun invoke(): Any? {
        val headers = mapOf(
            "User-Agent" to "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
            "Referer" to referer,
            "Origin" to origin
        )
        // Any non-positive maxHeight becomes 0. For example, -1 gives 0 and the label "Prime FR
        // Dub Auto", while 720 gives "Prime FR Dub 720p".
        val height = if (maxHeight > 0) maxHeight else 0
        // Despite its name, this holds provider.client and not a response.
        val response = provider.client
        return fetchMasterPlaylist(
            response,
            url,
            headers,
            "Prime FR Dub",
            referer,
            origin,
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/124.0.0.0 Safari/537.36",
            height,
            if (height > 0) "Prime FR Dub ${height}p" else "Prime FR Dub Auto"
        )
    }
}
