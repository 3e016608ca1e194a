/*
 * Supplies LiveTvOrderStore objects to Dagger: get asks the held provider for the Context and
 * passes it through newInstance to the constructor, so both paths build the store the same way.
 */
package norrarix.ott.data.datastore;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import dagger.internal.Provider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class LiveTvOrderStore_Factory implements Factory<LiveTvOrderStore> {
  private final Provider contextProvider;

  public LiveTvOrderStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LiveTvOrderStore get() {
    // Nothing is cached here, so two calls to get give two separate stores, each built around
    // whatever Context the provider returns at that moment.
    return newInstance((Context) contextProvider.get());
  }

  public static LiveTvOrderStore_Factory create(Provider contextProvider) {
    return new LiveTvOrderStore_Factory(contextProvider);
  }

  public static LiveTvOrderStore newInstance(Context context) {
    return new LiveTvOrderStore(context);
  }
}
