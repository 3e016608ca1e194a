/*
 * Supplies the engine OkHttpClient from EngineModule.INSTANCE.provideEngineOkHttpClient; the
 * provider method takes no inputs, so the factory has no state.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.EngineOkHttpClientHolder;
import okhttp3.OkHttpClient;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class EngineModule_ProvideEngineOkHttpClientFactory implements Factory<OkHttpClient> {
  @Override
  public OkHttpClient get() {
    return provideEngineOkHttpClient();
  }

  public static EngineModule_ProvideEngineOkHttpClientFactory create() {
    // Returns the shared factory object held by EngineOkHttpClientHolder rather than a new one.
    return EngineOkHttpClientHolder.INSTANCE;
  }

  public static OkHttpClient provideEngineOkHttpClient() {
    return Preconditions.checkNotNullFromProvides(EngineModule.INSTANCE.provideEngineOkHttpClient());
  }
}
