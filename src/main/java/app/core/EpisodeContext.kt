/*
 * Bundles seven strings, an episode page URL and hash among them, with value equality.
 */
package app.core

    data class EpisodeContext(
        val episodePageUrl: String,
        val hash: String,
        val name: String,
        val eng: String,
        val boolVal: String,
        val mwsem: String,
        val secUrl: String,
    )
