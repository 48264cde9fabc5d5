/*
 * Holds an item's display styling, priority, status, progress, categories, links, due, completion
 * and reminder dates and a free-text note, and reads and writes them in a little-endian binary
 * form. restore reads the inherited part through super and then reads this class's fields in a
 * fixed order, and version numbers decide which fields and encodings are present. For versions
 * above 610, store writes the fields in the same order. The reminder lives in reminderTime: the
 * shared MINDATE instance means none, and a seconds value of 1 marks a reminder as switched on.
 * Calls to setProgress run updateStatus, which averages children into items that have autoStatus
 * set and passes the change up to each parent.
 */
package com.briderio.trenotes.tnxops

import com.briderio.trenotes.StdColours
import com.briderio.utility.BinaryReaderLE
import com.briderio.utility.BinaryWriterLE
import java.io.IOException
import java.util.Calendar
import java.util.GregorianCalendar

open class StdItem : BasicItem, Cloneable {

    var showIcon = true
    var bold = false

    /**
     * Restore keeps this in 0..2 and resets any other value to 1.
     */
    var statusType = 1
    /**
     * Restore keeps this in 1..NUMPRIORITY and resets any other value to 10.
     */
    @JvmField
    var priority = 10

    var italic = false
    // Opaque black
    var textColour = -0x1000000


    @JvmField
    var createdTime: Calendar? = Calendar.getInstance()

    /**
     * MINDATE is detected by identity (===), not by date value, so only the shared companion
     * instance counts as no reminder.
     */
    private var reminderTime: Calendar? = MINDATE

    @JvmField
    var dueDate: Calendar? = null

    var completionDate: Calendar? = null

    @JvmField
    var categories: ArrayList<CategoryItem>? = ArrayList()

    @JvmField
    var links: ArrayList<LinkItem>? = ArrayList()

    var taskTime: String? = null

    var itemNote: String? = null

    /**
     * Restore keeps this in 0..100, but updateStatus can overwrite it with the average of the
     * children when autoStatus is on.
     */
    private var progress = 0
    var autoStatus = false
    /**
     * Stays -1 when restored from a version below 552, because no value is read then.
     */
    var timeType = -1
    var notifyID = 0

    /**
     * Returns true if notification is set
     *
     * @return A boolean value if the item has a notification reminder set
     */
    val isReminderSet: Boolean
        get() = if (reminderTime!!.get(Calendar.SECOND) == 1) {
            true
        } else false

    /**
     * Only null counts as empty. Restore yields null for a stored length of 0, but an empty string
     * assigned directly is not empty here.
     */
    val isNoteEmpty: Boolean
        get() = itemNote == null

    constructor() : super(826, "") {

    }

    constructor(iconID: Int, text: String) : super(826, "") {
        this.iconID = iconID
        name = text
    }

    /**
     * Returns the reminder time
     *
     * @return A [Calendar] instance set to the reminder time or due date if not set
     */
    fun getReminderTime(): Calendar? {
        // The fallback order is an explicit reminder, then dueDate, then MINDATE, so callers can
        // receive the dueDate instance itself.
        return if (reminderTime !== MINDATE) {
            reminderTime
        } else if (dueDate != null) {
            dueDate
        } else {
            MINDATE
        }
    }

    /**
     * Clears the reminder flag, which is kept in the seconds field of the reminder time
     */
    fun removeReminder() {
        // The date stays stored and is not MINDATE, so getReminderTime keeps returning it rather
        // than falling back to dueDate.
        reminderTime!!.set(Calendar.SECOND, 0)
    }

    /**
     * Sets the reminder date
     *
     * @param year
     * @param month
     * @param day
     */
    fun setReminderDate(year: Int, month: Int, day: Int) {
        // This starts from the current reminder or due date, or the current time if neither
        // exists, so the existing time of day is kept. Example: no reminder and a due date at
        // 10:30 give a reminder at 10:30 on the new date.
        var date: Calendar? = getReminderTime()
        if (date === MINDATE) {
            date = Calendar.getInstance()
        }
        val hour = date!!.get(Calendar.HOUR_OF_DAY)
        val minute = date.get(Calendar.MINUTE)

        // A seconds value of 1 is what isReminderSet tests for.
        reminderTime = GregorianCalendar(year, month, day, hour, minute, 1)
    }

