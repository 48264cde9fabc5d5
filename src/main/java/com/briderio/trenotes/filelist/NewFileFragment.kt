/*
 * A dialog that collects a name and a note format for a new file and returns them through the base
 * dialog's result fields. On creation it sets up a toolbar with close and OK actions, preselects
 * plain text, and then focuses the name field and shows the keyboard. OK runs saveData, which
 * rejects an empty name with a snackbar. Otherwise it stores a bundle with "Filename" and
 * "NoteType", sets RESULT_OK and dismisses.
 */
package com.briderio.trenotes.filelist

import android.app.Activity
import android.os.Bundle
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RadioButton

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf

import com.briderio.trenotes.R
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.dismissKeyboard
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText

class NewFileFragment : BaseDialogFragment() {
    override fun getLayoutID(): Int {
        return R.layout.newfile
    }

    override fun getResultKey(): String {
        return "NewFile"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.app_name)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.ok)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener { menu ->
            when (menu.itemId) {
                // The navigation listener above already closes on the home icon, and this menu
                // branch closes as well.
                android.R.id.home -> {
                    dismiss()
                    return@setOnMenuItemClickListener true
                }
                R.id.ok -> {
                    saveData()
                    return@setOnMenuItemClickListener true
                }
            }
            // Other menu items are not consumed, so the click passes on.
            return@setOnMenuItemClickListener false
        }
        // Plain text is the default, so the note type is 0 unless markdown is picked.
        requireView().findViewById<RadioButton>(R.id.plaintext).isChecked = true
        // Posting waits until the view is attached, so the focus request and keyboard request
        // reach a shown window.
        view.post {
            requireView().findViewById<TextInputEditText>(R.id.nameedit).requestFocus()
            val imm = ContextCompat.getSystemService(
                requireActivity(),
                InputMethodManager::class.java
            )
            imm?.showSoftInput(
                requireView().findViewById<TextInputEditText>(R.id.nameedit),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    private fun saveData() {
        // Only a null or empty name is rejected, so a name of spaces passes.
        if (requireView().findViewById<TextInputEditText>(R.id.nameedit).text.isNullOrEmpty()) {
            requireView().findViewById<TextInputEditText>(R.id.nameedit).requestFocus()
            Snackbar.make(
                requireView().findViewById<TextInputEditText>(R.id.nameedit),
                R.string.needname,
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            // The extension is appended when missing; for example, "Notes" becomes "Notes.tndx".
            val filename = requireView().findViewById<TextInputEditText>(R.id.nameedit).text.toString()
                .let { if (it.endsWith(".tndx", true)) it else "%s.tndx".format(it) }
            val notetype = if (requireView().findViewById<RadioButton>(R.id.plaintext).isChecked) {
                0
            } else if (requireView().findViewById<RadioButton>(R.id.markdown).isChecked) {
                4
            } else {
                0
            }
            // The result is set before dismiss() so it is already present when dismissal runs.
            resultData = bundleOf(Pair("Filename", filename), Pair("NoteType", notetype))
            resultCode = Activity.RESULT_OK
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This hides the keyboard opened in onViewCreated, but is skipped when the fragment has no
        // activity.
        activity?.dismissKeyboard()
        super.onDismiss(dialog)
    }
}
