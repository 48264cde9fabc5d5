/*
 * Exports a tree of items into a folder picked through the storage access framework: one HTML
 * index file with the caller's name, plus one file for each item that carries a note. export opens
 * the folder, creates the index, writes the head and an h2 title, then hands the same serializer
 * to processBranch. processBranch walks the children depth-first and writes one indented line per
 * item; an item with a note becomes a link to a file named after its item ID, written next to the
 * index. noteType decides the note format for the whole export: 3 renders Textile to HTML, 4
 * writes markdown, anything else plain text.
 */
package com.briderio.trenotes

import android.content.Context
import android.net.Uri
import android.util.Xml
import androidx.documentfile.provider.DocumentFile
import com.briderio.utility.TextFile
import com.briderio.utility.XhtmlWriter
import java.io.BufferedWriter
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.Locale
import org.eclipse.mylyn.wikitext.core.parser.MarkupParser
import org.eclipse.mylyn.wikitext.core.parser.builder.HtmlDocumentBuilder
import org.eclipse.mylyn.wikitext.textile.core.TextileLanguage
import org.xmlpull.v1.XmlSerializer

/**
 * noteType is fixed per instance, so every note file in one export shares the same format and
 * extension.
 */
class NoteExport(val noteType: Int) {
    fun export(context: Context, dirUri: Uri, name: String, root: StdItem3): String {
        // If the folder or the index file can't be obtained, the failure message is returned at
        // once and nothing is written.
        val dir = DocumentFile.fromTreeUri(context, dirUri) ?: return context.getString(R.string.expnotefailed)

        val file = dir.createFile("text/html", name) ?: return context.getString(R.string.expnotefailed)
        // If no stream opens, the block is skipped; use closes the stream even when writing
        // throws.
        context.contentResolver.openOutputStream(file.uri)?.use { outputStream ->
            val xmlWriter = Xml.newSerializer()
            val w = XhtmlWriter(xmlWriter)
            w.setupWriter(outputStream, "UTF-8")
            w.beginHtml()
            w.beginHead(root.name)
            w.endHead()
            w.beginBody()
            xmlWriter.startTag("", "h2")
            xmlWriter.text(root.name)
            xmlWriter.endTag("", "h2")

            // Starting at level 1 indents the top-level children by 10px.
            processBranch(context, xmlWriter, root, 1, dir)

            w.endBody()
            w.endHtml()
            // Flushes the serializer's buffered output before use closes the stream.
            xmlWriter.flush()
        }
        return context.getString(R.string.exportdone)
    }

    private fun processBranch(
        context: Context,
        xmlWriter: XmlSerializer,
        parent: StdItem3,
        level: Int,
        dir: DocumentFile
    ) {
        // Each child's line is followed directly by its descendants' lines, so the index follows
        // tree order.
        for (child in parent.children) {
            if (child.itemNote == null) {
                xmlWriter.startTag("", "span")
                // Indent grows 10px per depth, e.g. level 3 gives "margin-left: 30px"; Locale.US
                // keeps the digits ASCII.
                xmlWriter.attribute("", "style", String.format(Locale.US, "margin-left: %dpx", level * 10))
                xmlWriter.text(child.name)
                xmlWriter.endTag("", "span")
                xmlWriter.startTag("", "br")
                xmlWriter.endTag("", "br")
            } else {
                child.itemNote?.let { itemNote ->
                    // type 3 notes are HTML (rendered from Textile), the others are plain text
                    val ext = when (noteType) {
                        3 -> "htm"
                        4 -> "md"
                        else -> "txt"
                    }
                    // The name carries the extension the index links to, under the type of that
                    // extension, so the provider keeps the name as given.
                    val file = when (noteType) {
                        3 -> dir.createFile("text/html", "${child.itemID}.$ext")
                        4 -> dir.createFile("text/markdown", "${child.itemID}.$ext")
                        else -> dir.createFile("text/plain", "${child.itemID}.$ext")
                    }
                    xmlWriter.startTag("", "span")
                    xmlWriter.attribute("", "style", String.format(Locale.US, "margin-left: %dpx", level * 10))
                    xmlWriter.startTag("", "a")
                    // The relative link matches the file created above, e.g. itemID 42 with
                    // noteType 4 gives "./42.md" in the same folder.
                    xmlWriter.attribute("", "href", String.format(Locale.US, "./%d.%s", child.itemID, ext))
                    xmlWriter.text(child.name)
                    xmlWriter.endTag("", "a")
                    xmlWriter.endTag("", "span")
                    xmlWriter.startTag("", "br")
                    xmlWriter.endTag("", "br")
                    if (noteType == 3) {
                        context.contentResolver.openOutputStream(file!!.uri)?.use { it1 ->
                            BufferedWriter(OutputStreamWriter(it1, "UTF-8")).use {
                                // The builder writes a full HTML page to the writer, with the CSS
                                // read from the raw textile resource added to it.
                                val builder = HtmlDocumentBuilder(it)
                                builder.addCssStylesheet(
                                    HtmlDocumentBuilder.Stylesheet(
                                        InputStreamReader(context.resources.openRawResource(R.raw.textile))
                                    )
                                )

                                // Converts the note's Textile markup to HTML; closing the
                                // BufferedWriter flushes it into the note file.
                                MarkupParser(TextileLanguage(), builder).parse(itemNote)
                            }
                        }
                    } else
                        TextFile.writeToFile(itemNote, context, file!!.uri)
                }
            }

            // Recursion applies to items with or without notes, one level deeper each time.
            if (child.hasChildren) {
                processBranch(context, xmlWriter, child, level + 1, dir)
            }
        }
    }
}
