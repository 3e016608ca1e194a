/*
 * Finds playable streams for a movie by trying providers in a fixed fallback order, and writes the
 * result into the view model's watch state. Titles in genre 16 go to AnimeSlayer first, using the
 * trimmed title and then the English title. Next, Prime FHD is tried with the trimmed title and
 * then with an alternate title resolved in parallel. Last, the remaining providers are queried
 * with Prime disabled. Each success publishes once and returns early, and the Prime and curated
 * paths also prefetch alternates, excluding the URLs already playing.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import norrarix.ott.R
import norrarix.ott.domain.model.MovieDetail
import norrarix.ott.presentation.details.MovieDetailViewModel

internal suspend fun CoroutineScope.loadMovieStreams(
    movieId: Int,
    year: String?,
    language: String?,
    title: String,
    viewModel: MovieDetailViewModel
) {
    val cleanTitle = title.trim()
    // If the state is not a SuccessState, this is null and the AnimeSlayer branch is skipped
    // entirely.
    val currentDetail = (viewModel._state.value as? SuccessState)?.data as MovieDetail?

    // Titles in genre 16 try the AnimeSlayer provider first.
    if (currentDetail?.genres?.any { it.id == 16 } == true) {
        val anime = fetchAnimeSlayerStreams(movieId, year, language, cleanTitle, viewModel)
        if (anime is StreamsSuccess) {
            // This path starts no alternate prefetch, so the loading flag is cleared here.
            viewModel._alternatesLoading.value = false
            viewModel._watchState.value = PlaybackLoaded(anime.streams.map(EngineStream::toVideoLink))
            return
        }
        // Retry with English title if original title yielded nothing
        val enTitle = try {
            // A thrown exception or a failed Result both give null, which skips the English retry.
            viewModel.movieRepository.getMovieDetail(movieId, "en-US")
                .getOrNull()?.title
        } catch (e: Exception) {
            null
        }?.trim()
        // A retry only happens for a genuinely different title; "Naruto" against "NARUTO" is
        // skipped as the same.
        if (!enTitle.isNullOrBlank() && !enTitle.equals(cleanTitle, ignoreCase = true)) {
            val animeEn = fetchAnimeSlayerStreams(movieId, year, language, enTitle, viewModel)
            if (animeEn is StreamsSuccess) {
                viewModel._alternatesLoading.value = false
                viewModel._watchState.value = PlaybackLoaded(animeEn.streams.map(EngineStream::toVideoLink))
                return
            }
        }
    }

    viewModel.warmUpMovieProviders(PrimeStreamNames.streamNames.filterIsInstance<String>(), movieId, cleanTitle, year, language)
    // Look up an alternate title in the background; it is awaited only for the Prime retry.
    val enTitleJob = async { viewModel.resolveMovieTitleForProviders(movieId, cleanTitle) }

    // Try Prime first.
    val year0 = year?.toIntOrNull()
    val primeFirst = runCatching {
        viewModel.engineRepository.fetchMovieStreamFromProvider("Prime FHD", movieId, cleanTitle, year0, language)
    }.getOrElse { FetchComingSoon(AppContextHolder.instance.getString(R.string.engine_no_extra_links)) }
    // An empty stream list counts as failure here, so it moves on to the next attempt.
    if (primeFirst is StreamsSuccess && primeFirst.streams.isNotEmpty()) {
        publishStreams(viewModel, movieId, cleanTitle, year, language, primeFirst.streams)
        return
    }

    // Retry Prime with the resolved title.
    val enTitle = enTitleJob.await()
    if (enTitle != null) {
        val primeWithEn = runCatching {
            viewModel.engineRepository.fetchMovieStreamFromProvider("Prime FHD", movieId, enTitle, year0, language)
        }.getOrElse { FetchComingSoon(AppContextHolder.instance.getString(R.string.engine_no_extra_links)) }
        if (primeWithEn is StreamsSuccess && primeWithEn.streams.isNotEmpty()) {
            publishStreams(viewModel, movieId, cleanTitle, year, language, primeWithEn.streams)
            return
        }
    }

    // Prime is disabled because both Prime attempts have already failed by this point.
    val curated = runCatching {
        viewModel.engineRepository.fetchMovieStream(
            movieId = movieId,
            title = cleanTitle,
            year = year?.toIntOrNull(),
            language = language,
            disabledProviders = setOf("Prime FHD"),
        )
    }.getOrElse {
        FetchError(it.message ?: "Failed to load movie", retryable = true)
    }

    when (curated) {
        is StreamsSuccess -> {
            // Blank and repeated URLs are dropped, so the streams "a", "" and "a" leave only one
            // "a".
            val unique = curated.streams
                .filter { it.url.isNotBlank() }
                .distinctBy { it.url }
            if (unique.isNotEmpty()) {
                val videoLinks = unique.map(EngineStream::toVideoLink)
                viewModel._watchState.value = PlaybackLoaded(videoLinks)
                val playingUrls = videoLinks.mapTo(HashSet()) { it.url }
                viewModel.prefetchAlternateMovieSources(movieId, cleanTitle, year, language, playingUrls)
            } else {
                // Every stream URL was blank, so retrying would return the same result.
                viewModel._watchState.value = PlaybackError("No playable streams found", retryable = false)
            }
        }

        is FetchComingSoon -> {
            viewModel._watchState.value = PlaybackError(
                message = curated.message,
                retryable = false
            )
        }

        is FetchError -> {
            viewModel._watchState.value = PlaybackError(
                message = curated.message,
                retryable = curated.retryable
            )
        }
    }
}

/**
 * Any exception becomes a retryable FetchError, and callers only act on StreamsSuccess, so every
 * other result leads on to the next fallback.
 */
private suspend fun fetchAnimeSlayerStreams(
    movieId: Int,
    year: String?,
    language: String?,
    cleanTitle: String,
    viewModel: MovieDetailViewModel
): FetchResult = runCatching {
    viewModel.engineRepository.fetchMovieStreamFromProvider(
        provider = "AnimeSlayer",
        movieId = movieId,
        title = cleanTitle,
        year = year?.toIntOrNull(),
        language = language
    )
}.getOrElse { FetchError(it.message ?: "AnimeSlayer failed", retryable = true) }

/**
 * Publishes the streams as given, without the blank or duplicate URL filter of the curated path,
 * then prefetches alternates excluding the URLs now playing.
 */
private fun publishStreams(
    viewModel: MovieDetailViewModel,
    movieId: Int,
    cleanTitle: String,
    year: String?,
    language: String?,
    streams: List<EngineStream>
) {
    val videoLinks = streams.map(EngineStream::toVideoLink)
    viewModel._watchState.value = PlaybackLoaded(videoLinks)
    val playingUrls = videoLinks.mapTo(HashSet()) { it.url }
    viewModel.prefetchAlternateMovieSources(movieId, cleanTitle, year, language, playingUrls)
}
