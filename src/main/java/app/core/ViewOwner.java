package app.core;

import androidx.activity.ComponentActivity;
import androidx.annotation.ContentView;
import androidx.annotation.LayoutRes;

/**
 * The ComponentActivity the app's Hilt activities are built on.
 */
public abstract class ViewOwner extends ComponentActivity {
  public ViewOwner() {
    super();
  }

  @ContentView
  public ViewOwner(@LayoutRes int contentLayoutId) {
    super(contentLayoutId);
  }
}
