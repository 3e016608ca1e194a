/*
 * Builds an InlinePlayerViewModel from four injected dependencies: a global OkHttpClient, the
 * TmdbApiService, the EngineRepository and the user preferences data store. get() resolves each
 * provider and hands the results to the static newInstance, which only calls the constructor and
 * can be used directly when the dependencies are already available. Every call returns a new view
 * model.
 */
package norrarix.ott.presentation.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.datastore.UserPreferencesDataStore;
import norrarix.ott.data.remote.api.TmdbApiService;
import norrarix.ott.data.remote.engine.EngineRepository;

import app.core.DaggerProvider;
import okhttp3.OkHttpClient;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class InlinePlayerViewModel_Factory implements Factory<InlinePlayerViewModel> {
  /**
   * The four provider fields are stored in constructor order, read only in get() and never
   * replaced.
   */
  private final DaggerProvider globalOkHttpClientProvider;

  private final DaggerProvider tmdbApiServiceProvider;

  private final DaggerProvider engineRepositoryProvider;

  private final DaggerProvider userPreferencesProvider;

  public InlinePlayerViewModel_Factory(DaggerProvider globalOkHttpClientProvider,
      DaggerProvider tmdbApiServiceProvider,
      DaggerProvider engineRepositoryProvider,
      DaggerProvider userPreferencesProvider) {
    this.globalOkHttpClientProvider = globalOkHttpClientProvider;
    this.tmdbApiServiceProvider = tmdbApiServiceProvider;
    this.engineRepositoryProvider = engineRepositoryProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public InlinePlayerViewModel get() {
    // Providers are resolved left to right. Because all four share the DaggerProvider type,
    // swapping two of them in create() still compiles but fails here with ClassCastException.
    return newInstance((OkHttpClient) globalOkHttpClientProvider.get(), (TmdbApiService) tmdbApiServiceProvider.get(), (EngineRepository) engineRepositoryProvider.get(), (UserPreferencesDataStore) userPreferencesProvider.get());
  }

  public static InlinePlayerViewModel_Factory create(
      DaggerProvider globalOkHttpClientProvider,
      DaggerProvider tmdbApiServiceProvider,
      DaggerProvider engineRepositoryProvider,
      DaggerProvider userPreferencesProvider) {
    return new InlinePlayerViewModel_Factory(globalOkHttpClientProvider, tmdbApiServiceProvider, engineRepositoryProvider, userPreferencesProvider);
  }

  public static InlinePlayerViewModel newInstance(OkHttpClient globalOkHttpClient,
      TmdbApiService tmdbApi, EngineRepository engineRepository,
      UserPreferencesDataStore userPrefs) {
    return new InlinePlayerViewModel(globalOkHttpClient, tmdbApi, engineRepository, userPrefs);
  }
}
