/*
 * Builds a private log tag using the work library's prefix helper.
 */
package app.core

private val TAG_STATIC = androidx.work.Logger.tagWithPrefix("BrdcstRcvrCnstrntTrckr")
