/*
 * Builds UserPlaylistStore around the application Context supplied by contextProvider, as the
 * QualifierMetadata entry records; the factory holds only that provider.
 */
package norrarix.ott.data.catalog.user;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@ScopeMetadata("javax.inject.Singleton")
public final class UserPlaylistStore_Factory implements Factory<UserPlaylistStore> {
  private final DaggerProvider contextProvider;

  public UserPlaylistStore_Factory(DaggerProvider contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public UserPlaylistStore get() {
    // Returns a new store on each call; the cast throws ClassCastException if the provider yields
    // something other than Context.
    return newInstance((Context) contextProvider.get());
  }

  public static UserPlaylistStore_Factory create(DaggerProvider contextProvider) {
    return new UserPlaylistStore_Factory(contextProvider);
  }

  public static UserPlaylistStore newInstance(Context context) {
    return new UserPlaylistStore(context);
  }
}
