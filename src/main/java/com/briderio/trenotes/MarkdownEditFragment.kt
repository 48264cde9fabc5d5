/*
 * Edits a Markdown note inside a dialog and shows live syntax highlighting while the user types.
 * Toolbar buttons either wrap the current selection in Markdown markers or insert empty markers at
 * the cursor. Link, table and colour values come back from child dialogs, through fragment results
 * or the activity-scoped ListViewModel, and are spliced into the text. The tndxFile observer fills
 * in the item header and, on a fresh start only, the argument note text. Pressing OK stores the
 * text through save() before dismissing, and onDestroyView releases the binding and the
 * highlighting thread.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.trenotes.databinding.MarkdowneditBinding
import com.briderio.trenotes.markdown.BlockQuoteEditHandler
import com.briderio.trenotes.markdown.BoldEditHandler
import com.briderio.trenotes.markdown.CodeEditHandler
import com.briderio.trenotes.markdown.StrikethroughEditHandler
import com.briderio.utility.BaseDialogFragment2
import com.briderio.utility.TextFile
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import io.noties.markwon.Markwon
import io.noties.markwon.SoftBreakAddsNewLinePlugin
import io.noties.markwon.editor.MarkwonEditor
import io.noties.markwon.editor.MarkwonEditorTextWatcher
import io.noties.markwon.editor.handler.EmphasisEditHandler
import io.noties.markwon.ext.strikethrough.StrikethroughPlugin
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class MarkdownEditFragment : BaseDialogFragment2() {
    /**
     * Set in onCreateView and cleared in onDestroyView; the non-null layout getter throws if it is
     * read outside that window.
     */
    private var _layout: MarkdowneditBinding? = null
    /**
     * Kept as a field so onDestroyView can shut down the background highlighting thread.
     */
    private var preRenderExecutor: ExecutorService? = null
    /**
     * Scoped to the activity, so colour-picker results posted to colourSelected reach this
     * fragment through the same instance.
     */
    private val model : ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }
    private val layout get() = _layout!!
    /**
     * -1 means no item is attached; the header is then hidden and the tndxFile observer does
     * nothing.
     */
    private var itemID: Long = -1
    /**
     * True only when the fragment starts without saved state, so the "Note" argument is applied at
     * most once.
     */
    private var initialLoad = true
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        _layout = MarkdowneditBinding.inflate(layoutInflater, viewGroup, false)
        layout.textedit.requestFocus()
        // On API 30+ the window fits system insets; older versions use adjust-resize so the
        // keyboard shrinks the dialog rather than covering the editor.
        if (Build.VERSION.SDK_INT >= 30) {
            this.dialog?.window?.setDecorFitsSystemWindows(true)
        } else {
            this.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        return layout.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = layout.dlgtoolbar.toolbar
        toolbar.setTitle(R.string.note)
        // Dismissing here skips save(), so no OK result is set.
        toolbar.setNavigationOnClickListener(View.OnClickListener {
            dismiss()
        })
        toolbar.inflateMenu(R.menu.markdownsave)
        toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { menuItem ->
            when (menuItem.itemId) {
                // save() must run before dismiss() so the result is already in place when the
                // dialog closes.
                R.id.ok -> {
                    save()
                    dismiss()
                }
                R.id.preview -> {
                    showPreview()
                }
                R.id.help -> {
                    // Loads the bundled Markdown guide and shows it read-only in a
                    // MarkdownNoteFragment.
                    val text = TextFile.readFromFile(toolbar.resources.openRawResource(R.raw.mdguide))
                    val frag = MarkdownNoteFragment()
                    frag.arguments = bundleOf("Note" to text, "Title" to getString(R.string.mdhelp))
                    frag.show(childFragmentManager, "viewnote")
                }
                else->return@OnMenuItemClickListener false
            }
            true
        })
        // A saved ID takes priority. The arguments are read only when there is no saved bundle,
        // and a bundle without the key yields -1.
        itemID = savedInstanceState?.getLong("ItemID", -1) ?: requireArguments().getLong("ItemID", -1)
        initialLoad = savedInstanceState == null
        if (itemID == -1L)
            layout.itemheader.headerLayout.visibility = View.GONE
        layout.itemheader.itemPrgBar.visibility = View.GONE
        val markwon = Markwon.builder(requireContext())
            .usePlugin(StrikethroughPlugin())
            .usePlugin(SoftBreakAddsNewLinePlugin.create())
            .build()
        // Each edit handler adds highlighting spans for one Markdown construct while editing.
        val editor = MarkwonEditor.builder(markwon)
            .useEditHandler(EmphasisEditHandler())
            .useEditHandler(StrikethroughEditHandler())
            .useEditHandler(BoldEditHandler())
            .useEditHandler(CodeEditHandler())
            .useEditHandler(BlockQuoteEditHandler())
            .build()

        // highlighting is pre-rendered on a background thread
        val executor = Executors.newSingleThreadExecutor()
        preRenderExecutor = executor
        // withPreRender computes the spans on the executor and then applies them to the EditText.
        layout.textedit.addTextChangedListener(MarkwonEditorTextWatcher.withPreRender(
            editor, executor,
            layout.textedit))
        layout.boldbtn.setOnClickListener(View.OnClickListener {
            applyModifier("**")
        })
        layout.italicbtn.setOnClickListener(View.OnClickListener {
            applyModifier("*")
        })
        layout.striekoutbtn.setOnClickListener(View.OnClickListener {
            applyModifier("~~")
        })
        layout.codebtn.setOnClickListener(View.OnClickListener {
            applyModifier("`")
        })
        layout.picbtn.setOnClickListener {
            chooseImage.launch(arrayOf("image/*"))
        }
        layout.linkbtn.setOnClickListener{
            // min/max orders the bounds because selectionStart can exceed selectionEnd when text
            // is selected backwards. The selected text is offered as the link name, and the result
            // arrives in the "AddUrl" listener.
            val sel = layout.textedit.text.subSequence(min(layout.textedit.selectionStart, layout.textedit.selectionEnd),
                    max(layout.textedit.selectionStart, layout.textedit.selectionEnd))
            AddUrlDialog.showDialog(parentFragmentManager, sel.toString())
        }
        // The colour and highlight buttons are only wired on API 24+ and are hidden otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layout.colourbtn.setOnClickListener(View.OnClickListener {
                var focus: View? = requireActivity().currentFocus
                if(focus != null)
                {
                    // Hides the keyboard before the colour picker opens.
                    val imm = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focus!!.windowToken, 0)
                }
                // The picked colour arrives through model.colourSelected; TEXTCOLOURDLG is the ID the
                // observer below checks for.
                ColorPickerDialog.newBuilder()
                    .setDialogId(TEXTCOLOURDLG).show(requireActivity())
            })
            layout.highlightbtn.setOnClickListener(View.OnClickListener {
                // For example, "abc" becomes "==abc==". With no selection, "====" is inserted and
                // the cursor is stepped back 2, leaving it between the two pairs.
                if(layout.textedit.hasSelection()) {
                    val start = min(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                    val end = max(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                    val txt = layout.textedit.text
                    val sel = txt.subSequence(start, end)
                    txt.replace(start, end, String.format("==%s==", sel))
                } else
                {
                    layout.textedit.text.insert(layout.textedit.selectionStart, "====")
                    layout.textedit.setSelection(layout.textedit.selectionStart - 2)
                }
            })
        } else {
            layout.colourbtn.visibility = View.GONE
            layout.highlightbtn.visibility = View.GONE
        }
        // The list index picks the heading level: index i gives i+1 hashes, so index 2 inserts
        // "### " at the cursor.
        layout.headingbtn.setOnClickListener(View.OnClickListener {
            AlertDialog.Builder(requireContext())
                .setCancelable(true)
                .setItems(R.array.headings, DialogInterface.OnClickListener
                { dlgInt, i ->
                    val prefix = StringBuilder()
                    if (i >= 0) {
                        for (j in 0..i) {
                            prefix.append("#")
                        }
                    }
                    prefix.append(" ")
                    layout.textedit.text.insert(layout.textedit.selectionStart, prefix.toString())
                })
                .show()
        })
        layout.hrbtn.setOnClickListener(View.OnClickListener {
            // Inserts a horizontal rule and a line break at the cursor.
            layout.textedit.text.insert(layout.textedit.selectionStart, "---\n")
        })
        layout.tablebtn.setOnClickListener(View.OnClickListener {
            AddTableDialog().show(parentFragmentManager, "dialog")
        })
        // Only results from the picker opened with TEXTCOLOURDLG are applied.
        model.colourSelected.observe(viewLifecycleOwner)
        {
            val selectedTrip = it
            if (selectedTrip != null) {
                // Only results from the picker opened with ID TEXTCOLOURDLG are applied here.
                if (selectedTrip.first == TEXTCOLOURDLG) {
                    // The mask drops the alpha byte, so 0xFF336699 formats as "#336699".
                    val c = String.format("#%06x", (selectedTrip.second and 0x00FFFFFF))
                    if (layout.textedit.hasSelection()) {
                        val start = min(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                        val end = max(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                        val txt = layout.textedit.text
                        val sel = txt.subSequence(start, end)
                        txt.replace(start, end, String.format("[%s](%s)", sel, c))
                    } else {
                        layout.textedit.text.insert(layout.textedit.selectionStart, String.format("[](%s)", c))
                        // "[](#336699)" is 11 characters long, so stepping back 10 puts the cursor
                        // just after "[", ready for the label.
                        layout.textedit.setSelection(layout.textedit.selectionStart - 10)
                    }
                    // Clearing the value keeps the same colour from being applied again, because
                    // LiveData redelivers its last value to new observers.
                    model.colourSelected.value = null
                }
            }
        }
        model.tndxFile.observe(viewLifecycleOwner)
        {
            // setupDisplay runs on every emission, but the argument note is passed only on the
            // first load. Later emissions refresh the header only.
            if(it != null && itemID != -1L) {
                setupDisplay(it.findItemByID(itemID), if(initialLoad) requireArguments().getString("Note") else null)
                initialLoad = false
            }
        }
        setFragmentResultListener("AddUrl")
        { key, bundle ->
            if (bundle.getInt("ResultCode") == Activity.RESULT_OK) {
                // The selection is read when the result arrives, so it may differ from the one
                // present when the dialog opened. An empty selection simply inserts at the cursor.
                val start = min(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                val end = max(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                val txt = layout.textedit.text
                txt.replace(start, end, String.format("[%s](%s)",
                        bundle.getString("Name"),
                        bundle.getString("Url")))
            }
        }
        setFragmentResultListener("AddTable")
        { key, bundle ->
            if (bundle.getInt("ResultCode") == Activity.RESULT_OK) {
                // Builds a table template. Any selected text becomes the start of the header line.
                val template = StringBuilder()
                if(layout.textedit.hasSelection()) {
                    val start = min(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                    val end = max(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                    val sel = layout.textedit.text.subSequence(start, end)
                    template.append(sel)
                }
                val columns = bundle.getInt("Columns")
                val rows = bundle.getInt("Rows")
                // For columns=3 and rows=2 this gives " |  | \n", then "----- | ----- | -----\n",
                // then two more " |  | \n" rows.
                createTableRow(template, columns)
                for (j in 1 until columns)
                    template.append("----- | ")
                template.append("-----")
                template.append('\n')
                for (i in 1..rows){
                    createTableRow(template, columns)
                }
                if(layout.textedit.hasSelection()) {
                    val start = min(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                    val end = max(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                    // The template replaces the selection, or is inserted at the cursor when
                    // nothing is selected.
                    layout.textedit.text.replace(start, end, template.toString())
                } else
                {
                    layout.textedit.text.insert(layout.textedit.selectionStart, template.toString())
                    layout.textedit.setSelection(layout.textedit.selectionStart)
                }
            }
        }
        // The detector's result is returned from the touch listener. A recognised fling consumes
        // the touch, and other touches are left to the EditText.
        gestureDetector = GestureDetector(requireContext(), myDetector)
        layout.textedit.setOnTouchListener(View.OnTouchListener { view, motionEvent ->
            gestureDetector.onTouchEvent(motionEvent)
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onViewCreated recover the item after the fragment is recreated, since the saved ID
        // takes priority over the arguments.
        outState.putLong("ItemID", itemID)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        _layout = null
        // shutdown() stops new pre-render tasks from being accepted, so the single worker thread
        // ends once queued work finishes.
        preRenderExecutor?.shutdown()
        preRenderExecutor = null
    }

    /**
     * Sets the header icon through model.icons and styles the title from the item's bold and
     * italic flags. The note text is replaced only when a non-null note is given.
     */
    private fun setupDisplay(displayItem: StdItem3?, note: String?)
    {
        if(displayItem != null) {
            layout.itemheader.headerImg.setImageResource(model.icons.value!!.getImageByID(displayItem.iconID))
            //modify the text style of the title by the flags of the item
            if (displayItem.bold && displayItem.italic)
                layout.itemheader.headerText.setTypeface(layout.itemheader.headerText.typeface, Typeface.BOLD_ITALIC)
            else if (displayItem.bold)
                layout.itemheader.headerText.setTypeface(layout.itemheader.headerText.typeface, Typeface.BOLD)
            else if (displayItem.italic)
                layout.itemheader.headerText.setTypeface(layout.itemheader.headerText.typeface, Typeface.ITALIC)
            layout.itemheader.headerText.text = displayItem.name
        }
        if(note != null) {
            layout.textedit.setText(note)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Asks for the soft keyboard to be hidden as the dialog closes.
        this.dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        super.onDismiss(dialog)
    }

    /**
     * For example, "**" around "word" gives "**word**". With no selection, "****" is inserted and
     * the cursor moves back by the modifier length, landing between the two markers.
     */
    private fun applyModifier(modifier: String)
    {
        if(layout.textedit.hasSelection())
        {
            val sel = layout.textedit.text.subSequence(min(layout.textedit.selectionStart, layout.textedit.selectionEnd), max(layout.textedit.selectionStart, layout.textedit.selectionEnd))
            layout.textedit.text.replace(min(layout.textedit.selectionStart, layout.textedit.selectionEnd), max(layout.textedit.selectionStart, layout.textedit.selectionEnd), String.format("%s%s%s", modifier, sel, modifier))
        } else
        {
            layout.textedit.text.insert(layout.textedit.selectionStart, String.format("%s%s", modifier, modifier))
            layout.textedit.setSelection(layout.textedit.selectionStart - modifier.length)
        }
    }

    /**
     * Appends columns-1 cell separators and a newline. One or fewer columns gives a bare newline.
     */
    private fun createTableRow(str: StringBuilder, columns: Int)
    {
        for(j in 1 until columns)
            str.append(" | ")
        str.append('\n')
    }

    /**
     * Registered as a property initializer so registration happens before the fragment is started,
     * as the Activity Result API requires.
     */
    private val chooseImage = registerForActivityResult(ActivityResultContracts.OpenDocument()) {
        uri: Uri? ->
        if(uri != null) {
            // Takes a persistable read grant so the image URI stored in the note stays readable
            // beyond this session.
            requireActivity().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (layout.textedit.hasSelection()) {
                val start = min(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                val end = max(layout.textedit.selectionStart, layout.textedit.selectionEnd)
                val txt = layout.textedit.text
                val sel = txt.subSequence(start, end)
                // The selected text becomes the image's alt text, and a newline follows the image
                // link.
                txt.replace(start, end, String.format("![%s](%s)\n", sel, uri.toString()))
            } else {
                layout.textedit.text.insert(layout.textedit.selectionStart, String.format("![](%s)\n", uri.toString()))
            }
        }
    }

    private lateinit var gestureDetector: GestureDetector
    /**
     * Treats a right-to-left fling as a request to preview. The finger must travel more than five
     * times the paging touch slop, faster than the system minimum fling velocity.
     */
    private val myDetector = object: GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val vc = ViewConfiguration.get(requireContext())
            val swipeMinDistance: Int = 5 * vc.scaledPagingTouchSlop
            val swipeThresholdVelocity: Int = vc.scaledMinimumFlingVelocity
            try {
                // e1 can be null when the gesture's down event was not seen, and then no fling is
                // reported.
                if (e1 != null) {
                    if (e1.x - e2.x > swipeMinDistance
                            && abs(velocityX) > swipeThresholdVelocity) {
                        showPreview()
                        return true
                    }
                }
            } catch (e: Exception) {  }
            return false
        }
    }

    private fun save()
    {
        // Stores the current text as the OK result in the resultCode and resultData fields
        // inherited from BaseDialogFragment2.
        resultCode = Activity.RESULT_OK
        resultData = bundleOf("Note" to layout.textedit.text.toString())
    }

    private fun showPreview()
    {
        val frag = MarkdownNoteFragment()
        // The preview receives "AllowSwipe", along with the current unsaved text.
        frag.arguments = bundleOf("Note" to layout.textedit.text.toString(), "Title" to getString(R.string.preview), "AllowSwipe" to true)
        frag.show(childFragmentManager, "viewnote")
    }
}
