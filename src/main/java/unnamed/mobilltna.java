package unnamed;

import android.app.Application;

/**
 * Base Application of the app; Hilt_MyTvApp constructs it through the int constructor.
 */
public abstract class mobilltna extends Application {
  public mobilltna(int flags) {
    super();
  }
}
