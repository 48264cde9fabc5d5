/*
 * Edits the links of one item on a list of copies that only save() writes back to the open file.
 * onViewCreated finds the item, fills content, and wires the toolbar, the drag-sort list and the
 * fragment-result listeners. The add, edit, delete and pick dialogs post to childFragmentManager,
 * whose listeners change content and refresh LinkDataAdapter. Activity-result launchers handle the
 * document, contact, camera, save-location and locate-file steps. A photo passes from the name
 * dialog through takePhoto, savePhoto and model.copyPhotoToLocation back to the photoLink
 * observer. photoPath and photoName are kept in the saved state across recreation.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.OpenableColumns
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.briderio.filepicker.FilePickerActivity
import com.briderio.trenotes.databinding.EditlinksBinding
import com.briderio.trenotes.databinding.LinkrowBinding
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.LineEditDialog
import com.briderio.utility.QuestionDialog
import com.briderio.utility.loadDrawable
import com.mobeta.android.dslv.DragSortController
import java.io.File
import java.io.IOException

/**
 * Edits the links of one item (arguments "ResultKey", "Origin" 20 list / 21 group view, "ItemID").
 * Changes are made on copies and written to the file by save() (back key or the navigation
 * button); CancelBtn leaves without saving. Result codes: RESULT_OK after a save, GOLINK (10) after
 * following an item link, GOTNLINK (11) after a .tndx file link was handed to model.openFileLink.
 */
