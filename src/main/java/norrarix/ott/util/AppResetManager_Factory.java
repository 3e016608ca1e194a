/*
 * Dagger factory that builds the reset manager from five providers: the application context, the
 * preferences data store, the channel favourites store, the database and the playlist store. The
 * constructor and create() only keep the providers. Each get() resolves all five in that order,
 * casts them and hands them to newInstance, which calls the constructor directly.
 */
package norrarix.ott.util;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.catalog.user.UserPlaylistStore;
import norrarix.ott.data.datastore.ChannelFavoritesStore;
import norrarix.ott.data.datastore.UserPreferencesDataStore;
import norrarix.ott.data.local.database.AppDatabase;

import app.core.DaggerProvider;

@ScopeMetadata("javax.inject.Singleton")
@QualifierMetadata("dagger.hilt.android.qualifiers.ApplicationContext")
@DaggerGenerated
public final class AppResetManager_Factory implements Factory<AppResetManager> {
  /**
   * Supplies the Context; the class-level qualifier metadata marks it as the application context
   * rather than any shorter-lived one.
   */
  private final DaggerProvider contextProvider;

  private final DaggerProvider userPreferencesDataStoreProvider;

  private final DaggerProvider channelFavoritesStoreProvider;

  /**
   * All five fields share one generic provider type, so their order must match the constructor's
   * parameters for the casts in get() to succeed.
   */
  private final DaggerProvider appDatabaseProvider;

  private final DaggerProvider userPlaylistStoreProvider;

  public AppResetManager_Factory(DaggerProvider contextProvider,
      DaggerProvider userPreferencesDataStoreProvider,
      DaggerProvider channelFavoritesStoreProvider, DaggerProvider appDatabaseProvider,
      DaggerProvider userPlaylistStoreProvider) {
    this.contextProvider = contextProvider;
    this.userPreferencesDataStoreProvider = userPreferencesDataStoreProvider;
    this.channelFavoritesStoreProvider = channelFavoritesStoreProvider;
    this.appDatabaseProvider = appDatabaseProvider;
    this.userPlaylistStoreProvider = userPlaylistStoreProvider;
  }

  @Override
  public AppResetManager get() {
    // Every call asks each provider again, so the manager is new each time, while whether its
    // dependencies repeat depends on their own providers.
    return newInstance((Context) contextProvider.get(), (UserPreferencesDataStore) userPreferencesDataStoreProvider.get(), (ChannelFavoritesStore) channelFavoritesStoreProvider.get(), (AppDatabase) appDatabaseProvider.get(), (UserPlaylistStore) userPlaylistStoreProvider.get());
  }

  /**
   * Takes the providers in the same order as the constructor; swapping two would still compile,
   * because they share one type, but would fail at the casts in get().
   */
  public static AppResetManager_Factory create(DaggerProvider contextProvider,
      DaggerProvider userPreferencesDataStoreProvider,
      DaggerProvider channelFavoritesStoreProvider, DaggerProvider appDatabaseProvider,
      DaggerProvider userPlaylistStoreProvider) {
    return new AppResetManager_Factory(contextProvider, userPreferencesDataStoreProvider, channelFavoritesStoreProvider, appDatabaseProvider, userPlaylistStoreProvider);
  }

  /**
   * Takes dependencies that are already resolved, so a manager can be built without any providers.
   */
  public static AppResetManager newInstance(Context context,
      UserPreferencesDataStore userPreferencesDataStore, ChannelFavoritesStore channelFavoritesStore,
      AppDatabase appDatabase, UserPlaylistStore userPlaylistStore) {
    return new AppResetManager(context, userPreferencesDataStore, channelFavoritesStore, appDatabase, userPlaylistStore);
  }
}
