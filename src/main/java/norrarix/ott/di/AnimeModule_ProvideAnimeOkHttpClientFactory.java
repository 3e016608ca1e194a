/*
 * Supplies the anime OkHttpClient by calling AnimeModule.INSTANCE.provideAnimeOkHttpClient, which
 * takes no dependencies, so the factory has no fields.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.AnimeOkHttpClientHolder;
import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AnimeModule_ProvideAnimeOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideAnimeOkHttpClient();
  }

  public static AnimeModule_ProvideAnimeOkHttpClientFactory create() {
    // create() returns the shared instance held by AnimeOkHttpClientHolder instead of constructing
    // a factory, so every caller gets the same factory object.
    return AnimeOkHttpClientHolder.INSTANCE;
  }

  public static OkHttpClient provideAnimeOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(AnimeModule.INSTANCE.provideAnimeOkHttpClient());
  }
}
