package norrarix.ott

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.core.InternalUtils
import dagger.hilt.android.HiltAndroidApp
import java.lang.ref.WeakReference

/**
 * The application. Before anything else starts it fills the context holders the app reads
 * ([InternalUtils.instance] for resources and preferences) and keeps [InternalUtils.appContextRef]
 * on the activity in front, which the WebView-backed sources attach their off-screen views to.
 */
@HiltAndroidApp
class MyTvApp : Hilt_MyTvApp() {

    override fun onCreate() {
        InternalUtils.instance = this
        InternalUtils.appContext = this
        super.onCreate()
        registerActivityLifecycleCallbacks(CurrentActivityTracker)
    }

    private object CurrentActivityTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            InternalUtils.appContextRef = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            InternalUtils.appContextRef = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Only the activity that is still recorded is forgotten; a newer one stays.
            if (InternalUtils.appContextRef?.get() === activity) {
                InternalUtils.appContextRef = null
            }
        }

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }
}
