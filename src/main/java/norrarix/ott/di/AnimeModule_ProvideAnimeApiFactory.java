/*
 * Produces the AnimeApi binding by handing an OkHttpClient from a wrapped provider to
 * AnimeModule.INSTANCE.provideAnimeApi and null-checking the result. The Named qualifier metadata
 * records that a @Named qualifier applies within this binding, which keeps it apart from the other
 * OkHttpClient bindings.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.remote.anime.AnimeApi;

import okhttp3.OkHttpClient;
import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AnimeModule_ProvideAnimeApiFactory implements Factory<AnimeApi> {
  private final Provider okHttpClientProvider;

  public AnimeModule_ProvideAnimeApiFactory(Provider okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AnimeApi get() {
    return provideAnimeApi((OkHttpClient) okHttpClientProvider.get());
  }

  public static AnimeModule_ProvideAnimeApiFactory create(Provider okHttpClientProvider) {
    return new AnimeModule_ProvideAnimeApiFactory(okHttpClientProvider);
  }

  public static AnimeApi provideAnimeApi(OkHttpClient okHttpClient) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null API never enters the graph.
    return Preconditions.checkNotNullFromProvides(AnimeModule.INSTANCE.provideAnimeApi(okHttpClient));
  }
}