    /**
     * Sets the reminder time
     *
     * @param hour   The hour of day (0..23) of the reminder
     * @param minute The minute of the reminder
     */
    fun setReminderTime(hour: Int, minute: Int) {
        // As in setReminderDate, but this keeps the calendar date of the existing reminder, due
        // date or now, and replaces the hour and minute.
        var date: Calendar? = getReminderTime()
        if (date === MINDATE) {
            date = Calendar.getInstance()
        }
        val year = date!!.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DATE)

        reminderTime = GregorianCalendar(year, month, day, hour, minute, 1)
    }

    /**
     * Sets the reminder date using the provided [Calendar] instance
     *
     * @param date
     */
    fun setReminder(date: Calendar?) {
        if (date == null) {
            reminderTime = MINDATE
            return
        }

        // The caller's Calendar is stored and its seconds field is changed in place, so later
        // changes through either reference affect both.
        reminderTime = date
        reminderTime!!.set(Calendar.SECOND, 1)
    }


    fun getProgress(): Int {
        return progress
    }

    fun setProgress(value: Int) {
        progress = value
        updateStatus()
    }

    /**
     * With autoStatus on and at least one child, progress becomes the integer average of the
     * children. The call then recurses to the parent so ancestors recompute.
     */
    override fun updateStatus() {
        val count = children!!.size
        if (autoStatus && count > 0) {
            var i = 0
            for (item in children!!) {
                // Each child must be a StdItem, or this cast throws.
                i += (item as StdItem).getProgress()
            }
            // Integer division truncates: children at 50, 100 and 0 give 150 / 3 = 50, and
            // children at 33 and 34 give 33.
            progress = i / count
        }

        if (parent != null) {
            parent!!.updateStatus()
        }
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        val newitem = super.clone() as StdItem

        // The copy gets a fresh key so it is not confused with the original.
        newitem.key = KeyGen.nextInt()
        // MINDATE is kept as the same instance, because the identity checks elsewhere would
        // otherwise treat a copied sentinel as a real reminder.
        newitem.reminderTime = if (reminderTime === MINDATE) MINDATE else reminderTime?.clone() as Calendar?
        newitem.children = ArrayList()
        // Copy categories
        newitem.categories = ArrayList()
        // Categories and links are cloned one by one, so editing the copy's lists leaves the
        // original untouched.
        for (refItem in categories!!) {
            newitem.categories!!.add(refItem.clone() as CategoryItem)
        }
        // Copy links
        newitem.links = ArrayList()
        for (refItem in links!!) {
            newitem.links!!.add(refItem.clone() as LinkItem)
        }
        return newitem
    }

    @Throws(IOException::class)
    override fun restore(reader: BinaryReaderLE, version: Int) {
        // The base fields must be read first, because the stream holds them before this class's
        // fields.
        super.restore(reader, version)
        restoreStdItemData(reader, version)
    }

    @Throws(IOException::class)
    private fun restoreStdItemData(reader: BinaryReaderLE, version: Int) {

        // The lists are replaced before reading, so restoring into an existing item does not
        // append to old entries.
        categories = ArrayList()
        links = ArrayList()

        taskTime = reader.readString()

        if (version >= 552) {
            timeType = reader.readShort().toInt()
            // An out-of-range value falls back to 0; for example, 5 or -1 both become 0.
            if (timeType < 0 || timeType >= NUMTIMETYPES) {
                timeType = 0
            }
        }
        if (version <= 600) {
            // Files up to version 600 store an index into StdColours.colourValues rather than a
            // colour, and an index outside the table uses entry 0.
            val colN = reader.readShort().toInt()
            textColour = StdColours.colourValues[if (colN in StdColours.colourValues.indices) colN else 0]
        } else {
            textColour = reader.readInt()
        }
        createdTime = reader.readSystemTime()

        progress = reader.readShort().toInt()
        if (progress < 0 || progress > 100) {
            progress = 0
        }
        statusType = reader.readShort().toInt()
        if (statusType < 0 || statusType > 2) {
            statusType = 1
        }
        // Example: 0x15 sets showIcon, italic and bold, and leaves autoStatus off.
        val flagsValue = reader.readInt()
        showIcon = flagsValue and FLAGSHOWICON == FLAGSHOWICON
        autoStatus = flagsValue and FLAGAUTOSTATUS == FLAGAUTOSTATUS
        italic = flagsValue and FLAGITALIC == FLAGITALIC
        bold = flagsValue and FLAGBOLD == FLAGBOLD

        // Up to version 610, the format holds at most one category, stored as a name string, and
        // null means none.
        if (version <= 610) {
            // For older files, check category
            val catName = reader.readString()
            if (catName != null) {
                val refItem = CategoryItem(catName)
                categories!!.add(refItem)
            }
        } else {
            // A count comes first, followed by that many CategoryItem records.
            val catNo = reader.readInt()
            for (i in 0 until catNo) {
                val refItem = CategoryItem()
                refItem.restore(reader, version)
                categories!!.add(refItem)
            }
        }

        priority = reader.readShort().toInt()
        if (priority < 1 || priority > NUMPRIORITY) {
            priority = 10
        }
        dueDate = reader.readSystemTime()
        if (version >= 551) {
            reminderTime = reader.readSystemTime()
            // A missing reminder is read as null and mapped back to the MINDATE sentinel.
            if (reminderTime == null) {
                reminderTime = MINDATE
            }
        }
        if (version > 600) {
            completionDate = reader.readSystemTime()
        }

        // Read item note
        // Note: We need to handle \r\r\n correctly
        var byteLength = reader.readInt()
        if (byteLength == 0) {
            itemNote = null
        } else {
            // The length is in bytes with two per character; for example, 10 bytes means 5
            // characters.
            val charLength = byteLength / 2
            val isb = StringBuilder()
            for (i in 0 until charLength) {
                val letter = reader.readChar()
                isb.append(letter)
            }
            itemNote = isb.toString()
            // Handle CR CR LF to CR LF
            val strNL = System.getProperty("line.separator")
            // CR CR LF is collapsed first. Replacing CR LF first would leave a stray CR before
            // each separator.
            itemNote = itemNote!!.replace("\r\r\n", strNL!!, false)
            // Handle remaining line endings
            itemNote = itemNote!!.replace("\r\n", strNL, false)
        }
    }

    @Throws(IOException::class)
    override fun store(writer: BinaryWriterLE, version: Int) {
        super.store(writer, version)

        writer.writeString(taskTime)
        writer.writeShort(timeType.toShort())
        writer.writeInt(textColour)
        writer.writeSystemTime(createdTime)
        writer.writeShort(progress.toShort())
        writer.writeShort(statusType.toShort())
        var flagsValue = 0
        if (showIcon) {
            flagsValue = flagsValue or FLAGSHOWICON
        }
        if (autoStatus) {
            flagsValue = flagsValue or FLAGAUTOSTATUS
        }
        if (italic) {
            flagsValue = flagsValue or FLAGITALIC
        }
        if (bold) {
            flagsValue = flagsValue or FLAGBOLD
        }
        writer.writeInt(flagsValue)

        // Up to version 610, only the first category's name is written and any other categories
        // are not stored.
        if (version <= 610) {
            val catName: String?
            if (categories!!.size > 0) {
                catName = categories!![0].name
            } else {
                catName = null
            }
            writer.writeString(catName)
        } else {
            writer.writeInt(categories!!.size)
            for (refItem in categories!!) {
                refItem.store(writer, version)
            }
        }

        writer.writeShort(priority.toShort())
        writer.writeSystemTime(dueDate)
        if (version >= 551) {
            // The MINDATE sentinel is written as null, and restoreStdItemData turns null back into
            // MINDATE.
            writer.writeSystemTime(if (reminderTime !== MINDATE) reminderTime else null)
        }
        if (version > 600) {
            writer.writeSystemTime(completionDate)
        }

        if (itemNote == null) {
            writer.writeInt(0)
        } else {
            // Handle \n to \r\n
            val str = itemNote!!.replace("\n", "\r\n", false)
            // The length is written as characters times two. Example: "a\nb" becomes "a\r\nb",
            // which is 4 characters, so 8 is written.
            val bytearray = str.toCharArray()
            // Note that string is stored as unicode
            writer.writeInt(bytearray.size * 2)
            for (ch in bytearray) {
                writer.writeChar(ch)
            }
        }
    }

    companion object {

        /**
         * Calendar months start at zero, so this is 1 February of year 1. It is used only as an
         * identity marker.
         */
        val MINDATE: Calendar = GregorianCalendar(1, 1, 1, 0, 0, 0)

        //
        // Flags
        private const val FLAGSHOWICON = 0x01
        private const val FLAGAUTOSTATUS = 0x02
        private const val FLAGITALIC = 0x04
        /**
         * Bit 0x08 is not used by these flags.
         */
        private const val FLAGBOLD = 0x10

        const val NUMTIMETYPES = 5

        const val NUMPRIORITY = 20
    }

}
