/*
 * Holds a private WorkManager log tag prefixed from "InputMerger" and a zero flag constant.
 */
package app.core

import androidx.work.Logger

object InputMergerTags {

    private val TAG = Logger.tagWithPrefix("InputMerger")

    const val FLAG_NONE: Int = 0

}
