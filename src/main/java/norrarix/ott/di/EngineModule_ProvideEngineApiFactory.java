/*
 * Produces the EngineApi by passing an OkHttpClient from a wrapped provider to
 * EngineModule.INSTANCE.provideEngineApi, with the result null-checked. The Named qualifier
 * metadata records a @Named qualifier within this binding, which keeps it apart from the other
 * OkHttpClient bindings in these modules.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.EngineApi;
import okhttp3.OkHttpClient;
import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class EngineModule_ProvideEngineApiFactory implements Factory<EngineApi> {
  private final Provider okHttpClientProvider;

  public EngineModule_ProvideEngineApiFactory(Provider okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public EngineApi get() {
    // The client is resolved first, so any failure building it surfaces before the API is created.
    return provideEngineApi((OkHttpClient) okHttpClientProvider.get());
  }

  public static EngineModule_ProvideEngineApiFactory create(Provider okHttpClientProvider) {
    return new EngineModule_ProvideEngineApiFactory(okHttpClientProvider);
  }

  public static EngineApi provideEngineApi(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(EngineModule.INSTANCE.provideEngineApi(okHttpClient));
  }
}
