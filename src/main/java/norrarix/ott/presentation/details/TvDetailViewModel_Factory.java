/*
 * Builds a TvDetailViewModel from six injected dependencies: the TV repository, a FavoriteDao, the
 * EngineRepository, the VideoLinksStore, the DownloadRepository and the TmdbApiService. get()
 * fetches each dependency from its provider and forwards them through newInstance to the
 * constructor, producing a new view model on each call. Because every provider field has the same
 * untyped DaggerProvider type, the parameter order of the constructor, create, get and newInstance
 * has to stay in step; a mismatch compiles but throws ClassCastException at run time.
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
import app.core.TvRepository;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class TvDetailViewModel_Factory implements Factory<TvDetailViewModel> {
  private final DaggerProvider tvRepositoryProvider;

  /**
   * Its value is cast to FavoriteDao and passed as the second constructor argument,
   * favoriteRepository.
   */
  private final DaggerProvider favoriteRepositoryProvider;

  private final DaggerProvider engineRepositoryProvider;

  private final DaggerProvider videoLinksStoreProvider;

  private final DaggerProvider downloadRepositoryProvider;

  private final DaggerProvider tmdbApiServiceProvider;

  public TvDetailViewModel_Factory(DaggerProvider tvRepositoryProvider,
      DaggerProvider favoriteRepositoryProvider,
      DaggerProvider engineRepositoryProvider,
      DaggerProvider videoLinksStoreProvider,
      DaggerProvider downloadRepositoryProvider,
      DaggerProvider tmdbApiServiceProvider) {
    this.tvRepositoryProvider = tvRepositoryProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.engineRepositoryProvider = engineRepositoryProvider;
    this.videoLinksStoreProvider = videoLinksStoreProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.tmdbApiServiceProvider = tmdbApiServiceProvider;
  }

  @Override
  public TvDetailViewModel get() {
    // Evaluation runs left to right, so the TV repository is resolved first and the TMDB service
    // last; an exception from one provider leaves the later ones uncalled.
    return newInstance((TvRepository) tvRepositoryProvider.get(), (FavoriteDao) favoriteRepositoryProvider.get(), (EngineRepository) engineRepositoryProvider.get(), (VideoLinksStore) videoLinksStoreProvider.get(), (DownloadRepository) downloadRepositoryProvider.get(), (TmdbApiService) tmdbApiServiceProvider.get());
  }

  public static TvDetailViewModel_Factory create(
      DaggerProvider tvRepositoryProvider,
      DaggerProvider favoriteRepositoryProvider,
      DaggerProvider engineRepositoryProvider,
      DaggerProvider videoLinksStoreProvider,
      DaggerProvider downloadRepositoryProvider,
      DaggerProvider tmdbApiServiceProvider) {
    return new TvDetailViewModel_Factory(tvRepositoryProvider, favoriteRepositoryProvider, engineRepositoryProvider, videoLinksStoreProvider, downloadRepositoryProvider, tmdbApiServiceProvider);
  }

  public static TvDetailViewModel newInstance(TvRepository tvRepository,
      FavoriteDao favoriteRepository, EngineRepository engineRepository,
      VideoLinksStore videoLinksStore, DownloadRepository downloadRepository,
      TmdbApiService tmdbApi) {
    // Arguments are forwarded unchanged, nulls included; newInstance adds no checks.
    return new TvDetailViewModel(tvRepository, favoriteRepository, engineRepository, videoLinksStore, downloadRepository, tmdbApi);
  }
}
