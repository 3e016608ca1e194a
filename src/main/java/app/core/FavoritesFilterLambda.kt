/*
 * Narrows a favorites list by media type and then by title search, and packs filter values into a
 * Triple.
 */
package app.core

import norrarix.ott.data.local.entity.FavoriteEntity

internal class FavoritesFilterLambda {
    fun filterFavorites(
        favorites: List<FavoriteEntity>,
        filterValue: String,
        searchQuery: String
    ): List<FavoriteEntity> {
        var result = favorites
        // The literal "ALL" turns off the type filter; any other value must equal mediaType
        // exactly.
        if (filterValue != "ALL") {
            result = result.filter { it.mediaType == filterValue }
        }
        if (searchQuery.isNotBlank()) {
            // The match ignores case, and favorites with a null title never match a non-blank
            // query.
            result = result.filter { it.title?.contains(searchQuery, true) == true }
        }
        return result
    }

    fun tripleOf(first: Int?, filterValue: String, third: Int?): Triple<Int?, String, Int?> {
        return Triple(first, filterValue, third)
    }
}
