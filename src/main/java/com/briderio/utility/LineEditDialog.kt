package com.briderio.utility

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.databinding.LineinputBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * One-line text input. Arguments: "LineEditResult" (the result key), "Hint" and "Text" (the text
 * to start with); any other argument is passed through. OK posts all the arguments back with
 * "Text" set to the edited line; cancelling posts nothing.
 */
class LineEditDialog : DialogFragment() {
    override fun onCreateDialog(icicle: Bundle?): Dialog {
        val args = requireArguments()
        val layout = LineinputBinding.inflate(layoutInflater)
        layout.editlayout.hint = args.getString("Hint")
        layout.edit1.setText(args.getString("Text"))

        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setView(layout.root)
        builder.setPositiveButton(android.R.string.ok) { d, _ ->
            val result = Bundle(args)
            result.putString("Text", layout.edit1.text.toString())
            setFragmentResult(args.getString("LineEditResult", "LineEditResult"), result)
            d.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel) { d, _ -> d.cancel() }

        val dialog = builder.create()
        // The keyboard opens with the dialog, ready to edit the line.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        layout.edit1.requestFocus()
        return dialog
    }
}
