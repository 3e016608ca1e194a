/*
 * Supplies the TmdbApiService binding by taking a Retrofit instance from the injected provider and
 * passing it to NetworkModule's provider method. The factory holds no instance of its own, so each
 * get() call runs the module method again; the Singleton scope recorded on the class is not
 * applied here.
 */
package norrarix.ott.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.remote.api.TmdbApiService;

import retrofit2.Retrofit;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class NetworkModule_ProvideTmdbApiServiceFactory implements Factory<TmdbApiService> {
  private final DaggerProvider retrofitProvider;

  public NetworkModule_ProvideTmdbApiServiceFactory(DaggerProvider retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TmdbApiService get() {
    // The provider is untyped, so its value is cast to Retrofit; any other object type fails here
    // with ClassCastException.
    return provideTmdbApiService((Retrofit) retrofitProvider.get());
  }

  public static NetworkModule_ProvideTmdbApiServiceFactory create(
      DaggerProvider retrofitProvider) {
    return new NetworkModule_ProvideTmdbApiServiceFactory(retrofitProvider);
  }

  public static TmdbApiService provideTmdbApiService(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideTmdbApiService(retrofit));
  }
}
