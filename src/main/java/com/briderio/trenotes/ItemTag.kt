package com.briderio.trenotes

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * A tag attached to an item or template. tagID is the Tags row id, -1 until the tag is added to a
 * file. Tags order by name.
 */
class ItemTag(var tagID: Long = -1, var name: String = "") : Parcelable, Comparable<ItemTag>, Cloneable {

    constructor(parcel: Parcel) : this(parcel.readLong(), parcel.readString() ?: "")

    public override fun clone(): Any {
        return super.clone()
    }

    fun copy(): ItemTag {
        return clone() as ItemTag
    }

    override fun compareTo(other: ItemTag): Int {
        return name.compareTo(other.name)
    }

    /**
     * Adapters show the tag by its name.
     */
    override fun toString(): String {
        return name
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(tagID)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemTag> {
        override fun createFromParcel(parcel: Parcel): ItemTag {
            return ItemTag(parcel)
        }

        override fun newArray(size: Int): Array<ItemTag?> {
            return arrayOfNulls(size)
        }

        /**
         * The group key for untagged items in the tag view.
         */
        fun getNoTag(context: Context): ItemTag {
            return ItemTag(-1, context.getString(R.string.notag))
        }
    }
}
