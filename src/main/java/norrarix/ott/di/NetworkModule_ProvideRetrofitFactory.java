/*
 * Builds the Retrofit instance by resolving an OkHttpClient from the wrapped provider and passing
 * it to NetworkModule.INSTANCE.provideRetrofit; the result is checked for null before it is
 * returned.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;
import dagger.internal.Provider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider okHttpClientProvider;

  public NetworkModule_ProvideRetrofitFactory(Provider okHttpClientProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched on each call, so the built Retrofit uses whatever client that provider
    // returns at that moment.
    return provideRetrofit((OkHttpClient) okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(Provider okHttpClientProvider) {
    return new NetworkModule_ProvideRetrofitFactory(okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(OkHttpClient okHttpClient) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(okHttpClient));
  }
}
