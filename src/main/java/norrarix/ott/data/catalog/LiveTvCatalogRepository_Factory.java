/*
 * Supplies LiveTvCatalogRepository objects by pulling its four collaborators from injected
 * providers: the Xtream source, the Supabase source, the user playlist source and the user
 * playlist store. The providers are fixed at construction. Each get() resolves all four in
 * argument order and passes them to the constructor through newInstance, which callers holding the
 * dependencies can also use directly.
 */
package norrarix.ott.data.catalog;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.catalog.supabase.SupabaseCatalogSource;
import norrarix.ott.data.catalog.user.UserPlaylistCatalogSource;
import norrarix.ott.data.catalog.user.UserPlaylistStore;
import norrarix.ott.data.catalog.xtream.XtreamCatalogSource;

import app.core.DaggerProvider;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class LiveTvCatalogRepository_Factory implements Factory<LiveTvCatalogRepository> {
  /**
   * Every provider field is typed only as DaggerProvider, so get() has to cast; a provider bound
   * to the wrong type fails with ClassCastException when get() runs, not when the factory is
   * built.
   */
  private final DaggerProvider xtreamProvider;

  private final DaggerProvider supabaseProvider;

  private final DaggerProvider userPlaylistsProvider;

  private final DaggerProvider userPlaylistStoreProvider;

  public LiveTvCatalogRepository_Factory(DaggerProvider xtreamProvider,
      DaggerProvider supabaseProvider, DaggerProvider userPlaylistsProvider,
      DaggerProvider userPlaylistStoreProvider) {
    this.xtreamProvider = xtreamProvider;
    this.supabaseProvider = supabaseProvider;
    this.userPlaylistsProvider = userPlaylistsProvider;
    this.userPlaylistStoreProvider = userPlaylistStoreProvider;
  }

  @Override
  public LiveTvCatalogRepository get() {
    // Builds a new repository on every call and caches nothing; the Singleton scope in the
    // annotations is only recorded as metadata.
    return newInstance((XtreamCatalogSource) xtreamProvider.get(), (SupabaseCatalogSource) supabaseProvider.get(), (UserPlaylistCatalogSource) userPlaylistsProvider.get(), (UserPlaylistStore) userPlaylistStoreProvider.get());
  }

  public static LiveTvCatalogRepository_Factory create(DaggerProvider xtreamProvider,
      DaggerProvider supabaseProvider, DaggerProvider userPlaylistsProvider,
      DaggerProvider userPlaylistStoreProvider) {
    return new LiveTvCatalogRepository_Factory(xtreamProvider, supabaseProvider, userPlaylistsProvider, userPlaylistStoreProvider);
  }

  public static LiveTvCatalogRepository newInstance(XtreamCatalogSource xtream,
      SupabaseCatalogSource supabase, UserPlaylistCatalogSource userPlaylists,
      UserPlaylistStore userPlaylistStore) {
    return new LiveTvCatalogRepository(xtream, supabase, userPlaylists, userPlaylistStore);
  }
}
