package app.core;

import kotlin.coroutines.Continuation;

import norrarix.ott.data.local.entity.FavoriteEntity;

/**
 * Writes take a Continuation and suspend. Reads return ValueFlow objects instead.
 */
public interface FavoriteDao2 {
    Object addFavorite(FavoriteEntity favorite, Continuation continuation);

    ValueFlow getAllFavorites();

    ValueFlow getFavoriteCount();

    ValueFlow isFavorite(String id);

    Object removeFavorite(String id, Continuation continuation);
}
