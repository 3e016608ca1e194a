/*
 * Obtains a WatchHistoryDao from the AppDatabase a wrapped provider supplies, by calling
 * DatabaseModule.INSTANCE.provideWatchHistoryDao; the DAO type matches what
 * HistoryRepositoryImpl_Factory expects.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.WatchHistoryDao;
import norrarix.ott.data.local.database.AppDatabase;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideWatchHistoryDaoFactory implements Factory<WatchHistoryDao> {
  /**
   * The provider is held rather than resolved up front, so the database is fetched only when get()
   * runs.
   */
  private final Provider dbProvider;

  public DatabaseModule_ProvideWatchHistoryDaoFactory(Provider dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WatchHistoryDao get() {
    return provideWatchHistoryDao((AppDatabase) dbProvider.get());
  }

  public static DatabaseModule_ProvideWatchHistoryDaoFactory create(Provider dbProvider) {
    return new DatabaseModule_ProvideWatchHistoryDaoFactory(dbProvider);
  }

  public static WatchHistoryDao provideWatchHistoryDao(AppDatabase db) {
    // A null return from the module raises NullPointerException here instead of reaching a
    // repository.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWatchHistoryDao(db));
  }
}
