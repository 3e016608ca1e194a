package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.HttpClient;
import app.core.SourcesClientHolder;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class SourcesModule_ProvideSourcesOkHttpClientFactory implements Factory<HttpClient> {
  @Override
  public HttpClient get() {
    return provideSourcesOkHttpClient();
  }

  public static SourcesModule_ProvideSourcesOkHttpClientFactory create() {
    return SourcesClientHolder.sourcesClientFactory;
  }

  public static HttpClient provideSourcesOkHttpClient() {
    // A null client throws NullPointerException here.
    return Preconditions.checkNotNullFromProvides(SourcesModule.INSTANCE.provideSourcesOkHttpClient());
  }
}
