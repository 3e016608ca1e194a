/*
 * Creates a new MainViewModel on each get() call, passing it the UserPreferencesDataStore taken
 * from the injected provider.
 */
package norrarix.ott.navigation;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.datastore.UserPreferencesDataStore;

import app.core.DaggerProvider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final DaggerProvider prefsProvider;

  public MainViewModel_Factory(DaggerProvider prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public MainViewModel get() {
    // The provider is queried on each call; whether it returns the same data store every time
    // depends on that provider, not on this factory.
    return newInstance((UserPreferencesDataStore) prefsProvider.get());
  }

  public static MainViewModel_Factory create(
      DaggerProvider prefsProvider) {
    return new MainViewModel_Factory(prefsProvider);
  }

  public static MainViewModel newInstance(UserPreferencesDataStore prefs) {
    return new MainViewModel(prefs);
  }
}