class LinkEditFragment : BaseDialogFragment() {
    /**
     * Activity-scoped, so tndxFile, icons, photoLink and the link LiveData are the same objects
     * the list screens use.
     */
    private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }
    /**
     * Falls back to the literal "ResultKey" when the caller gave none.
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")
    override fun getLayoutID() = R.layout.editlinks

    /**
     * The item object in the open file, not a copy. save() replaces its links list and uses its
     * itemID for every write.
     */
    private lateinit var editItem: StdItem3
    private lateinit var content: ArrayList<LinkItem2>
    private lateinit var adapter: LinkDataAdapter
    /**
     * Temp file the camera writes to; null when no photo is on its way.
     */
    private var photoPath: File? = null
    /**
     * The name typed for a new photo; savePhoto offers it as the document name "$photoName.jpg".
     */
    private var photoName: String? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no file is open.
        val file = model.tndxFile.value!!
        // A missing item closes the screen before content is set. That is why onSaveInstanceState
        // and save() test ::content.isInitialized.
        editItem = file.findItemByID(requireArguments().getLong("ItemID", -1)) ?: run { dismiss(); return }
        val layout = EditlinksBinding.bind(view)

        // The temp file and name of a photo in progress are restored here, so the launcher
        // callbacks still find them after recreation.
        if (savedInstanceState != null) {
            savedInstanceState.getString("PhotoPath")?.let { photoPath = File(it) }
            photoName = savedInstanceState.getString("PhotoName")
        }
        // The list edits copies, so leaving without save() keeps the item's links as they were.
        // An item link whose target no longer exists is left out, and so deleted by save().
        content = savedInstanceState?.getParcelableArrayList("LinkItems")
            ?: ArrayList(editItem.links.filter { it.type != LINKITEM || file.findItemByID(it.linkItemID) != null }.map { it.copy() })

        // Both menus go into the same toolbar, and every item is routed through
        // onToolItemSelected. The navigation button is the only toolbar path that saves.
        with(layout.tool2) {
            title = getString(R.string.links)
            subtitle = editItem.name
            setNavigationOnClickListener {
                save()
                dismiss()
            }
            inflateMenu(R.menu.linktools)
            inflateMenu(R.menu.linkmenu)
            setOnMenuItemClickListener { onToolItemSelected(it.itemId) }
        }

        adapter = LinkDataAdapter()
        // Rows move only by their drag handle. Swipe removal is off, so links leave the list only
        // through the row menu or DeleteAll.
        val controller = DragSortController(layout.linkList).apply {
            setDragHandleId(R.id.dragHandle)
            setRemoveEnabled(false)
            setSortEnabled(true)
            // Dragging starts as soon as the handle is touched.
            dragInitMode = DragSortController.ON_DOWN
            setBackgroundColor(Color.TRANSPARENT)
        }
        with(layout.linkList) {
            setFloatViewManager(controller)
            setOnTouchListener(controller)
            setDragEnabled(true)
            adapter = this@LinkEditFragment.adapter
            // The order of content is the order that gets saved. Dropping row 0 at 2 in [A, B, C]
            // removes A to give [B, C], then inserts it at 2 to give [B, C, A].
            setDropListener { from, to ->
                content.add(to, content.removeAt(from))
                this@LinkEditFragment.adapter.notifyDataSetChanged()
            }
            // Following a link saves first, so a tap also commits the edits made so far.
            setOnItemClickListener { _, _, pos, _ -> followLink(content[pos]) }
            // Returning true consumes the long press, so the row's click does not also follow the
            // link.
            setOnItemLongClickListener { _, row, pos, _ ->
                showLinkMenu(row, pos)
                true
            }
        }

        setResultListeners()

        // A photo link arrives here once ListViewModel.copyPhotoToLocation has copied the photo and
        // deleted the temp file; a value left from an earlier photo is ignored while the temp file
        // still exists.
        model.photoLink.observe(viewLifecycleOwner) { link ->
            if (link != null && photoPath != null && !photoPath!!.exists()) {
                // Clearing photoPath makes this run once per photo. When the observer fires again
                // with the same value, for instance after recreation, the link is not added twice.
                photoPath = null
                content.add(link)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onViewCreated may have dismissed before content was set.
        if (::content.isInitialized) outState.putParcelableArrayList("LinkItems", content)
        // Set only while a photo is in progress; deletePhoto and the photoLink observer clear it.
        photoPath?.let { outState.putString("PhotoPath", it.absolutePath) }
        photoName?.let { outState.putString("PhotoName", it) }
    }

    override fun onResume() {
        super.onResume()
        // Back saves the links before closing; the listener is then removed so the key-up of the
        // same press does not save and dismiss again.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                save()
                dismiss()
                dialog?.setOnKeyListener(null)
                true
            } else false
        }
    }

    private fun onToolItemSelected(id: Int): Boolean {
        when (id) {
            // Mail and web links share LinkAddDialog. The key decides which listener receives the
            // result, and Type sets the keyboard and the starting text.
            R.id.addmaillink -> showLinkAdd(ADDEMAILLINKKEY, LINKEMAIL)
            R.id.addweblink -> showLinkAdd(ADDURLLINKKEY, LINKURL)
            // The PICKPHONELINKKEY listener below acts on a Selection of 0 or 1.
            R.id.addphonelink -> ChoosePhoneLinkDialog().show(childFragmentManager, "choosephone")
            R.id.additemlink -> PickItemFragment().apply {
                arguments = bundleOf("ResultKey" to ADDITEMLINKKEY, "Title" to this@LinkEditFragment.getString(R.string.selitemlink),
                    "SkipItemID" to editItem.itemID)
            }.show(childFragmentManager, "additemlink")
            // Any MIME type is accepted; the chosen document goes to pickFile.
            R.id.addfilelink -> pickFile.launch(arrayOf("*/*"))
            // The photo flow starts with a name. The camera is launched only from the
            // PICKPHOTOLINKKEY listener, once a non-empty name comes back.
            R.id.addphotolink -> LineEditDialog().apply {
                arguments = bundleOf("LineEditResult" to PICKPHOTOLINKKEY, "Hint" to this@LinkEditFragment.getString(R.string.name))
            }.show(childFragmentManager, "photoname")
            // Leaves without save(), so changes since the last save are dropped and resultCode
            // keeps whatever an earlier save set.
            R.id.CancelBtn -> dismiss()
            // Nothing is deleted until the DELLINKSKEY listener gets a positive answer, and even
            // then only from content.
            R.id.DeleteAll -> QuestionDialog.showDialog(childFragmentManager, bundleOf(
                QuestionDialog.RESULTKEY to DELLINKSKEY,
                QuestionDialog.MSG to getString(R.string.dellinks),
                QuestionDialog.POSBTN to getString(R.string.delete),
                QuestionDialog.NEGBTN to getString(android.R.string.cancel)))
            else -> return false
        }
        return true
    }

    private fun showLinkAdd(key: String, type: Int) {
        LinkAddDialog().apply {
            arguments = bundleOf("ResultKey" to key, "Type" to type)
        }.show(childFragmentManager, "addlink")
    }

    /**
     * Row menu: edit (not offered for item links) and delete.
     */
    private fun showLinkMenu(row: View, pos: Int) {
        // pos travels with the dialogs as "Position". LinkAddDialog copies its arguments into its
        // result, so the EDITLINKKEY listener gets pos back together with Type.
        val link = content[pos]
        val menu = PopupMenu(requireContext(), row)
        menu.inflate(R.menu.linkpopup)
        // Item links hold a target id rather than text, so only delete is offered for them.
        menu.menu.findItem(R.id.edit)?.isVisible = link.type != LINKITEM
        menu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.edit -> LinkAddDialog().apply {
                    arguments = bundleOf("ResultKey" to EDITLINKKEY, "Type" to link.type, "Name" to link.name,
                        "Link" to link.link, "Position" to pos)
                }.show(childFragmentManager, "editlink")
                R.id.delete -> QuestionDialog.showDialog(childFragmentManager, bundleOf(
                    QuestionDialog.RESULTKEY to DELLINKKEY,
                    QuestionDialog.MSG to getString(R.string.dellink, link.name),
                    QuestionDialog.POSBTN to getString(R.string.delete),
                    QuestionDialog.NEGBTN to getString(android.R.string.cancel),
                    "Position" to pos))
                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        menu.show()
    }

    private fun setResultListeners() {
        val mgr = childFragmentManager
        // One listener serves all three add keys because LinkAddDialog echoes Type back in its
        // result. A cancelled dialog posts nothing, and any code other than RESULT_OK is ignored.
        for (key in arrayOf(ADDEMAILLINKKEY, ADDURLLINKKEY, ADDPHONELINKKEY)) {
            mgr.setFragmentResultListener(key, viewLifecycleOwner) { _, bundle ->
                if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
                addLink(LinkItem2(bundle.getInt("Type"), bundle.getString("Link")).apply { name = bundle.getString("Name") })
            }
        }
        // Edits the link in place. A Position outside content, or a missing one (-1), changes
        // nothing.
        mgr.setFragmentResultListener(EDITLINKKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            content.getOrNull(bundle.getInt("Position", -1))?.let {
                it.name = bundle.getString("Name")
                it.link = bundle.getString("Link")
                adapter.notifyDataSetChanged()
            }
        }
        // Selection 0: type the number, 1: pick a contact.
        mgr.setFragmentResultListener(PICKPHONELINKKEY, viewLifecycleOwner) { _, bundle ->
            when (bundle.getInt("Selection")) {
                0 -> showLinkAdd(ADDPHONELINKKEY, LINKPHONE)
                // Picks from phone-number entries, so the returned Uri is a single number row,
                // which pickContact reads.
                1 -> try {
                    pickContact.launch(Intent(Intent.ACTION_PICK).setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(context, R.string.appnotfound, Toast.LENGTH_SHORT).show()
                }
            }
        }
        // PickItemFragment posts on every dismiss; the root (-1) can't be linked to.
        mgr.setFragmentResultListener(ADDITEMLINKKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            val id = bundle.getLong("SelectedID", -1)
            // A result without SelectedID also reads as -1 and is dropped.
            if (id == -1L) return@setFragmentResultListener
            addLink(LinkItem2(LINKITEM).apply {
                linkItemID = id
                name = bundle.getString("Name")
            })
        }
        // The photo name; the camera writes to a temp file that is copied to a chosen place later.
        mgr.setFragmentResultListener(PICKPHOTOLINKKEY, viewLifecycleOwner) { _, bundle ->
            photoName = bundle.getString("Text")
            // photoName is stored even when empty, but the flow stops here and no temp file is
            // made.
            if (photoName.isNullOrEmpty()) return@setFragmentResultListener
            try {
                // The file is made in the app's external files dir and handed to the camera as a
                // FILEPROV content Uri. photoPath is set before launch so that deletePhoto can
                // remove the file if the launch fails.
                val temp = File.createTempFile("photo", ".jpg", requireContext().getExternalFilesDir(null))
                photoPath = temp
                takePhoto.launch(FileProvider.getUriForFile(requireContext(), FILEPROV, temp))
            } catch (e: IOException) {
                // This IOException can only come from createTempFile, before any file exists, so
                // there is nothing to delete.
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.appnotfound, Toast.LENGTH_SHORT).show()
                deletePhoto()
            }
        }
        mgr.setFragmentResultListener(DELLINKKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt(QuestionDialog.BTNKEY) != Activity.RESULT_OK) return@setFragmentResultListener
            val pos = bundle.getInt("Position", -1)
            // The range test drops a Position that is missing or no longer inside content.
            if (pos in content.indices) {
                content.removeAt(pos)
                adapter.notifyDataSetChanged()
            }
        }
        mgr.setFragmentResultListener(DELLINKSKEY, viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt(QuestionDialog.BTNKEY) != Activity.RESULT_OK) return@setFragmentResultListener
            // Only the working list is emptied; the file loses the links when save() runs.
            content.clear()
            adapter.notifyDataSetChanged()
        }
        // FileLinkMsgDialog OK: the user locates the linked file by hand.
        mgr.setFragmentResultListener(FILELINKMAPKEY, viewLifecycleOwner) { _, _ ->
            val intent = Intent(requireContext(), FilePickerActivity::class.java)
            // Opens the app's own file picker for any file; selectFile handles its FilePath
            // result.
            intent.putExtra("FileMask", "*.*")
            intent.putExtra("DirOnly", false)
            selectFile.launch(intent)
        }
    }

    private fun addLink(link: LinkItem2) {
        content.add(link)
        adapter.notifyDataSetChanged()
    }

    /**
     * Writes the list to the file in list order: links taken out are deleted, new ones (linkID -1)
     * added, the others updated with their new position. The item then holds copies of the list.
     */
    private fun save() {
        // Nothing to write when onViewCreated found no item.
        if (!::content.isInitialized) return
        // With no open file, nothing is written and resultCode is left alone.
        val file = model.tndxFile.value ?: return
        // Any stored link whose id no longer appears in content is deleted, whether the user
        // removed it or onViewCreated dropped it. For example, stored ids 5, 7, 9 and content [9,
        // new, 5] delete 7, update 9 at 0, add the new link at 1 and update 5 at 2.
        for (old in editItem.links)
            if (content.none { it.linkID == old.linkID }) file.deleteLink(old.linkID)
        content.forEachIndexed { pos, link ->
            if (link.linkID == -1L) file.addLink(editItem.itemID, link, pos)
            else file.updateLink(editItem.itemID, link, pos)
        }
        // Copies again, so later edits in content do not reach the item before the next save.
        editItem.links.clear()
        editItem.links.addAll(content.map { it.copy() })
        // followLink may later set GOLINK or GOTNLINK in its place.
        resultCode = Activity.RESULT_OK
    }

    /**
     * Tapping a row saves first, then follows the link: 1 file, 2 mail, 3 web, 4 phone, 5 item.
     */
    private fun followLink(link: LinkItem2) {
        // Saving before leaving means a link that closes this screen (GOLINK, GOTNLINK) does not
        // lose the edits made so far.
        save()
        try {
            when (link.type) {
                // FileLinkHelper.fileLink is read after this call, both by the HANDLETNDX branch
                // and later by selectFile. The order is openFileLink, then FileLinkMsgDialog, then
                // the FILELINKMAPKEY listener, then selectFile. Other results need nothing more
                // here.
                LINKFILE -> when (FileLinkHelper.openFileLink(requireActivity(), model.tndxFile.value!!, link, editItem.itemID)) {
                    FileLinkHelper.PROMPTFORLINK -> FileLinkMsgDialog().show(childFragmentManager, "filelink")
                    FileLinkHelper.HANDLETNDX -> {
                        model.openFileLink.value = FileLinkHelper.fileLink
                        resultCode = GOTNLINK
                        dismiss()
                    }
                }
                LINKEMAIL, LINKURL -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.link)))
                // The stored number has no scheme, so tel: is added. ACTION_DIAL opens the dialer
                // without placing the call.
                LINKPHONE -> startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${link.link}")))
                LINKITEM -> {
                    val pair = Pair(editItem.itemID, link.linkItemID)
                    // The pair is (this item, target). Origin decides whether the group view or
                    // the list LiveData receives it.
                    if (requireArguments().getInt("Origin") == FROMGRPVIEW) model.activatedGrpLink.value = pair
                    else model.activatedLink.value = pair
                    resultCode = GOLINK
                    dismiss()
                }
            }
        } catch (e: ActivityNotFoundException) {
            // Phone links get their own message when no app can handle the intent.
            Toast.makeText(context, if (link.type == LINKPHONE) R.string.callfail else R.string.linkfail, Toast.LENGTH_SHORT).show()
        } catch (e: IOException) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    private fun deletePhoto() {
        photoPath?.delete()
        photoPath = null
    }

    /**
     * A file link keeps the document Uri, with a lasting read grant so it opens after a restart.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri == null) return@registerForActivityResult
        // A failed grant shows a warning but still adds the link.
        try {
            requireActivity().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            Toast.makeText(context, R.string.filesecufailed, Toast.LENGTH_SHORT).show()
        }
        val link = LinkItem2(LINKFILE, uri.toString())
        // The provider's display name becomes the link name. If it gives none, the Uri's last path
        // segment is used below.
        requireActivity().contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) link.name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
        }
        if (link.name == null) link.name = uri.lastPathSegment
        addLink(link)
    }

    private val pickContact = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data
        if (result.resultCode != Activity.RESULT_OK || uri == null) return@registerForActivityResult
        val projection = arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER)
        // Column 0 is the display name and column 1 the number, in projection order.
        requireActivity().contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
            // Only the first row of the picked entry is read.
            if (cursor.moveToFirst()) addLink(LinkItem2(LINKPHONE, cursor.getString(1)).apply { name = cursor.getString(0) })
        }
    }

    /**
     * After the photo is taken, the user picks where it is kept; cancelling either step deletes
     * the temp photo.
     */
    private val takePhoto = registerForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        if (ok == true) savePhoto.launch("$photoName.jpg") else deletePhoto()
    }

    /**
     * takePhoto launches this with the suggested name. The chosen document gets read and write
     * grants, and the copy is left to the model, whose photoLink result reaches the observer in
     * onViewCreated.
     */
    private val savePhoto = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri: Uri? ->
        val temp = photoPath
        // A cancelled location or a lost temp path ends the flow and removes any temp file.
        if (uri == null || temp == null) {
            deletePhoto()
            return@registerForActivityResult
        }
        try {
            requireActivity().contentResolver.takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } catch (e: SecurityException) {
            Toast.makeText(context, R.string.filesecufailed, Toast.LENGTH_SHORT).show()
        }
        model.copyPhotoToLocation(requireContext(), temp, uri)
    }

    /**
     * After the user found the linked file: remember where it is for this file, item and link, then
     * open it.
     */
    private val selectFile = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val path = it.data?.getStringExtra("FilePath")
        if (it.resultCode != Activity.RESULT_OK || path == null) return@registerForActivityResult
        val map = FileLinkMap()
        try {
            map.open(requireContext())
            // The found path is stored against the file's Uri, this item and
            // FileLinkHelper.fileLink. It is then opened through FILEPROV with a type taken from
            // the link's file name.
            map.addFileLinkMap(model.tndxFile.value!!.fileUri!!, editItem.itemID, FileLinkHelper.fileLink, path)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(FileProvider.getUriForFile(requireContext(), FILEPROV, File(path)), AndroidFileUtility.getMimeType(FileLinkHelper.fileLinkName))
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(intent)
        } catch (e: IOException) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.appnotfound, Toast.LENGTH_SHORT).show()
        } finally {
            // Closed on every path, including after a failed open or a missing viewer.
            map.close()
        }
    }

    private inner class LinkDataAdapter : BaseAdapter() {
        override fun getCount() = content.size

        override fun getItem(position: Int) = content[position]

        /**
         * Ids are positions, so they change when rows are dragged.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Reuses a recycled row by binding to it instead of inflating a new one.
            val row = if (convertView == null) LinkrowBinding.inflate(layoutInflater, parent, false)
                      else LinkrowBinding.bind(convertView)
            val link = content[position]
            val ctx = requireContext()
            var text = link.name ?: ""
            // File and photo links fall to the else branch, which picks an icon from the name. An
            // image file name gets the photo icon; other names get the system icon for the file
            // type, or the generic file icon.
            val icon = when (link.type) {
                LINKITEM -> {
                    // An item link shows its target's icon and current name.
                    val target = model.tndxFile.value?.findItemByID(link.linkItemID)
                    // If the target is gone, the stored name stays and the default icon is looked
                    // up.
                    if (target != null) text = target.name
                    ctx.loadDrawable(model.icons.value!!.getImageByID(target?.iconID ?: DEFAULTICON))
                }
                LINKEMAIL -> ctx.loadDrawable(R.drawable.ic_linkmail)
                LINKURL -> ctx.loadDrawable(R.drawable.ic_linkweb)
                LINKPHONE -> ctx.loadDrawable(R.drawable.ic_linkphone)
                else -> if (AndroidFileUtility.isImageFile(text)) ctx.loadDrawable(R.drawable.ic_linkphoto)
                        else AndroidFileUtility.getFileIcon(ctx.packageManager, text) ?: ctx.loadDrawable(R.drawable.ic_linkfile)
            }
            row.imageView01.setImageDrawable(icon)
            row.textView01.text = text
            return row.root
        }
    }
}
