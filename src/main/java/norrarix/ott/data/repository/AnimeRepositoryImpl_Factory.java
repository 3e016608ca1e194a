/*
 * Builds an AnimeRepositoryImpl from an AnimeApi obtained through a wrapped provider; get()
 * resolves the API on every call and constructs a fresh repository, since no instance is kept
 * here.
 */
package norrarix.ott.data.repository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.remote.anime.AnimeApi;

import dagger.internal.Provider;

/**
 * Empty scope metadata records this binding as unscoped, unlike the singleton-scoped repository
 * factories in this package.
 */
@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class AnimeRepositoryImpl_Factory implements Factory<AnimeRepositoryImpl> {
  private final Provider apiProvider;

  public AnimeRepositoryImpl_Factory(Provider apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public AnimeRepositoryImpl get() {
    return newInstance((AnimeApi) apiProvider.get());
  }

  public static AnimeRepositoryImpl_Factory create(Provider apiProvider) {
    return new AnimeRepositoryImpl_Factory(apiProvider);
  }

  public static AnimeRepositoryImpl newInstance(AnimeApi api) {
    return new AnimeRepositoryImpl(api);
  }
}
