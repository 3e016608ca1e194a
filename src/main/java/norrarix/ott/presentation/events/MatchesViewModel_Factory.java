/*
 * Creates MatchesViewModel, which takes no dependencies, so get() and newInstance just call the
 * no-argument constructor while create returns one shared factory.
 */
package norrarix.ott.presentation.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class MatchesViewModel_Factory implements Factory<MatchesViewModel> {
  @Override
  public MatchesViewModel get() {
    return newInstance();
  }

  public static MatchesViewModel_Factory create() {
    return InstanceHolder.instance();
  }

  public static MatchesViewModel newInstance() {
    return new MatchesViewModel();
  }

  /**
   * Holder class that builds INSTANCE once, when instance() first loads it, and the JVM's class
   * initialization makes that single creation thread-safe.
   */
  public static final class InstanceHolder {
    private static final MatchesViewModel_Factory INSTANCE = new MatchesViewModel_Factory();

    public static MatchesViewModel_Factory instance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
