/*
 * Builds a HistoryRepositoryImpl around a WatchHistoryDao from a wrapped provider: get() resolves
 * the DAO and passes it to newInstance, which calls the constructor.
 */
package norrarix.ott.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.WatchHistoryDao;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class HistoryRepositoryImpl_Factory implements Factory<HistoryRepositoryImpl> {
  private final Provider daoProvider;

  public HistoryRepositoryImpl_Factory(Provider daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public HistoryRepositoryImpl get() {
    // The DAO is fetched at each call, so every get() yields a separate repository even though the
    // binding is marked singleton.
    return newInstance((WatchHistoryDao) daoProvider.get());
  }

  public static HistoryRepositoryImpl_Factory create(Provider daoProvider) {
    return new HistoryRepositoryImpl_Factory(daoProvider);
  }

  public static HistoryRepositoryImpl newInstance(WatchHistoryDao dao) {
    return new HistoryRepositoryImpl(dao);
  }
}
