/*
 * Builds OnboardingViewModel objects: create() wraps a provider, and every get() reads a value
 * from that provider, casts it to UserPreferencesDataStore and hands it to newInstance, which
 * calls the constructor directly.
 */
package norrarix.ott.presentation.onboarding;

import app.core.DaggerProvider;
import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;
import norrarix.ott.data.datastore.UserPreferencesDataStore;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final DaggerProvider prefsProvider;

  public OnboardingViewModel_Factory(DaggerProvider prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public OnboardingViewModel get() {
    return newInstance((UserPreferencesDataStore) prefsProvider.get());
  }

  public static OnboardingViewModel_Factory create(DaggerProvider prefsProvider) {
    return new OnboardingViewModel_Factory(prefsProvider);
  }

  /**
   * Static, so callers that already hold a UserPreferencesDataStore can construct the view model
   * without a provider.
   */
  public static OnboardingViewModel newInstance(UserPreferencesDataStore prefs) {
    return new OnboardingViewModel(prefs);
  }
}
