/*
 * Resolves a list item's link to a file and either opens it in another app or tells the caller,
 * through a return code, what to do next. openFileLink tries these cases in order: a content: URI
 * opened directly, a Windows-style path rejected with a dialog, an absolute path used as it
 * stands, and a relative path resolved against the data file's folder. When that folder can't be
 * found, it falls back to the FileLinkMap database. The shared fileLink and fileLinkName fields
 * carry the pending link back when PROMPTFORLINK or HANDLETNDX is returned, so the caller should
 * read them right after the call.
 */
package com.briderio.trenotes

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity

import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.MessageDialog
import com.briderio.utility.UriHelper

import java.io.File
import java.io.IOException
import java.util.Locale

object FileLinkHelper {
    /**
     * Return codes of openFileLink: SUCCESS means the link was handled here, including when only
     * an error toast or dialog was shown; PROMPTFORLINK means no map entry exists for a relative
     * link; HANDLETNDX means fileLink holds a content URI of a .tndx file.
     */
    const val SUCCESS = 0
    const val PROMPTFORLINK = 1
    const val HANDLETNDX = 2

    /**
     * Written only on PROMPTFORLINK, where it holds the raw link text, and on HANDLETNDX, where it
     * holds a FileProvider URI string. fileLinkName is written only on PROMPTFORLINK, lowercased.
     * Any other return leaves the values from an earlier call.
     */
    var fileLink : String = ""
    var fileLinkName : String = ""

    @Throws(IOException::class)
    fun openFileLink(context: FragmentActivity, dataFile: DataFile9, item : LinkItem2, itemID : Long) : Int {

        // The MIME type comes from the item's lowercased name, not from the URI. A missing viewer
        // and a permission failure each show a toast, but SUCCESS is still returned.
        if (item.link!!.startsWith("content:")) {
            try {
                with(Intent(Intent.ACTION_VIEW)) {
                    setDataAndType(Uri.parse(item.link), AndroidFileUtility.getMimeType(item.name!!.lowercase(Locale.getDefault())))
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    context.startActivity(this)
                }
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.appnotfound, Toast.LENGTH_SHORT).show()
            } catch (e: SecurityException) {
                Toast.makeText(context, R.string.filesecufailed, Toast.LENGTH_SHORT).show()
            }
            return SUCCESS
        }

        // A colon followed by a backslash, as in "C:\docs\a.pdf", marks a Windows path that can't
        // be resolved on the device.
        if(item.link!!.contains(":\\")) {
            MessageDialog.showDialog(context.supportFragmentManager, R.string.winpath,
                context.getString(R.string.winpath))
            return SUCCESS
        }

        // This local shadows the object's fileLink field, which is why the field is written below
        // as this.fileLink.
        val fileLink = File(item.link!!)
        val path :String =
            if(fileLink.path.startsWith(File.separator)) {
                fileLink.path
            }
            else {
                // With no data file URI there is no folder to resolve against, so the method
                // returns SUCCESS without opening anything.
                val pathFromUri = UriHelper.getPathFromUri(context, dataFile.fileUri?:return SUCCESS)
                //If we can't get realPath, check the map
                if (pathFromUri == null) {
                    // The map is opened for this call only; the finally block closes it even when
                    // a return happens inside the try.
                    val fileLinkMap = FileLinkMap()
                    try {
                        fileLinkMap.open(context)
                        val uri = fileLinkMap.getFileLinkMapUri(
                            dataFile.fileUri!!,
                            itemID,
                            fileLink.path
                        )
                        //Prompt for a link if not in map
                        if (uri == null) {
                            this.fileLink = item.link!!
                            this.fileLinkName = fileLink.path.lowercase(Locale.getDefault())
                            return PROMPTFORLINK
                        }
                        try {
                            with(Intent(Intent.ACTION_VIEW)) {
                                // The stored map value is treated as a filesystem path and wrapped
                                // through FileProvider, so the viewer receives a content URI.
                                setDataAndType(
                                    FileProvider.getUriForFile(context, "com.briderio.trenotes.fileProvider", File(uri)),
                                    AndroidFileUtility.getMimeType(fileLink.path.lowercase(Locale.getDefault()))
                                )
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                                context.startActivity(this)
                            }
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                context,
                                R.string.appnotfound,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } finally {
                        fileLinkMap.close()
                    }
                    return SUCCESS
                }
                // Resolves the relative link against the data file's folder. For example, data
                // file "/sdcard/notes/list.tndx" and link "docs/a.pdf" give
                // "/sdcard/notes/docs/a.pdf".
                File(
                    File(pathFromUri).parent,
                    fileLink.path
                ).absolutePath
            }

        // A .tndx is handed back for this app to open instead of going to a viewer; the suffix
        // check is case-sensitive. An old .tnx can't be opened as a list, so it goes to a viewer.
        if(path.endsWith(".tndx")) {
            val uri = FileProvider.getUriForFile(
                context,
                "com.briderio.trenotes.fileProvider",
                File(path)
            )
            // Grants this app's own package read and write access to the URI before its string is
            // handed back to the caller.
            context.grantUriPermission(
                context.packageName,
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            this.fileLink = uri.toString()
            return HANDLETNDX
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.fromFile(File(path))
            with(intent) {
                if (Build.VERSION.SDK_INT >= 24) {
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    setDataAndType(
                        FileProvider.getUriForFile(
                            context,
                            "com.briderio.trenotes.fileProvider",
                            File(path)
                        ), AndroidFileUtility.getMimeType(path.lowercase(Locale.getDefault()))
                    )
                } else {
                    setDataAndType(uri, AndroidFileUtility.getMimeType(path.lowercase(Locale.getDefault())))
                }
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            }
            // Unlike the content: branch, this branch does not catch SecurityException, so it
            // propagates to the caller.
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                context,
                R.string.appnotfound,
                Toast.LENGTH_SHORT
            ).show()
        }
        return SUCCESS
    }
}
