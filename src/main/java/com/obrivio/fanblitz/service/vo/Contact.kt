/*
 * Contact name with optional email and phone lists, parcelled by hand so it can travel inside
 * Intents and Bundles.
 */
package com.obrivio.fanblitz.service.vo

import android.os.Parcel
import android.os.Parcelable

data class Contact(
        val contact_name: String,
        val emails: List<String>?,
        val phone_numbers: List<String>?
): Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Values are written in the same order createFromParcel reads them, so swapping lines on
     * either side would mix up the two lists.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contact_name)
        parcel.writeStringList(emails)
        parcel.writeStringList(phone_numbers)
    }

    class Creator : Parcelable.Creator<Contact> {
        override fun newArray(size: Int): Array<Contact?> = arrayOfNulls(size)
        /**
         * A list written as null is read back as null, while a null name would throw at the !!.
         */
        override fun createFromParcel(parcel: Parcel): Contact {
            return Contact(
                    parcel.readString()!!,
                    parcel.createStringArrayList(),
                    parcel.createStringArrayList()
            )
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, where Android looks for it when
         * unparcelling.
         */
        @JvmField
        val CREATOR : Parcelable.Creator<Contact> = Creator()
    }
}
