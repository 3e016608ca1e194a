/*
 * Obtains a CatalogDao from an AppDatabase: get() resolves the database through the wrapped
 * provider, then DatabaseModule.INSTANCE.provideCatalogDao derives the DAO from it. The database
 * must be resolvable before the DAO can be, and a null DAO is rejected.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.CatalogDao;
import norrarix.ott.data.local.database.AppDatabase;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class DatabaseModule_ProvideCatalogDaoFactory implements Factory<CatalogDao> {
  private final Provider dbProvider;

  public DatabaseModule_ProvideCatalogDaoFactory(Provider dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CatalogDao get() {
    return provideCatalogDao((AppDatabase) dbProvider.get());
  }

  public static DatabaseModule_ProvideCatalogDaoFactory create(Provider dbProvider) {
    return new DatabaseModule_ProvideCatalogDaoFactory(dbProvider);
  }

  public static CatalogDao provideCatalogDao(AppDatabase db) {
    // checkNotNullFromProvides throws NullPointerException rather than return a null DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCatalogDao(db));
  }
}
