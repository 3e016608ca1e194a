/*
 * Builds HomeViewModel from four providers covering movies, TV, watch history and favorites. get()
 * pulls one value from each, casts them to MovieRepository, TvRepository, WatchHistoryRepository
 * and FavoriteDao, and passes them in that order to newInstance, which calls the constructor.
 * create stores the providers when the graph is wired, and newInstance lets callers build the view
 * model from ready dependencies.
 */
package norrarix.ott.presentation.home;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.WatchHistoryRepository;
import app.core.MovieRepository;
import norrarix.ott.data.local.dao.FavoriteDao;
import app.core.DaggerProvider;
import app.core.TvRepository;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final DaggerProvider movieRepositoryProvider;

  private final DaggerProvider tvRepositoryProvider;

  private final DaggerProvider historyRepositoryProvider;

  /**
   * Its value is cast to FavoriteDao in get(), not to a repository type, so this provider must
   * supply a FavoriteDao or get() throws ClassCastException.
   */
  private final DaggerProvider favoriteRepositoryProvider;

  public HomeViewModel_Factory(DaggerProvider movieRepositoryProvider,
      DaggerProvider tvRepositoryProvider, DaggerProvider historyRepositoryProvider,
      DaggerProvider favoriteRepositoryProvider) {
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.tvRepositoryProvider = tvRepositoryProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // The providers are read left to right and their values passed positionally, so the argument
    // order must match the HomeViewModel constructor, and because nothing is cached each call
    // makes a new view model.
    return newInstance((MovieRepository) movieRepositoryProvider.get(), (TvRepository) tvRepositoryProvider.get(), (WatchHistoryRepository) historyRepositoryProvider.get(), (FavoriteDao) favoriteRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(DaggerProvider movieRepositoryProvider,
      DaggerProvider tvRepositoryProvider, DaggerProvider historyRepositoryProvider,
      DaggerProvider favoriteRepositoryProvider) {
    return new HomeViewModel_Factory(movieRepositoryProvider, tvRepositoryProvider, historyRepositoryProvider, favoriteRepositoryProvider);
  }

  public static HomeViewModel newInstance(MovieRepository movieRepository,
      TvRepository tvRepository, WatchHistoryRepository historyRepository,
      FavoriteDao favoriteRepository) {
    return new HomeViewModel(movieRepository, tvRepository, historyRepository, favoriteRepository);
  }
}
