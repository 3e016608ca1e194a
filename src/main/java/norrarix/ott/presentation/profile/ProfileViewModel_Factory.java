/*
 * Builds ProfileViewModel objects from four providers covering user preferences, favorites,
 * downloads and app reset. The constructor stores the providers. Each get() reads all four, casts
 * them and calls newInstance, which forwards them to the ProfileViewModel constructor in the same
 * order. Nothing is cached, so repeated get() calls give distinct view models.
 */
package norrarix.ott.presentation.profile;

import app.core.DaggerProvider;
import norrarix.ott.data.local.dao.FavoriteDao;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import norrarix.ott.data.datastore.UserPreferencesDataStore;
import norrarix.ott.data.local.dao.DownloadDao;
import norrarix.ott.util.AppResetManager;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final DaggerProvider prefsProvider;

  /**
   * Despite the field name, get() casts this provider's value to FavoriteDao, so the provider must
   * supply a FavoriteDao.
   */
  private final DaggerProvider favoriteRepositoryProvider;

  private final DaggerProvider downloadDaoProvider;

  private final DaggerProvider appResetManagerProvider;

  public ProfileViewModel_Factory(DaggerProvider prefsProvider,
      DaggerProvider favoriteRepositoryProvider, DaggerProvider downloadDaoProvider,
      DaggerProvider appResetManagerProvider) {
    this.prefsProvider = prefsProvider;
    this.favoriteRepositoryProvider = favoriteRepositoryProvider;
    this.downloadDaoProvider = downloadDaoProvider;
    this.appResetManagerProvider = appResetManagerProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Any provider returning a value of another type causes ClassCastException here; prefsProvider
    // is queried first and appResetManagerProvider last.
    return newInstance((UserPreferencesDataStore) prefsProvider.get(), (FavoriteDao) favoriteRepositoryProvider.get(), (DownloadDao) downloadDaoProvider.get(), (AppResetManager) appResetManagerProvider.get());
  }

  public static ProfileViewModel_Factory create(DaggerProvider prefsProvider,
      DaggerProvider favoriteRepositoryProvider, DaggerProvider downloadDaoProvider,
      DaggerProvider appResetManagerProvider) {
    return new ProfileViewModel_Factory(prefsProvider, favoriteRepositoryProvider, downloadDaoProvider, appResetManagerProvider);
  }

  public static ProfileViewModel newInstance(UserPreferencesDataStore prefs,
      FavoriteDao favoriteRepository, DownloadDao downloadDao, AppResetManager appResetManager) {
    return new ProfileViewModel(prefs, favoriteRepository, downloadDao, appResetManager);
  }
}
