/*
 * Builds a FavoriteRepositoryImpl around a FavoriteDao taken from a wrapped provider; create()
 * stores the provider, and get() resolves the DAO and calls the constructor through newInstance.
 */
package norrarix.ott.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.local.dao.FavoriteDao;

import dagger.internal.Provider;

/**
 * The singleton scope is only recorded as metadata; get() itself caches nothing and returns a new
 * repository on each call.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class FavoriteRepositoryImpl_Factory implements Factory<FavoriteRepositoryImpl> {
  private final Provider daoProvider;

  public FavoriteRepositoryImpl_Factory(Provider daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public FavoriteRepositoryImpl get() {
    return newInstance((FavoriteDao) daoProvider.get());
  }

  public static FavoriteRepositoryImpl_Factory create(Provider daoProvider) {
    return new FavoriteRepositoryImpl_Factory(daoProvider);
  }

  public static FavoriteRepositoryImpl newInstance(FavoriteDao dao) {
    return new FavoriteRepositoryImpl(dao);
  }
}
