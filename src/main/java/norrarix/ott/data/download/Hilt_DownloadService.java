/*
 * Base for DownloadService that hooks it into Hilt: onCreate triggers inject, which gets the
 * service's component through a lazily made ServiceComponentManager and asks it to inject this
 * instance.
 */
package norrarix.ott.data.download;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_DownloadService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the double-checked null test in componentManager sees a fully built manager
   * from other threads.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Makes repeat calls to inject return early, so injection runs once.
   */
  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  @Override
  public final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // Checked again under the lock so that two racing threads create only one manager.
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    if (injected) {
      return;
    }
    injected = true;
    ((DownloadService_GeneratedInjector) generatedComponent()).injectDownloadService(UnsafeCasts.unsafeCast(this));
  }

  @Override
  public void onCreate() {
    // Injection runs before super.onCreate, so the dependencies are already set when the rest of
    // startup runs.
    inject();
    super.onCreate();
  }
}
