/*
 * Builds SearchViewModel objects from three providers, for movie data, TV data and stored search
 * history. The constructor or create() keeps them. Every get() queries each provider, casts the
 * results to MovieRepository, TvRepository and SearchHistoryDataStore, and passes them through
 * newInstance to the constructor, giving a new view model per call.
 */
package norrarix.ott.presentation.search;

import app.core.DaggerProvider;
import app.core.MovieRepository;
import app.core.TvRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import norrarix.ott.data.datastore.SearchHistoryDataStore;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class SearchViewModel_Factory implements Factory<SearchViewModel> {
  private final DaggerProvider movieRepositoryProvider;

  private final DaggerProvider tvRepositoryProvider;

  private final DaggerProvider searchHistoryDataStoreProvider;

  public SearchViewModel_Factory(DaggerProvider movieRepositoryProvider,
      DaggerProvider tvRepositoryProvider, DaggerProvider searchHistoryDataStoreProvider) {
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.tvRepositoryProvider = tvRepositoryProvider;
    this.searchHistoryDataStoreProvider = searchHistoryDataStoreProvider;
  }

  @Override
  public SearchViewModel get() {
    // Providers are asked left to right, movies first; a value of the wrong type throws
    // ClassCastException and no view model is built.
    return newInstance((MovieRepository) movieRepositoryProvider.get(), (TvRepository) tvRepositoryProvider.get(), (SearchHistoryDataStore) searchHistoryDataStoreProvider.get());
  }

  public static SearchViewModel_Factory create(DaggerProvider movieRepositoryProvider,
      DaggerProvider tvRepositoryProvider, DaggerProvider searchHistoryDataStoreProvider) {
    return new SearchViewModel_Factory(movieRepositoryProvider, tvRepositoryProvider, searchHistoryDataStoreProvider);
  }

  /**
   * Lets code that already holds the three dependencies build the view model without going through
   * providers.
   */
  public static SearchViewModel newInstance(MovieRepository movieRepository,
      TvRepository tvRepository, SearchHistoryDataStore searchHistoryDataStore) {
    return new SearchViewModel(movieRepository, tvRepository, searchHistoryDataStore);
  }
}
