/*
 * Turns document-provider URIs into filesystem paths. getPathFromUri first checks that the URI is
 * a document URI, then branches on authority. Primary storage maps to the external storage
 * directory, other external storage maps to the second entry of StorageUtils.storageList, and
 * downloads are looked up through getDataColumnFromProvider. Any other URI yields null.
 */
package com.briderio.utility

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import java.io.File

object UriHelper {

    /**
     * True only for the external-storage authority with a path under "/document/primary:"; a URI
     * with no path gives false.
     */
    fun isPrimaryStorage(uri: Uri): Boolean {
        uri.path ?: return false
        return "com.android.externalstorage.documents" == uri.authority &&
                uri.path!!.startsWith("/document/primary:")
    }

    fun isDocuments(uri: Uri): Boolean {
        uri.path ?: return false
        return "com.android.externalstorage.documents" == uri.authority &&
                uri.path!!.startsWith("/document/home:")
    }

    fun isExternalStorage(uri: Uri): Boolean =
        "com.android.externalstorage.documents" == uri.authority

    fun isGoogleDrive(uri: Uri): Boolean =
        "com.google.android.apps.docs.storage" == uri.authority

    fun isDownloads(uri: Uri): Boolean =
        "com.android.providers.downloads.documents" == uri.authority

    /**
     * Returns the folder text between the first ':' and the filename. For
     * "/document/primary:Notes/a.txt" and "a.txt", startIndex is 17 and lastIndex is 24, so
     * substring(18, 23) gives "Notes". A file directly after ':' gives "". A null filename throws.
     */
    fun getUriPath(uri: Uri, filename: String?): String {
        uri.path ?: return ""
        val startIndex = uri.path!!.indexOf(':')
        val lastIndex = uri.path!!.lastIndexOf(filename!!)

        return if ((startIndex + 1) == lastIndex) {
            ""
        } else {
            // Start at char after ':'. but end char is '/' so subtract one
            uri.path!!.substring(startIndex + 1, lastIndex - 1)
        }
    }

    fun getPathFromUri(context: Context, fileUri: Uri): String? {
        return if (
            DocumentsContract.isDocumentUri(context, fileUri)
        ) {
            // ExternalStorageProvider
            if (isPrimaryStorage(fileUri)) {
                fileUri.path ?: return null
                // "/document/primary:Notes/a.txt" becomes the external storage directory plus
                // "/Notes/a.txt".
                return (Environment.getExternalStorageDirectory().absolutePath
                        + File.separator + fileUri.path!!.substring(fileUri.path!!.indexOf(':') + 1))
            } else if (isExternalStorage(fileUri)) {
                fileUri.path ?: return null
                var filePath: String? = null
                // Index 1 is used, so at least two storages must be listed; with fewer the result
                // stays null.
                val storages = StorageUtils.storageList
                if (storages.size > 1) {
                    filePath = (storages[1].path + File.separator
                            + fileUri.path!!.substring(fileUri.path!!.indexOf(':') + 1))
                }
                return filePath
            } else if (isDownloads(fileUri)) {
                // The document ID is parsed with toLong, so a non-numeric ID throws
                // NumberFormatException.
                val id: String = DocumentsContract.getDocumentId(fileUri)
                val contentUri: Uri = ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"), id.toLong()
                )

                return getDataColumnFromProvider(context, contentUri, null, null)
            }
            else null
        } else null
    }

    /**
     * Queries only the DATA column and returns its value from the first row. The finally block
     * closes the cursor on every return and on exceptions.
     */
    fun getDataColumnFromProvider(
        context: Context, contentUri: Uri?, selection: String?, selArgs: Array<String>?): String? {

        val projection = arrayOf(MediaStore.Files.FileColumns.DATA)
        var cursor: Cursor? = null

        try {
            cursor = context.contentResolver.query(
                contentUri!!, projection, selection, selArgs, null
            )

            // Returns null when the resolver gives no cursor or no rows.
            if (cursor == null || !cursor.moveToFirst()) {
                return null
            }

            val columnIndex: Int =
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            return cursor.getString(columnIndex)
        } finally {
            cursor?.close()
        }
    }
}
