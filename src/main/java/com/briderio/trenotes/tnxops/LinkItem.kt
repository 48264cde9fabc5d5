package com.briderio.trenotes.tnxops

import com.briderio.utility.BinaryReaderLE
import com.briderio.utility.BinaryWriterLE

import java.io.IOException

import org.xmlpull.v1.XmlSerializer

/**
 * Link item class
 */
class LinkItem : Cloneable {
    /**
     * Link URI
     */
    var link: String? = null
    set(value) {
        field = value
        // Reads back the value just stored, as a local so it can be smart-cast.
        val link = link

        if (link == null) {
            linkType = LINKNONE
            return
        }

        // Checks use contains, not prefixes. The order sets priority: "://" wins over "ph:", then
        // mailto, then attach.
        val isUrl = link.contains("://")
        var newType = LINKFILE
        val mailResult = link.contains("mailto:")
        val attachResult = link.contains("attach:")

        if (isUrl) {
            newType = LINKURL
        } else if (link.contains("ph:")) {
            newType = LINKPHONE
        } else if (mailResult) {
            newType = LINKEMAIL
        } else if (attachResult) {
            newType = LINKATTACH
        } else {
            val firstChar = link.take(1)

            // A leading "!" marks an item link; any other text is a file.
            if (firstChar.compareTo("!") == 0) newType = LINKITEM
        }

        linkType = newType
    }

    /**
     * Name of link item
     */
    var name: String? = null

    /**
     * Pointer to item if link is an item link
     */
    var itemLink: BasicItem? = null
    set(value) {
        field = value
        // Clearing link sets LINKNONE through its setter, so linkType must be assigned after this.
        link = null
        linkType = LINKITEM
    }

    /**
     * Type of linked item
     */
    @JvmField
    var linkType: Int = 0

    /**
     * Restores a link item from TNO item data
     *
     * @param reader        File reader for link item data
     * @param version       Version identification of file
     */
    @Throws(IOException::class)
    fun restore(reader: BinaryReaderLE, version: Int) {
        // Files before version 600 hold only the link, so the name is derived from it.
        if (version < 600) {
            link = reader.readString()

            // Set default name based on link

            when (linkType) {
                // Drops the three-character "ph:" prefix, e.g. "ph:123" becomes "123".
                LINKPHONE -> name = link!!.substring(3)
                // Item links keep no name here.
                LINKITEM -> {}
                else -> name = link
            }
        } else {
            // Name comes before link, matching the binary store.
            name = reader.readString()
            link = reader.readString()
        }
    }

    /**
     * Stores link item to TNO item file
     *
     * @param writer        File writer for link item
     * @param version       Version identification of file
     */
    @Throws(IOException::class)
    fun store(writer: BinaryWriterLE, version: Int) {
        // Always writes the newer layout, whatever version is passed.
        writer.writeString(this.name)
        writer.writeString(this.link)
    }

    /**
     * Stores link item to XML file
     *
     * @param writer        File writer for link item
     * @param version       Version identification of file
     */
    @Throws(IllegalArgumentException::class, IllegalStateException::class, IOException::class)
    fun store(writer: XmlSerializer, version: Int) {
        writer.startTag(null, "LINK")
        writer.attribute(null, "Name", name)
        // Indexed by linkType, so xmlTypes must stay in the order of the LINK constants 0 to 6.
        writer.attribute(null, "Type", xmlTypes[linkType])

        if (linkType == LINKITEM)
            // Item links write the target's name, so itemLink must be set.
            writer.text(itemLink!!.name)
        else if (linkType == LINKPHONE)
            writer.text(link!!.substring(3))
        else
            writer.text(link)

        writer.endTag(null, "LINK")
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Item link constraints
         */
        const val MAXNAMELENGTH = 128
        const val ATTACHPREFIX = "attach:"      // Initial text to indicate an attach item

        // Link types
        const val LINKNONE = 0
        const val LINKFILE = 1
        const val LINKEMAIL = 2
        const val LINKURL = 3
        const val LINKPHONE = 4
        const val LINKITEM = 5
        const val LINKATTACH = 6

        // Arrays for types
        private val xmlTypes = arrayOf("None", "File", "Email", "URL", "Phone", "Item", "Attachment")
    }
}
