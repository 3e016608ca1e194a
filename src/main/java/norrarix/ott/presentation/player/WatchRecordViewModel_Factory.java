/*
 * Builds WatchRecordViewModel objects from two providers kept in final fields. Each get() asks
 * both providers for a value, casts the values to VideoLinksStore and WatchHistoryDataStore, and
 * passes them through newInstance to the constructor, so every call returns a new view model.
 */
package norrarix.ott.presentation.player;

import app.core.DaggerProvider;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import norrarix.ott.data.datastore.WatchHistoryDataStore;
import norrarix.ott.presentation.watch.VideoLinksStore;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class WatchRecordViewModel_Factory implements Factory<WatchRecordViewModel> {
  private final DaggerProvider storeProvider;

  private final DaggerProvider historyStoreProvider;

  public WatchRecordViewModel_Factory(DaggerProvider storeProvider,
      DaggerProvider historyStoreProvider) {
    this.storeProvider = storeProvider;
    this.historyStoreProvider = historyStoreProvider;
  }

  @Override
  public WatchRecordViewModel get() {
    // A provider that yields the wrong type makes this line throw ClassCastException before the
    // view model is built; storeProvider is queried before historyStoreProvider.
    return newInstance((VideoLinksStore) storeProvider.get(), (WatchHistoryDataStore) historyStoreProvider.get());
  }

  public static WatchRecordViewModel_Factory create(DaggerProvider storeProvider,
      DaggerProvider historyStoreProvider) {
    return new WatchRecordViewModel_Factory(storeProvider, historyStoreProvider);
  }

  public static WatchRecordViewModel newInstance(VideoLinksStore store,
      WatchHistoryDataStore historyStore) {
    return new WatchRecordViewModel(store, historyStore);
  }
}
