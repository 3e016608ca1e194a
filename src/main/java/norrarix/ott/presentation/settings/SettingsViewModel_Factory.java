/*
 * Builds SettingsViewModel instances from a user-preferences data store provider and a
 * watch-history repository provider. get reads both providers on every call, casts the values and
 * passes them to newInstance, so each call yields a new view model. newInstance can also be called
 * directly when both dependencies are already in hand.
 */
package norrarix.ott.presentation.settings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.datastore.UserPreferencesDataStore;

import app.core.WatchHistoryRepository;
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
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final DaggerProvider prefsProvider;

  private final DaggerProvider historyRepositoryProvider;

  // Both parameters are DaggerProvider, so the order must be preferences first and history second.
  // A swap still compiles, but the casts in get then throw ClassCastException.
  public SettingsViewModel_Factory(DaggerProvider prefsProvider,
      DaggerProvider historyRepositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.historyRepositoryProvider = historyRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    return newInstance((UserPreferencesDataStore) prefsProvider.get(), (WatchHistoryRepository) historyRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(DaggerProvider prefsProvider,
      DaggerProvider historyRepositoryProvider) {
    return new SettingsViewModel_Factory(prefsProvider, historyRepositoryProvider);
  }

  public static SettingsViewModel newInstance(UserPreferencesDataStore prefs,
      WatchHistoryRepository watchHistoryRepository) {
    return new SettingsViewModel(prefs, watchHistoryRepository);
  }
}
