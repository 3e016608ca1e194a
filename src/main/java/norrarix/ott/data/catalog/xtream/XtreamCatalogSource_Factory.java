/*
 * Assembles XtreamCatalogSource from the app database, the catalog DAO, the Xtream remote service
 * and the Xtream account store, each from its own provider. It mirrors the Supabase source
 * factory, with the account store in place of the backend config store. get() resolves the four in
 * argument order and delegates to newInstance.
 */
package norrarix.ott.data.catalog.xtream;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.CatalogDao;
import norrarix.ott.data.local.database.AppDatabase;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class XtreamCatalogSource_Factory implements Factory<XtreamCatalogSource> {
  private final DaggerProvider dbProvider;

  private final DaggerProvider daoProvider;

  private final DaggerProvider serviceProvider;

  private final DaggerProvider accountStoreProvider;

  public XtreamCatalogSource_Factory(DaggerProvider dbProvider, DaggerProvider daoProvider,
      DaggerProvider serviceProvider, DaggerProvider accountStoreProvider) {
    this.dbProvider = dbProvider;
    this.daoProvider = daoProvider;
    this.serviceProvider = serviceProvider;
    this.accountStoreProvider = accountStoreProvider;
  }

  @Override
  public XtreamCatalogSource get() {
    // Each call builds a new source; if any provider throws, those after it are not called. The
    // service provider must yield XtreamService, or the cast throws ClassCastException.
    return newInstance((AppDatabase) dbProvider.get(), (CatalogDao) daoProvider.get(), (XtreamService) serviceProvider.get(), (XtreamAccountStore) accountStoreProvider.get());
  }

  public static XtreamCatalogSource_Factory create(DaggerProvider dbProvider,
      DaggerProvider daoProvider, DaggerProvider serviceProvider,
      DaggerProvider accountStoreProvider) {
    return new XtreamCatalogSource_Factory(dbProvider, daoProvider, serviceProvider, accountStoreProvider);
  }

  public static XtreamCatalogSource newInstance(AppDatabase db, CatalogDao dao,
      XtreamService service, XtreamAccountStore accountStore) {
    return new XtreamCatalogSource(db, dao, service, accountStore);
  }
}
