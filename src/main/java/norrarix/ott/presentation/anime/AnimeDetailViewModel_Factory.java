/*
 * Builds an AnimeDetailViewModel from three injected dependencies: the anime repository, the
 * VideoLinksStore and the DownloadRepository. get() resolves each provider and then calls the
 * static newInstance, which code that already holds the dependencies can call directly without a
 * factory. No instance is cached, so each get() returns a new view model.
 */
package norrarix.ott.presentation.anime;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.download.DownloadRepository;
import norrarix.ott.presentation.watch.VideoLinksStore;

import app.core.AnimeRepository;
import app.core.DaggerProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnimeDetailViewModel_Factory implements Factory<AnimeDetailViewModel> {
  private final DaggerProvider animeRepositoryProvider;

  private final DaggerProvider videoLinksStoreProvider;

  private final DaggerProvider downloadRepositoryProvider;

  public AnimeDetailViewModel_Factory(DaggerProvider animeRepositoryProvider,
      DaggerProvider videoLinksStoreProvider,
      DaggerProvider downloadRepositoryProvider) {
    this.animeRepositoryProvider = animeRepositoryProvider;
    this.videoLinksStoreProvider = videoLinksStoreProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
  }

  @Override
  public AnimeDetailViewModel get() {
    // Providers are queried left to right in constructor order; each untyped value is cast, so a
    // provider yielding the wrong type fails with ClassCastException before any view model is
    // constructed.
    return newInstance((AnimeRepository) animeRepositoryProvider.get(), (VideoLinksStore) videoLinksStoreProvider.get(), (DownloadRepository) downloadRepositoryProvider.get());
  }

  public static AnimeDetailViewModel_Factory create(
      DaggerProvider animeRepositoryProvider,
      DaggerProvider videoLinksStoreProvider,
      DaggerProvider downloadRepositoryProvider) {
    return new AnimeDetailViewModel_Factory(animeRepositoryProvider, videoLinksStoreProvider, downloadRepositoryProvider);
  }

  public static AnimeDetailViewModel newInstance(AnimeRepository animeRepository,
      VideoLinksStore videoLinksStore, DownloadRepository downloadRepository) {
    return new AnimeDetailViewModel(animeRepository, videoLinksStore, downloadRepository);
  }
}
