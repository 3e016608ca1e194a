/*
 * Assembles SupabaseCatalogSource from four providers: the app database, the catalog DAO, the
 * Supabase remote service and the backend configuration store. get() resolves them left to right
 * and hands them to newInstance, which is also the route for callers that already hold the
 * dependencies. No qualifiers are recorded, so each dependency comes from its plain type binding.
 */
package norrarix.ott.data.catalog.supabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.catalog.config.BackendConfigStore;
import norrarix.ott.data.catalog.remote.SupabaseCatalogService;
import norrarix.ott.data.local.dao.CatalogDao;
import norrarix.ott.data.local.database.AppDatabase;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class SupabaseCatalogSource_Factory implements Factory<SupabaseCatalogSource> {
  private final DaggerProvider dbProvider;

  private final DaggerProvider daoProvider;

  private final DaggerProvider serviceProvider;

  private final DaggerProvider backendConfigStoreProvider;

  public SupabaseCatalogSource_Factory(DaggerProvider dbProvider, DaggerProvider daoProvider,
      DaggerProvider serviceProvider, DaggerProvider backendConfigStoreProvider) {
    this.dbProvider = dbProvider;
    this.daoProvider = daoProvider;
    this.serviceProvider = serviceProvider;
    this.backendConfigStoreProvider = backendConfigStoreProvider;
  }

  @Override
  public SupabaseCatalogSource get() {
    // Providers are asked in argument order (database, DAO, service, config store), so if
    // resolving one throws, the later ones are never asked and no source is created.
    return newInstance((AppDatabase) dbProvider.get(), (CatalogDao) daoProvider.get(), (SupabaseCatalogService) serviceProvider.get(), (BackendConfigStore) backendConfigStoreProvider.get());
  }

  public static SupabaseCatalogSource_Factory create(DaggerProvider dbProvider,
      DaggerProvider daoProvider, DaggerProvider serviceProvider,
      DaggerProvider backendConfigStoreProvider) {
    return new SupabaseCatalogSource_Factory(dbProvider, daoProvider, serviceProvider, backendConfigStoreProvider);
  }

  /**
   * Bypasses the providers and passes the arguments straight to the constructor in the same order.
   */
  public static SupabaseCatalogSource newInstance(AppDatabase db, CatalogDao dao,
      SupabaseCatalogService service, BackendConfigStore backendConfigStore) {
    return new SupabaseCatalogSource(db, dao, service, backendConfigStore);
  }
}
