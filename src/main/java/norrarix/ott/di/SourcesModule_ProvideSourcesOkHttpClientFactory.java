/*
 * Supplies the Named-qualified OkHttpClient for sources by delegating to SourcesModule; the
 * factory takes no inputs.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import okhttp3.OkHttpClient;
import app.core.SourcesClientHolder;

@DaggerGenerated
@QualifierMetadata("javax.inject.Named")
@ScopeMetadata("javax.inject.Singleton")
public final class SourcesModule_ProvideSourcesOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideSourcesOkHttpClient();
  }

  public static SourcesModule_ProvideSourcesOkHttpClientFactory create() {
    // Returns the instance held in SourcesClientHolder's static field instead of constructing a
    // factory, so every caller shares it.
    return SourcesClientHolder.sourcesClientFactory;
  }

  public static OkHttpClient provideSourcesOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(SourcesModule.INSTANCE.provideSourcesOkHttpClient());
  }
}
