/*
 * Holds a category's id and name and orders categories by name alone. It can be copied, or sent
 * through a Parcel, where the fields are written and read back in the same order: the id first,
 * then the name.
 */
package com.briderio.trenotes

import android.os.Parcel
import android.os.Parcelable

class ItemCategory(var categoryID: Long = -1, var name: String = "") : Comparable<ItemCategory>,
    Cloneable, Parcelable {
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun compareTo(other: ItemCategory): Int {
        return name.compareTo(other.name)
    }

    constructor(parcel: Parcel) : this() {
        categoryID = parcel.readLong()
        // A null string read from the parcel becomes an empty name.
        name = parcel.readString() ?: ""
    }

    fun copy(): ItemCategory {
        // Field-for-field copy through Object.clone, returned already typed as ItemCategory.
        return super.clone() as ItemCategory
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(categoryID)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemCategory> {
        override fun createFromParcel(parcel: Parcel): ItemCategory {
            return ItemCategory(parcel)
        }

        override fun newArray(size: Int): Array<ItemCategory?> {
            return arrayOfNulls(size)
        }
    }
}
