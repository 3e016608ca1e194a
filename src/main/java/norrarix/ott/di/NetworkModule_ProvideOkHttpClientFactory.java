/*
 * Builds the main OkHttpClient from two inputs, an ApiKeyInterceptor and an
 * HttpLoggingInterceptor, each taken from its own wrapped provider. get() resolves the key
 * interceptor first and the logging interceptor second, then passes both to
 * NetworkModule.INSTANCE.provideOkHttpClient and rejects a null result. The Retrofit factory takes
 * a client of this type.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.ApiKeyInterceptor;
import okhttp3.OkHttpClient;
import dagger.internal.Provider;
import okhttp3.logging.HttpLoggingInterceptor;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider apiKeyInterceptorProvider;

  private final Provider loggingInterceptorProvider;

  /**
   * Argument order matters: the first provider must yield the key interceptor and the second the
   * logging one, or the casts in get() fail with ClassCastException.
   */
  public NetworkModule_ProvideOkHttpClientFactory(Provider apiKeyInterceptorProvider,
      Provider loggingInterceptorProvider) {
    this.apiKeyInterceptorProvider = apiKeyInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideOkHttpClient((ApiKeyInterceptor) apiKeyInterceptorProvider.get(), (HttpLoggingInterceptor) loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider apiKeyInterceptorProvider, Provider loggingInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(apiKeyInterceptorProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient provideOkHttpClient(ApiKeyInterceptor apiKeyInterceptor,
      HttpLoggingInterceptor loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(apiKeyInterceptor, loggingInterceptor));
  }
}
