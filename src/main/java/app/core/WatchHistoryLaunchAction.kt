/*
 * Launches playback for a watch history entry. It reuses cached links when the store's info
 * matches the item's media, type, season and episode. Otherwise it tries the stored variant, then
 * a named provider, then the default engine, and passes any successful streams to resumeWith as
 * video links. Failures become a message in the error state, and the finally block clears the
 * launching flag.
 */
package app.core

import norrarix.ott.R
import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.presentation.profile.WatchHistoryReaderViewModel

/**
 * Launch a watch history item:
 * reuse cached links when they match the item, otherwise fetch streams, then resume playback with them.
 */
internal suspend fun WatchHistoryReaderViewModel.launchWatchHistory(item: WatchHistoryItem) {
    // Set before any work so observers see the launch in progress, and any earlier error is
    // cleared.
    _isLaunching.value = true
    _launchError.value = null
    try {
        val cachedInfo = videoLinksStore.getInfo()
        val cachedLinks = videoLinksStore.getLinks()
        val variantMboxId = item.mboxId
        val variantSubjectId = item.variantSubjectId

        // All five checks must match: cached season 2 episode 3 against item season 2 episode 4
        // forces a fetch, while two nulls compare equal.
        val useCached = cachedLinks.isNotEmpty() &&
            cachedInfo.mediaId == item.mediaId &&
            cachedInfo.mediaType == item.mediaType &&
            cachedInfo.season == item.season &&
            cachedInfo.episode == item.episode

        if (useCached) {
            // This return still runs the finally block, so the launching flag is reset.
            resumeWith(cachedLinks, item, variantMboxId, variantSubjectId)
            return
        }

        // A year that does not parse, such as "2019a", becomes null instead of throwing.
        val year = item.year?.toIntOrNull()
        val episodeQuery = EpisodeQuery(
            tmdbId = item.mediaId,
            imdbId = null,
            title = item.title,
            year = year,
            season = item.season,
            episode = item.episode
        )

        // Try the exact variant (mboxId + subjectId) first.
        val variantResult = if (variantMboxId != null && variantSubjectId != null) {
            engineRepository.fetchWithVariant(
                mboxId = variantMboxId,
                variantSubjectId = variantSubjectId,
                season = item.season,
                episode = item.episode,
                params = episodeQuery
            )
        } else null

        // Query the "Prime FHD" provider; fall back to the default engine
        // only when neither the variant nor the provider returned streams.
        val isMovie = item.mediaType == "movie"
        // These defaults reach only the provider and default-engine calls, while the variant call
        // and EpisodeQuery keep the nullable values.
        val season = item.season ?: 1
        val episode = item.episode ?: 1

        // Provider exceptions become null so the fallback still runs, but variant-fetch exceptions
        // reach the outer catch.
        val providerResult = runCatching {
            if (isMovie) {
                engineRepository.fetchMovieStreamFromProvider(
                    providerName = "Prime FHD",
                    tmdbId = item.mediaId,
                    title = item.title,
                    year = year
                )
            } else {
                engineRepository.fetchTvStreamFromProvider(
                    providerName = "Prime FHD",
                    tmdbId = item.mediaId,
                    title = item.title,
                    year = year,
                    season = season,
                    episode = episode
                )
            }
        }.getOrNull()

        val result = when {
            // A variant success wins even with an empty stream list, whereas the provider result
            // needs at least one stream.
            variantResult is StreamsSuccess -> variantResult
            providerResult is StreamsSuccess && providerResult.streams.isNotEmpty() -> providerResult
            else -> if (isMovie) {
                engineRepository.fetchMovieStream(
                    tmdbId = item.mediaId,
                    title = item.title,
                    year = year
                )
            } else {
                engineRepository.fetchTvStream(
                    tmdbId = item.mediaId,
                    title = item.title,
                    year = year,
                    season = season,
                    episode = episode
                )
            }
        }

        when (result) {
            is StreamsSuccess -> {
                val links = result.streams.map { it.toVideoLink() }
                resumeWith(links, item, variantMboxId, variantSubjectId)
            }
            is FetchComingSoon -> {
                _launchError.value = result.message
            }
            is FetchError -> {
                _launchError.value = result.message
            }
        }
    } catch (e: Exception) {
        // Any exception, including one thrown inside resumeWith, shows the generic error string.
        _launchError.value = AppContextHolder.instance.getString(R.string.error_generic)
    } finally {
        _isLaunching.value = false
    }
}
