/*
 * Creates StandingsViewModel, which takes no dependencies. get() calls newInstance, which runs the
 * no-argument constructor, so each call returns a new view model while create reuses one factory.
 */
package norrarix.ott.presentation.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@QualifierMetadata
@DaggerGenerated
@ScopeMetadata
public final class StandingsViewModel_Factory implements Factory<StandingsViewModel> {
  @Override
  public StandingsViewModel get() {
    return newInstance();
  }

  public static StandingsViewModel_Factory create() {
    return InstanceHolder.instance();
  }

  public static StandingsViewModel newInstance() {
    return new StandingsViewModel();
  }

  /**
   * The single factory is built when this holder class first initializes, which the JVM performs
   * once and thread-safely.
   */
  public static final class InstanceHolder {
    private static final StandingsViewModel_Factory INSTANCE = new StandingsViewModel_Factory();

    public static StandingsViewModel_Factory instance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
