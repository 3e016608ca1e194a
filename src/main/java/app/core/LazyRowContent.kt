/*
 * Serves as a function value wherever a LazyListScope content lambda is expected. Variant 0 adds
 * one item per section, and any other variant hands cast rendering to ItemContentLambda2 with
 * IndexedContentType.
 */
package app.core

import androidx.compose.foundation.lazy.LazyListScope

import norrarix.ott.domain.model.TvDetail

/**
 * Obsah LazyRow pre detail: pri variante 0 hlavička, akcie, info a žánre,
 * inak prvých 15 hercov.
 */
class LazyRowContent(private val d: TvDetail, private val variant: Int) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        when(variant){
            0-> {
                scope.item { DetailHeaderContent(d) }
                scope.item { DetailActionsContent(d) }
                scope.item { DetailInfoContent(d) }
                // Each genre gets its own item, so an empty genre list adds none.
                for(genre in d.genres) {
                    scope.item { GenreChipContent(genre) }
                }
            }
            else-> {
                // take(15) keeps fewer entries when the cast is shorter, and an empty cast emits
                // zero items, all with null keys.
                val castSlice = d.credits.cast.take(15)
                scope.items(castSlice.size,null, IndexedContentType(castSlice, 16, CreditKeys.castContentType), ItemContentLambda2(castSlice, 1))
            }
        }
    }
}
