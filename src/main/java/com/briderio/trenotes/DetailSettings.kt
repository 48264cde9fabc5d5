package com.briderio.trenotes

import android.util.SparseBooleanArray

class DetailSettings {

    /**
     * Keyed by the index constants in the companion object.
     */
    private var data = SparseBooleanArray()

    init {
        // turn on all columns in details view as a default
        for (i in 0 until MAXSETTINGS)
            data.put(i, true)
    }

    /**
     * An index that was never put reads as false.
     */
    operator fun get(index: Int): Boolean {
        return data.get(index)
    }

    operator fun set(index: Int, value: Boolean) {
        data.put(index, value)
    }

    val count: Int
        get() {
            return data.size()
        }

    /* populate the details settings using a string of boolean values
        like 1110001000, where "1" == enabled */
    fun parseDbValue(setting: String) {

        for (i in setting.indices) {
            data.put(i, setting[i] == '1')
        }

        /*
        settings missing from the string are on by default
         */
        for (i in setting.length until MAXSETTINGS) {
            data.put(i, true)
        }
    }

    /**
     * Keys are kept in order from 0, so the character position equals the setting index. The
     * output length equals count, extras included.
     */
    fun getDbValue(): String {

        val output = StringBuilder()

        val count = count
        for (i in 0 until count) {
            output.append(if (data.valueAt(i)) '1' else '0')
        }

        return output.toString()
    }

    companion object {
        // indexes of the detail settings
        const val PERCENTDONE = 0
        const val DONEDATE = 1
        const val PRIORITY = 2
        const val CATEGORY = 3
        const val TAGS = 4
        const val DUEDATE = 5
        const val TASKDUR = 6
        const val LINKS = 7
        const val REMINDERDATE = 8
        const val CREATED = 9

        private const val MAXSETTINGS = 10
    }



}
