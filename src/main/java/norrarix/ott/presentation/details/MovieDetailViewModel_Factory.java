/*
 * Builds a MovieDetailViewModel from six injected dependencies: the movie repository, a
 * FavoriteDao, the EngineRepository, the VideoLinksStore, the DownloadRepository and the
 * TmdbApiService. Each get() call queries every provider once and passes the values through
 * newInstance to the constructor, so each call returns a new view model. The parameter order of
 * create, the constructor, get and newInstance must stay identical, because all providers share
 * the untyped DaggerProvider type and a reordering would compile but fail at the casts.
 */
package norrarix.ott.presentation.details;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.download.DownloadRepository;
import norrarix.ott.data.remote.api.TmdbApiService;
import norrarix.ott.data.remote.engine.EngineRepository;
import norrarix.ott.presentation.watch.VideoLinksStore;

import app.core.DaggerProvider;
import norrarix.ott.data.local.dao.FavoriteDao;
import app.core.MovieRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MovieDetailViewModel_Factory implements Factory<MovieDetailViewModel> {
  private final DaggerProvider movieRepositoryProvider;

  /**
   * This provider's value is cast to FavoriteDao in get() and becomes the constructor's second
   * argument, favoriteRepository.
   */
  private final DaggerProvider favoriteRepositoryProvider;

  private final DaggerProvider engineRepositoryProvider;

  private final DaggerProvider videoLinksStoreProvider;

  private final DaggerProvider downloadRepositoryProvider;

  private final DaggerProvider tmdbApiServiceProvider;

  public MovieDetailViewModel_Factory(DaggerProvider movieRepositoryProvider,
      DaggerProvider favoriteRepositoryProvider,
      DaggerProvider engineRepositoryProvider,
      DaggerProvider videoLinksStoreProvider,
      DaggerProvider downloadRepositoryProvider,
      DaggerProvider tmdbApiServiceProvider) {
    this.movieRepositoryProvider = movieRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.engineRepositoryProvider = engineRepositoryProvider;
    this.videoLinksStoreProvider = videoLinksStoreProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.tmdbApiServiceProvider = tmdbApiServiceProvider;
  }

  @Override
  public MovieDetailViewModel get() {
    // The six providers are queried left to right, so an exception from one provider stops
    // construction before the later providers are called.
    return newInstance((MovieRepository) movieRepositoryProvider.get(), (FavoriteDao) favoriteRepositoryProvider.get(), (EngineRepository) engineRepositoryProvider.get(), (VideoLinksStore) videoLinksStoreProvider.get(), (DownloadRepository) downloadRepositoryProvider.get(), (TmdbApiService) tmdbApiServiceProvider.get());
  }

  public static MovieDetailViewModel_Factory create(
      DaggerProvider movieRepositoryProvider,
      DaggerProvider favoriteRepositoryProvider,
      DaggerProvider engineRepositoryProvider,
      DaggerProvider videoLinksStoreProvider,
      DaggerProvider downloadRepositoryProvider,
      DaggerProvider tmdbApiServiceProvider) {
    return new MovieDetailViewModel_Factory(movieRepositoryProvider, favoriteRepositoryProvider, engineRepositoryProvider, videoLinksStoreProvider, downloadRepositoryProvider, tmdbApiServiceProvider);
  }

  public static MovieDetailViewModel newInstance(MovieRepository movieRepository,
      FavoriteDao favoriteRepository, EngineRepository engineRepository,
      VideoLinksStore videoLinksStore, DownloadRepository downloadRepository,
      TmdbApiService tmdbApi) {
    // newInstance performs no checks of its own; null arguments go straight to the constructor.
    return new MovieDetailViewModel(movieRepository, favoriteRepository, engineRepository, videoLinksStore, downloadRepository, tmdbApi);
  }
}
