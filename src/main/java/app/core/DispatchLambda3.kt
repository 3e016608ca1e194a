/*
 * Runs one of sixteen fixed single-argument behaviours, chosen by the kind code given at
 * construction, with the bound target cast to the type that behaviour needs. Both target and
 * argument are cast only when the callback is invoked, so a mismatched pair throws
 * ClassCastException at the call, not at construction. The branches forward to view models, build
 * serialization descriptors or rank track labels, and branches that only cause effects return
 * Unit.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope
import androidx.media3.ui.PlayerView
import coil.disk.DiskLruCache
import java.io.IOException
import org.json.JSONObject
import norrarix.ott.data.catalog.user.UserPlaylist
import norrarix.ott.domain.model.Movie
import norrarix.ott.domain.model.Season
import norrarix.ott.presentation.details.MovieDetailViewModel
import norrarix.ott.presentation.details.TvDetailViewModel
import norrarix.ott.presentation.events.League
import norrarix.ott.presentation.events.MatchDay
import norrarix.ott.presentation.events.MatchDetailModel
import norrarix.ott.presentation.events.MatchesViewModel
import norrarix.ott.presentation.events.StandingsViewModel
import norrarix.ott.presentation.events.detailsSheetItems
import norrarix.ott.presentation.favorites.FavoritesViewModel
import norrarix.ott.presentation.home.HomeViewModel
import norrarix.ott.presentation.xtream.XtreamModeViewModel

/**
 * Single-argument callbacks dispatched on [kind], bound to [target].
 */
internal class DispatchLambda3(
    private val kind: Int,
    private val target: Any,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        4 -> (target as HomeViewModel).toggleFavorite(p1 as Movie)
        0 -> DiskLruCache.d(target as DiskLruCache, p1 as IOException)
        // The argument is an index into the bound list. An index outside the list throws, and an
        // element that is not a Season throws ClassCastException.
        15 -> ((target as List<*>)[p1 as Int] as Season).id
        2 -> (target as StandingsViewModel).selectLeague(p1 as League)
        3 -> (target as FavoritesViewModel).setSearch(p1 as String)
        // Returns the bound view itself and ignores the argument.
        13 -> (target as PlayerView)
        5 -> (target as MatchDetailModel).detailsSheetItems(p1 as LazyListScope)
        1 -> (target as MatchesViewModel).selectDay(p1 as MatchDay)
        // Sort rank of a track label: 0 dubbed, 1 translated, 2 English, 3 other, 9 no label
        6 -> {
            val label = (target as TrackLabelReader).readLabel(p1 as JSONObject)
            when {
                label == null -> 9
                // The checks run in order, so a label containing both fixed substrings ranks 0.
                // The English test ignores case, so "english audio" ranks 2.
                label.contains("\u0645\u062f\u0628\u0644\u062c") -> 0
                label.contains("\u062a\u0631\u062c\u0645\u0629") -> 1
                label.contains("English", ignoreCase = true) -> 2
                else -> 3
            }
        }
        7 -> {
            (p1 as ContentScope).annotations = (target as AnnotatedSerializer).annotations
            Unit
        }
        8 -> {
            val index = p1 as Int
            val descriptor = target as GeneratedDescriptor
            // Yields "name: serialName". For example, index 0 named "id" gives "id: " followed by
            // that element's serial name. An index past the names throws.
            descriptor.elementNames[index] + ": " + descriptor.elementDescriptor(index).serialName()
        }
        9 -> {
            val serializer = target as BaseClassSerializer
            with(p1 as ContentScope) {
                // Builds two elements: a "type" string and a contextual "value" descriptor named
                // after the base class. For example, base class Movie gives
                // "kotlinx.serialization.Polymorphic<Movie>".
                element("type", StringElementSerializer.descriptor)
                element(
                    "value",
                    DescriptorFactory.build(
                        "kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">",
                        DescriptorKinds.contextual,
                        emptyArray<Descriptor>(),
                        DescriptorLambda(16)
                    )
                )
                annotations = serializer.annotations
            }
            Unit
        }
        11 -> {
            val serializer = target as TripleCodec
            with(p1 as ContentScope) {
                // Declares the three elements in first, second, third order, each from the codec's
                // own serializer.
                element("first", serializer.firstSerializer.descriptor())
                element("second", serializer.secondSerializer.descriptor())
                element("third", serializer.thirdSerializer.descriptor())
            }
            Unit
        }
        10 -> {
            val index = p1 as Int
            val descriptor = target as IndexedDescriptor
            // Produces the same text as kind 8, but reads the element descriptor from a list
            // rather than through a method.
            descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName()
        }
        12 -> DisposableEffectHandle(target as MovieDetailViewModel, 5)
        14 -> DisposableEffectHandle(target as TvDetailViewModel, 6)
        else -> {
            (target as XtreamModeViewModel).activate(p1 as UserPlaylist)
            Unit
        }
    }
}
