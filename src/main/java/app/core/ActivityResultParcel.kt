/*
 * Carries an activity result code and optional Intent across a Parcel. writeToParcel writes the
 * code, then a presence flag, then the Intent only when there is one, and CREATOR reads them back
 * in that same order.
 */
package app.core

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 * Parcelable activity result: a result code and an optional data intent.
 */
class ActivityResultParcel(
    val data: Intent?,
    val resultCode: Int
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(resultCode)
        // The 0/1 flag tells createFromParcel whether Intent bytes follow. Without it, every later
        // read would be misaligned.
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    override fun toString(): String = buildString {
        append("ActivityResult{resultCode=")
        append(when (resultCode) {
            Activity.RESULT_OK -> "RESULT_OK"
            Activity.RESULT_CANCELED -> "RESULT_CANCELED"
            else -> resultCode.toString()
        })
        append(", data=")
        append(data)
        append('}')
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<ActivityResultParcel> = object : Parcelable.Creator<ActivityResultParcel> {
            override fun createFromParcel(parcel: Parcel): ActivityResultParcel {
                val code = parcel.readInt()
                // This must mirror writeToParcel: the code comes first, then the flag. Any nonzero
                // flag means an Intent follows.
                val hasIntent = parcel.readInt()
                return ActivityResultParcel(
                        if (hasIntent != 0) Intent.CREATOR.createFromParcel(parcel) else null,
                        code
                )
            }

            override fun newArray(size: Int): Array<ActivityResultParcel?> = arrayOfNulls(size)
        }
    }
}
