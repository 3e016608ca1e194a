/*
 * Obtains a FavoriteDao from the AppDatabase supplied by a wrapped provider, via
 * DatabaseModule.INSTANCE.provideFavoriteDao. This is the DAO type FavoriteRepositoryImpl_Factory
 * takes, so that repository reaches the database through a DAO of this kind.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.FavoriteDao;
import norrarix.ott.data.local.database.AppDatabase;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideFavoriteDaoFactory implements Factory<FavoriteDao> {
  private final Provider dbProvider;

  public DatabaseModule_ProvideFavoriteDaoFactory(Provider dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public FavoriteDao get() {
    // Nothing is cached here; the singleton scope above is metadata only, and each call asks the
    // module again.
    return provideFavoriteDao((AppDatabase) dbProvider.get());
  }

  public static DatabaseModule_ProvideFavoriteDaoFactory create(Provider dbProvider) {
    return new DatabaseModule_ProvideFavoriteDaoFactory(dbProvider);
  }

  public static FavoriteDao provideFavoriteDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFavoriteDao(db));
  }
}
