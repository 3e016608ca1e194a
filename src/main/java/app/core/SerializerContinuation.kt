/*
 * Runs the provider's episode subtitle fetch with a null argument.
 */
package app.core

class SerializerContinuation(private val outer: PrimeBSubtitleProvider) {
    suspend fun run() = outer.fetchEpisodeSubtitles(null)
}
