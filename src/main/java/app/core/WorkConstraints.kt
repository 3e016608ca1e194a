/*
 * Value type holding a network requirement, four device-state flags, two content-trigger delays, a
 * set of content URIs and a wrapped request from which a NetworkRequest is read. The no-argument
 * constructor builds the all-off instance shared as DEFAULT, and the copy constructor takes every
 * field from another instance. Hand-written equals and hashCode use the same fields, but they
 * compare the unwrapped NetworkRequest rather than the wrapper.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import android.net.NetworkRequest
import android.net.Uri
import androidx.work.impl.utils.NetworkRequestCompat
import androidx.work.NetworkType

internal data class WorkConstraints(
    val requestCompat: NetworkRequestCompat,
    val requiredNetworkType: NetworkType,
    val requiresCharging: Boolean,
    val requiresDeviceIdle: Boolean,
    val requiresBatteryNotLow: Boolean,
    val requiresStorageNotLow: Boolean,
    val contentTriggerUpdateDelayMillis: Long,
    val contentTriggerMaxDelayMillis: Long,
    val contentUriTriggers: Set<Uri>,
) {

    /**
     * Defaults: no network needed, every flag false, both delays -1 and no URI triggers.
     */
    constructor() : this(
        NetworkRequestCompat(null),
        NetworkType.NOT_REQUIRED,
        false,
        false,
        false,
        false,
        -1L,
        -1L,
        emptySet()
    )

    /**
     * Passes the same references along, so the new instance shares other's contentUriTriggers set.
     */
    constructor(other: WorkConstraints) : this(
        other.requestCompat,
        other.requiredNetworkType,
        other.requiresCharging,
        other.requiresDeviceIdle,
        other.requiresBatteryNotLow,
        other.requiresStorageNotLow,
        other.contentTriggerUpdateDelayMillis,
        other.contentTriggerMaxDelayMillis,
        other.contentUriTriggers
    )

    /**
     * Casts requestCompat's wrapped value, so a non-null value that is not a NetworkRequest throws
     * ClassCastException.
     */
    val networkRequest: NetworkRequest? get() = requestCompat.wrapped as NetworkRequest?
    val hasContentUriTriggers: Boolean get() = !contentUriTriggers.isEmpty()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false
        val that = other as WorkConstraints
        if (requiresCharging != that.requiresCharging) return false
        if (requiresDeviceIdle != that.requiresDeviceIdle) return false
        if (requiresBatteryNotLow != that.requiresBatteryNotLow) return false
        if (requiresStorageNotLow != that.requiresStorageNotLow) return false
        if (contentTriggerUpdateDelayMillis != that.contentTriggerUpdateDelayMillis) return false
        if (contentTriggerMaxDelayMillis != that.contentTriggerMaxDelayMillis) return false
        // Compares the unwrapped requests, so two different wrappers holding equal requests count
        // as equal.
        if (networkRequest != that.networkRequest) return false
        return if (requiredNetworkType != that.requiredNetworkType) false else contentUriTriggers == that.contentUriTriggers
    }

    override fun hashCode(): Int {
        var result = requiredNetworkType.hashCode()
        result = 31 * result + if (requiresCharging) 1 else 0
        result = 31 * result + if (requiresDeviceIdle) 1 else 0
        result = 31 * result + if (requiresBatteryNotLow) 1 else 0
        result = 31 * result + if (requiresStorageNotLow) 1 else 0
        // Folds the Long by xor-ing its high and low halves. For the default -1 this gives
        // 0xFFFFFFFF00000000, whose low half, 0, is what is added.
        result =
            31 * result + (contentTriggerUpdateDelayMillis xor (contentTriggerUpdateDelayMillis ushr 32)).toInt()
        result =
            31 * result + (contentTriggerMaxDelayMillis xor (contentTriggerMaxDelayMillis ushr 32)).toInt()
        result = 31 * result + contentUriTriggers.hashCode()
        // A null request adds 0, which agrees with equals treating two nulls as equal.
        result = 31 * result + (networkRequest?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Constraints{requiredNetworkType=$requiredNetworkType, requiresCharging=$requiresCharging, requiresDeviceIdle=$requiresDeviceIdle, requiresBatteryNotLow=$requiresBatteryNotLow, requiresStorageNotLow=$requiresStorageNotLow, contentTriggerUpdateDelayMillis=$contentTriggerUpdateDelayMillis, contentTriggerMaxDelayMillis=$contentTriggerMaxDelayMillis, contentUriTriggers=$contentUriTriggers, }"
    }
    companion object {
        @JvmField
        val DEFAULT: WorkConstraints = WorkConstraints()
    }
}
