/*
 * Weakly references an OkHttp Call while keeping its tag strongly.
 */
package app.core

import java.lang.ref.WeakReference
import okhttp3.Call

class TagWeakReference(referent: Call, val tag: Any?) : WeakReference<Call>(referent)
