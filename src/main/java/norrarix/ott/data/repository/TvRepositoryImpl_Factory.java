/*
 * Builds a TvRepositoryImpl from a TmdbApiService, the same service type the movie repository
 * factory takes; get() resolves it from the wrapped provider and constructs the repository through
 * newInstance.
 */
package norrarix.ott.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.remote.api.TmdbApiService;

import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class TvRepositoryImpl_Factory implements Factory<TvRepositoryImpl> {
  private final Provider apiProvider;

  public TvRepositoryImpl_Factory(Provider apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public TvRepositoryImpl get() {
    return newInstance((TmdbApiService) apiProvider.get());
  }

  public static TvRepositoryImpl_Factory create(Provider apiProvider) {
    return new TvRepositoryImpl_Factory(apiProvider);
  }

  /**
   * Being static, this lets a caller that already holds an API instance build the repository
   * without any provider.
   */
  public static TvRepositoryImpl newInstance(TmdbApiService api) {
    return new TvRepositoryImpl(api);
  }
}
