/*
 * Provides the boolean entry that marks MatchesViewModel in Hilt's view-model key set, delegating
 * to MatchesViewModel_HiltModules.KeyModule.provide(). get() autoboxes that primitive into a
 * Boolean, and create returns a single shared factory from the nested holder.
 */
package norrarix.ott.presentation.events;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

@ScopeMetadata
@QualifierMetadata("dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet")
@DaggerGenerated
public final class MatchesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MatchesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.instance();
  }

  public static boolean provide() {
    return MatchesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder that constructs the factory once, on the first call to instance(), under the JVM's
   * class-initialization guarantee, and whose private constructor keeps the holder itself from
   * being instantiated.
   */
  public static final class InstanceHolder {
    private static final MatchesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchesViewModel_HiltModules_KeyModule_ProvideFactory();

    public static MatchesViewModel_HiltModules_KeyModule_ProvideFactory instance() {
      return INSTANCE;
    }

    private InstanceHolder() {}
  }
}
