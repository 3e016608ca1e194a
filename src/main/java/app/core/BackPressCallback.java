/*
 * Runs whatever no-argument function the held Compose state contains when the back press arrives.
 * The state is read at press time, so the action can change without registering a new callback.
 */
package app.core;

import androidx.activity.OnBackPressedCallback;
import androidx.compose.runtime.State;

import kotlin.jvm.functions.Function0;

public final class BackPressCallback extends OnBackPressedCallback {
    public final State onBackPressed;

    public BackPressCallback(boolean enabled, State state) {
        super(enabled);
        this.onBackPressed = state;
    }

    @Override
    public final void handleOnBackPressed() {
        ((Function0) this.onBackPressed.getValue()).invoke();
    }
}
