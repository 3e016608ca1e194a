package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.ApiKeyInterceptor;
import app.core.OM;
import app.core.aS;
import app.core.cw;

/**
 * The unqualified, default client: distinct from the Named clients in the Anime, Catalog and
 * Engine modules, and the one the Retrofit factory consumes.
 */
@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OM> {
  private final aS apiKeyInterceptorProvider;

  private final aS loggingInterceptorProvider;

  public NetworkModule_ProvideOkHttpClientFactory(aS apiKeyInterceptorProvider,
      aS loggingInterceptorProvider) {
    this.apiKeyInterceptorProvider = apiKeyInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OM get() {
    // Both interceptors are resolved on every call, api key first; a value of the wrong type fails
    // here with ClassCastException.
    return provideOkHttpClient((ApiKeyInterceptor) apiKeyInterceptorProvider.get(), (cw) loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      aS apiKeyInterceptorProvider, aS loggingInterceptorProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(apiKeyInterceptorProvider, loggingInterceptorProvider);
  }

  public static OM provideOkHttpClient(ApiKeyInterceptor apiKeyInterceptor,
      cw loggingInterceptor) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(apiKeyInterceptor, loggingInterceptor));
  }
}
