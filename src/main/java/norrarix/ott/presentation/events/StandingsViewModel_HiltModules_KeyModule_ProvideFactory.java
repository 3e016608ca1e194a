/*
 * Supplies the boolean entry for StandingsViewModel in Hilt's view-model key set, taken from
 * StandingsViewModel_HiltModules.KeyModule.provide(). get() autoboxes it into a Boolean, and
 * create returns one shared factory rather than a new object.
 */
package norrarix.ott.presentation.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class StandingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StandingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  public static boolean provide() {
    return StandingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom in which INSTANCE exists only after the first instance() call and is built once
   * during class initialization, while the private constructor blocks instantiating the holder.
   */
  public static final class InstanceHolder {
    private static final StandingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StandingsViewModel_HiltModules_KeyModule_ProvideFactory();

    public static StandingsViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
