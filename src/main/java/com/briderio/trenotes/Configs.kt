/*
 * Wraps the app's default SharedPreferences in typed properties and getters/setters, each reading
 * one fixed key with a default. On construction, if no "Version" key exists, values are copied
 * from an older private preferences file and the store is marked as version 101, so this migration
 * runs once. Several numbers are stored as strings and parsed with toInt or toFloat on read, so a
 * non-numeric stored string makes those getters throw. Most setters use apply; the demo and notify
 * id setters use commit.
 */
package com.briderio.trenotes

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import androidx.preference.PreferenceManager
import java.util.BitSet

class Configs(context: Context) {
    /**
     * Store app configs
     */

    private val prefs: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    init {
        /**
         * If previous version of the preferences detected, convert them to new format
         */

        if (prefs.getInt("Version", 0) == 0) {

            // Each key below is copied with the same default its getter uses, so a key missing
            // from the old file is still stored with a normal value.
            val oldlocal = context.getSharedPreferences("TreNotesConfigs", Context.MODE_PRIVATE)
            val pedit = prefs.edit()

            pedit.putBoolean("NoLiveIcon", oldlocal.getBoolean("NoLiveIcon", false))

            // the old float font size is stored as an integer string
            pedit.putString("FontSize", oldlocal.getFloat("FontSize", 7f).toInt().toString())

            // Favourites are copied key by key: a count of 3 copies fi0, fi1 and fi2 under the
            // same names.
            val favCount = oldlocal.getInt("FavIconCount", 0)
            pedit.putInt("FavIconCount", favCount)
            for (i in 0 until favCount) {
                val fi = String.format("fi%d", i)
                val v = oldlocal.getInt(fi, 0)
                pedit.putInt(fi, v)
            }

            pedit.putBoolean("GrayColour", oldlocal.getBoolean("GrayColour", false))
            pedit.putBoolean("NormFont", oldlocal.getBoolean("NormFont", false))

            // Because DefFolder is always written here, isInitialFolderSet reports true after
            // migration even if the old file held no folder.
            val defFolder = oldlocal.getString("DefFolder", Environment.getExternalStorageDirectory().absolutePath)
            pedit.putString("DefFolder", defFolder)

            // convert the number value to a text
            pedit.putString("ExportEnc", "${oldlocal.getInt("ExportEnc", 0)}")

            pedit.putBoolean("FullCheck", oldlocal.getBoolean("FullCheck", false))
            // The version marker goes into the same editor as the copied values; apply updates the
            // in-memory store at once, so getters called right after construction see the migrated
            // values.
            pedit.putInt("Version", 101)
            pedit.apply()
        }

    }

    var isNoLiveIcon: Boolean
        get() {
            return prefs.getBoolean("NoLiveIcon", false)
        }
        set(noLiveIcon) {
            val editor = prefs.edit()
            editor.putBoolean("NoLiveIcon", noLiveIcon)
            editor.apply()
        }

    /**
     * Stored as a whole-number string: the setter truncates 8.9f to "8", and the getter turns "8"
     * back into 8.0f.
     */
    var itemFontSizePt: Float
        get() {
            val fontSize = prefs.getString("FontSize", "7")
            return fontSize!!.toFloat()
        }
        set(fontSize) {
            val editor = prefs.edit()
            editor.putString("FontSize", "${fontSize.toInt()}")
            editor.apply()
        }


    /**
     * Stored as "FavIconCount" plus keys fi0..fi(n-1), each holding the index of one set bit; a
     * missing fi key reads as 0 and sets bit 0.
     */
    var favIcons: BitSet
        get() {
            val favSize = prefs.getInt("FavIconCount", 0)
            // The initial size comes from ItemIcons.getCount for the current isPrivateUse value;
            // setting a higher bit still grows the set.
            val favs = BitSet(ItemIcons.getCount(isPrivateUse))
            for (i in 0 until favSize) {
                val favKey = String.format("fi%d", i)
                favs.set(prefs.getInt(favKey, 0))
            }

            return favs
        }
        set(favs) {
            val editor = prefs.edit()
            var i = -1
            var favCount2 = 0
            var favIndex2 = 0
            // nextSetBit walks the set bits in ascending order and returns -1 after the last; bits
            // {2, 5} store fi0=2, fi1=5 and a count of 2. Older fi keys past the new count stay
            // stored, but the getter reads only up to the count.
            while (true) {
                i = favs.nextSetBit(i + 1)
                if (i == -1) break
                favCount2 += 1
                val favKey = String.format("fi%d", favIndex2++)
                editor.putInt(favKey, i)
            }

            editor.putInt("FavIconCount", favCount2)
            editor.apply()
        }

    var isUseGrayColour: Boolean
        get() = prefs.getBoolean("GrayColour", false)
        set(v) {
            val editor = prefs.edit()
            editor.putBoolean("GrayColour", v)
            editor.apply()
        }

    var isUseNormalFont: Boolean
        get() = prefs.getBoolean("NormFont", false)
        set(v) {
            val editor = prefs.edit()
            editor.putBoolean("NormFont", v)
            editor.apply()
        }

