/*
 * Shows one item's details in a dialog fragment and routes edits of that item through child
 * dialogs. The item and its data file come from an activity-scoped ListViewModel. When the model's
 * tndxFile is observed, setupDisplay looks the item up, and loadDisplay rebuilds the items list
 * that DataAdapter draws as rows. It also renders the note as plain text, Markdown or Textile
 * HTML. Each child dialog reports back through a fragment-result key. The listener for that key
 * updates the item in the data file, reloads the display, raises the model's change flags and sets
 * resultCode. Link taps and note links either publish the target to the model or hand off to other
 * apps.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.briderio.filepicker.FilePickerActivity
import com.briderio.trenotes.databinding.ItemdetailBinding
import com.briderio.trenotes.markdown.createMarkwon
import com.briderio.utility.AndroidFileUtility
import com.briderio.utility.BaseDialogFragment2
import com.briderio.utility.DateUtility
import com.briderio.utility.getColour
import com.briderio.utility.loadDrawable
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar

import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringWriter

import org.eclipse.mylyn.wikitext.core.parser.MarkupParser
import org.eclipse.mylyn.wikitext.core.parser.builder.HtmlDocumentBuilder
import org.eclipse.mylyn.wikitext.core.parser.markup.MarkupLanguage
import org.eclipse.mylyn.wikitext.textile.core.TextileLanguage

/**
 * Shows one item's details. resultCode reports the outcome: VIEWNOCHANGE when opened, VIEWCHANGED
 * after an edit, GOLINK after following a link to another item, GOTNLINK after handing a file link
 * back to the caller.
 */
