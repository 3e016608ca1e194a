/*
 * Wraps one activity-ending action as a no-argument Kotlin function, chosen by the integer kind
 * fixed at construction. Kind 0 closes the whole affinity stack, or exits the process when there
 * is no activity. Kind 1 finishes only this activity and kind 2 recreates it. Kind 3 and any other
 * value close the affinity stack. Every kind except 0 does nothing when the activity is null.
 */
package app.core;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActivityAction implements Function0 {
    public final int kind;
    public final Activity activity;

    public ActivityAction(Activity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                // Without an activity, the whole process is terminated.
                if (this.activity == null) {
                    System.exit(0);
                    // Keeps the branch from falling through into kind 1 in the unlikely case that
                    // exit ever returns.
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                }
                this.activity.finishAffinity();
                return Unit.INSTANCE;
            }
            case 1: {
                if (this.activity != null) {
                    this.activity.finish();
                }
                return Unit.INSTANCE;
            }
            case 2: {
                if (this.activity != null) {
                    this.activity.recreate();
                }
                return Unit.INSTANCE;
            }
            case 3: {
                if (this.activity != null) {
                    this.activity.finishAffinity();
                }
                return Unit.INSTANCE;
            }
            // Unknown kinds behave exactly like kind 3.
            default: {
                if (this.activity != null) {
                    this.activity.finishAffinity();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
