/*
 * Wraps the platform MeasurementManager in suspend functions that register attribution sources and
 * triggers and read the measurement API status. Each of those calls suspends with
 * suspendCancellableCoroutine, passes the executor from o6(2), and hands the continuation to jh as
 * the callback. The delete and web registration methods never reach the manager. Instead they call
 * a Zv helper and then throw.
 */
package app.core

import android.adservices.measurement.MeasurementManager
import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.view.InputEvent
import kotlinx.coroutines.suspendCancellableCoroutine

class AttributionRegistrar(context: Context) {
    /**
     * Resolved once when the registrar is built and shared by every call below.
     */
    private val manager: MeasurementManager = context.getSystemService(MeasurementManager::class.java)

    /**
     * The annotation only silences lint. Callers must make sure the running API level provides
     * MeasurementManager before calling any of these methods.
     */
    @SuppressLint("NewApi")
    suspend fun registerAttributionSource(
        attributionSource: Uri,
        inputEvent: InputEvent,
    ): Unit = suspendCancellableCoroutine { cont ->
        manager.registerSource(
            /* attributionSource = */ attributionSource,
            /* inputEvent = */ inputEvent,
            /* executor = */ o6(2),
            /* callback = */ jh(cont),
        )
    }

    @SuppressLint("NewApi")
    suspend fun registerAttributionTrigger(
        trigger: Uri,
    ): Unit = suspendCancellableCoroutine { cont ->
        manager.registerTrigger(
            /* trigger = */ trigger,
            /* executor = */ o6(2),
            /* callback = */ jh(cont),
        )
    }

    /**
     * The Int this returns is whatever value the continuation is resumed with through jh.
     */
    @SuppressLint("NewApi")
    suspend fun getApiStatus(): Int = suspendCancellableCoroutine { cont ->
        manager.getMeasurementApiStatus(
            /* executor = */ o6(2),
            /* callback = */ jh(cont),
        )
    }

    // Unsupported here: always throws
    @SuppressLint("NewApi")
    suspend fun deleteRegistrations(
        deleteRequest: Rj,
    ): Unit = suspendCancellableCoroutine {
        Zv.m()
        // The exception escapes the suspendCancellableCoroutine block to the caller, and the
        // continuation is never resumed.
        throw NullPointerException()
    }

    // Unsupported here: always throws
    @SuppressLint("NewApi")
    suspend fun registerWebSource(
        registrationRequest: WebSourceRequest,
    ): Unit = suspendCancellableCoroutine {
        Zv.A()
        throw NullPointerException()
    }

    // Unsupported here: always throws
    @SuppressLint("NewApi")
    suspend fun registerWebTrigger(
        registrationRequest: WebTriggerRequest,
    ): Unit = suspendCancellableCoroutine {
        Zv.C()
        throw NullPointerException()
    }
}
