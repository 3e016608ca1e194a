/*
 * Registers XtreamModeViewModel with Hilt's view-model lookup through two map multibindings that
 * share the same lazy class key. The binds module, in the view-model component, puts the injected
 * instance into the HiltViewModelMap-qualified map; the key module, in the activity-retained
 * component, puts an entry into the key set. The shared key lets the key set and the instance map
 * line up for this class.
 */
package norrarix.ott.presentation.xtream;

import androidx.lifecycle.ViewModel;
import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@OriginatingElement(
    topLevelClass = XtreamModeViewModel.class
)
public final class XtreamModeViewModel_HiltModules {
  private XtreamModeViewModel_HiltModules() {
  }

  @Module
  @InstallIn(ViewModelComponent.class)
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(XtreamModeViewModel.class)
    @HiltViewModelMap
    public abstract ViewModel binds(XtreamModeViewModel vm);
  }

  @Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean value carries no meaning; only the key's presence in the set counts.
     */
    @Provides
    @IntoMap
    @LazyClassKey(XtreamModeViewModel.class)
    @HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
