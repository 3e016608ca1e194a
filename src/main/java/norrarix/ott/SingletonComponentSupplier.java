/*
 * Creates the application-wide component: get() wraps the stored application in an
 * ApplicationContextModule, checks it on a fresh builder and constructs SingletonCImpl from it.
 * Nothing is cached, so every call returns a new component.
 */
package norrarix.ott;

import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.internal.Preconditions;

public final class SingletonComponentSupplier implements ComponentSupplier {
  public final Hilt_MyTvApp application;

  public SingletonComponentSupplier(Hilt_MyTvApp application) {
    this.application = application;
  }

  @Override
  public final Object get() {
    SingletonComponentBuilder builder = DaggerMyTvApp_HiltComponents_SingletonC.builder();
    ApplicationContextModule module = new ApplicationContextModule(application);
    // checkNotNull throws at once if module is null.
    builder.applicationContextModule = Preconditions.checkNotNull(module);
    Preconditions.checkBuilderRequirement(builder.applicationContextModule, ApplicationContextModule.class);
    return new DaggerMyTvApp_HiltComponents_SingletonC.SingletonCImpl(builder.applicationContextModule, 0);
  }
}
