/*
 * Application base that owns one component manager, built from a SingletonComponentSupplier over
 * this application. Through that manager's component it injects the application's own fields once,
 * in onCreate.
 */
package norrarix.ott;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_MyTvApp extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new SingletonComponentSupplier(this));

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  public Hilt_MyTvApp() {
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  private boolean injected = false;

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so fields are set first. The injected flag turns any
    // later hiltInternalInject call into a no-op.
    hiltInternalInject();
    super.onCreate();
  }

  public void hiltInternalInject() {
    if (!injected) {
      injected = true;
      ((MyTvApp_GeneratedInjector) generatedComponent()).injectMyTvApp(UnsafeCasts.<MyTvApp>unsafeCast(this));
    }
  }
}
