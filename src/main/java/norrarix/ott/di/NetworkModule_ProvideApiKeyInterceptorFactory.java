/*
 * Supplies the ApiKeyInterceptor from NetworkModule.INSTANCE.provideApiKeyInterceptor; this is the
 * first input type of the OkHttpClient factory in this package.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.ApiKeyInterceptor;
import app.core.ApiKeyInterceptorHolder;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata
@DaggerGenerated
public final class NetworkModule_ProvideApiKeyInterceptorFactory implements Factory<ApiKeyInterceptor> {
  @Override
  public ApiKeyInterceptor get() {
    return provideApiKeyInterceptor();
  }

  public static NetworkModule_ProvideApiKeyInterceptorFactory create() {
    return ApiKeyInterceptorHolder.INSTANCE;
  }

  public static ApiKeyInterceptor provideApiKeyInterceptor() {
    // Rejects a null interceptor with NullPointerException, so consumers can rely on a non-null
    // value.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiKeyInterceptor());
  }
}
