/*
 * Holds one link record, built from a database cursor row or from a Parcel, and writes itself back
 * to a Parcel in the same field order that the Parcel constructor reads. The companion object is
 * the Parcelable creator and also supplies the icon for a file link.
 */
package com.briderio.trenotes

import android.content.Context
import android.database.Cursor
import android.graphics.drawable.Drawable
import android.os.Parcel
import android.os.Parcelable
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.loadDrawable

class LinkItem2(var type: Int = 0, var link:String?=null): Cloneable, Parcelable {

	/**
	 * Stays -1 until a cursor row or a Parcel supplies an ID; linkItemID below starts the same
	 * way.
	 */
	var linkID: Long = -1

	var linkItemID: Long = -1

	var name: String? = null

	var originalFilename: String? = null

	/**
	 * Finds each column by name, so the cursor must include LinkID, Name, Type, Link, LinkItemID
	 * and OriginalFilename; getColumnIndex returns -1 for a missing column.
	 */
	constructor(c: Cursor) : this() {
		linkID = c.getLong(c.getColumnIndex("LinkID"))
		name = c.getString(c.getColumnIndex("Name"))
		type = c.getInt(c.getColumnIndex("Type"))
		link = c.getStringEx(c.getColumnIndex("Link"))
		linkItemID = c.getLongEx(c.getColumnIndex("LinkItemID"))
		originalFilename = c.getStringEx(c.getColumnIndex("OriginalFilename"))
	}

	/**
	 * super.clone() makes a field-by-field shallow copy, and copy() casts it back to LinkItem2.
	 */
	public override fun clone(): Any = super.clone()
	fun copy(): LinkItem2 = clone() as LinkItem2

	/**
	 * Reads type and link first to feed the primary constructor, then the rest. Parcel fields have
	 * no names, so this order must match writeToParcel exactly.
	 */
	constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()) {
		linkID = parcel.readLong()
		name = parcel.readString()
		linkItemID = parcel.readLong()
		originalFilename = parcel.readString()
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(type)
		parcel.writeString(link)
		parcel.writeLong(linkID)
		parcel.writeString(name)
		parcel.writeLong(linkItemID)
		parcel.writeString(originalFilename)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<LinkItem2> {
		override fun createFromParcel(parcel: Parcel): LinkItem2 {
			return LinkItem2(parcel)
		}

		override fun newArray(size: Int): Array<LinkItem2?> {
			return arrayOfNulls(size)
		}

		/**
		 * Asks AndroidFileUtility for an icon that matches the filename and falls back to
		 * ic_blankdoc when that returns null.
		 */
		fun getFileLinkImage(context: Context, filename: String): Drawable {
			val packageManager = context.packageManager
			return AndroidFileUtility.getFileIcon(packageManager, filename)?:
				context.loadDrawable(R.drawable.ic_blankdoc)
		}
	}

}
