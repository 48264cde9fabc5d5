/*
 * Writes an XHTML page of data tables through an XmlSerializer, always with an empty namespace.
 * Call setupWriter first. After that, every begin method opens a tag that stays open until its
 * matching end method, so calls must nest as html, head, body, table and row. Header and cell
 * methods only make sense inside a row.
 */
package com.briderio.utility

import java.io.OutputStream

import org.xmlpull.v1.XmlSerializer

class XhtmlWriter(private val writer: XmlSerializer) {
    fun setupWriter(output: OutputStream,  encoding: String) {
        writer.setOutput(output, encoding)
        // Asks the serializer for indented output.
        writer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)
    }

    fun beginHtml() {
        writer.startTag("", "html")
    }

    fun endHtml() {
        writer.endTag("", "html")
    }

    /**
     * A null or empty title becomes a single space, so the title element always gets text. The
     * head element stays open for addStdTableStyles until endHead.
     */
    fun beginHead(title: String?) {
        var htmlTitle = title;
        if (htmlTitle.isNullOrEmpty()) htmlTitle = " "

        writer.startTag("", "head")
        writer.startTag("", "meta")
        writer.attribute("", "Generator", "AnTreNotes")
        writer.endTag("", "meta")
        writer.startTag("", "meta")
        writer.attribute("", "content", "text/html; charset=utf-8")
        writer.attribute("", "http-equiv", "Content-Type")
        writer.endTag("", "meta")
        writer.startTag("", "title")
        writer.text(htmlTitle)
        writer.endTag("", "title")
    }

    fun endHead() {
        writer.endTag("", "head")
    }

    /**
     * Defines the Data class that the table, header and cell methods set. Call it between
     * beginHead and endHead.
     */
    fun addStdTableStyles() {
        writer.startTag("", "style")
        writer.attribute("", "type", "text/css")
        writer.text("""
            table.Data { border : 2px solid Black; border-collapse : collapse; font-size : 10pt; }
            th.Data, td.Data { border : 1px solid black;  }""".trimIndent())
        writer.endTag("", "style")
    }

    fun beginBody() {
        writer.startTag("", "body")
    }

    fun endBody() {
        writer.endTag("", "body")
    }

    /**
     * The border attribute is 0 because borders come from the Data CSS class.
     */
    fun beginStdTable() {
        writer.startTag("", "table")
        writer.attribute("", "border", "0")
        writer.attribute("", "class", "Data")
        writer.attribute("", "cellpadding", "2")
    }

    fun endStdTable() {
        writer.endTag("", "table")
    }

    fun addStdTableHeader(column: String?) {
        writer.startTag("", "th")
        writer.attribute("", "class", "Data")
        writer.text(column)
        writer.endTag("", "th")
    }

    fun beginTableRow() {
        writer.startTag("", "tr")
    }

    fun endTableRow() {
        writer.endTag("", "tr")
    }

    fun addStdTableCell(content: String, alignRight: Boolean) {
        writer.startTag("", "td")
        writer.attribute("", "class", "Data")
        if (alignRight) {
            writer.attribute("", "align", "right")
        }
        // The text goes through the serializer, which escapes markup characters.
        writer.text(content)
        writer.endTag("", "td")
    }

    /**
     * The line break is written as a start tag followed by an end tag.
     */
    fun addLineBreak() {
        writer.startTag("", "br")
        writer.endTag("", "br")
    }
}
