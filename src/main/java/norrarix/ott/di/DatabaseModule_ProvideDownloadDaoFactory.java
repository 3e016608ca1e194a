/*
 * Obtains a DownloadDao by resolving an AppDatabase from the wrapped provider and passing it to
 * DatabaseModule.INSTANCE.provideDownloadDao; create() stores the provider, so the database is
 * looked up lazily, at each get() call.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.DownloadDao;
import norrarix.ott.data.local.database.AppDatabase;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideDownloadDaoFactory implements Factory<DownloadDao> {
  private final Provider dbProvider;

  public DatabaseModule_ProvideDownloadDaoFactory(Provider dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DownloadDao get() {
    return provideDownloadDao((AppDatabase) dbProvider.get());
  }

  public static DatabaseModule_ProvideDownloadDaoFactory create(Provider dbProvider) {
    return new DatabaseModule_ProvideDownloadDaoFactory(dbProvider);
  }

  public static DownloadDao provideDownloadDao(AppDatabase db) {
    // The static method lets a caller with a database in hand obtain the DAO without a provider,
    // still under the null check.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDownloadDao(db));
  }
}
