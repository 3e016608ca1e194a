/*
 * Declares favorite storage as suspending add and remove calls that take a Continuation, and Flows
 * that emit the full list, the count, and whether an id is stored.
 */
package app.core;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import norrarix.ott.data.local.entity.FavoriteEntity;

public interface FavoriteDao2 {
    Object addFavorite(FavoriteEntity favorite, Continuation continuation);

    Flow<java.util.List<FavoriteEntity>> getAllFavorites();

    Flow<Integer> getFavoriteCount();

    Flow<Boolean> isFavorite(String id);

    Object removeFavorite(String id, Continuation continuation);
}
