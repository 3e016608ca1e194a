/*
 * Holds a private WorkManager log tag prefixed from "WorkerFactory" and a zero flag constant.
 */
package app.core

import androidx.work.Logger

object WorkerTags {

    private val TAG = Logger.tagWithPrefix("WorkerFactory")

    const val FLAG_NONE: Int = 0

}
