/*
 * Provides UserPlaylistCatalogSource by combining a UserPlaylistStore and a UserPlaylistLoader
 * taken from two providers. Both are resolved in get(), store first, and handed to the constructor
 * through newInstance; the factory keeps no state besides the two provider references.
 */
package norrarix.ott.data.catalog.user;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class UserPlaylistCatalogSource_Factory implements Factory<UserPlaylistCatalogSource> {
  private final DaggerProvider storeProvider;

  private final DaggerProvider loaderProvider;

  public UserPlaylistCatalogSource_Factory(DaggerProvider storeProvider,
      DaggerProvider loaderProvider) {
    this.storeProvider = storeProvider;
    this.loaderProvider = loaderProvider;
  }

  @Override
  public UserPlaylistCatalogSource get() {
    // A new source is made per call; either cast throws ClassCastException if its provider yields
    // the wrong type.
    return newInstance((UserPlaylistStore) storeProvider.get(), (UserPlaylistLoader) loaderProvider.get());
  }

  public static UserPlaylistCatalogSource_Factory create(DaggerProvider storeProvider,
      DaggerProvider loaderProvider) {
    return new UserPlaylistCatalogSource_Factory(storeProvider, loaderProvider);
  }

  public static UserPlaylistCatalogSource newInstance(UserPlaylistStore store,
      UserPlaylistLoader loader) {
    return new UserPlaylistCatalogSource(store, loader);
  }
}