class ItemViewFragment : BaseDialogFragment2() {
    /**
     * View binding, non-null only between onCreateView and view teardown; every access goes
     * through layout, which throws if it is read while null.
     */
    private var layoutObj: ItemdetailBinding? = null
    private val layout get() = layoutObj!!
    /**
     * Taken from the activity's ViewModelProvider, so the data file, icons and change flags are
     * shared with the activity and its other fragments.
     */
    private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }
    private lateinit var adapter: DataAdapter
    private var allowEdit = true
    private var dualPane = false
    /**
     * The item being shown; it starts as an empty StdItem3 and is replaced by setupDisplay or
     * setDisplayItem. Listeners edit it in place before writing it back with updateItem.
     */
    private var displayItem:StdItem3 = StdItem3()
    /**
     * -1 means no item is shown; refresh does nothing in that state, and clearDisplay puts it back
     * there.
     */
    private var itemID:Long = -1
    /**
     * Row model shared with DataAdapter: loadDisplay clears and refills this same list, so the
     * adapter must be notified or replaced after each reload.
     */
    private val items = ArrayList<DisplayItem>()
    /**
     * One default DisplayItem (TYPE_TITLE) reused as every divider row; it is never modified, so
     * adding the same instance many times is harmless.
     */
    private val separator = DisplayItem()
    /**
     * Falls back to the literal "ResultKey" when the caller passes no key.
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutObj = ItemdetailBinding.inflate(inflater, container, false)
        return layout.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Default result until an edit raises it to VIEWCHANGED.
        resultCode = VIEWNOCHANGE
        // Resource flag that differs by configuration; in dual-pane mode the toolbar is hidden and
        // link activation keeps the dialog open.
        dualPane = resources.getBoolean(R.bool.dualpane)
        val toolbar = layout.toolbar
        if (dualPane) toolbar.visibility = View.GONE
        else {
            toolbar.setTitle(R.string.detail)
            toolbar.setNavigationOnClickListener{ dismiss() }
        }
        // A saved ID wins over the argument, so after recreation the item shown last is restored
        // rather than the one first requested.
        itemID = savedInstanceState?.getLong("ItemID", -1) ?: requireArguments().getLong("ItemID", -1)
        layout.editnotebtn.setOnClickListener(editNoteClick)
        layout.editbtn.setOnClickListener(editNoteClick)
        layout.sharebtn.setOnClickListener { doShare() }
        layout.edititembtn.setOnClickListener { doEditItem() }
        layout.editlinkbtn.setOnClickListener { doEditLinks() }
        // Runs on every new data file value; a null value leaves the display as it is. Only the
        // view for the file's note type is made visible here.
        model.tndxFile.observe(viewLifecycleOwner) { dataFile->
            if(dataFile!=null) {
                // note types: 0 plain, 3 textile, 4 markdown
                when (dataFile.noteType) {
                    0 -> layout.noteview.visibility = View.VISIBLE
                    3 -> layout.tnoteview.visibility = View.VISIBLE
                    4 -> layout.noteview.visibility = View.VISIBLE
                }
                setupDisplay(dataFile)
            }
        }
        // Registered on childFragmentManager with this fragment as lifecycle owner, so only
        // dialogs shown through childFragmentManager reach these listeners.
        setResultListeners()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the shown item's own ID, so a later setDisplayItem call is also restored.
        outState.putLong("ItemID", displayItem.itemID)
    }

    private fun setResultListeners() {
        // Note editor result. Anything but RESULT_OK is ignored. The note is written back to the
        // data file, the display is reloaded, and the three model flags are raised so other views
        // reload too.
        childFragmentManager.setFragmentResultListener("ViewEditNote", this, FragmentResultListener { _, bundle->
            if(bundle.getInt("ResultCode")!= Activity.RESULT_OK) return@FragmentResultListener
            val txt = bundle.getString("Note") ?: ""
            // An empty note is stored as null, so isNoteEmpty hides the note card and shows the
            // add-note button again.
            displayItem.itemNote = if(txt.isNotEmpty()) txt else null
            model.tndxFile.value!!.updateItem(displayItem)
            refresh()
            model.itemChanged.value=true
            model.findChanged.value=true
            model.groupItemChanged.value = true
            resultCode = VIEWCHANGED
        })
        // A null CategoryName clears the category. Otherwise addCategory is called with the name
        // and -1, and its return value becomes the item's category.
        childFragmentManager.setFragmentResultListener("CategoryEdit", this) { _, bundle->
            if(bundle.getInt("ResultCode")!= Activity.RESULT_OK) return@setFragmentResultListener
            val cate = bundle.getString("CategoryName")
            if(cate==null) displayItem.category=null
            else displayItem.category = model.tndxFile.value!!.addCategory(cate, -1)
            model.tndxFile.value!!.updateItem(displayItem)
            refresh()
            model.itemChanged.value=true
            model.findChanged.value=true
            model.groupItemChanged.value = true
            resultCode = VIEWCHANGED
        }
        // Tag editor result. Each returned tag is first added to the data file, then the item's
        // tag list is replaced wholesale. A missing list leaves the item unchanged and does not
        // set VIEWCHANGED.
        childFragmentManager.setFragmentResultListener("EditTags", this) { _, bundle->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            val list: ArrayList<ItemTag>? = bundle.getParcelableArrayList("Tags")
            if(list!=null) {
                for(tag in list) model.tndxFile.value!!.addTag(tag)
                displayItem.tags!!.clear()
                displayItem.tags!!.addAll(list)
                model.tndxFile.value!!.updateItem(displayItem)
                refresh()
                model.itemChanged.value = true
                model.findChanged.value = true
                model.groupItemChanged.value = true
                resultCode = VIEWCHANGED
            }
        }
        // The bundle is ignored. Any FileLinkMap result opens FilePickerActivity for files of any
        // name, not only folders, and the choice arrives in selectFile.
        childFragmentManager.setFragmentResultListener("FileLinkMap", this) { _,_->
            val intent = Intent(requireContext(), FilePickerActivity::class.java)
            intent.putExtra("FileMask", "*.*")
            intent.putExtra("DirOnly", false)
            selectFile.launch(intent)
        }
        // Link editor result. Here ResultCode 0 means nothing changed. Any other code reloads the
        // display and marks a change, and GOLINK or GOTNLINK also closes this dialog. updateItem
        // is not called here.
        childFragmentManager.setFragmentResultListener("ViewEditLinks", this, FragmentResultListener { _, bundle->
            if(bundle.getInt("ResultCode")==0) return@FragmentResultListener
            refresh()
            model.itemChanged.value=true
            model.findChanged.value=true
            model.groupItemChanged.value = true
            resultCode = VIEWCHANGED
            when(bundle.getInt("ResultCode")) {
                GOLINK, GOTNLINK -> dismiss()
            }
        })
        // The returned priority is applied with no ResultCode check, then saved and shown like the
        // other edits.
        childFragmentManager.setFragmentResultListener("EditPriority", this) { _, bundle->
            displayItem.priority = bundle.getInt("Priority")
            model.tndxFile.value!!.updateItem(displayItem)
            refresh()
            model.itemChanged.value = true
            model.findChanged.value = true
            model.groupItemChanged.value = true
            resultCode = VIEWCHANGED
        }
        // Item editor result. The data file's next alarm is recomputed, and a fresh adapter is
        // installed instead of notifying the old one.
        childFragmentManager.setFragmentResultListener("ViewEditItem", this) { _, bundle->
            if(bundle.getInt("ResultCode")!= Activity.RESULT_OK) return@setFragmentResultListener
            model.tndxFile.value!!.setNextAlarm(requireContext(), model.icons.value!!)
            loadDisplay()
            adapter = DataAdapter()
            layout.itemlist.adapter = adapter
            model.itemChanged.value=true
            model.findChanged.value=true
            model.groupItemChanged.value = true
            resultCode = VIEWCHANGED
        }
    }

    private fun setupDisplay(dataFile: DataFile9) {
        // An ID the data file cannot find leaves the view untouched, with no rows and no adapter.
        val item = dataFile.findItemByID(itemID) ?: return
        displayItem = item
        val setting = layout.tnoteview.settings
        setting.setSupportZoom(false)
        setting.setBuiltInZoomControls(false)
        layout.tnoteview.webViewClient = NoteViewClient()
        // In night mode the WebView is forced dark only when the installed WebView supports it;
        // otherwise the Textile CSS choice in loadDisplay sets the colours.
        val mode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        if(mode==Configuration.UI_MODE_NIGHT_YES && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK))
            WebSettingsCompat.setForceDark(setting, WebSettingsCompat.FORCE_DARK_ON)
        loadDisplay()
        layout.itemlist.dividerHeight = 0
        layout.itemlist.setDivider(null)
        // Tapping a row opens the editor for its type. A link row opens the link, the Links title
        // opens the link editor, and date, text and separator rows do nothing.
        layout.itemlist.setOnItemClickListener { _, _, pos, _ ->
            val ditem = items[pos]
            if(allowEdit) {
                when (ditem.dataType) {
                    DisplayItem.TYPE_LINK ->activateLink(ditem.link!!)
                    DisplayItem.TYPE_TAGS-> {
                        val frg = TagEditFragment()
                        val bundle = Bundle()
                        // A copy of the tag list is passed, so the editor cannot change the item's
                        // tags until its result is applied.
                        bundle.putParcelableArrayList("Tags", ArrayList(displayItem.tags!!))
                        frg.arguments = bundle
                        frg.show(childFragmentManager, "edittags")
                    }
                    DisplayItem.TYPE_LINKTITLE->doEditLinks()
                    DisplayItem.TYPE_CATE->{
                        val frg = CategoryEditFragment()
                        val bundle = Bundle()
                        bundle.putString("ResultKey", "CategoryEdit")
                        if(displayItem.category!=null) bundle.putString("CategoryName", displayItem.category!!.name)
                        frg.arguments = bundle
                        frg.show(childFragmentManager, "editcate")
                    }
                    DisplayItem.TYPE_PRIORITY-> {
                        val frg = PriorityDialog()
                        val bundle = Bundle()
                        bundle.putInt("Priority", displayItem.priority)
                        frg.arguments = bundle
                        frg.show(childFragmentManager, "editpriority")
                    }
                }
            }
        }
        // Built after the first loadDisplay, so refresh can only be called once this has run.
        adapter = DataAdapter()
        layout.itemlist.adapter = adapter
    }

    /**
     * Rebuilds the row list and header from displayItem. Each optional row appears only when its
     * data is present and its detailSettings flag is set. Each row is followed by the shared
     * separator.
     */
    private fun loadDisplay() {
        items.clear()
        // All buttons are shown here first, because clearDisplay may have made them invisible.
        layout.editnotebtn.visibility = View.VISIBLE
        layout.editbtn.visibility = View.VISIBLE
        layout.edititembtn.visibility = View.VISIBLE
        layout.sharebtn.visibility = View.VISIBLE
        layout.editlinkbtn.visibility = View.VISIBLE
        with(layout.itemheader) {
            headerImg.setImageResource(model.icons.value!!.getImageByID(displayItem.iconID))
            // Setting NORMAL through setTypeface alone keeps the current typeface's style, so the
            // last branch builds a normal typeface first to clear bold or italic left from an
            // earlier item.
            if (displayItem.bold && displayItem.italic)
                headerText.setTypeface(headerText.typeface, Typeface.BOLD_ITALIC);
            else if (displayItem.bold) headerText.setTypeface(headerText.typeface, Typeface.BOLD)
            else if (displayItem.italic) headerText.setTypeface(headerText.typeface, Typeface.ITALIC)
            else headerText.setTypeface(Typeface.create(headerText.typeface, Typeface.NORMAL), Typeface.NORMAL)
            headerText.text = displayItem.name
            layout.itemheader.itemProgress.text = String.format("%d%%", displayItem.progress)
            // statusType 0 hides the percentage and the bar; any other value shows both, e.g.
            // progress 40 gives "40%" and a bar at 40.
            layout.itemheader.itemProgress.visibility = if(displayItem.statusType==0) View.GONE else View.VISIBLE
            layout.itemheader.itemPrgBar.progress = displayItem.progress
            layout.itemheader.itemPrgBar.visibility = if(displayItem.statusType==0) View.GONE else View.VISIBLE
        }
        // detailSettings[1] gates the completion date, which only appears for items with a status
        // type and a completion date.
        if(displayItem.statusType!=0 && displayItem.completionDate!=null) {
            if(model.tndxFile.value!!.detailSettings[1]) {
                items.add(DisplayItem(DisplayItem.TYPE_DATE, getString(R.string.donedate),
                    data = DateUtility.formatFullDate(requireContext(),
                        displayItem.completionDate!!.time)))
                items.add(separator)
            }
        }
        // Priority is always available, so only detailSettings[2] decides; the row is editable and
        // opens PriorityDialog.
        if(model.tndxFile.value!!.detailSettings[2]) {
            items.add(DisplayItem(DisplayItem.TYPE_PRIORITY, getString(R.string.priority),
                data = String.format("%d", displayItem.priority), editable = true))
            items.add(separator)
        }
        if(displayItem.category!=null) {
            if (model.tndxFile.value!!.detailSettings[3]) {
            items.add(DisplayItem(DisplayItem.TYPE_CATE, getString(R.string.category),
                data = displayItem.category!!.name, editable = true))
            items.add(separator)
            }
        }
        // Tags row carries the list itself for chips; its data is empty because the tag layout has
        // no detail text.
        if(displayItem.tags!!.isNotEmpty()) {
            if (model.tndxFile.value!!.detailSettings[4]) {
                val item = DisplayItem(DisplayItem.TYPE_TAGS, getString(R.string.tags),
                    data = "", tags = displayItem.tags, editable = true)
                items.add(item)
                items.add(separator)
            }
        }
        if(displayItem.taskDate!=null) {
            if (model.tndxFile.value!!.detailSettings[5]) {
                items.add(
                    DisplayItem(
                        DisplayItem.TYPE_DATE,
                        getString(R.string.duedate),
                        data = DateUtility.formatFullDate(requireContext(),
                            displayItem.taskDate!!.time)
                    )
                )
                items.add(separator)
            }
        }
        if(displayItem.taskDuration!=null) {
            if (model.tndxFile.value!!.detailSettings[6]) {
                // durationType indexes the timetype string array, e.g. a duration of 3 and type 1
                // reads "3 " plus the array's second entry.
                val arr = resources.getStringArray(R.array.timetype)
                items.add(
                    DisplayItem(
                        DisplayItem.TYPE_TEXT,
                        getString(R.string.taskdur),
                        data = String.format("%s %s", displayItem.taskDuration, arr[displayItem.durationType])
                    )
                )
                items.add(separator)
            }
        }
        // Reminder shows date and time from the same getReminderTime value, gated by
        // detailSettings[8].
        if(displayItem.isReminderSet) {
            if (model.tndxFile.value!!.detailSettings[8]) {
                items.add(
                    DisplayItem(
                        DisplayItem.TYPE_TEXT,
                        getString(R.string.reminder),
                        data = String.format(
                            "%s %s", DateUtility.formatFullDate(requireContext(),
                                displayItem.getReminderTime().time),
                            DateUtility.formatTime(requireContext(), displayItem.getReminderTime().time)
                        )
                    )
                )
                items.add(separator)
            }
        }
        if(displayItem.links!!.isNotEmpty()) {
            if (model.tndxFile.value!!.detailSettings[7]) {
                // The title's count is links.size, so it also counts type 5 links whose target
                // item no longer exists.
                items.add(
                DisplayItem(
                    DisplayItem.TYPE_LINKTITLE,
                    getString(R.string.links),
                    data = String.format("%d", displayItem.links!!.size),
                    editable = true
                )
            )
                // link types: 1 file, 2 mail, 3 web, 4 phone, 5 item
                for (link in displayItem.links!!) {
                    when (link.type) {
                        1 -> {
                            // File links pick an icon by name: the tndx or tnx extension uses the
                            // top-level icon, image files use the photo icon, and anything else
                            // uses the system's icon for that file or a generic one.
                            val ext = AndroidFileUtility.getFileExtension(link.name!!)
                            val icon: Drawable? = if (ext == "tndx" || ext == "tnx")
                                requireContext().loadDrawable(R.drawable.ic_toplevel)
                            else if (AndroidFileUtility.isImageFile(link.name!!))
                                requireContext().loadDrawable(R.drawable.ic_linkphoto)
                            else AndroidFileUtility.getFileIcon(requireContext().packageManager, link.name!!)
                                ?: requireContext().loadDrawable(R.drawable.ic_linkfile)
                            items.add(DisplayItem(DisplayItem.TYPE_LINK, data = link.name!!, icon = icon, link = link))
                        }
                        2 -> items.add(DisplayItem(DisplayItem.TYPE_LINK, data = link.name!!,
                            icon = requireContext().loadDrawable(R.drawable.ic_linkmail), link = link))
                        // Web links may have a null name and then show an empty row; the other
                        // link types read the name with !!.
                        3 -> items.add(DisplayItem(DisplayItem.TYPE_LINK, data = link.name?:"",
                            icon = requireContext().loadDrawable(R.drawable.ic_linkweb), link = link))
                        4 -> items.add(DisplayItem(DisplayItem.TYPE_LINK, data = link.name!!,
                            icon = requireContext().loadDrawable(R.drawable.ic_linkphone), link = link))
                        5-> {
                            // A link to an item that cannot be found adds no row.
                            val linkItem = model.tndxFile.value!!.findItemByID(link.linkItemID)
                            linkItem?.let {
                                items.add(DisplayItem(DisplayItem.TYPE_LINK, data = linkItem.name,
                                    icon = requireContext().loadDrawable(model.icons.value!!.getImageByID(linkItem.iconID)), link = link))
                            }
                        }
                    }
                }
                items.add(separator)
            }
        }
        // The created date uses only detailSettings[9]; every item has a created time.
        if (model.tndxFile.value!!.detailSettings[9]) {
            items.add(
            DisplayItem(
                DisplayItem.TYPE_DATE, getString(R.string.created),
                data = DateUtility.formatFullDate(requireContext(), displayItem.createdTime.time)
            )
        )
            items.add(separator)
        }
        // An empty note hides the note card and leaves the add-note button as the way to start
        // one.
        layout.notecard.visibility = if(displayItem.isNoteEmpty) View.GONE else View.VISIBLE
        layout.editnotebtn.visibility = if(displayItem.isNoteEmpty) View.VISIBLE else View.GONE
        when(model.tndxFile.value!!.noteType) {
            4-> if(!displayItem.isNoteEmpty) {
                layout.noteview.movementMethod = LinkMovementMethod()
                // A tapped item link is published to the model. In single-pane mode the dialog
                // then closes with result GOLINK.
                val mw = createMarkwon(requireContext()) {
                    model.activatedLink.value = Pair(displayItem.itemID, it)
                    if(!dualPane) {
                        resultCode = GOLINK
                        dismiss()
                    }
                }
                mw.setMarkdown(layout.noteview, displayItem.itemNote ?: "")
            }
            3-> if(!displayItem.isNoteEmpty) {
                val mode = (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
                val darkmode = (mode== Configuration.UI_MODE_NIGHT_YES)
                // Textile is rendered to an HTML string with the mylyn parser, using a stylesheet
                // read from a raw resource that depends on night mode.
                val out = StringWriter()
                val builder = HtmlDocumentBuilder(out)
                val input = resources.openRawResource(if(darkmode) R.raw.textiledark else R.raw.textile)
                val reader = InputStreamReader((input))
                builder.addCssStylesheet(HtmlDocumentBuilder.Stylesheet(reader))
                val language: MarkupLanguage = TextileLanguage()
                val parser = MarkupParser(language, builder)
                parser.parse(displayItem.itemNote)
                var output = out.toString()
                // Right-to-left layouts get a direction attribute on the body tag so the HTML
                // flows the same way as the UI.
                if (resources.configuration.layoutDirection==View.LAYOUT_DIRECTION_RTL)
                    output=output.replace("<body>", "<body dir=rtl>")
                // A null base URL means relative links have no base; any link the page opens goes
                // through NoteViewClient.
                layout.tnoteview.loadDataWithBaseURL(null, output, "text/html", "UTF-8", null)
            }
            else-> if(!displayItem.isNoteEmpty) layout.noteview.text = displayItem.itemNote
        }
    }

    /**
     * Empties the view without closing it. It sets itemID to -1 so refresh ignores later calls,
     * and it removes the adapter.
     */
    fun clearDisplay() {
        itemID=-1
        displayItem = StdItem3()
        items.clear()
        layout.itemheader.headerImg.setImageDrawable(null)
        layout.itemheader.headerText.text = ""
        layout.itemheader.itemProgress.visibility = View.GONE
        layout.itemheader.itemPrgBar.visibility = View.GONE
        layout.itemlist.adapter = null
        layout.noteview.text = ""
        // Blank page replaces any rendered Textile note.
        layout.tnoteview.loadUrl("about:blank");
        // INVISIBLE rather than GONE keeps the button area's space, so the layout does not shift
        // while nothing is shown.
        layout.editnotebtn.visibility =View.INVISIBLE
        layout.editbtn.visibility = View.INVISIBLE
        layout.edititembtn.visibility = View.INVISIBLE
        layout.sharebtn.visibility =View.INVISIBLE
        layout.editlinkbtn.visibility = View.INVISIBLE
    }

    /**
     * Shows another item in the same dialog without a data-file lookup. The caller passes the
     * item, and a new adapter replaces the old one.
     */
    fun setDisplayItem(item:StdItem3) {
        displayItem = item
        itemID = item.itemID
        loadDisplay()
        adapter = DataAdapter()
        layout.itemlist.adapter = adapter
    }

    /**
     * Reloads rows for the current item and redraws the existing adapter; the adapter must exist
     * already.
     */
    fun refresh() {
        if(itemID==-1L) return
        loadDisplay()
        adapter.notifyDataSetChanged()
    }

    /**
     * Opens a link by type: 1 file, 2 mail and 3 web as ACTION_VIEW URIs, 4 phone through the
     * dialer, 5 another item. An IOException from any of them is shown as a toast.
     */
    private fun activateLink(link:LinkItem2) {
        try {
            when (link.type) {
                1-> {
                    // 1: show message dialog, 2: let the user pick the file
                    when (FileLinkHelper.openFileLink(requireActivity(), model.tndxFile.value!!, link, displayItem.itemID)) {
                        1 -> FileLinkMsgDialog().show(childFragmentManager, "filelink")
                        2 -> {
                            // The pending link is left in the model for the caller; result
                            // GOTNLINK tells it so.
                            model.openFileLink.value = FileLinkHelper.fileLink
                            resultCode = GOTNLINK
                            dismiss()
                        }
                    }
                }
                // Mail and web both go to ACTION_VIEW with the stored URI; a missing handler shows
                // a snackbar instead of throwing.
                2, 3 -> {
                    try {
                        val intVw = Intent(Intent.ACTION_VIEW)
                        intVw.data = Uri.parse(link.link)
                        startActivity(intVw)
                    }
                    catch (ex: ActivityNotFoundException) {
                        Snackbar.make(layout.itemlist, R.string.linkfail, Snackbar.LENGTH_LONG).show()
                    }
                }
                4 -> {
                    try {
                        val intVw = Intent(Intent.ACTION_DIAL)
                        // The stored number is prefixed with tel:, so the dialer opens with it
                        // filled in but does not call.
                        intVw.data = Uri.parse("tel:${link.link}")
                        startActivity(intVw)
                    }
                    catch (ex: ActivityNotFoundException) {
                        Snackbar.make(layout.itemlist, R.string.callfail, Snackbar.LENGTH_LONG).show()
                    }
                }
                5->{
                    // origin 21: opened from the groups view
                    if(requireArguments().getInt("Origin")==21) model.activatedGrpLink.value = Pair(displayItem.itemID, link.linkItemID)
                    else model.activatedLink.value = Pair(displayItem.itemID, link.linkItemID)
                    if (!dualPane) {
                        resultCode = GOLINK
                        dismiss()
                    }
                }
            }
        } catch (e:IOException) {
            Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the editor matching the data file's note type, all reporting under ViewEditNote. Other
     * note types do nothing.
     */
    private val editNoteClick = View.OnClickListener { _ ->
        when(model.tndxFile.value!!.noteType) {
            0-> {
                val frg = NoteEditFragment()
                frg.arguments = bundleOf("ResultKey" to "ViewEditNote", "ItemID" to displayItem.itemID, "Note" to displayItem.itemNote)
                frg.show(childFragmentManager, "editnote")
            }
            4-> {
                val frg = MarkdownEditFragment()
                frg.arguments = bundleOf("ResultKey" to "ViewEditNote", "ItemID" to displayItem.itemID, "Note" to displayItem.itemNote)
                frg.show(childFragmentManager, "editnote")
            }
            3-> {
                val frg = TextileEditFragment()
                frg.arguments = bundleOf("ResultKey" to "ViewEditNote", "ItemID" to displayItem.itemID, "Note" to displayItem.itemNote)
                frg.show(childFragmentManager, "editnote")
            }
        }
    }

    /**
     * The editor loads the item by CurrentItemID; its result arrives under ViewEditItem.
     */
    private fun doEditItem() {
        val frg = ItemEditFragment()
        val bundle = Bundle()
        bundle.putString("ResultKey", "ViewEditItem")
        bundle.putBoolean("New", false)
        bundle.putInt("NoteType", model.tndxFile.value!!.noteType)
        bundle.putLong("CurrentItemID", displayItem.itemID)
        frg.arguments = bundle
        frg.show(childFragmentManager, "edititem")
    }

    private fun doEditLinks() {
        val frg = LinkEditFragment()
        val bundle = Bundle()
        bundle.putString("ResultKey", "ViewEditLinks")
        // Origin is passed on so the link editor can publish item links the same way activateLink
        // does.
        bundle.putInt("Origin", requireArguments().getInt("Origin"))
        bundle.putLong("ItemID", displayItem.itemID)
        frg.arguments = bundle
        frg.show(childFragmentManager, "editlinks")
    }

    /**
     * Shares the name as subject and the note as body through the system chooser.
     */
    private fun doShare() {
        val intVw = Intent(Intent.ACTION_SEND)
        intVw.type = "text/plain"
        intVw.putExtra(Intent.EXTRA_SUBJECT, displayItem.name)
        intVw.putExtra(Intent.EXTRA_TEXT, displayItem.itemNote)
        startActivity(Intent.createChooser(intVw, getString(R.string.share)))
    }

    /**
     * Registered as a field initialiser, so it exists before the fragment starts, as the
     * activity-result API requires.
     */
    private val selectFile = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK && it.data != null) {
            val intent = it.data!!
            // A result without FilePath is ignored.
            val path = intent.getStringExtra("FilePath") ?: return@registerForActivityResult
            val fle = FileLinkMap()
            try {
                fle.open(requireContext())
                // Records the chosen path against this data file, item and the pending file link
                // from FileLinkHelper, then opens it.
                fle.addFileLinkMap(model.tndxFile.value!!.fileUri!!, displayItem.itemID, FileLinkHelper.fileLink, path)
                val intVw = Intent(Intent.ACTION_VIEW)
                val mime = AndroidFileUtility.getMimeType(FileLinkHelper.fileLinkName)
                // The file is exposed through the FILEPROV FileProvider with read permission
                // granted to the viewer. The MIME type comes from the link's stored name, not the
                // picked path.
                val uri = FileProvider.getUriForFile(requireContext(), FILEPROV, File(path))
                intVw.setDataAndType(uri, mime)
                intVw.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intVw)
            } catch (e: IOException) {
                Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.appnotfound, Toast.LENGTH_SHORT).show()
            } finally { fle.close() }
        }
    }

    /**
     * One row of the detail list. prefix is the label, data the detail text, and icon, link and
     * tags are filled only for the row types that use them.
     */
    private data class DisplayItem(
        var dataType:Int = TYPE_TITLE,
        var prefix:String = "",
        var icon:Drawable? = null,
        var data:CharSequence = "",
        var editable:Boolean = false,
        var link:LinkItem2? = null,
        var tags:ArrayList<ItemTag>? = null)
    {
        companion object {
            const val TYPE_TITLE = 0
            const val TYPE_LINK = 2
            const val TYPE_TAGS = 3
            /**
             * TYPE_TEXT and TYPE_DATE share the value 1, so both use the viewrow layout and
             * neither reacts to taps.
             */
            const val TYPE_TEXT = 1
            const val TYPE_CATE = 5
            const val TYPE_DATE = 1
            const val TYPE_PRIORITY = 6
            const val TYPE_LINKTITLE = 4
        }
    }

    /**
     * Draws items with four layouts chosen by getItemViewType: divider, link row, tag row and a
     * label-and-detail row for every other type.
     */
    private inner class DataAdapter : BaseAdapter() {
        /**
         * The returned value must stay below getViewTypeCount; here it is 0 to 3, e.g.
         * TYPE_PRIORITY (6) maps to 1.
         */
        override fun getItemViewType(position: Int) =
                when(items[position].dataType) {
                    DisplayItem.TYPE_TITLE -> 0
                    DisplayItem.TYPE_LINK -> 2
                    DisplayItem.TYPE_TAGS -> 3
                    else->1
                }

        override fun getViewTypeCount() = 4

        override fun getCount() = items.size

        override fun getItem(position: Int) = items[position]

        override fun getItemId(pos: Int) = pos.toLong()

        /**
         * Text colours of the first inflated non-divider row, kept so a recycled row can drop the
         * link colour when it shows a non-editable label.
         */
        private var defColourState: ColorStateList? = null

        override fun getView(pos: Int, convertView: View?, parent: ViewGroup?): View {
            val type=  getItemViewType(pos)
            // A recycled view is reused as is; ListView only passes one back for the same view
            // type, so it already has the right layout.
            val view = if(convertView==null) when(type) {
                DisplayItem.TYPE_TITLE -> layoutInflater.inflate(R.layout.divider, parent, false)
                DisplayItem.TYPE_LINK -> layoutInflater.inflate(R.layout.linkrowv, parent, false)
                DisplayItem.TYPE_TAGS -> layoutInflater.inflate(R.layout.viewtagrow, parent, false)
                else -> layoutInflater.inflate(R.layout.viewrow, parent, false)
            } else convertView
            if(convertView==null && defColourState==null && type!=DisplayItem.TYPE_TITLE)
                defColourState = view.findViewById<TextView>(R.id.titleView).textColors
            val item = this.getItem(pos)
            when (type) {
                DisplayItem.TYPE_TITLE -> {}
                DisplayItem.TYPE_LINK -> {
                    with (view.findViewById<ImageView>(R.id.imageView01)) {
                        setImageDrawable(item.icon)
                    }
                    with (view.findViewById<TextView>(R.id.textView01)) {
                        this.text = item.data
                    }
                }
                DisplayItem.TYPE_TAGS -> {
                    val txtView = view.findViewById<TextView>(R.id.titleView)
                    // Editable labels look like links: the link colour plus an underline over the
                    // whole label.
                    if(item.editable && allowEdit) {
                        val url = SpannableString(item.prefix)
                        txtView.setTextColor(resources.getColour(R.color.colorLink));
                        url.setSpan(UnderlineSpan(), 0, item.prefix.length, 0)
                        txtView.setText(url, TextView.BufferType.SPANNABLE)
                    } else {
                        txtView.setTextColor(defColourState)
                        txtView.setText(item.prefix, TextView.BufferType.NORMAL)
                    }
                    with(view.findViewById<ChipGroup>(R.id.taggroup)) {
                        // Chips are removed first because a recycled tag row still holds the
                        // previous row's chips.
                        removeAllViews()
                        if (item.tags != null) for (tag in item.tags!!) {
                            val chip = Chip(context, null, R.attr.stdChipStyle)
                            chip.text = tag.name
                            chip.isCloseIconVisible = false
                            chip.isCheckable = false
                            addView(chip)
                        }
                    }
                }
                else -> {
                    with(view.findViewById<TextView>(R.id.titleView)) {
                        if (item.editable && allowEdit) {
                            val url = SpannableString(item.prefix)
                            setTextColor(this@ItemViewFragment.resources.getColour(R.color.colorLink));
                            url.setSpan(UnderlineSpan(), 0, item.prefix.length, 0)
                            setText(url, TextView.BufferType.SPANNABLE)
                        } else {
                            setTextColor(defColourState)
                            setText(item.prefix, TextView.BufferType.NORMAL)
                        }
                    }
                    with(view.findViewById<TextView>(R.id.detailView)) {
                        // Empty detail text hides the detail view, so a label-only row takes no
                        // extra height.
                        if (item.data.isEmpty()) visibility = View.GONE
                        else {
                            visibility = View.VISIBLE
                            this.text = item.data
                        }
                    }
                }
            }
            return view
        }
    }

    /**
     * Routes every link in the Textile WebView: tnlink URLs go to other items, anything else to
     * another app.
     */
    private inner class NoteViewClient : WebViewClient() {
        /**
         * Both overloads share one handler, so newer and older WebView versions behave the same.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return handleUrl(request?.url?.toString())
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
           return handleUrl(url)
        }

        private fun handleUrl(url: String?): Boolean {
            // Returning false for a null URL lets the WebView handle it itself.
            if (url == null) return false
            if (url.startsWith("tnlink://")) {
                model.activatedLink.value = Pair(displayItem.itemID, url.substring(9).toLongOrNull() ?: return true)
                if (!dualPane) {
                    resultCode = GOLINK
                    dismiss()
                }
            } else {
                try {
                    val intVw = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intVw)
                } catch (ex: ActivityNotFoundException) {
                    Snackbar.make(layout.itemlist, R.string.linkfail, Snackbar.LENGTH_LONG).show()
                }
            }
            // True stops the WebView from loading the URL inside the note view in both branches.
            return true
        }
    }
}
