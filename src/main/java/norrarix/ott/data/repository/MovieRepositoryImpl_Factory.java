/*
 * Builds a MovieRepositoryImpl backed by a TmdbApiService that a wrapped provider supplies; get()
 * resolves the service and forwards it to newInstance for construction.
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
public final class MovieRepositoryImpl_Factory implements Factory<MovieRepositoryImpl> {
  private final Provider apiProvider;

  public MovieRepositoryImpl_Factory(Provider apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public MovieRepositoryImpl get() {
    // Because the field is a raw Provider, a provider that yields any other type fails here with a
    // ClassCastException.
    return newInstance((TmdbApiService) apiProvider.get());
  }

  public static MovieRepositoryImpl_Factory create(Provider apiProvider) {
    return new MovieRepositoryImpl_Factory(apiProvider);
  }

  public static MovieRepositoryImpl newInstance(TmdbApiService api) {
    return new MovieRepositoryImpl(api);
  }
}
