/*
 * Turns one argument into a key, label, number, flag or navigation setting according to the kind
 * code. It holds no state, so two instances with equal kinds behave identically. Several kinds
 * share a body, and kind 18 reuses kind 19 through a fresh instance. Every code from 0 to 28 has a
 * branch, and any other code reads the argument as a JSONObject.
 */
package app.core

import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.PopUpToBuilder
import org.json.JSONObject
import norrarix.ott.data.remote.aflaam.ServerGroup
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.data.remote.sources.MultiSourceEngine
import norrarix.ott.data.remote.subtitles.OpenSubtitle
import norrarix.ott.domain.model.WatchHistoryItem
import norrarix.ott.presentation.events.drawDetailsSheet

/**
 * Single-argument selectors and callbacks dispatched on [kind].
 */
internal class SelectorLambda(private val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Single-field projections
        12 -> (p1 as IptvChannel).key
        13 -> (p1 as IptvChannel).key
        9  -> (p1 as FootfyEvent).key
        8  -> (p1 as IptvChannel).key
        11 -> (p1 as FootfyEvent).key
        7  -> (p1 as IptvPackage).key
        10 -> (p1 as IptvPackage).key
        14 -> (p1 as IptvPackage).key

        21, 23 -> (p1 as ServerGroup).familyKey
        24 -> (p1 as VideoLink).url
        18 -> {
            val builder = p1 as NavOptionsBuilder
            // Pops back to the movie detail route and, through kind 19, removes that entry as
            // well. Launching single top keeps a duplicate destination off the stack.
            builder.popUpTo("movie_detail/{movieId}") { SelectorLambda(19).invoke(this) }
            builder.launchSingleTop = true
            Unit
        }

        // For example, language "en" and link L give "en_L".
        22  -> (p1 as OpenSubtitle).let { "${it.iso639}_${it.subDownloadLink}" }
        20  -> (p1 as VideoLink).url
        // True for image or thumbnail URLs
        27  -> {
            val s = (p1 as String).lowercase()
            // For example, "Poster.JPG" gives true after lowercasing, while "clip.mp4" gives
            // false.
            s.endsWith(".jpg") || s.endsWith(".png") || s.contains("thumb") || s.contains("sprite")
        }

        28  -> MultiSourceEngine.providerName(p1 as SourceProvider)

        26 -> (p1 as MatchResult).value

        // The regex needs a first capture group; a regex without one throws here.
        15 -> (p1 as MatchResult).groupValues[1].trim()
        4  -> (p1 as WatchHistoryItem).let { "${it.mediaType}_${it.mediaId}" }
        5 -> { (p1 as VideoLink); Unit }

        3  -> (p1 as LazyListScope).items(5, itemContent = ComposableSingletons.composableLambda21)
        17 -> (p1 as DrawScope).drawDetailsSheet()
        // For example, "12" gives 12 and "1.5" gives null.
        25 -> (p1 as MatchResult).value.toIntOrNull()
        6  -> (p1 as String).replace(TextRegexes.tagRegex, "")
        2  -> (p1 as LazyListScope).items(5, itemContent = ComposableSingletons.composableLambda19)
        19 -> {
            (p1 as PopUpToBuilder).inclusive = true
            Unit
        }
        1  -> (p1 as kotlin.Pair<*, *>).let { (it.second as Number).toInt() }
        // The second component must be a Number. The pair (x, 3) gives true, while (x, 0) or a
        // negative value gives false.
        0  -> (p1 as kotlin.Pair<*, *>).let { (it.second as Number).toInt() > 0 }
        // Unwraps one layer only; a Context that is not a wrapper gives null.
        16 -> (p1 as Context).let { (it as? ContextWrapper)?.baseContext }
        else -> (p1 as JSONObject).let { "${it.optString("subjectId")}:${it.optString("title")}:${it.optString("releaseDate")}" }
    }
}
