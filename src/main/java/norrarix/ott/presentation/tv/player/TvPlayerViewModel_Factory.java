/*
 * Builds TvPlayerViewModel instances from four providers: a VideoLinksStore, an EngineRepository,
 * a TmdbApiService and a UserPreferencesDataStore. The constructor or create stores them. Each get
 * call pulls one value from every provider in that order, casts each to the matching constructor
 * parameter type, and passes them to newInstance, which calls the view model constructor. No value
 * is kept between calls, so whether two view models share a store or repository depends on the
 * providers passed in.
 */
package norrarix.ott.presentation.tv.player;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.datastore.UserPreferencesDataStore;
import norrarix.ott.data.remote.api.TmdbApiService;
import norrarix.ott.data.remote.engine.EngineRepository;
import norrarix.ott.presentation.watch.VideoLinksStore;

import app.core.DaggerProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvPlayerViewModel_Factory implements Factory<TvPlayerViewModel> {
  private final DaggerProvider storeProvider;

  private final DaggerProvider engineProvider;

  private final DaggerProvider tmdbApiProvider;

  private final DaggerProvider userPreferencesProvider;

  // All four parameters are DaggerProvider and must follow the store, engine, TMDB API,
  // preferences order. A mismatch compiles but breaks the casts in get.
  public TvPlayerViewModel_Factory(DaggerProvider storeProvider,
      DaggerProvider engineProvider, DaggerProvider tmdbApiProvider,
      DaggerProvider userPreferencesProvider) {
    this.storeProvider = storeProvider;
    this.engineProvider = engineProvider;
    this.tmdbApiProvider = tmdbApiProvider;
    this.userPreferencesProvider = userPreferencesProvider;
  }

  @Override
  public TvPlayerViewModel get() {
    return newInstance((VideoLinksStore) storeProvider.get(), (EngineRepository) engineProvider.get(), (TmdbApiService) tmdbApiProvider.get(), (UserPreferencesDataStore) userPreferencesProvider.get());
  }

  public static TvPlayerViewModel_Factory create(DaggerProvider storeProvider,
      DaggerProvider engineProvider, DaggerProvider tmdbApiProvider,
      DaggerProvider userPreferencesProvider) {
    return new TvPlayerViewModel_Factory(storeProvider, engineProvider, tmdbApiProvider, userPreferencesProvider);
  }

  public static TvPlayerViewModel newInstance(VideoLinksStore store,
      EngineRepository engineRepository, TmdbApiService tmdbApi,
      UserPreferencesDataStore userPreferences) {
    return new TvPlayerViewModel(store, engineRepository, tmdbApi, userPreferences);
  }
}
