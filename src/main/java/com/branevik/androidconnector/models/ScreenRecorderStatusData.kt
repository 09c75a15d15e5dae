/*
 * Wraps one ScreenRecorderStatus so it can be passed through a Parcel, where it is stored as the
 * name of its enum constant.
 */
package com.branevik.androidconnector.models

import android.os.Parcel
import android.os.Parcelable

data class ScreenRecorderStatusData(val status: ScreenRecorderStatus) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ScreenRecorderStatusData> =
            object : Parcelable.Creator<ScreenRecorderStatusData> {
                // Reads back the single string that writeToParcel wrote; a null string or an
                // unknown name throws.
                override fun createFromParcel(parcel: Parcel) = ScreenRecorderStatusData(
                    ScreenRecorderStatus.valueOf(parcel.readString()!!),
                )

                override fun newArray(size: Int) = arrayOfNulls<ScreenRecorderStatusData>(size)
            }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flag: Int) = parcel.writeString(status.name)
}
