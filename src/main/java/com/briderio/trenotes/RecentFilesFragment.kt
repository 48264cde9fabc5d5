/*
 * Shows pinned files (group 0) and recently used files (group 1) in an expandable list, and lets
 * the user create, open, convert, delete and forget note files from it. The system picker feeds
 * openFile, which either starts the editor for a .tndx file or, for a .tnx file, records
 * convertSource and asks where to save. The CreateDocument callback then either converts into that
 * destination through the shared view model or writes a fresh empty file, then opens the editor.
 * Confirmation and help dialogs report back through fragment result listeners keyed by the same
 * strings given as QuestionKey. currentFileUri, newNoteType and convertSource survive recreation
 * through the saved-instance bundle, and the list is saved on every pause.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.briderio.trenotes.exceptions.VersionNotSupportedException
import com.briderio.trenotes.filelist.NewFileFragment
import com.briderio.trenotes.filelist.RecentFileItem
import com.briderio.trenotes.filelist.RecentFiles
import com.briderio.trenotes.help.HelpNewFileDialog
import com.briderio.trenotes.help.HelpOpenDialog
import com.briderio.trenotes.options.OptionsActivity3
import com.briderio.trenotes.tnxops.DataFile
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.DateUtility
import com.briderio.utility.MessageDialog
import com.briderio.utility.QuestionDialog
import com.briderio.utility.UriHelper
import com.briderio.utility.overlayBitmap
import com.google.android.material.snackbar.Snackbar
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class RecentFilesFragment : Fragment() {
    /**
     * Created in onViewCreated; onPause checks isInitialized before using it, while the list and
     * result handlers use it directly.
     */
    private lateinit var adapter: RecentFileAdapter
    /**
     * Note type picked in the new-file flow; saveFile stamps it onto the created file.
     */
    private var newNoteType = 0
    /**
     * Last file handed to the editor; onResume reloads its metadata so the list shows changes made
     * while editing.
     */
    private var currentFileUri: Uri? = null
    /**
     * Scoped to the host activity, so its convertDone data outlives this fragment's view and is
     * observed again after recreation.
     */
    private val model: RecentFileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(RecentFileViewModel::class.java)
    }
    /**
     * When non-null, the next CreateDocument result is treated as the target of a .tnx conversion
     * from this URI; when null, a new empty file is created there. openFile sets it and the
     * NewFile listener clears it.
     */
    private var convertSource: Uri? = null

    /**
     * A null uri means the picker was cancelled and nothing happens. Since the picker accepts any
     * type, the extension is taken from the provider's display name.
     */
    private val openFileDialog =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
            uri?.also {
                // If the query returns null or an empty cursor, the pick is silently ignored; use
                // closes the cursor either way.
                requireActivity().contentResolver.query(uri, null, null, null, null, null)?.apply {
                    use { c ->
                        if (c.moveToFirst()) {
                            val filename =
                                c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            val ext = AndroidFileUtility.getFileExtension(filename)
                            // Only .tndx picks are added to the recent list here; a .tnx pick is
                            // converted, and its new destination is added in saveFile instead.
                            val isTndx = ext == "tndx"
                            if (isTndx || ext == "tnx") {
                                if (isTndx) {
                                    adapter.data.addRecentFile(requireContext(), uri)
                                    adapter.notifyDataSetChanged()
                                }
                                try {
                                    // A persistable grant lets the URI be reopened from the list
                                    // after restarts; if the provider refuses it, the message is
                                    // shown but the file is still opened.
                                    requireActivity().contentResolver.takePersistableUriPermission(
                                        uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                    )
                                } catch (e: SecurityException) {
                                    Snackbar.make(
                                        requireView().findViewById(R.id.expandlist),
                                        e.message ?: "Unable to request permission",
                                        Snackbar.LENGTH_LONG
                                    )
                                        .show()
                                }
                                openFile(uri, ext)
                            } else {
                                // Any other extension is rejected with a dialog.
                                MessageDialog.showDialog(
                                    parentFragmentManager,
                                    R.string.invalidfile,
                                    requireContext().getString(R.string.invalidfile)
                                )
                            }
                        }
                    }
                }
            }
        }
    /**
     * The suggested name comes from startSaveDialog; a null uri means the save dialog was
     * cancelled.
     */
    private val saveFile =
        registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri: Uri? ->
            uri?.also {
                try {
                    requireActivity().contentResolver.takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                } catch (e: SecurityException) {
                    Snackbar.make(
                        requireView().findViewById(R.id.expandlist),
                        e.message ?: "Unable to request permission",
                        Snackbar.LENGTH_LONG
                    ).show()
                }

                // The destination joins the recent list before either branch, so it is listed even
                // if conversion or creation fails afterwards.
                adapter.data.addRecentFile(requireContext(), uri)
                adapter.notifyDataSetChanged()
                // A pending conversion takes over this result; convertCheckPassword decides
                // whether the model converts into uri.
                if (convertSource != null) {
                    convertCheckPassword(uri)
                    return@also
                }
                try {
                    // The new file is created, given the chosen note type, marked modified,
                    // written to the picked uri and closed before the editor opens the same uri.
                    val df = DataFile9()
                    df.createNewFile(requireContext())
                    df.noteType = newNoteType
                    df.modified = true
                    df.saveAs(requireContext(), uri)
                    df.close()
                    openTndxFile(uri)
                } catch (e: FileNotFoundException) {
                    // Only FileNotFoundException is caught here; it is shown as a snackbar on the
                    // list.
                    Snackbar.make(
                        requireView().findViewById(R.id.expandlist),
                        e.message ?: "Unable to save file.",
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            }
        }
    /**
     * The result is ignored; the list is redrawn because getChildView reads Configs, for example
     * showRecentPath, on every bind.
     */
    private val setOptions =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            adapter.notifyDataSetChanged()
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.expandlist, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        this.setHasOptionsMenu(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keys match those written in onSaveInstanceState, so a pending conversion or chosen note
        // type survives recreation.
        if (savedInstanceState != null) {
            currentFileUri = savedInstanceState.getParcelable("CurrentFileUri")
            newNoteType = savedInstanceState.getInt("NewNoteType")
            convertSource = savedInstanceState.getParcelable("ConvertSource")
        }
        try {
            // Building the adapter loads the stored lists; an IOException is shown as a toast and
            // leaves adapter uninitialized.
            adapter = RecentFileAdapter(requireContext())
            requireView().findViewById<ExpandableListView>(R.id.expandlist).setAdapter(adapter)
            // Both groups start expanded: 0 holds pinned files and 1 holds recent ones.
            requireView().findViewById<ExpandableListView>(R.id.expandlist).expandGroup(0)
            requireView().findViewById<ExpandableListView>(R.id.expandlist).expandGroup(1)

        } catch (e: IOException) {
            Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
        }

        requireView().findViewById<ExpandableListView>(R.id.expandlist).setOnChildClickListener { parent, _, groupPosition, childPosition, _ ->
            val fl = adapter.getChild(groupPosition, childPosition) as RecentFileItem
            // loadMetaData returning false means the file can no longer be reached, so the entry
            // is dropped from whichever group it was clicked in and the click is consumed.
            if (!adapter.data.loadMetaData(requireContext(), fl)) {
                //file not found
                Toast.makeText(requireContext(), R.string.filenotfound, Toast.LENGTH_SHORT)
                    .show()
                if (groupPosition == 1) adapter.data.removeRecentFile(fl) else adapter.data.removePinnedFile(
                    fl
                )
                adapter.notifyDataSetChanged()
                return@setOnChildClickListener true
            }
            // Entries reach the list only as picked .tndx files or created destinations, so the
            // item is opened as tndx without checking its name.
            openFile(fl.fileUri, "tndx")
            //move to top of list
            if (groupPosition == 1) {
                // The reorder is posted so the data and positions change after the current click
                // dispatch returns, not while the list is still handling it.
                parent.post(Runnable {
                    adapter.data.moveRecentFileToTop(fl)
                    adapter.notifyDataSetChanged()
                })
            }
            true
        }

        // Listeners are tied to this fragment's lifecycle, so results posted while it is stopped
        // are delivered once it starts again.
        setResultListeners()

        // When the model reports a finished conversion with a non-null destination, that file is
        // opened in the editor.
        model.convertDone.observe(viewLifecycleOwner) { uri ->
            uri?.let {
                openTndxFile(uri)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("CurrentFileUri", currentFileUri)
        outState.putInt("NewNoteType", newNoteType)
        outState.putParcelable("ConvertSource", convertSource)
    }

    override fun onPause() {
        super.onPause()
        if (this::adapter.isInitialized) {
            try {
                // The lists are written on every pause, so reorders, pins and removals persist
                // without an explicit save action.
                adapter.data.save(requireContext())
            } catch (e: IOException) {
                Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // findItem returns null when the entry was removed, for instance after a delete, and then
        // nothing is refreshed.
        if (currentFileUri != null) {
            val fi = adapter.data.findItem(currentFileUri!!)
            if (fi != null) {//in case filedeleted
                adapter.data.loadMetaData(requireContext(), fi)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.recentmenu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // The question key matches the ClearRecent listener registered in setResultListeners,
            // which clears only on RESULT_OK.
            R.id.clearrecent -> {
                val qd = QuestionDialog()
                qd.arguments = bundleOf(
                    "QuestionKey" to "ClearRecent",
                    "Message" to getString(R.string.askdelfilerecent),
                    "PosBtnText" to getString(R.string.remove),
                    "NegBtnText" to getString(android.R.string.cancel)
                )
                qd.show(parentFragmentManager, "delrecents")
                return true
            }
            R.id.clearfav -> {
                val qd = QuestionDialog()
                qd.arguments = bundleOf(
                    "QuestionKey" to "ClearFavouriteRecent",
                    "Message" to getString(R.string.askdelfilefav),
                    "PosBtnText" to getString(R.string.remove),
                    "NegBtnText" to getString(android.R.string.cancel)
                )
                qd.show(parentFragmentManager, "delfavrecents")
                return true
            }
            R.id.about -> {
                startActivity(Intent(requireContext(), AboutActivity::class.java))
                return true
            }
            // Launched through setOptions so the list is redrawn when the options screen returns.
            R.id.options -> {
                val i = Intent(requireContext(), OptionsActivity3::class.java)
                setOptions.launch(i)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun setResultListeners() {
        // A result other than RESULT_OK means the new-file dialog was cancelled and nothing else
        // happens.
        parentFragmentManager.setFragmentResultListener("NewFile", this) { _, bundle: Bundle ->
            val result = bundle.getInt("ResultCode")
            if (result != Activity.RESULT_OK) return@setFragmentResultListener
            // a new file is created, not a converted one
            convertSource = null
            newNoteType = bundle.getInt("NoteType")
            // The help dialog receives the same bundle; the NewFileHelp listener below reads
            // Filename from its result and continues to the save dialog.
            if (Configs(requireContext()).shouldShowNewFileHelp()) {
                val dlg = HelpNewFileDialog()
                dlg.arguments = bundle
                dlg.show(parentFragmentManager, "help1")
            } else {
                // A missing filename becomes an empty suggested name.
                startSaveDialog(bundle.getString("Filename") ?: "")
            }
        }
        parentFragmentManager.setFragmentResultListener("NewFileHelp", this) { _, bundle: Bundle ->
            val fn = bundle.getString("Filename")
            startSaveDialog(fn ?: "")
        }
        parentFragmentManager.setFragmentResultListener("OpenFileHelp", this) { _, _ ->
            startOpenDialog()
        }
        // Raised by the delete confirmation built in getChildView, whose arguments carry FileUri
        // and IsPinned.
        parentFragmentManager.setFragmentResultListener("DeleteFile", this) { _, bundle: Bundle ->
            val result = bundle.getInt("ResultCode")
            if (result != Activity.RESULT_OK) return@setFragmentResultListener
            val fileUri = Uri.parse(bundle.getString("FileUri") ?: return@setFragmentResultListener)
            // file: URIs are deleted through java.io.File, while other URIs go through the
            // document provider; any failure shows cantdel and leaves the list unchanged.
            if (fileUri.scheme == "file") {
                val f = File(fileUri.path ?: return@setFragmentResultListener)
                if (!f.delete()) {
                    Snackbar.make(
                        requireView().findViewById(R.id.expandlist),
                        R.string.cantdel,
                        Snackbar.LENGTH_LONG
                    ).show()
                    return@setFragmentResultListener
                }
            } else {
                try {
                    if (!DocumentsContract.deleteDocument(
                            requireActivity().contentResolver,
                            fileUri
                        )
                    ) {
                        Snackbar.make(
                            requireView().findViewById(R.id.expandlist),
                            R.string.cantdel, Snackbar.LENGTH_LONG
                        )
                            .show()
                        return@setFragmentResultListener
                    }
                } catch (e: FileNotFoundException) {
                    Snackbar.make(
                        requireView().findViewById(R.id.expandlist),
                        R.string.cantdel,
                        Snackbar.LENGTH_LONG
                    ).show()
                    return@setFragmentResultListener
                }
            }
            // The entry is removed only after a successful delete, from the pinned group when
            // IsPinned is true and otherwise from the recent group.
            val fi = adapter.data.findItem(fileUri)
            if (fi != null) {
                if (bundle.getBoolean("IsPinned", false))
                    adapter.data.removePinnedFile(fi)
                else
                    adapter.data.removeRecentFile(fi)
                adapter.notifyDataSetChanged()
            }

        }
        // Clears every pinned entry once the ClearFavouriteRecent question is confirmed.
        parentFragmentManager.setFragmentResultListener("ClearFavouriteRecent", this) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            adapter.data.clearPinnedFiles()
            adapter.notifyDataSetChanged()
        }
        // Clears every recent entry once the ClearRecent question is confirmed; pinned entries
        // stay.
        parentFragmentManager.setFragmentResultListener("ClearRecent", this) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            adapter.data.clearRecentFiles()
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * The view argument is not used; this is public so the host can route its button click here.
     */
    fun onFabClick(view: View) {
        val dlg = NewFileFragment()
        dlg.show(parentFragmentManager, "newfile")
    }

    /**
     * Shows the open-file help first when Configs asks for it; the OpenFileHelp listener then
     * starts the picker.
     */
    fun onFabOpenClick(view: View) {
        if (Configs(requireContext()).shouldShowOpenFileHelp()) {
            val dlg = HelpOpenDialog()
            dlg.arguments = Bundle()
            dlg.show(parentFragmentManager, "help2")
        } else {
            startOpenDialog()
        }
    }

    private fun startOpenDialog() {
        // All types are offered because the picker cannot filter by these extensions; the
        // extension is checked after picking.
        openFileDialog.launch(arrayOf("*/*"))
    }

    private fun startSaveDialog(filename: String) {
        saveFile.launch(filename)
    }

    /**
     * ext is either tnx or tndx; callers send tndx for list entries and the checked extension for
     * picks.
     */
    private fun openFile(fileUri: Uri, ext: String) {
        if (ext == "tnx") {
            try {
                // Set before the header is checked, so it is already recorded when the save
                // dialog's result arrives.
                convertSource = fileUri
                val srcDf = DataFile()
                try {
                    // Only the header is read to test the note type and version; the file is
                    // closed right after, and only note type 0 can be converted.
                    srcDf.loadHeader(requireContext(), fileUri)
                    srcDf.close()
                    if (srcDf.noteType != 0) {
                        Snackbar.make(
                            requireView().findViewById(R.id.expandlist),
                            R.string.notenotsupport,
                            Snackbar.LENGTH_LONG
                        ).show()
                        return
                    }
                } catch (e: VersionNotSupportedException) {
                    Snackbar.make(
                        requireView().findViewById(R.id.expandlist),
                        R.string.filetoonew,
                        Snackbar.LENGTH_LONG
                    ).show()
                    return
                }
                // ignoreCase is true, so a source named Notes.TNX is suggested as Notes.tndx; a
                // name without .tnx is suggested unchanged.
                val newFilename = srcDf.filename!!.replace(".tnx", ".tndx", true)
                // The save dialog's result reaches saveFile with convertSource still set, which
                // routes it to convertCheckPassword.
                startSaveDialog(newFilename)
            } catch (e: IOException) {
                Snackbar.make(
                    requireView().findViewById(R.id.expandlist),
                    e.message ?: requireContext().getString(R.string.importfailed),
                    Snackbar.LENGTH_LONG
                )
                    .show()
            }
        } else {
            //tndx
            openTndxFile(fileUri)
        }
    }

    /**
     * Records the URI for onResume and starts the editor with the URI as a string extra, a
     * ReadOnly flag and the EDIT action.
     */
    private fun openTndxFile(fileUri: Uri, readOnly: Boolean = false) {
        currentFileUri = fileUri
        val intent = Intent(requireContext(), ListEditActivity::class.java)
        intent.putExtra("FileUri", fileUri.toString())
        intent.putExtra("ReadOnly", readOnly)
        intent.action = "com.briderio.trenotes.action.EDIT"
        startActivity(intent)
    }

    /**
     * Reloads the source header from convertSource; a newer format or a password without pwdIn
     * stops with a snackbar, and otherwise srcDf is handed still open to the model for conversion
     * into destFileUri.
     */
    private fun convertCheckPassword(destFileUri: Uri, pwdIn: CharArray? = null) {
        try {
            val srcDf = DataFile()
            try {
                srcDf.loadHeader(requireContext(), convertSource!!)
            } catch (e: VersionNotSupportedException) {
                srcDf.close()
                Snackbar.make(
                    requireView().findViewById(R.id.expandlist), R.string.filetoonew,
                    Snackbar.LENGTH_LONG
                ).show()
                return
            }
            // A source with a password cannot be converted without pwdIn; the v8pwd message is
            // shown and the file is closed.
            if (srcDf.password != null && pwdIn == null) {
                srcDf.close()
                Snackbar.make(
                    requireView().findViewById(R.id.expandlist), R.string.v8pwd,
                    Snackbar.LENGTH_LONG
                ).show()
                return
            }
            model.convertTnxToLatest(requireContext(), srcDf, destFileUri, pwdIn)
        } catch (e: IOException) {
            Snackbar.make(
                requireView().findViewById(R.id.expandlist),
                e.message ?: requireContext().getString(R.string.importfailed),
                Snackbar.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Group 0 lists pinnedData, group 1 lists recentData, and headerData supplies the group
     * titles; the fragment edits data directly and then calls notifyDataSetChanged.
     */
    inner class RecentFileAdapter(context: Context) : BaseExpandableListAdapter() {
        val data = RecentFiles()

        init {
            // The stored lists are read once when the adapter is built.
            data.load(context)
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            return when (groupPosition) {
                0 -> data.pinnedData.size
                1 -> data.recentData.size
                else -> 0
            }
        }

        /**
         * Stable ids come from each item's key in getChildId, not from its position.
         */
        override fun hasStableIds(): Boolean {
            return true
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            when (groupPosition) {
                // Any group other than 0 or 1 yields an item with an empty URI.
                0 -> return data.pinnedData[childPosition]
                1 -> return data.recentData[childPosition]
                else -> return RecentFileItem(Uri.EMPTY)
            }
        }

        override fun getChildView(
            groupPosition: Int,
            childPosition: Int,
            isLastChild: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            // The popup listener is attached only when a row is inflated; it reads its item from
            // the view tag, which is set again on every bind, so a recycled row acts on the item
            // it currently shows.
            var cv = convertView
            if (cv == null) {
                cv = layoutInflater.inflate(R.layout.recentfileitem, parent, false)
                val iv = cv.findViewById<ImageView>(R.id.popup)
                iv.setOnClickListener {
                    val fi = it.tag as RecentFileItem
                    // The first value of the location is the group, 0 meaning pinned; if the item
                    // left the list since it was bound, the tap does nothing.
                    val location = data.findItem(fi) ?: return@setOnClickListener
                    val popup = PopupMenu(it.context, it)
                    popup.menuInflater.inflate(R.menu.recentpopup, popup.menu)
                    // Opening read-only is disabled while MainApplication reports demo mode.
                    popup.menu?.findItem(R.id.openreadonly)?.isEnabled = !MainApplication.isDemo()
                    if (location.first == 0) {
                        //no add fav in fav list
                        popup.menu.removeItem(R.id.setfav)
                    }
                    // Delete is offered only when FLAG_SUPPORTS_DELETE is set in the file flags.
                    if (fi.fileFlags and DocumentsContract.Document.FLAG_SUPPORTS_DELETE != DocumentsContract.Document.FLAG_SUPPORTS_DELETE) {
                        //can't delete on readonly
                        popup.menu.removeItem(R.id.delete)
                    }


                    popup.setOnMenuItemClickListener { menuItem ->
                        when (menuItem.itemId) {
                            // Removes the entry only from the list; the file itself is not
                            // touched.
                            R.id.removefromlist -> {
                                if (location.first == 0)
                                    data.removePinnedFile(fi)
                                else
                                    data.removeRecentFile(fi)
                                notifyDataSetChanged()
                                return@setOnMenuItemClickListener true
                            }
                            R.id.setfav -> {
                                // Pinning moves the item out of the recent group into the pinned
                                // group.
                                data.removeRecentFile(fi)
                                data.addPinnedFile(fi)
                                notifyDataSetChanged()
                                return@setOnMenuItemClickListener true
                            }
                            R.id.openreadonly -> {
                                openTndxFile(fi.fileUri, true)
                                return@setOnMenuItemClickListener true
                            }
                            R.id.delete -> {
                                //ask to remove
                                val qd = QuestionDialog()
                                // The file URI and group travel in the arguments so the DeleteFile
                                // listener knows what to delete and which list to update.
                                qd.arguments = bundleOf(
                                    "QuestionKey" to "DeleteFile",
                                    "Message" to getString(R.string.delmsg, fi.filename),
                                    "PosBtnText" to getString(R.string.delete),
                                    "NegBtnText" to getString(R.string.cancel),
                                    "FileUri" to fi.fileUri.toString(),
                                    "IsPinned" to (location.first == 0)
                                )
                                qd.show(parentFragmentManager, "delete")
                                return@setOnMenuItemClickListener true
                            }
                        }
                        false
                    }
                    popup.show()
                }
            }
            val item = getChild(groupPosition, childPosition) as RecentFileItem
            cv.findViewById<ImageView>(R.id.popup).tag = item

            // The icon overlays a storage-specific badge on the top-level image; only primary and
            // external storage get a real path, Documents gets a fixed label, and the others show
            // no path.
            val iv = cv.findViewById<ImageView>(R.id.imageView01)
            var path = ""
            when {
                UriHelper.isPrimaryStorage(item.fileUri) -> {
                    val top = BitmapFactory.decodeResource(resources, R.drawable.ic_toplevel)
                    val overlay = BitmapFactory.decodeResource(resources, R.drawable.ic_phoneoverlay)
                    iv.setImageBitmap(overlayBitmap(top, overlay))
                    path = UriHelper.getUriPath(item.fileUri, item.filename)
                }
                UriHelper.isDocuments(item.fileUri) -> {
                    val top = BitmapFactory.decodeResource(resources, R.drawable.ic_toplevel)
                    val overlay = BitmapFactory.decodeResource(resources, R.drawable.ic_phoneoverlay)
                    iv.setImageBitmap(overlayBitmap(top, overlay))
                    path = requireContext().getString(R.string.docpath)
                }
                UriHelper.isExternalStorage(item.fileUri) -> {
                    val top = BitmapFactory.decodeResource(resources, R.drawable.ic_toplevel)
                    val overlay = BitmapFactory.decodeResource(resources, R.drawable.ic_sdoverlay)
                    iv.setImageBitmap(overlayBitmap(top, overlay))
                    path = UriHelper.getUriPath(item.fileUri, item.filename)
                }
                UriHelper.isGoogleDrive(item.fileUri) -> {
                    val top = BitmapFactory.decodeResource(resources, R.drawable.ic_toplevel)
                    val overlay = BitmapFactory.decodeResource(resources, R.drawable.ic_gdoverlay)
                    iv.setImageBitmap(overlayBitmap(top, overlay))
                }
                UriHelper.isDownloads(item.fileUri) -> {
                    val top = BitmapFactory.decodeResource(resources, R.drawable.ic_toplevel)
                    val overlay = BitmapFactory.decodeResource(resources, R.drawable.ic_dloverlay)
                    iv.setImageBitmap(overlayBitmap(top, overlay))
                }
                else -> {
                    val top = BitmapFactory.decodeResource(resources, R.drawable.ic_toplevel)
                    val overlay = BitmapFactory.decodeResource(resources, R.drawable.ic_cloudoverlay)
                    iv.setImageBitmap(overlayBitmap(top, overlay))
                }
            }
            cv.findViewById<TextView>(R.id.name).text = item.filename
            val tv = cv.findViewById<TextView>(R.id.date)
            val theContext = tv.context
            // With paths enabled, a path and a date give two lines such as the path, then the
            // formatted date; with no path only the date is shown, and with no date only the path.
            if (Configs(theContext).showRecentPath()) {
                tv.visibility = View.VISIBLE
                tv.text = when {
                    path.isEmpty() -> {
                        item.fileDate?.run {
                            DateUtility.formatFullDate(theContext, time)
                        } ?: ""
                    }
                    item.fileDate != null -> {
                        String.format(
                            "%s\n%s",
                            path,
                            DateUtility.formatFullDate(theContext, item.fileDate!!.time)
                        )
                    }
                    else -> path
                }
            } else if (item.fileDate != null) {
                // With paths off, only the modification date is shown, or empty text when there is
                // none.
                tv.visibility = View.VISIBLE
                tv.text = DateUtility.formatFullDate(theContext, item.fileDate!!.time)
            } else {
                tv.visibility = View.VISIBLE
                tv.text = ""
            }
            return cv
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            when (groupPosition) {
                // Keys serve as stable ids; groups other than 0 and 1 return 0.
                0 -> return data.pinnedData[childPosition].key
                1 -> return data.recentData[childPosition].key
                else -> return 0
            }
        }

        override fun getGroupCount(): Int {
            // The group count follows headerData, while children exist only for groups 0 and 1.
            return data.headerData.size
        }

        override fun getGroup(groupPosition: Int): Any {
            return data.headerData[groupPosition]
        }

        override fun getGroupView(
            groupPosition: Int,
            isExpanded: Boolean,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var cv = convertView
            if (cv == null) {
                cv = layoutInflater.inflate(R.layout.recentfileheader, parent, false)
            }
            cv.findViewById<TextView>(R.id.headerText).text = getGroup(groupPosition) as String
            return cv
        }

        /**
         * Group ids are simply their positions.
         */
        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }
    }
}
