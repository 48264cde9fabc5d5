/*
 * Reads and writes UTF-8 text on Android, either through a Uri or through a stream the caller
 * supplies. Uris with the "file" scheme are opened directly by path; any other scheme goes through
 * the ContentResolver's file descriptor, and if no descriptor is returned, the work is skipped
 * silently. The Uri-based list writer and list reader pass each opened stream to a private helper.
 * Every method closes the stream it wraps, including streams passed in by the caller.
 */
package com.briderio.utility

import android.content.Context
import android.net.Uri
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter

object TextFile {

    fun writeToFile(text: String, context: Context, fileUri: Uri) {
        // Only "file" Uris are opened by path, and a file Uri without a path throws here; content
        // Uris and other schemes take the resolver branch.
        if (fileUri.scheme != null && fileUri.scheme == "file") {
            BufferedWriter(OutputStreamWriter(
                FileOutputStream(fileUri.path!!),
                "UTF-8"
            )).use { out -> out.write(text) }
        } else {
            // Mode "wt" truncates the target, so shorter new text leaves no old trailing bytes
            // behind.
            context.contentResolver.openFileDescriptor(fileUri, "wt")?.use {
                BufferedWriter(OutputStreamWriter(
                    FileOutputStream(it.fileDescriptor), "UTF-8"
                )).use { out -> out.write(text) }
            }
        }
    }

    fun writeToFile(textLines: List<String>, context: Context, fileUri: Uri) {
        if (fileUri.scheme != null && fileUri.scheme == "file") {
            BufferedWriter(OutputStreamWriter(
                FileOutputStream(fileUri.path!!),
                "UTF-8"
            )).use { out -> writeToFile(textLines, out) }
        } else {
            context.contentResolver.openFileDescriptor(fileUri, "wt")
                ?.use {
                    BufferedWriter(OutputStreamWriter(
                        FileOutputStream(it.fileDescriptor), "UTF-8"
                    )).use { out -> writeToFile(textLines, out) }
                }
        }
    }

    private fun writeToFile(textLines: List<String>, out: BufferedWriter) {
        for (line in textLines) {
            out.write(line)
            // Every line gets a separator, including the last, so ["a","b"] is written as "a",
            // newline, "b", newline.
            out.newLine()
        }
    }

    fun readFromFile(context: Context, fileUri: Uri): List<String> {
        val lines: MutableList<String> = ArrayList()
        if (fileUri.scheme != null && fileUri.scheme == "file") {
            val input = BufferedReader(
                InputStreamReader(
                    FileInputStream(fileUri.path!!),
                    "UTF-8"
                ))
            input.use { readLines(lines, it) }
        } else {
            context.contentResolver.openFileDescriptor(fileUri, "r")
                ?.use { content ->
                    val input = BufferedReader(
                        InputStreamReader(
                            FileInputStream(content.fileDescriptor),
                            "UTF-8"
                        ))
                    input.use { readLines(lines, it) }
                }
        }
        // This is empty when the file is empty or the resolver returns no descriptor.
        return lines
    }

    private fun readLines(lines: MutableList<String>, input: BufferedReader) {
        var line: String?
        while (input.readLine().also { line = it } != null) {
            lines.add(line!!)
        }
    }

    fun readFromFile(input: InputStream): String {
        val sb = StringBuilder()
        BufferedReader(InputStreamReader(input, "UTF-8")).use { reader ->
            while (true) { val line = reader.readLine() ?: break
                // Lines are rejoined with '\n', so "a\r\nb" comes back as "a\nb\n", with a
                // trailing newline added.
                sb.append(line).append('\n')
            }
        }
        return sb.toString()
    }

    /**
     * Returns a text file as array of strings.
     *
     * @param streamIn The input stream of the text file.
     * @return Returns the array of strings.
     */
    fun readTextLines(streamIn: InputStream): Array<String> {
        val result: MutableList<String> = ArrayList()
        BufferedReader(InputStreamReader(streamIn, "UTF-8")).use { reader ->
            while (true) { val line = reader.readLine() ?: break
                result.add(line)
            }
        }
        return result.toTypedArray()
    }

    fun writeTextFileUtf8(
        out: FileOutputStream,
        data: Array<String>
    ) {
        // Closing the writer also closes the caller's FileOutputStream.
        OutputStreamWriter(out, "UTF-8").buffered().use { writer ->
            for (line in data) {
                writer.write(line)
                writer.newLine()
            }
        }
    }
}
