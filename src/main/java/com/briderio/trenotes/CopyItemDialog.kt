/*
 * Shows the R.array.copymenu entries as a list and reports the tapped entry's zero-based index as
 * "Selection" under result key "CopyItem", then dismisses.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class CopyItemDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())

        builder.setItems(R.array.copymenu) { di, i ->
            setFragmentResult("CopyItem", bundleOf("Selection" to i))
            di.dismiss()
        }

        return builder.create()
    }
}
