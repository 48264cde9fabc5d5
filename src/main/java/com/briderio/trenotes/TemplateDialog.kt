package com.briderio.trenotes

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.databinding.TplnameBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Asks for the name and note type of a new template. Argument "NoteType" preselects the type.
 * OK posts "NewTemplate" with "Name" and "NoteType"; cancel or an empty name posts nothing.
 */
class TemplateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val layout = TplnameBinding.inflate(LayoutInflater.from(requireContext()))
        // Spinner positions 0, 1, 2 stand for note types 0 (plain), 3 (Textile), 4 (Markdown).
        layout.noteType.setSelection(
            when (requireArguments().getInt("NoteType", 0)) {
                3 -> 1
                4 -> 2
                else -> 0
            }.coerceAtMost(layout.noteType.count - 1).coerceAtLeast(0)
        )
        return MaterialAlertDialogBuilder(requireContext())
            .setView(layout.root)
            .setPositiveButton(android.R.string.ok) { d, _ ->
                // A template needs a name: an empty one posts nothing.
                if (!layout.nameedit.text.isNullOrEmpty()) setFragmentResult("NewTemplate", bundleOf(
                    "Name" to layout.nameedit.text.toString(),
                    "NoteType" to when (layout.noteType.selectedItemPosition) {
                        1 -> 3
                        2 -> 4
                        else -> 0
                    }))
                d.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { d, _ -> d.cancel() }
            .create()
    }
}
