/*
 * The observer is bound to a single ComponentActivity, and the kind passed at construction fixes
 * which branch every lifecycle event takes.
 */
package app.core

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * النوع 0: عند ON_STOP يُلغي أحداث الإدخال المعلّقة في DecorView الخاصة بالـ Activity.
 * غير ذلك: يُمرّر الحدث إلى [ComponentActivity.handleLifecycleEvent].
 */
class StopInputCancelObserver(
        private val target: ComponentActivity,
        private val kind: Int,
) : LifecycleEventObserver {
    override fun onStateChanged(
            source: LifecycleOwner,
            event: Lifecycle.Event,
    ) {
        when (kind) {
            0 -> {
                val activity: Activity = target
                if (event == Lifecycle.Event.ON_STOP) {
                    // If either the window or its decor view is missing, nothing is cancelled;
                    // peekDecorView does not create the view.
                    activity.window?.peekDecorView()?.cancelPendingInputEvents()
                }
                // Other events in kind 0 end here without reaching handleLifecycleEvent.
                return
            }
            else -> ComponentActivity.handleLifecycleEvent(target, source, event)
        }
    }
}
