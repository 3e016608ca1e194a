package app.core

import android.content.Context

abstract class ObservableState(
    context: Context,
    val taskExecutor: androidx.work.impl.utils.taskexecutor.TaskExecutor
) {


    val appContext: Context = context.applicationContext

    val lock = Any()
    val listeners = mutableSetOf<Any>()

    var value: Any? = null
        private set


    abstract fun start()
    abstract fun stop()
    /**
     * Push [newValue] to all registered listeners if the current value is unset or differs from it.
     */
    fun setValue(newValue: Any?) {
        synchronized(lock) {
            if (value == null || value != newValue) {
                value = newValue
                val snapshot = listeners.toList()
                taskExecutor.mainThreadExecutor.execute(
                    TaskRunnable2(snapshot, this, 5)
                )
            }
        }
    }

    /** Reads the current value. */
    abstract fun loadValue(): Any?
}
