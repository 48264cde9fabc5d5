/*
 * Dialog that collects a column and row count and, when OK is pressed, returns them with RESULT_OK
 * as the "AddTable" fragment result; cancelling sets no result.
 */
package com.briderio.trenotes

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.databinding.AddtableBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AddTableDialog : DialogFragment() {

    /**
     * Non-null only from onCreateDialog until onDestroyView; the layout getter throws outside that
     * span.
     */
    private var layoutObj: AddtableBinding? = null
    private val layout
        get() = layoutObj!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog{
        val builder=MaterialAlertDialogBuilder(requireContext())
        layoutObj = AddtableBinding.inflate(LayoutInflater.from(requireContext()))
        builder.setView(layout.root)
        // Column and row values are read from the columns and rows views when OK is pressed, not
        // when the dialog opens.
        builder.setPositiveButton(android.R.string.ok){ d, _->
            setFragmentResult("AddTable", bundleOf("ResultCode" to Activity.RESULT_OK, "Columns" to layout.columns.value, "Rows" to layout.rows.value))
            d.dismiss()

        }
        builder.setNegativeButton(android.R.string.cancel){d,_ -> d.cancel()}
        return builder.create()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutObj = null
    }
}
