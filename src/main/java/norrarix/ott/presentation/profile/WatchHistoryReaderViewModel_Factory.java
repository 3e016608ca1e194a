/*
 * Builds WatchHistoryReaderViewModel objects from four providers: a history data store, a history
 * repository, an engine repository and a video links store. create() and the constructor keep the
 * providers in final fields. get() pulls one value from each provider, casts it, and passes the
 * four through newInstance to the constructor. Each get() queries the providers again and yields a
 * new view model.
 */
package norrarix.ott.presentation.profile;

import app.core.DaggerProvider;
import app.core.WatchHistoryRepository;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import norrarix.ott.data.datastore.WatchHistoryDataStore;
import norrarix.ott.data.remote.engine.EngineRepository;
import norrarix.ott.presentation.watch.VideoLinksStore;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WatchHistoryReaderViewModel_Factory implements Factory<WatchHistoryReaderViewModel> {
  private final DaggerProvider historyStoreProvider;

  private final DaggerProvider historyRepositoryProvider;

  private final DaggerProvider engineRepositoryProvider;

  /**
   * This provider must yield a VideoLinksStore, the same type that the player factories take
   * through their own store providers.
   */
  private final DaggerProvider videoLinksStoreProvider;

  public WatchHistoryReaderViewModel_Factory(DaggerProvider historyStoreProvider,
      DaggerProvider historyRepositoryProvider, DaggerProvider engineRepositoryProvider,
      DaggerProvider videoLinksStoreProvider) {
    this.historyStoreProvider = historyStoreProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
    this.engineRepositoryProvider = engineRepositoryProvider;
    this.videoLinksStoreProvider = videoLinksStoreProvider;
  }

  @Override
  public WatchHistoryReaderViewModel get() {
    // The order of casts matches newInstance's parameters. Because the providers carry no type,
    // swapping two of them compiles but fails here with ClassCastException.
    return newInstance((WatchHistoryDataStore) historyStoreProvider.get(), (WatchHistoryRepository) historyRepositoryProvider.get(), (EngineRepository) engineRepositoryProvider.get(), (VideoLinksStore) videoLinksStoreProvider.get());
  }

  public static WatchHistoryReaderViewModel_Factory create(
      DaggerProvider historyStoreProvider, DaggerProvider historyRepositoryProvider,
      DaggerProvider engineRepositoryProvider, DaggerProvider videoLinksStoreProvider) {
    return new WatchHistoryReaderViewModel_Factory(historyStoreProvider, historyRepositoryProvider, engineRepositoryProvider, videoLinksStoreProvider);
  }

  public static WatchHistoryReaderViewModel newInstance(WatchHistoryDataStore historyStore,
      WatchHistoryRepository historyRepository, EngineRepository engineRepository,
      VideoLinksStore videoLinksStore) {
    return new WatchHistoryReaderViewModel(historyStore, historyRepository, engineRepository, videoLinksStore);
  }
}