    /**
     * Unlike initialFolder, which falls back to the external storage path, this is true only when
     * a folder value is actually stored.
     */
    val isInitialFolderSet: Boolean
        get() = prefs.contains("DefFolder")

    var initialFolder: String?
        get() = prefs.getString("DefFolder", Environment.getExternalStorageDirectory().absolutePath)
        set(defFolder) {
            val editor = prefs.edit()
            // putString with null removes the key, so assigning null makes isInitialFolderSet
            // false again.
            editor.putString("DefFolder", defFolder)
            editor.apply()
        }

    val exportEncoding: Int
        get() {
            val enc = prefs.getString("ExportEnc", "0")
            return enc!!.toInt()
        }

    val isFullChecked: Boolean
        get() {
            return prefs.getBoolean("FullCheck", false)
        }

    fun setFullCheck(v: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("FullCheck", v)
        editor.apply()
    }

    // selectively remove this since other dialogs use "FullCheck" as a preference
    fun removeFullCheck() {
        val editor = prefs.edit()
        editor.remove("FullCheck")
        editor.apply()
    }


    val isDropAsSibling: Boolean
        get() = prefs.getBoolean("DropSibling", true)

    fun setDropSibling(v: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("DropSibling", v)
        editor.apply()
    }


    val isPrivateUse: Boolean
        get() {
            return prefs.getBoolean("PrivateUse", false)
        }

    fun setPrivateUse(key: Int) {
        // Only the exact PKEY value turns the flag on; any other key leaves it unchanged, and
        // nothing in this class turns it off.
        if (key == PKEY) {
            val editor = prefs.edit()
            editor.putBoolean("PrivateUse", true)
            editor.apply()
        }
    }

    var isFavDirAdded: Boolean
        get() = prefs.getBoolean("FavDirAdded", false)
        set(v) {
            val editor = prefs.edit()
            editor.putBoolean("FavDirAdded", v)
            editor.apply()
        }

    /**
     * Each help flag defaults to true, so its hint shows until the setter stores false;
     * resetHelpMsgs sets all three back to true.
     */
    fun shouldShowRecentFileHelp(): Boolean {
        return prefs.getBoolean("RecentFileHelp1", true)
    }

    fun setShowRecentFileHelp(show: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("RecentFileHelp1", show)
        editor.apply()
    }

    fun shouldShowNewFileHelp(): Boolean {
        return prefs.getBoolean("NewFileHelp1", true)
    }

    fun setShowNewFileHelp(show: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("NewFileHelp1", show)
        editor.apply()
    }

    fun shouldShowOpenFileHelp(): Boolean {
        return prefs.getBoolean("OpenFileHelp1", true)
    }

    fun setShowOpenFileHelp(show: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("OpenFileHelp1", show)
        editor.apply()
    }

    var demoFileCount: Int
        get() = prefs.getInt("DemoFileCount", 0)
        set(v) {
            val editor = prefs.edit()
            editor.putInt("DemoFileCount", v)
            // commit writes to storage before returning, unlike the apply used by most setters.
            editor.commit()
        }

    fun resetHelpMsgs(){
        setShowRecentFileHelp(true)
        setShowOpenFileHelp(true)
        setShowNewFileHelp(true)
    }

    fun showRecentPath(): Boolean {
        return prefs.getBoolean("ShowRecentPath",true)
    }

    fun getLevelIndicatorChoice(): Int {
        // The default "1" equals TREESTYLE, so an unset choice means tree style.
        return (prefs.getString("ExpandStyle", "1"))!!.toInt()  // either tree or drill down style
    }

    fun getIndentValue(): Int {
        return prefs.getString("indentstyle", "24")!!.toInt()
    }

    fun setDemoStatus(status: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean("DemoStatus", status)
        editor.commit()
    }

    fun getDemoStatus() : Boolean {
        return prefs.getBoolean("DemoStatus", true)
    }

    fun getMaxRecentFiles() : Int {
        // The "0" fallback applies only when a null is read back; an unset key yields the default
        // "15".
        return (prefs.getString("MaxRecent", "15") ?: "0").toInt()
    }


    companion object {

        // So that itemFontSize settings can be collected in one place
        val fontSizes = floatArrayOf(5f, 6f, 7f, 8f, 9f, 10f)

        const val TREESTYLE = 1
        const val DRILLDOWNSTYLE = 0

        private const val PKEY = 775616465
    }

    // retrieve the current notify id from the saved settings
    fun getNotifyID(): Int {
        return prefs.getInt("NotifyID", 1000)
    }

    // set the current notify id in the saved settings
    fun setNotifyID(value: Int) {
        val editor = prefs.edit()
        editor.putInt("NotifyID", value)
        editor.commit()
    }

    // reset the current notify id in the saved settings
    fun resetNotifyID() {
        val editor = prefs.edit()
        editor.putInt("NotifyID", 1000)
        editor.commit()
    }

}
