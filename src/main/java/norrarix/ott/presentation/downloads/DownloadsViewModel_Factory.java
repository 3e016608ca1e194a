/*
 * Builds DownloadsViewModel instances for dependency injection from three providers held for the
 * factory's lifetime. get() pulls a DownloadDao, a DownloadRepository and a VideoLinksStore from
 * those providers, in that order, and passes them to newInstance, which calls the constructor.
 * create is the static entry used to wire the providers, and newInstance allows direct
 * construction with ready dependencies.
 */
package norrarix.ott.presentation.downloads;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.download.DownloadRepository;
import norrarix.ott.data.local.dao.DownloadDao;
import norrarix.ott.presentation.watch.VideoLinksStore;

import app.core.DaggerProvider;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class DownloadsViewModel_Factory implements Factory<DownloadsViewModel> {
  /**
   * Untyped provider whose value get() casts to DownloadDao, so a binding of another type fails
   * with ClassCastException at get().
   */
  private final DaggerProvider daoProvider;

  private final DaggerProvider downloadRepositoryProvider;

  private final DaggerProvider videoLinksStoreProvider;

  public DownloadsViewModel_Factory(DaggerProvider daoProvider,
      DaggerProvider downloadRepositoryProvider, DaggerProvider videoLinksStoreProvider) {
    this.daoProvider = daoProvider;
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.videoLinksStoreProvider = videoLinksStoreProvider;
  }

  @Override
  public DownloadsViewModel get() {
    // Each call asks every provider afresh and builds a new view model, because the factory caches
    // nothing.
    return newInstance((DownloadDao) daoProvider.get(), (DownloadRepository) downloadRepositoryProvider.get(), (VideoLinksStore) videoLinksStoreProvider.get());
  }

  public static DownloadsViewModel_Factory create(DaggerProvider daoProvider,
      DaggerProvider downloadRepositoryProvider, DaggerProvider videoLinksStoreProvider) {
    return new DownloadsViewModel_Factory(daoProvider, downloadRepositoryProvider, videoLinksStoreProvider);
  }

  public static DownloadsViewModel newInstance(DownloadDao dao, DownloadRepository downloadRepository,
      VideoLinksStore videoLinksStore) {
    return new DownloadsViewModel(dao, downloadRepository, videoLinksStore);
  }
}
