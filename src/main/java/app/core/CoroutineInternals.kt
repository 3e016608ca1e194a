/*
 * Loads the streams for one TV episode and publishes them to the view model's watch state,
 * stopping at the first source that yields links. When the title carries the animation genre,
 * AnimeSlayer is tried first, retried with the en-US title if needed. Otherwise a chosen provider,
 * then Prime FHD, is asked. An alternative catalog title is resolved in the background to allow a
 * second Prime FHD attempt. Finally an auto-fallback across the other providers runs. Every
 * success except AnimeSlayer also starts prefetching alternate sources.
 */
package app.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import norrarix.ott.R
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.domain.model.TvDetail
import norrarix.ott.presentation.details.TvDetailViewModel

/** Episode watch loading: AnimeSlayer for animation titles, then the chosen provider, then Prime FHD, then auto-fallback. */
private class CoroutineInternals(
    private val tvId: Int,
    private val season: Int,
    private val episode: Int,
    private val query: String,
    private val providerName: String?,
    private val episodeText: String?,
    private val viewModel: TvDetailViewModel,
) {
    /** Genre id that sends the lookup to AnimeSlayer first. */
    private val GENRE_ANIMATION = 16
    suspend fun load(scope: CoroutineScope) {
        // The query is trimmed once here, and every provider call and prefetch below uses this
        // value.
        val q = query.trim()
        val engineRepository = viewModel.engineRepository
        // The episode text becomes an int only when it parses whole, so "12" gives 12 and "12a" or
        // null gives null.
        val epNum = episodeText?.toIntOrNull()

        // Animation genre: try AnimeSlayer first.
        val tvDetailState = (viewModel._state.value as? Success<*>)?.data as TvDetail?
        val isAnimation =
            tvDetailState?.genres?.any { it.id == GENRE_ANIMATION } == true
        // This is false when the detail state is not a success or has no genres, which skips
        // straight to the provider chain.
        if (isAnimation) {
            var result = fetchStream(
                tvId, season, episode, episodeText, q, viewModel,
            )

            if (result !is StreamsSuccess) {
                // Retry with the en-US title when it is not already part of the query.
                val detailUS = try {
                    viewModel.tvRepository.getTvDetail(tvId, "en-US").getOrNull()
                } catch (e: Exception) {
                    null
                }
                val entitledTitle = detailUS?.name?.trim()
                // An empty query is contained in any title, so a blank q never triggers the retry.
                // The check is case-sensitive, so "Naruto" differs from a q of "naruto".
                if (!entitledTitle.isNullOrBlank() && !entitledTitle.contains(q)) {
                    result = fetchStream(
                        tvId, season, episode, episodeText, entitledTitle, viewModel,
                    )
                }
            }

            if (result is StreamsSuccess) {
                // This path publishes links without calling prefetch, so the alternates flag is
                // cleared here directly.
                viewModel._alternatesLoading.value = false
                setWatchState(result.streams)
                return
            }
        }

        // If a specific provider chip was chosen, respect it first.
        if (!providerName.isNullOrBlank()) {
            val preferred = runCatching {
                engineRepository.fetchTvStreamFromProvider(
                    providerName,
                    tvId,
                    q,
                    epNum,
                    season,
                    episode,
                )
            }.getOrNull()
            // A success with an empty list is treated like a failure and falls through to the
            // warm-up and Prime FHD.
            if (preferred is StreamsSuccess) {
                val links = preferred.streams
                if (links.isNotEmpty()) {
                    prefetch(setWatchState(links), q)
                    return
                }
            }
        }

        viewModel.warmUpTvProviders(TvProviderList.providers, tvId, q, episodeText, season, episode)

        // Resolve an alternative title in the background while Prime FHD is tried.
        val catalogJob = scope.async {
            // The resolve starts before Prime FHD so both run at once. If Prime FHD succeeds, its
            // result is never awaited.
            PrefetchTask(
                tvId, season, episode, episodeText, q, viewModel,
            ).resolve()
        }

        val primeFhd = runCatching {
            engineRepository.fetchTvStreamFromProvider(
                "Prime FHD",
                tvId,
                q,
                epNum,
                season,
                episode,
            )
        }.getOrElse {
            // Any exception becomes a non-success result carrying a localized message, so control
            // falls through to the catalog retry.
            FetchComingSoon(AppContextHolder.instance.getString(R.string.engine_no_extra_links))
        }
        if (primeFhd is StreamsSuccess) {
            val ok = primeFhd.streams
            if (ok.isNotEmpty()) {
                prefetch(
                    setWatchState(ok),
                    q,
                )
                return
            }
        }

        // This suspends until the background resolve finishes. A null title skips the second Prime
        // FHD attempt.
        val resolved = catalogJob.await()
        if (resolved != null) {
            val primeFhdAfterCatalog = runCatching {
                engineRepository.fetchTvStreamFromProvider(
                    "Prime FHD",
                    tvId,
                    resolved,
                    epNum,
                    season,
                    episode,
                )
            }.getOrElse {
                FetchComingSoon(AppContextHolder.instance.getString(R.string.engine_no_extra_links))
            }
            if (primeFhdAfterCatalog is StreamsSuccess) {
                val ok = primeFhdAfterCatalog.streams
                if (ok.isNotEmpty()) {
                    // Prefetch keeps the original query, not the resolved title.
                    prefetch(
                        setWatchState(ok),
                        q,
                    )
                    return
                }
            }
        }

        // Last resort: auto-fallback across the other providers.
        val fallback = runCatching {
            // Prime FHD is excluded because it was already tried with both titles.
            engineRepository.fetchTvStream(tvId, q, epNum, season, episode, setOf("Prime FHD"))
        }.getOrElse {
            if (it is CancellationException) throw it
            FetchError(it.message ?: "Failed to load episode", true)
        }

        when (fallback) {
            is StreamsSuccess -> {
                // Blank URLs are dropped and duplicates keep their first entry. For example, URLs
                // "a", "a" and "" leave one link.
                val links = fallback.streams
                    .filter { it.url.isNotBlank() }
                    .distinctBy { it.url }
                if (links.isNotEmpty()) {
                    prefetch(setWatchState(links), q)
                } else {
                    viewModel._watchState.value = WatchState.Error(
                        "No playable streams found",
                        false,
                    )
                }
            }
            is FetchComingSoon -> showError(fallback.message, false)
            is FetchError -> showError(fallback.message, fallback.canRetry)
        }
    }

    /**
     * Converts the streams, publishes them as loaded, and returns the same links so callers can
     * pass them straight to prefetch.
     */
    private fun setWatchState(sources: List<EngineStream>): List<VideoLink> {
        val links = sources.map { it.toVideoLink() }
        viewModel._watchState.value = WatchState.Loaded(links)
        return links
    }

    /**
     * The URLs of the links just shown are collected into a set, so duplicate URLs collapse to one
     * entry.
     */
    private fun prefetch(links: List<VideoLink>, q: String) {
        viewModel.prefetchAlternateTvSources(
            tvId,
            q,
            episodeText,
            season,
            episode,
            links.mapTo(HashSet()) { l -> l.url },
        )
    }

    private fun showError(message: String, retry: Boolean) {
        viewModel._watchState.value = WatchState.Error(message, retry)
    }

    /**
     * The parameters shadow the class properties so the caller can pass the en-US title in place
     * of the stored query. Exceptions are turned into a retryable error.
     */
    private suspend fun fetchStream(
        tvId: Int, season: Int, episode: Int, episodeText: String?,
        query: String, viewModel: TvDetailViewModel,
    ): FetchResult {
        return runCatching {
            viewModel.engineRepository.fetchTvStreamFromProvider(
                "AnimeSlayer", tvId, query, episodeText?.toIntOrNull(), season, episode,
            )
        }.getOrElse { FetchError(it.message ?: "AnimeSlayer failed", true) }
    }
}
/**
 * Wraps the view model's catalog-title lookup so it can run as the deferred background job started
 * during load.
 */
private class PrefetchTask(
    private val tvId: Int,
    private val season: Int,
    private val episode: Int,
    private val episodeText: String?,
    private val primaryQuery: String,
    private val viewModel: TvDetailViewModel,
) {
    /** Alternative title for the second Prime FHD attempt, or null when there is none. */
    suspend fun resolve(): String? {
        return viewModel.resolveTvCatalogTitle(tvId, season, episode, episodeText, primaryQuery)
    }
}
