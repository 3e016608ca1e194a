/*
 * Builds PlayerViewModel objects from four providers, one per constructor argument. create() or
 * the constructor stores the providers. Each get() queries all four, casts the results to
 * VideoLinksStore, EngineRepository, TmdbApiService and OkHttpClient, and passes them to
 * newInstance, which calls the constructor. Nothing is cached here, so each get() yields a new
 * view model.
 */
package norrarix.ott.presentation.player;

import app.core.DaggerProvider;
import okhttp3.OkHttpClient;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import norrarix.ott.data.remote.api.TmdbApiService;
import norrarix.ott.data.remote.engine.EngineRepository;
import norrarix.ott.presentation.watch.VideoLinksStore;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class PlayerViewModel_Factory implements Factory<PlayerViewModel> {
  /**
   * The providers carry no type, so pairing a provider with the wrong field is not caught at
   * compile time; it surfaces as a ClassCastException in get().
   */
  private final DaggerProvider storeProvider;

  private final DaggerProvider engineRepositoryProvider;

  private final DaggerProvider tmdbApiServiceProvider;

  private final DaggerProvider globalOkHttpClientProvider;

  public PlayerViewModel_Factory(DaggerProvider storeProvider,
      DaggerProvider engineRepositoryProvider, DaggerProvider tmdbApiServiceProvider,
      DaggerProvider globalOkHttpClientProvider) {
    this.storeProvider = storeProvider;
    this.engineRepositoryProvider = engineRepositoryProvider;
    this.tmdbApiServiceProvider = tmdbApiServiceProvider;
    this.globalOkHttpClientProvider = globalOkHttpClientProvider;
  }

  @Override
  public PlayerViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in the order store,
    // engine repository, TmdbApiService, then HTTP client.
    return newInstance((VideoLinksStore) storeProvider.get(), (EngineRepository) engineRepositoryProvider.get(), (TmdbApiService) tmdbApiServiceProvider.get(), (OkHttpClient) globalOkHttpClientProvider.get());
  }

  public static PlayerViewModel_Factory create(DaggerProvider storeProvider,
      DaggerProvider engineRepositoryProvider, DaggerProvider tmdbApiServiceProvider,
      DaggerProvider globalOkHttpClientProvider) {
    return new PlayerViewModel_Factory(storeProvider, engineRepositoryProvider, tmdbApiServiceProvider, globalOkHttpClientProvider);
  }

  public static PlayerViewModel newInstance(VideoLinksStore store, EngineRepository engineRepository,
      TmdbApiService tmdbApiService, OkHttpClient globalOkHttpClient) {
    return new PlayerViewModel(store, engineRepository, tmdbApiService, globalOkHttpClient);
  }
}
