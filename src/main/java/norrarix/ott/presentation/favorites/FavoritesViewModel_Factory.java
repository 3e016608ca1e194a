/*
 * Builds FavoritesViewModel from a single provider. get() takes that provider's value, casts it to
 * FavoriteDao and hands it to newInstance, which calls the constructor, and create wires the
 * provider when the graph is set up.
 */
package norrarix.ott.presentation.favorites;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.FavoriteDao;
import app.core.DaggerProvider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class FavoritesViewModel_Factory implements Factory<FavoritesViewModel> {
  /**
   * Its value is cast to FavoriteDao in get(), so a binding of another type fails with
   * ClassCastException there, and every call builds a new view model because nothing is cached.
   */
  private final DaggerProvider favoriteRepositoryProvider;

  public FavoritesViewModel_Factory(DaggerProvider favoriteRepositoryProvider) {
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
  }

  @Override
  public FavoritesViewModel get() {
    return newInstance((FavoriteDao) favoriteRepositoryProvider.get());
  }

  public static FavoritesViewModel_Factory create(DaggerProvider favoriteRepositoryProvider) {
    return new FavoritesViewModel_Factory(favoriteRepositoryProvider);
  }

  public static FavoritesViewModel newInstance(FavoriteDao favoriteRepository) {
    return new FavoritesViewModel(favoriteRepository);
  }
}
