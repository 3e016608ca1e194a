/*
 * Supplies the AflaamApi binding: get takes an OkHttpClient from the stored provider and passes it
 * to provideAflaamApi, which delegates to the shared AflaamModule.INSTANCE and rejects a null
 * result. The client provider is queried only inside get, so creating the factory fetches nothing.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import norrarix.ott.data.remote.aflaam.AflaamApi;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("javax.inject.Named")
@DaggerGenerated
public final class AflaamModule_ProvideAflaamApiFactory implements Factory<AflaamApi> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  public AflaamModule_ProvideAflaamApiFactory(Provider<OkHttpClient> okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public AflaamApi get() {
    return provideAflaamApi(okHttpClientProvider.get());
  }

  public static AflaamModule_ProvideAflaamApiFactory create(
      Provider<OkHttpClient> okHttpClientProvider) {
    return new AflaamModule_ProvideAflaamApiFactory(okHttpClientProvider);
  }

  public static AflaamApi provideAflaamApi(OkHttpClient okHttpClient) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a null API is never injected.
    return Preconditions.checkNotNullFromProvides(AflaamModule.INSTANCE.provideAflaamApi(okHttpClient));
  }
}
