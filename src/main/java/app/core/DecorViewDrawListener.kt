/*
 * Runs a handed-over task on the next draw of the activity's decor view, then detaches itself.
 * execute stores the task and forces a redraw so that onDraw picks it up. After a task has run,
 * onDraw keeps listening until the fully drawn reporter says it has reported. With nothing
 * pending, it keeps listening until ten seconds after construction. Removal is posted as run()
 * because the platform refuses to remove a draw listener while onDraw is being dispatched.
 */
package app.core

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity

internal class DecorViewDrawListener(private val activity: ComponentActivity) :
    RunnableExecutor,
    ViewTreeObserver.OnDrawListener,
    Runnable {

    private val deadlineMillis: Long = SystemClock.uptimeMillis() + 10000L
    private var pendingRunnable: Runnable? = null
    private var listenerRegistered = false

    fun registerOn(view: View) {
        if (!listenerRegistered) {
            listenerRegistered = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun execute(runnable: Runnable) {
        pendingRunnable = runnable
        val decorView = activity.window.decorView
        if (listenerRegistered) {
            // invalidate may only be called on the UI thread; from other threads, postInvalidate
            // schedules the same redraw.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate()
            } else {
                decorView.postInvalidate()
            }
        } else {
            // The task cannot reach onDraw yet, so it is handed to a ReplayRunnable posted for the
            // next animation frame.
            decorView.postOnAnimation(ReplayRunnable(this, 5))
        }
    }

    override fun onDraw() {
        val pending = pendingRunnable
        if (pending != null) {
            pending.run()
            pendingRunnable = null
            val reporter = activity.fullyDrawnReporter
            val reported = synchronized(reporter.lock) { reporter.reportedFullyDrawn }
            if (!reported) {
                return
            }
        } else {
            val now = SystemClock.uptimeMillis()
            if (now <= deadlineMillis) {
                return
            }
        }
        listenerRegistered = false
        activity.window.decorView.post(this)
    }

    override fun run() {
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }
}
