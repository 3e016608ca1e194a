/*
 * Collects the application context module and builds the generated singleton component from it, so
 * applicationContextModule must be called before build.
 */
package norrarix.ott;

import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Preconditions;

/**
 * Builder of the singleton component; its one requirement is the application's context module.
 */
public final class SingletonComponentBuilder {
  public ApplicationContextModule applicationContextModule;

  SingletonComponentBuilder() {
  }

  public SingletonComponentBuilder applicationContextModule(
      ApplicationContextModule applicationContextModule) {
    // A null module is rejected here, at once, rather than later at build.
    this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
    return this;
  }

  public MyTvApp_HiltComponents.SingletonC build() {
    // Fails when applicationContextModule was never called.
    Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
    return new DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl(applicationContextModule, 0);
  }
}
