/*
 * Dagger factory for PremiumStreamRepository, which takes no dependencies, so get just calls the
 * no-argument constructor through newInstance.
 */
package norrarix.ott.data.remote.premiumtv;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import app.core.PremiumStreamFactoryHolder;

@DaggerGenerated
@QualifierMetadata
@ScopeMetadata("javax.inject.Singleton")
public final class PremiumStreamRepository_Factory implements Factory<PremiumStreamRepository> {
  @Override
  public PremiumStreamRepository get() {
    return newInstance();
  }

  public static PremiumStreamRepository_Factory create() {
    // Returns the shared factory held by PremiumStreamFactoryHolder instead of making a new one.
    return PremiumStreamFactoryHolder.INSTANCE;
  }

  public static PremiumStreamRepository newInstance() {
    return new PremiumStreamRepository();
  }
}
