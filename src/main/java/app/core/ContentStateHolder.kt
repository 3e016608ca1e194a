package app.core

/**
 * What a download needs to know about the title it belongs to; the fields match DownloadEntity's
 * columns. mediaType is "movie" or "tv"; episodeId is the "S1E2" hint of an episode, null for a
 * movie.
 */
data class ContentStateHolder(
    val mediaType: String,
    val mediaId: Int,
    val episodeId: String?,
    val title: String,
    val posterPath: String?,
    val subtitleUrl: String?,
    val subtitleLanguage: String?,
) {
    companion object {
        /** A copy of [source] with the subtitle URL and language replaced. */
        @JvmStatic
        fun copyOf(source: ContentStateHolder, subtitleUrl: String?, subtitleLanguage: String?): ContentStateHolder =
            source.copy(subtitleUrl = subtitleUrl, subtitleLanguage = subtitleLanguage)
    }
}
