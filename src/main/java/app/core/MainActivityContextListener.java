package app.core;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;

import norrarix.ott.Hilt_MainActivity;

/**
 * Injects the activity as soon as its context is available, before onCreate.
 */
public final class MainActivityContextListener implements OnContextAvailableListener {
  private final Hilt_MainActivity activity;

  public MainActivityContextListener(Hilt_MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onContextAvailable(Context context) {
    activity.inject();
  }
}
