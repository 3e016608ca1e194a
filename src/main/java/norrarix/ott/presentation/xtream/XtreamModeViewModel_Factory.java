/*
 * Dagger factory for the playlist view model. It keeps three providers, for the playlist store,
 * the loader and the catalog source. On each get() it pulls one value from each provider and
 * passes them to the constructor. create() only wraps the providers; nothing is resolved until
 * get() runs.
 */
package norrarix.ott.presentation.xtream;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource;
import norrarix.ott.data.catalog.user.UserPlaylistLoader;
import norrarix.ott.data.catalog.user.UserPlaylistStore;

import app.core.DaggerProvider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class XtreamModeViewModel_Factory implements Factory<XtreamModeViewModel> {
  /**
   * Providers are typed generically, so get() must cast each result; a provider that supplies the
   * wrong type fails with ClassCastException there.
   */
  private final DaggerProvider storeProvider;

  private final DaggerProvider loaderProvider;

  private final DaggerProvider catalogProvider;

  public XtreamModeViewModel_Factory(DaggerProvider storeProvider, DaggerProvider loaderProvider,
      DaggerProvider catalogProvider) {
    this.storeProvider = storeProvider;
    this.loaderProvider = loaderProvider;
    this.catalogProvider = catalogProvider;
  }

  @Override
  public XtreamModeViewModel get() {
    // Providers are asked in store, loader, catalog order on every call, so whether instances
    // repeat between calls depends on each provider.
    return newInstance((UserPlaylistStore) storeProvider.get(), (UserPlaylistLoader) loaderProvider.get(),
        (UserPlaylistCatalogSource) catalogProvider.get());
  }

  public static XtreamModeViewModel_Factory create(DaggerProvider storeProvider,
      DaggerProvider loaderProvider, DaggerProvider catalogProvider) {
    return new XtreamModeViewModel_Factory(storeProvider, loaderProvider, catalogProvider);
  }

  /**
   * Builds the view model from instances that are already resolved, with no providers involved.
   */
  public static XtreamModeViewModel newInstance(UserPlaylistStore store, UserPlaylistLoader loader,
      UserPlaylistCatalogSource catalog) {
    return new XtreamModeViewModel(store, loader, catalog);
  }
}
