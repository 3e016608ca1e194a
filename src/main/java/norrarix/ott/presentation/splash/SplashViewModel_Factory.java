/*
 * Builds SplashViewModel instances from a single provider of the user-preferences data store. get
 * fetches a value from that provider on every call, casts it to UserPreferencesDataStore and
 * passes it to newInstance, so each call yields a new view model. create and the constructor only
 * store the provider.
 */
package norrarix.ott.presentation.splash;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import norrarix.ott.data.datastore.UserPreferencesDataStore;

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
public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final DaggerProvider prefsProvider;

  public SplashViewModel_Factory(DaggerProvider prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public SplashViewModel get() {
    return newInstance((UserPreferencesDataStore) prefsProvider.get());
  }

  public static SplashViewModel_Factory create(DaggerProvider prefsProvider) {
    return new SplashViewModel_Factory(prefsProvider);
  }

  public static SplashViewModel newInstance(UserPreferencesDataStore prefs) {
    return new SplashViewModel(prefs);
  }
}
