/*
 * Wraps an IntentSender with its optional fill-in Intent and flag mask and values so they can
 * travel in a Parcel, with reconstruction left to the shared ParcelCreator.
 */
package app.core

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

class IntentSenderLaunchRequest(
    private val intentSender: IntentSender,
    private val fillInIntent: Intent?,
    private val flagsMask: Int,
    private val flagsValues: Int
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * The write order (sender, fill-in intent, mask, values) is the Parcel layout, so whatever
     * reads it back must use the same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(fillInIntent, flags)
        dest.writeInt(flagsMask)
        dest.writeInt(flagsValues)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderLaunchRequest> = ParcelCreator(2)
    }
}
