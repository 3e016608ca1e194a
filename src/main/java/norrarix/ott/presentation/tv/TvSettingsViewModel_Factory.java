/*
 * Builds TvSettingsViewModel instances from a user-preferences data store provider and an
 * AppResetManager provider. get reads both providers on each call, casts their values to the
 * constructor's parameter types, and passes them to newInstance. Because nothing is cached here,
 * no view model is shared between calls.
 */
package norrarix.ott.presentation.tv;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.datastore.UserPreferencesDataStore;
import norrarix.ott.util.AppResetManager;

import app.core.DaggerProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TvSettingsViewModel_Factory implements Factory<TvSettingsViewModel> {
  private final DaggerProvider prefsProvider;

  private final DaggerProvider appResetManagerProvider;

  // The order is preferences first and reset manager second. Both share the DaggerProvider type,
  // so a swap compiles, but get then throws ClassCastException.
  public TvSettingsViewModel_Factory(DaggerProvider prefsProvider,
      DaggerProvider appResetManagerProvider) {
    this.prefsProvider = prefsProvider;
    this.appResetManagerProvider = appResetManagerProvider;
  }

  @Override
  public TvSettingsViewModel get() {
    return newInstance((UserPreferencesDataStore) prefsProvider.get(), (AppResetManager) appResetManagerProvider.get());
  }

  public static TvSettingsViewModel_Factory create(DaggerProvider prefsProvider,
      DaggerProvider appResetManagerProvider) {
    return new TvSettingsViewModel_Factory(prefsProvider, appResetManagerProvider);
  }

  public static TvSettingsViewModel newInstance(UserPreferencesDataStore prefs,
      AppResetManager appResetManager) {
    return new TvSettingsViewModel(prefs, appResetManager);
  }
}
