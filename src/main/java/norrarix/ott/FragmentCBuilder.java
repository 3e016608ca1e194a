/*
 * Builds a fragment-scoped component from one fragment. The builder hands on the singleton,
 * activity-retained and activity component instances it was constructed with. Callers must call
 * fragment before build.
 */
package norrarix.ott;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.internal.Preconditions;

import androidx.fragment.app.Fragment;

public final class FragmentCBuilder implements MyTvApp_HiltComponents.FragmentC.Builder {
  public final DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl singletonCImpl;

  public final DaggerMyTvApp_HiltComponents_SingletonC.ActivityRetainedCImpl activityRetainedCImpl;

  public final DaggerMyTvApp_HiltComponents_SingletonC.ActivityCImpl activityCImpl;

  public Fragment fragment;

  public FragmentCBuilder(DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl singletonCImpl,
      DaggerMyTvApp_HiltComponents_SingletonC.ActivityRetainedCImpl activityRetainedCImpl,
      DaggerMyTvApp_HiltComponents_SingletonC.ActivityCImpl activityCImpl) {
    this.singletonCImpl = singletonCImpl;
    this.activityRetainedCImpl = activityRetainedCImpl;
    this.activityCImpl = activityCImpl;
  }

  @Override
  public final FragmentComponentBuilder fragment(Fragment fragment) {
    // A null fragment is rejected here, before build is reached. The method returns this so that
    // build can be chained after it.
    this.fragment = Preconditions.checkNotNull(fragment);
    return this;
  }

  @Override
  public final FragmentComponent build() {
    // Throws if fragment was never set, because the new component cannot be created without its
    // fragment.
    Preconditions.checkBuilderRequirement(fragment, Fragment.class);
    return new DaggerMyTvApp_HiltComponents_SingletonC.FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment, 0);
  }
}
