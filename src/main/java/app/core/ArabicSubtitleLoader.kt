/*
 * Loads the subtitle list for the current video link into subtitlesState once, and raises
 * loadingFlag while it does. It stops early if there is no link, if subtitles are already set, or
 * if there is no fetcher. Any fetch failure other than cancellation becomes an empty list. When
 * the link has a non-blank subtitleUrl, that URL is put first as an Arabic entry, unless a fetched
 * entry already has code "ar".
 */
package app.core

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle

class ArabicSubtitleLoader(
    private val subtitleFetcher: (suspend () -> List<OpenSubtitle>)?,
    private val loadingState: MutableState<VideoLink?>,
    private val subtitlesState: MutableState<List<OpenSubtitle>?>,
    private val loadingFlag: MutableState<Boolean>
) {

    suspend fun load() {
        val videoLink = loadingState.value ?: return
        // A non-null list means this link was already loaded, so repeated calls do nothing until
        // the state is cleared.
        if (subtitlesState.value != null) return

        val fetcher = subtitleFetcher ?: return

        loadingFlag.value = true

        val subtitles = try {
            fetcher()
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine still stops; every other error falls
            // through to the empty list.
            throw e
        } catch (e: Throwable) {
            emptyList<OpenSubtitle>()
        }

        val list = mutableListOf<OpenSubtitle>()

        val subUrl = videoLink.subtitleUrl?.takeIf { it.isNotBlank() }

        // The link's own subtitle goes first as Arabic unless the fetched list already has an Arabic one
        if (subUrl != null) {
            val hasArabicOpen = subtitles.any { it.iso639.equals("ar", ignoreCase = true) }

            // Example: with fetched [en, ar] the result is [en, ar] and the link's URL is dropped;
            // with fetched [en] it is [Arabic(subUrl), en].
            if (hasArabicOpen) {
                list.addAll(subtitles)
                subtitlesState.value = list
                loadingFlag.value = false
                return
            }

            list.add(
                OpenSubtitle(
                    languageName = "Arabic",
                    iso639 = "ar",
                    subDownloadLink = subUrl
                )
            )
        }

        list.addAll(subtitles)
        subtitlesState.value = list
        loadingFlag.value = false
    }
}
