/*
 * A deferred action that starts the stored intent for a result with request code 2 and does
 * nothing when the intent is null; the result comes back to that activity.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

public final class StartActivityForResultAction extends PendingAction {
    public final Intent intent;
    public final Activity activity;
    public final int requestCode;

    public StartActivityForResultAction(Intent intent, Activity activity) {
        this.intent = intent;
        this.activity = activity;
        this.requestCode = 2;
    }

    @Override
    public final void execute() {
        Intent intent = this.intent;
        if (intent != null) {
            this.activity.startActivityForResult(intent, this.requestCode);
        }
    }
}
