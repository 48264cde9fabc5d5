/*
 * Lets the user edit a note's Textile markup in a dialog fragment. The toolbar menu inserts markup
 * at the cursor, and a custom text-selection menu wraps the selected text instead. Child dialogs
 * send their results back through fragment result listeners keyed by strings. The colour picker's
 * result arrives through the activity-scoped ListViewModel's colourSelected LiveData. The
 * contextMode, startSel and endSel fields carry state from launching a dialog to handling its
 * result, and they are saved in the instance state so they survive recreation. OK and Back store
 * the text as the result before dismissing, while the navigation button only dismisses.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.ActionMode
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TextileEditFragment : BaseDialogFragment() {

    /**
     * Scoped to the activity, so the same instance is shared with other fragments of that
     * activity. Being lazy, it is first resolved inside onViewCreated's observers, when
     * requireActivity() can succeed.
     */
    private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }
    /**
     * Stays -1 when neither the saved state nor the arguments hold an id. In that case the header
     * is hidden and the tndxFile observer never calls setupDisplay, so neither the argument note
     * text nor the selection menu is installed.
     */
    private var itemID = -1L
    /**
     * Ensures the note text from the arguments is put into the editor only on the first load.
     * Later tndxFile changes, or a recreated view (whose EditText keeps its own text), pass null
     * so the user's edits are not overwritten.
     */
    private var initialLoad = true
    /**
     * Selection bounds captured when the item-link picker is opened from the selection menu,
     * because the selection may change while the dialog is showing. -1 means nothing has been
     * captured.
     */
    private var startSel = -1
    private var endSel = -1


    override fun getLayoutID(): Int = R.layout.textileedit
    /**
     * Falls back to "ResultKey" when the caller's arguments do not set one.
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.note)

        // Dismisses without calling save(), so no result data or RESULT_OK is set on this path.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.textileedit)

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {

            // Returning true marks the item as handled. Unknown ids fall through to the else
            // branch, which returns false.
            when (it.itemId) {

                // save() reads the editor through requireView(), so it has to run before
                // dismiss().
                R.id.ok -> { save(); dismiss() }

                // ShowNumItems true asks the dialog for an item count. The AddUl listener then
                // inserts that many empty items at the cursor.
                R.id.ul -> {
                    val dialog = DefineListDialog().apply {
                        arguments = Bundle().apply {
                            putString("ResultKey", "AddUl")
                            putString("Title", this@TextileEditFragment.getString(R.string.ul))
                            putBoolean("ShowNumItems", true)
                        }
                    }
                    dialog.show(parentFragmentManager, "defineul")
                }

                R.id.ol -> {
                    val dialog = DefineListDialog().apply {
                        arguments = Bundle().apply {
                            putString("ResultKey", "AddOl")
                            putString("Title", this@TextileEditFragment.getString(R.string.ol))
                            putBoolean("ShowNumItems", true)
                        }
                    }
                    dialog.show(parentFragmentManager, "defineol")
                }

                R.id.insurllink -> {
                    val dialog = LinkAddDialog().apply {
                        arguments = Bundle().apply {
                            putString("ResultKey", "TextileAddUrlLink")
                            // The result comes back under TextileAddUrlLink and is inserted as a
                            // link at the cursor.
                            putInt("Type", 3)
                        }
                    }
                    dialog.show(parentFragmentManager, "addweblink")
                }

                R.id.insitemlink -> {
                    // Cleared so that the AddItemLink listener inserts a bare link at the cursor
                    // instead of replacing the startSel..endSel range left over from an earlier
                    // selection.
                    contextMode = false
                    val dialog = PickItemFragment().apply {
                        arguments = bundleOf("ResultKey" to "AddItemLink")
                    }
                    dialog.show(parentFragmentManager, "additemlink")
                }

                R.id.h1 -> {
                    // Inserted at selectionStart, so any selected text is kept rather than
                    // replaced. Inserting at the cursor leaves the cursor after the new text,
                    // ready to type the heading.
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "h1.  ")
                }

                R.id.h2 -> {
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "h2.  ")
                }

                R.id.h3 -> {
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "h3.  ")
                }

                R.id.h4 -> {
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "h4.  ")
                }

                R.id.h5 -> {
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "h5.  ")
                }

                R.id.h6 -> {
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "h6.  ")
                }

                // This id comes from the androidx core library, not the app's R class. The
                // selection menu matches the same id.
                androidx.core.R.id.italic -> {
                    insertModifier("__")
                }

                R.id.underline -> {
                    insertModifier("+")
                }

                R.id.strikeout -> {
                    insertModifier("-")
                }

                R.id.highlight -> {
                    // The 40-character span is inserted and the cursor is then stepped back one.
                    // For example, a cursor at 10 moves to 50 and then to 49, between the closing
                    // brace and the final "%", where the highlighted text is typed.
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, "%{color:black; background-color:yellow}%")
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).setSelection(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart - 1)
                }

                R.id.code -> {
                    insertModifier("@")
                }

                R.id.superscript -> {
                    insertModifier("^")
                }

                R.id.subscript -> {
                    insertModifier("~")
                }

                R.id.preview -> {
                    // The preview receives a snapshot of the current editor text, which does not
                    // need to have been saved.
                    val dialog = TextilePreviewFragment().apply {
                        arguments = Bundle().apply {
                            putString("Note", this@TextileEditFragment.requireView().findViewById<TextInputEditText>(R.id.noteedit).text.toString())
                        }
                    }

                    dialog.show(parentFragmentManager, "preview")
                }

                R.id.colour -> {
                    contextMode = false
                    // contextMode is cleared so the colourSelected observer inserts an empty
                    // colour span at the cursor instead of wrapping a selection.
                    ColorPickerDialog.newBuilder().setDialogId(TEXTILEEDIT).setColor(Color.BLACK).show(requireActivity())
                }

                R.id.bold -> {
                    insertModifier("**")
                }

                else -> {
                    return@setOnMenuItemClickListener false
                }
            }

            true
        }

        // A saved id wins over the argument, so the item survives recreation. A missing key in
        // both gives -1.
        itemID = savedInstanceState?.getLong(ID_KEY, -1L) ?: requireArguments().getLong(ID_KEY, -1L)
        // Restoring contextMode and the captured selection lets a dialog result that arrives after
        // recreation still wrap the right text.
        contextMode = savedInstanceState?.getBoolean("ContextMode", false) ?: false
        startSel = savedInstanceState?.getInt("SelectionStart", -1) ?: -1
        endSel = savedInstanceState?.getInt("SelectionEnd", -1) ?: -1

        // A fresh start (no saved state) is the only case where the argument note text should be
        // loaded.
        initialLoad = savedInstanceState == null

        if ( itemID == -1L)
            requireView().findViewById<RelativeLayout>(R.id.headerLayout).visibility = View.GONE

        requireView().findViewById<ProgressBar>(R.id.itemPrgBar).visibility = View.GONE

        //Swiping left on the note opens the preview
        gestureDetector = GestureDetector(context, myDetector)
        // The detector's result is returned, so the EditText keeps handling touches unless the
        // detector reports an event as handled, as the fling that opens the preview does.
        requireView().findViewById<TextInputEditText>(R.id.noteedit).setOnTouchListener { _, motionEvent -> gestureDetector.onTouchEvent(motionEvent) }

        // Registered on every view creation, so results that arrive after recreation are still
        // received.
        setResultListeners()

        // Runs again on every change to the index file. The argument text is passed only while
        // initialLoad is true, and later calls only refresh the header and selection menu.
        model.tndxFile.observe(viewLifecycleOwner) {
            if ( it != null && itemID != -1L ) {
                setupDisplay(it.findItemByID(itemID), if (initialLoad) requireArguments().getString(NOTE_TEXT_KEY) else null)
                initialLoad = false
            }
        }

        model.colourSelected.observe(viewLifecycleOwner) {
            // TEXTILEEDIT is the dialog id given to the colour picker in both the toolbar and the
            // selection menu, so results from other pickers are ignored. The value is reset to
            // null once used, because LiveData hands its last value to a new observer and the
            // colour would otherwise be applied again.
            if (it != null && it.first == TEXTILEEDIT) {
                // Only the RGB channels are used and alpha is dropped. For example, red 255, green
                // 128, blue 0 gives "{color: #FF8000}" (with a space after the colon).
                var colorString = String.format("{color: #%02X%02X%02X}", Color.red(it.second), Color.green(it.second), Color.blue(it.second))

                // In selection mode, the selection current at the time the result arrives is
                // replaced. For example, "sky" becomes "%{color: #FF8000}sky%". contextMode is
                // cleared so the next pick acts at the cursor.
                if ( contextMode ) {
                    contextMode = false
                    val index1 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart
                    val index2 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd
                    val sel = requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(
                        min(index1, index2),
                        max(index1, index2))

                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(
                        min(index1, index2),
                        max(index1, index2),
                        String.format("%%%s%s%%", colorString, sel))

                }

                else {
                    // Wraps the colour as "%{color: #FF8000}%", an empty span whose text the user
                    // types afterwards.
                    colorString = String.format("%%%s%%", colorString)
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, colorString)

                    //Position the cursor inside the colour markup
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).setSelection(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart - 1)
                }

                model.colourSelected.value = null
            }
        }

    }

    /**
     * The keys written here must match the ones read back at the top of onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.apply {
            putLong(ID_KEY, itemID)
            putBoolean("ContextMode", contextMode)
            putInt("SelectionStart", startSel)
            putInt("SelectionEnd", endSel)
        }
    }

    override fun onResume() {
        super.onResume()

        // Set again on each resume. Back stores the result and dismisses, and any other key is
        // left to the dialog by returning false.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if  (keyCode == KeyEvent.KEYCODE_BACK) {
                save()
                dismiss()

                // Removed after the first Back event so that a following Back event, such as its
                // key-up, does not run save() again on a dismissed fragment.
                dialog?.setOnKeyListener(null)
                true
            }
            else
                false
        }
    }

    /**
     * True while a dialog launched from the selection menu is pending. Only the colour and
     * item-link entries set it, and the handlers for those results check it and clear it.
     */
    private var contextMode = false
    /**
     * Each key matches the ResultKey given to the dialog launched for it. The listeners are
     * registered on the parent fragment manager, the same manager the dialogs are shown on.
     */
    private fun setResultListeners() {

        //Result listener for adding item links
        setFragmentResultListener("AddItemLink") { key, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener

            if ( contextMode ) {
                contextMode = false
                val val1 = String.format("\" %s \"", requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(
                        min(startSel, endSel),
                        max(startSel, endSel)) )

                requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(
                        min(startSel, endSel),
                        max(startSel, endSel),
                        String.format("%s:tnlink://%d", val1, bundle.getLong("SelectedID", -1)) )
            }

            else {
                requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(
                        requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart,
                        String.format("tnlink://%d", bundle.getLong("SelectedID", -1)) )
            }

        }

        //Result listener for adding web links
        setFragmentResultListener("TextileAddUrlLink") { key, bundle ->

            requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(
                requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart,
                String.format("\"%s\":%s",
                    bundle.getString("Name"), bundle.getString("Link")) )

        }

        //Result listener for adding ordered lists
        setFragmentResultListener("AddOl") { key, bundle ->

            val indents = bundle.getInt("Indents", 0)
            // One line per item. Indents must be 0 to 5, or substring throws. For example,
            // Indents 1 and Items 2 give "## \n## \n".
            var indentString = StringBuilder()

            // A count of 0 gives the empty range 1..0, so nothing is inserted.
            val count = bundle.getInt("Items", 0)

            if ( count >= 0)
                (1..count).forEach {
                    indentString.append(String.format("%s \n", "######".substring(0, indents+1)))
                }

            requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart,
                indentString.toString())

            // After insertion the cursor sits after the whole block. Subtracting the block length
            // and adding the marker plus its space puts it after the first item's marker. For
            // example, Indents 1 and Items 2 insert "## \n## \n" (8 chars), so a cursor at 20 ends
            // at 28 - 8 + 2 + 1 = 23.
            requireView().findViewById<TextInputEditText>(R.id.noteedit).setSelection(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart - indentString.length + "######".substring(0, indents+1).length + 1)

            // Gives focus back to the editor after the dialog closes.
            requireView().findViewById<TextInputEditText>(R.id.noteedit).requestFocus()

        }

        //Result listener for adding unordered lists
        setFragmentResultListener("AddUl") { key, bundle ->

            val indents = bundle.getInt("Indents", 0)
            // Builds the same block with "*" markers. For example, Indents 0 and Items 3 give "*
            // \n* \n* \n", and the cursor is placed as in the ordered case.
            var indentString = StringBuilder()

            val count = bundle.getInt("Items", 0)

            if ( count >= 0)
                (1..count).forEach {
                    indentString.append(String.format("%s \n", "******".substring(0, indents+1)))
                }

            requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart,
                indentString.toString())

            requireView().findViewById<TextInputEditText>(R.id.noteedit).setSelection(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart - indentString.length + "******".substring(0, indents+1).length + 1)

            requireView().findViewById<TextInputEditText>(R.id.noteedit).requestFocus()

        }

        //Result listener for turning the selected lines into an ordered list
        setFragmentResultListener("AddRol") { key, bundle ->

            val val1 = String.format("%s", requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(
                min(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd),
                max(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd)))

            val sb = StringBuffer(val1)

            var pos = -1

            do {
                // A prefix is added at the start and after every newline, including a trailing
                // one. For example, "a\nb" with Indents 1 becomes "## a\n## b", and "a\n" becomes
                // "## a\n## ". Indents must be 0 to 5, or substring throws. An empty selection
                // gives just the prefix.
                sb.insert(pos+1, String.format("%s ", "######".substring(0, bundle.getInt("Indents", 0)+1)))
                // The search starts just past the last newline, at the prefix that was just
                // inserted. A prefix never contains a newline, so each line gets exactly one
                // prefix.
                pos = sb.indexOf("\n", pos+1)
            } while ( pos != -1 )

            // The range is recomputed from the current selection, which still covers the original
            // text because nothing has been edited yet.
            requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(min(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd),
                max(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd),
                sb.toString())

        }

        //Result listener for turning the selected lines into an unordered list
        setFragmentResultListener("AddRul") { key, bundle ->

            val val1 = String.format("%s", requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(
                min(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd),
                max(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd)))

            val sb = StringBuffer(val1)

            var pos = -1

            do {
                // The same rule applies here with "*" markers. For example, "a\nb" with Indents 0
                // becomes "* a\n* b".
                sb.insert(pos+1, String.format("%s ", "******".substring(0, bundle.getInt("Indents", 0)+1)))
                pos = sb.indexOf("\n", pos+1)
            } while ( pos != -1 )

            // The selected text is replaced with the prefixed lines, as in the ordered-list
            // handler.
            requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(min(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd),
                max(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd),
                sb.toString())

        }

    }

    /**
     * Called from the tndxFile observer. A null item leaves the header untouched, and a null
     * noteText keeps the editor's current text. The selection callback and keyboard settings are
     * applied on every call.
     */
    private fun setupDisplay(item: StdItem3?, noteText: String?) {

        if ( item != null ) {
            //Setup header stuff
            requireView().findViewById<ImageView>(R.id.headerImg).setImageResource(model.icons.value!!.getImageByID(item.iconID))

            // When neither flag is set, the typeface is left as it is. Otherwise the current
            // typeface is given the matching style.
            if ( item.bold && item.italic )
                requireView().findViewById<TextView>(R.id.headerText).setTypeface(requireView().findViewById<TextView>(R.id.headerText).typeface, Typeface.BOLD_ITALIC)
            else if ( item.bold )
                requireView().findViewById<TextView>(R.id.headerText).setTypeface(requireView().findViewById<TextView>(R.id.headerText).typeface, Typeface.BOLD)
            else if ( item.italic )
                requireView().findViewById<TextView>(R.id.headerText).setTypeface(requireView().findViewById<TextView>(R.id.headerText).typeface, Typeface.ITALIC)

            requireView().findViewById<TextView>(R.id.headerText).text = item.name

        }

        if ( noteText != null )
            requireView().findViewById<TextInputEditText>(R.id.noteedit).setText(noteText)

        // Replaces the menu shown for a text selection with the textilepopup entries. It is
        // installed only here, so it takes effect once setupDisplay has run.
        requireView().findViewById<TextInputEditText>(R.id.noteedit).customSelectionActionModeCallback = object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Returning true lets the action mode start with the inflated menu.
                mode?.menuInflater?.inflate(R.menu.textilepopup, menu)
                return true
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // Returning false reports that the menu was not changed.
                return false
            }

            override fun onActionItemClicked(mode: ActionMode?, menuItem: MenuItem?): Boolean {
                when (menuItem?.itemId) {

                    R.id.h1 -> applyHeading("h1")

                    R.id.h2 -> applyHeading("h2")

                    R.id.h3 -> applyHeading("h3")

                    R.id.h4 -> applyHeading("h4")

                    R.id.h5 -> applyHeading("h5")

                    R.id.h6 -> applyHeading("h6")

                    R.id.bold -> applyModifier("**")

                    androidx.core.R.id.italic -> applyModifier("__")

                    R.id.underline -> applyModifier("+")

                    R.id.strikeout -> applyModifier("-")

                    R.id.superscript -> applyModifier("^")

                    R.id.subscript -> applyModifier("~")

                    // For example, "word" becomes "%{color:black; background-color:yellow}word%".
                    R.id.highlight -> applyModifier("%", "{color:black; background-color:yellow}")

                    R.id.code -> applyCodeModifier()

                    // Set so the colourSelected observer wraps the selection that is current when
                    // the colour arrives.
                    R.id.colour -> {
                        contextMode = true
                        ColorPickerDialog.newBuilder().setDialogId(TEXTILEEDIT).setColor(Color.BLACK).show(requireActivity())
                    }

                    // ShowNumItems false, because the items come from the selected lines rather
                    // than a count.
                    R.id.ul -> {
                        val dialog = DefineListDialog().apply{
                            arguments = Bundle().apply {
                                putString("ResultKey", "AddRul")
                                putString("Title", this@TextileEditFragment.getString(R.string.ul))
                                putBoolean("ShowNumItems", false)
                            }
                        }
                        dialog.show(parentFragmentManager, "defineul")
                    }

                    R.id.ol -> {
                        val dialog = DefineListDialog().apply {
                            arguments = Bundle().apply {
                                putString("ResultKey", "AddRol")
                                putString("Title", this@TextileEditFragment.getString(R.string.ol))
                                putBoolean("ShowNumItems", false)
                            }
                        }
                        dialog.show(parentFragmentManager, "defineol")
                    }

                    R.id.insitemlink -> {
                        contextMode = true
                        // The bounds are stored because the AddItemLink handler uses them instead
                        // of the selection current when the result arrives.
                        startSel = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart
                        endSel = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd
                        val dialog = PickItemFragment().apply {
                            arguments = bundleOf("ResultKey" to "AddItemLink")
                        }
                        dialog.show(parentFragmentManager, "additemlink")
                    }

                    else -> {
                        // Returning false leaves unknown items to the default handling. Handled
                        // items return true without finishing the action mode.
                        return false
                    }
                }

                return true
            }

            override fun onDestroyActionMode(mode: ActionMode?) {

            }

            // For example, "Title" with "h2" becomes "h2. Title\n\n". An empty selection produces
            // just the heading marker and the blank line.
            private fun applyHeading(str: String) {

                val index1 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart
                val index2 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd

                val sel = requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(min(index1, index2), max(index1, index2))

                requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(min(index1, index2), max(index1, index2), String.format("%s. %s\n\n", str, sel))
            }

            private fun applyModifier(str: String) {

                applyModifier(str, "")

            }

            // Wraps the selection as str, arg, text, str. For example, "**" around "word" gives
            // "**word**", and an empty selection gives "****".
            private fun applyModifier(str: String, arg: String) {

                val index1 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart
                val index2 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd

                val sel = requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(min(index1, index2), max(index1, index2))

                requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(min(index1, index2), max(index1, index2), String.format("%s%s%s%s", str, arg, sel, str))
            }

            //Inline code for a single line selection, code block otherwise
            private fun applyCodeModifier() {
                // For example, "x = 1" becomes "@x = 1@", while "a\nb" becomes "bc. a\nb\n".
                val index1 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart
                val index2 = requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionEnd

                val sel = requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.subSequence(min(index1, index2), max(index1, index2))

                if ( sel.toString().indexOf('\n') == -1 )
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(min(index1, index2), max(index1, index2), String.format("@%s@", sel))
                else
                    requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.replace(min(index1, index2), max(index1, index2), String.format("bc. %s\n", sel))

            }

        }

        requireView().findViewById<TextInputEditText>(R.id.noteedit).requestFocus()
        // Sets the activity window's keyboard to stay visible. onDismiss switches it back to
        // hidden.
        requireActivity()?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

    }

    override fun onDismiss(dialog: DialogInterface) {
        // The keyboard mode is reset before the base class handles the dismissal.
        requireActivity()?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        super.onDismiss(dialog)
    }

    /**
     * Only stores the text under "Note" with RESULT_OK in the inherited result fields. Dismissing
     * is left to the callers, OK and Back.
     */
    private fun save() {

        val bundle = Bundle().apply {
            putString("Note", requireView().findViewById<TextInputEditText>(R.id.noteedit).text.toString())
        }

        resultData = bundle
        resultCode = Activity.RESULT_OK
    }

    /**
     * Inserts the modifier twice and steps the cursor back between the copies. For example, "**"
     * at cursor 5 gives "****" with the cursor moving to 9 and then to 7. This relies on the
     * insertion leaving the cursor after the inserted text.
     */
    private fun insertModifier(modifier: String) {
        requireView().findViewById<TextInputEditText>(R.id.noteedit).text!!.insert(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart, String.format("%s%s", modifier, modifier))
        requireView().findViewById<TextInputEditText>(R.id.noteedit).setSelection(requireView().findViewById<TextInputEditText>(R.id.noteedit).selectionStart - modifier.length)
    }

    /**
     * Opens the preview on a leftward fling. Vertical movement is ignored.
     */
    private val myDetector = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val viewConfig = ViewConfiguration.get(requireContext())
            // The fling must cover more than five times the paging touch slop, with a horizontal
            // speed above the system minimum in either direction.
            val horizontalMinDistance = viewConfig.scaledPagingTouchSlop * 5
            val minVelocity = viewConfig.scaledMinimumFlingVelocity
            if (e1 == null)
                return false

            else if ((e1.x - e2.x) > horizontalMinDistance && abs(velocityX) > minVelocity) {

                val dlg = TextilePreviewFragment().apply {
                    arguments = Bundle().apply {
                        putString("Note", this@TextileEditFragment.requireView().findViewById<TextInputEditText>(R.id.noteedit).text.toString())
                    }
                }

                dlg.show(parentFragmentManager, "preview")

                return true
            }

            return false
        }
    }

    /**
     * The same key is used for the item id in both the arguments and the saved state.
     */
    private val ID_KEY = "ItemID"
    /**
     * Names the argument holding the note text that is loaded on the first display.
     */
    private val NOTE_TEXT_KEY = "Note"

    /**
     * Created in onViewCreated just before the touch listener that uses it is attached.
     */
    private lateinit var gestureDetector: GestureDetector

}
