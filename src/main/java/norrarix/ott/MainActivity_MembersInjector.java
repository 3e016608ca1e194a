/*
 * Sets MainActivity's userPreferencesDataStore and liveTvCatalog fields from two providers, asking
 * each provider for a value on every injectMembers call. The static inject methods each write one
 * field and can be called on their own. create is a factory that does the same as the constructor.
 */
package norrarix.ott;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import norrarix.ott.data.catalog.LiveTvCatalogRepository;
import norrarix.ott.data.datastore.UserPreferencesDataStore;

import app.core.DaggerProvider;

@QualifierMetadata
@DaggerGenerated
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Provider for the datastore field; its get is called on each injection, not once at
   * construction.
   */
  private final DaggerProvider userPreferencesDataStoreProvider;

  private final DaggerProvider liveTvCatalogProvider;

  public MainActivity_MembersInjector(DaggerProvider userPreferencesDataStoreProvider,
      DaggerProvider liveTvCatalogProvider) {
    this.userPreferencesDataStoreProvider = userPreferencesDataStoreProvider;
    this.liveTvCatalogProvider = liveTvCatalogProvider;
  }

  public static MembersInjector<MainActivity> create(
      DaggerProvider userPreferencesDataStoreProvider,
      DaggerProvider liveTvCatalogProvider) {
    return new MainActivity_MembersInjector(userPreferencesDataStoreProvider, liveTvCatalogProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The datastore is injected before the catalog. Provider values are untyped and cast here, so
    // a provider yielding another type throws ClassCastException at this cast.
    injectUserPreferencesDataStore(instance, (UserPreferencesDataStore) userPreferencesDataStoreProvider.get());
    injectLiveTvCatalog(instance, (LiveTvCatalogRepository) liveTvCatalogProvider.get());
  }

  @InjectedFieldSignature("norrarix.ott.MainActivity.userPreferencesDataStore")
  public static void injectUserPreferencesDataStore(MainActivity instance,
      UserPreferencesDataStore userPreferencesDataStore) {
    instance.userPreferencesDataStore = userPreferencesDataStore;
  }

  @InjectedFieldSignature("norrarix.ott.MainActivity.liveTvCatalog")
  public static void injectLiveTvCatalog(MainActivity instance,
      LiveTvCatalogRepository liveTvCatalog) {
    instance.liveTvCatalog = liveTvCatalog;
  }
}
