/*
 * Turns a provided Context into WatchHistoryDataStore objects for Dagger: create wraps the
 * provider, get fetches from it, and newInstance does the construction.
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
public final class WatchHistoryDataStore_Factory implements Factory<WatchHistoryDataStore> {
  private final Provider contextProvider;

  public WatchHistoryDataStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WatchHistoryDataStore get() {
    // The provider is asked afresh on every call, and a new store is returned each time rather
    // than a stored one.
    return newInstance((Context) contextProvider.get());
  }

  public static WatchHistoryDataStore_Factory create(Provider contextProvider) {
    return new WatchHistoryDataStore_Factory(contextProvider);
  }

  public static WatchHistoryDataStore newInstance(Context context) {
    return new WatchHistoryDataStore(context);
  }
}
