/*
 * Edits a note's text in a dialog. save only fills resultCode and resultData with RESULT_OK and
 * the text under "Note"; the OK menu item and the Back key call it before dismissing, while the
 * navigation icon dismisses without saving. The item ID comes from saved state or the arguments,
 * and a value of -1 hides the header. Once the shared file is loaded, the header shows the item's
 * icon, name and style. The "Note" argument fills the editor only on the first load, so text
 * edited before a rotation is kept. The keyboard is forced open when the display is set up and
 * hidden again on dismiss.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.Saveable
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText

class NoteEditFragment : BaseDialogFragment(), Saveable {
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }
    /**
     * -1 means no item: the header is hidden and the observer never calls setupDisplay.
     */
    private var itemID = -1L
    private var initialLoad = true

    /**
     * Falls back to "ResultKey" when the caller gave no key.
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")
    override fun getLayoutID() = R.layout.editnote

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            setTitle(R.string.note)
            setNavigationOnClickListener{ dismiss() }
            inflateMenu(R.menu.ok)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.ok -> {
                        save()
                        dismiss()
                        true
                    }
                    else -> false
                }
            }
        }

        // True only on a fresh creation; after recreation the editor already holds the restored
        // text.
        initialLoad = (savedInstanceState == null)
        // A restored bundle always gives a non-null Long, so the arguments are read only when
        // there is no saved state.
        itemID = savedInstanceState?.getLong("ItemID", -1L)
                ?: requireArguments().getLong("ItemID", -1L)

        if (itemID == -1L)    //hide header area
            requireView().findViewById<RelativeLayout>(R.id.headerLayout).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.itemPrgBar).visibility = View.GONE

        // Fires right away if a file is already set and again on every change. Later calls pass a
        // null note, so the user's text is left alone.
        model.tndxFile.observe(viewLifecycleOwner) { tndxFile ->
            if (tndxFile != null) {
                if (itemID != -1L) {  //i.e. if possible to get item
                    //on initial load, also set the note text from the arguments.
                    val note = if (initialLoad) requireArguments().getString("Note") else null
                    setupDisplay(tndxFile.findItemByID(itemID), note)
                    initialLoad = false
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onViewCreated when the fragment is recreated.
        outState.putLong("ItemID", itemID)
    }

    /**
     * The listener is installed here because the dialog exists by now, and it is installed again
     * on every resume.
     */
    override fun onResume() {
        super.onResume()
        //on back, save before dismissing.
        dialog?.setOnKeyListener { _, key, _ -> when (key) {
                // Returning true consumes Back, so the dialog's default cancel does not also run.
                KeyEvent.KEYCODE_BACK -> {
                    save(); dismiss(); dialog?.setOnKeyListener(null)       //avoid possible loop
                    true
                }
                else -> false
            }
        }
    }

    private fun setupDisplay(item: StdItem3?, note: String?) {  //show Note item's name if possible.
        item?.let{
            // Requires model.icons to be loaded; the !! throws otherwise.
            requireView().findViewById<ImageView>(R.id.headerImg).setImageResource(model.icons.value!!.getImageByID(it.iconID))
            // An item that is neither bold nor italic keeps the current typeface.
            if (it.bold && it.italic) {
                requireView().findViewById<TextView>(R.id.headerText).setTypeface((requireView().findViewById<TextView>(R.id.headerText)).typeface, Typeface.BOLD_ITALIC)
            } else if (it.bold) {
                requireView().findViewById<TextView>(R.id.headerText).setTypeface((requireView().findViewById<TextView>(R.id.headerText)).typeface, Typeface.BOLD)
            } else if (it.italic) {
                requireView().findViewById<TextView>(R.id.headerText).setTypeface((requireView().findViewById<TextView>(R.id.headerText)).typeface, Typeface.ITALIC)
            }
            requireView().findViewById<TextView>(R.id.headerText).text = it.name
        }

        // A null note leaves the editor's current text unchanged.
        note?.let{ requireView().findViewById<TextInputEditText>(R.id.noteedit).setText(it) }
        requireView().findViewById<TextInputEditText>(R.id.noteedit).requestFocus()
        //show the soft keyboard.
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun onDismiss(dialog: DialogInterface) {
        //hide the soft keyboard again.
        requireActivity().window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // The keyboard mode is reset before the base class handles the dismissal.
        super.onDismiss(dialog)
    }

    override fun save() {    //Result: "Note" = edited text.
        resultCode = Activity.RESULT_OK
        // Only records the result; delivering it is left to dismissal in the base class.
        resultData = bundleOf("Note" to (requireView().findViewById<TextInputEditText>(R.id.noteedit).text.toString()))
    }
}
