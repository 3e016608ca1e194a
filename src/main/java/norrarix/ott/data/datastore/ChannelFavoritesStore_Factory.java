/*
 * Builds ChannelFavoritesStore objects for Dagger from a provided application Context: get pulls
 * the Context from the provider and hands it to newInstance, which calls the constructor.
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
public final class ChannelFavoritesStore_Factory implements Factory<ChannelFavoritesStore> {
  /**
   * Raw provider that is expected to yield a Context; get casts its result, so any other type
   * fails with ClassCastException.
   */
  private final Provider contextProvider;

  public ChannelFavoritesStore_Factory(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChannelFavoritesStore get() {
    // Each call makes a new store, because the factory keeps no instance of its own.
    return newInstance((Context) contextProvider.get());
  }

  public static ChannelFavoritesStore_Factory create(Provider contextProvider) {
    return new ChannelFavoritesStore_Factory(contextProvider);
  }

  public static ChannelFavoritesStore newInstance(Context context) {
    return new ChannelFavoritesStore(context);
  }
}
