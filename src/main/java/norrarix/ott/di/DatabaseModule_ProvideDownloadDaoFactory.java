package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.DownloadDao;
import norrarix.ott.data.local.database.AppDatabase;

import app.core.aS;

/**
 * Singleton metadata only; each get() asks the module again, so reuse relies on the component
 * caching this factory's result.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideDownloadDaoFactory implements Factory<DownloadDao> {
  private final aS dbProvider;

  public DatabaseModule_ProvideDownloadDaoFactory(aS dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DownloadDao get() {
    return provideDownloadDao((AppDatabase) dbProvider.get());
  }

  public static DatabaseModule_ProvideDownloadDaoFactory create(aS dbProvider) {
    return new DatabaseModule_ProvideDownloadDaoFactory(dbProvider);
  }

  public static DownloadDao provideDownloadDao(AppDatabase db) {
    // A null dao throws NullPointerException here rather than reaching download code.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDownloadDao(db));
  }
}
