/*
 * Offers priorities 1 to 20 as a single-choice list, with the Priority argument checked. Tapping
 * an entry posts the 1-based choice under the EditPriority fragment result key and closes the
 * dialog at once, with no OK button.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class PriorityDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.priority)
        val items = Array(20) { "" }
        for (i in 0..19) {
            items[i] = (i + 1).toString()
        }
        // The argument is 1-based and the list index is 0-based, so Priority 5 checks index 4. A
        // missing argument reads 0, which gives -1 and leaves nothing checked.
        builder.setSingleChoiceItems(items, requireArguments().getInt("Priority") - 1)
        { di: DialogInterface, which: Int ->
            setFragmentResult(
                "EditPriority",
                bundleOf("Priority" to which + 1)
            )
            di.dismiss()
        }
        return builder.create()
    }
}
