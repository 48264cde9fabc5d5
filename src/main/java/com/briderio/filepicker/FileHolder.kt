/*
 * Binds one java.io.File to a RecyclerView row showing an icon, the name, size, modification date
 * and a selection checkbox. The constructor finds the child views and routes row clicks and long
 * clicks to the supplied lambdas with the holder's adapter position. The adapter calls bindFile
 * for each bind; it restores the checked state first, then chooses an icon by file kind and fills
 * in the text fields.
 */
package com.briderio.filepicker

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briderio.filepicker.utility.AndroidFileUtility
import com.briderio.filepicker.utility.GenerateThumbnail
import com.briderio.filepicker.utility.getPrimaryColour
import com.briderio.filepicker.utility.setTintCompat
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class FileHolder(itemLayout: View, listener: (View, Int) -> Unit, longListener: (View, Int) -> Boolean, checkListener: (View, Int, Boolean)->Unit) : RecyclerView.ViewHolder(itemLayout) {
    var itemLayout: View = itemLayout
    var listener = listener
    var longListener = longListener
    var checkListener = checkListener
    var iconView: ImageView
    var fileView: TextView
    var dateView: TextView
    var sizeView: TextView
    var checkView: CheckBox

    init {
        iconView = itemLayout.findViewById(R.id.fileicon)
        fileView = itemLayout.findViewById(R.id.name)
        dateView = itemLayout.findViewById(R.id.date)
        sizeView = itemLayout.findViewById(R.id.size)
        checkView = itemLayout.findViewById(R.id.itemcheck)

        // adapterPosition is read when the click happens rather than at construction, so a
        // recycled holder reports the row it currently shows.
        itemLayout.setOnClickListener { this.listener(it, adapterPosition) }
        itemLayout.setOnLongClickListener { this.longListener(it, adapterPosition) }
    }

    /**
     * Kept as one instance so bindFile can detach and reattach the same listener on every bind; it
     * forwards the checkbox, current position and new state to checkListener.
     */
    private val checkBoxListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        this.checkListener(button, adapterPosition, isChecked)
    }

    fun bindFile(fileItem: File, options: Bundle, isSelected: Boolean) {
        // Detach the listener while restoring the checked state so recycling doesn't fire it
        checkView.setOnCheckedChangeListener(null)
        checkView.isChecked = isSelected
        checkView.setOnCheckedChangeListener(checkBoxListener)

        // Bundle.getInt yields 0 when "IconSize" is absent.
        val iSize: Int = options.getInt("IconSize")

        // Icon order is folder, then image thumbnail, then APK icon, then package-manager icon;
        // each null result falls back to ic_file.
        if (fileItem.isDirectory) {
            iconView.setImageDrawable(iconView.context.resources.getDrawable(R.drawable.ic_folder_black_24dp).setTintCompat(iconView.context.theme.getPrimaryColour(iconView.context)))
        }
        else if (AndroidFileUtility.isImageFile(fileItem.absolutePath)) {
            GenerateThumbnail(iconView, iSize, R.drawable.ic_file).execute(fileItem)
        }
        else {
            val ext: String = AndroidFileUtility.getFileExtension(fileItem.name).lowercase()
            // The extension is lowercased first, so "Game.APK" also takes this branch.
            if (ext.compareTo("apk") == 0) {
                val draw = AndroidFileUtility.getApkIcon(itemLayout.context.packageManager, fileItem.absolutePath)
                if (draw == null){
                    iconView.setImageResource(R.drawable.ic_file)
                }
                else {
                    iconView.setImageDrawable(draw)
                }
            }
            else {
                val draw2 = AndroidFileUtility.getFileIcon(itemLayout.context.packageManager, fileItem.absolutePath)
                if (draw2 == null) {
                    iconView.setImageResource(R.drawable.ic_file)
                } else {
                    iconView.setImageDrawable(draw2)
                }
            }
        }

        sizeView.text = AndroidFileUtility.formatByteSize(fileItem.length(), true)

        fileView.text = fileItem.name

        // File.lastModified returns 0 for a missing file, which would show the epoch; the format
        // uses the default locale's date-time style.
        val date = Date(fileItem.lastModified())
        dateView.text = SimpleDateFormat.getDateTimeInstance().format(date)
    }
}
