/*
 * Draws row index of items in one of two shapes chosen by mode. Modes 0 and 1 treat items as
 * VideoLink rows with target as the selection callback, building the same PressAction except for
 * its final flag; any other mode treats items as OpenSubtitle rows for the VideoLink in target.
 * Each press action is remembered so it survives recomposition until one of its keys changes.
 */
package app.core

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import java.util.Locale
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.VideoLinkItemsContent(
    mode: Int,
    items: List<*>,
    target: Any?,
    onDetailsChanged: Function2<*, *, *>,
    state: ContentStateHolder,
    scope: CoroutineScope,
    title: String,
    dialogState: MutableState<*>,
    hostState: SnackbarHostState,
    index: Int,
) {
    // A mode that does not match the list type fails with ClassCastException on the casts below.
    when (mode) {
        0 -> {
            val item = items[index] as VideoLink
            val onSelect = target as Function1<*, *>
            val press = remember(onSelect, onDetailsChanged, state, scope, title, item) {
                PressAction(item, onSelect, onDetailsChanged, state, scope, dialogState, hostState, title, 1)
            }
            DownloadableLinkItem(item, press)
        }
        1 -> {
            val item = items[index] as VideoLink
            val onSelect = target as Function1<*, *>
            val press = remember(onSelect, onDetailsChanged, state, scope, title, item) {
                PressAction(item, onSelect, onDetailsChanged, state, scope, dialogState, hostState, title, 0)
            }
            DownloadableLinkItem(item, press)
        }
        else -> {
            val subtitle = items[index] as OpenSubtitle
            val languageName = subtitle.languageName
            // Locale.ROOT keeps the uppercase code the same on every device locale, so "en"
            // becomes "EN".
            val languageCode = subtitle.iso639.uppercase(Locale.ROOT)
            val link = target as VideoLink
            val press = remember(onDetailsChanged, link, state, subtitle, scope, title) {
                PressAction(onDetailsChanged, link, state, subtitle, scope, dialogState, hostState, title)
            }
            DownloadSubtitleLanguageItem(languageName, languageCode, false, press)
        }
    }
}
