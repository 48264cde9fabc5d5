package com.briderio.trenotes.tnxops

import com.briderio.utility.BinaryReaderLE
import com.briderio.utility.BinaryWriterLE

import java.io.IOException
import java.util.Random

import org.xmlpull.v1.XmlSerializer

/**
 * Category or category item class
 */
class CategoryItem : Cloneable {

    /**
     * Name of category
     */
    @JvmField
    var name: String? = null

    /**
     * Colour index for item icon
     */
    var colourIndex: Int = 0

    /**
     * Creates a category item (default)
     */
    constructor() {
        // A fresh time-seeded generator is created per call. Items made in the same millisecond
        // get the same colour, in 0..24.
        colourIndex = Random(System.currentTimeMillis()).nextInt(NUMCATEICONS)
    }

    /**
     * Creates a category item with specific name (no colour)
     *
     * @param cateName          Name of the category
     */
    constructor(cateName: String?) {
        name = cateName
        // NOCOLOUR marks a category with no colour.
        colourIndex = NOCOLOUR
    }

    /**
     * Creates a category item with specific name and icon configuration
     *
     * @param index             Index of icon for current item
     * @param cateName          Name of the category
     */
    constructor(index: Int, cateName: String?) {
        name = cateName
        colourIndex = index
    }

    /**
     * Creates a category item with specific name and colour
     *
     * @param cateName          Name of the category
     * @param colour            Colour index to use
     */
    constructor(cateName: String?, colour: Int) {
        name = cateName
        colourIndex = colour
    }

    /**
     * Creates a category item based on data loaded from file
     *
     * @param reader            Tno reader for item data
     * @param version           Version identification of file
     */
    @Throws(IOException::class)
    constructor(reader: BinaryReaderLE, version: Int) {
        restore(reader, version)
    }

    /**
     * Restore category item from a file
     *
     * @param reader        Tno reader for item data
     * @param version       Version identification of file
     */
    @Throws(IOException::class)
    fun restore(reader: BinaryReaderLE, version: Int) {
        // Reads name, then colour, matching the binary store order.
        name = reader.readString()
        colourIndex = reader.readInt()
    }

    /**
     * Store category item to a file
     *
     * @param writer        File writer for category item
     * @param version       Version identification of file
     */
    @Throws(IllegalArgumentException::class, IllegalStateException::class, IOException::class)
    fun store(writer: XmlSerializer, version: Int) {
        // The XML form uses an empty namespace; the binary form below writes the same two fields.
        writer.startTag("", "Category")
        writer.attribute("", "Name", name)
        writer.attribute("", "Colour", colourIndex.toString())
        writer.endTag("", "Category")
    }

    /**
     * Store category item to a file
     *
     * @param writer        File writer for category item
     * @param version       Version identification of file
     */
    @Throws(IOException::class)
    fun store(writer: BinaryWriterLE, version: Int) {
        writer.writeString(name)
        writer.writeInt(colourIndex)
    }

    /**
     * Gets name of this item
     *
     * @return              Name of category item
     */
    override fun toString(): String {
        // Requires a name; the default constructor leaves it null.
        return name!!
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    companion object {
        /**
         * Maximum number of icons
         */
        const val NUMCATEICONS = 25

        const val NOCOLOUR = -1
    }
}
