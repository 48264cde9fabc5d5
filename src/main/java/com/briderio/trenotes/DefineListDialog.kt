/*
 * Builds a dialog from the definelist layout with two number pickers, titled from the "Title"
 * argument. The item-count picker (1 to 25, starting at 5) is shown only when "ShowNumItems" is
 * true; the indent picker (0 to 5, starting at 0) is always shown. OK posts both values as "Items"
 * and "Indents" under the caller's result key, and cancel posts nothing.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class DefineListDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(requireArguments().getString("Title"))

        var view = LayoutInflater.from(requireContext()).inflate(R.layout.definelist, null)

        val items = view.findViewById<NumberPicker>(R.id.numItems)
        if (requireArguments().getBoolean("ShowNumItems")) {
            items.minValue = 1
            items.maxValue = 25
            items.value = 5
        } else {
            // Hiding the picker and its prefix label does not stop OK from sending the picker's
            // value under "Items".
            items.visibility = View.GONE
            view.findViewById<TextView>(R.id.numitemprefix).visibility = View.GONE
        }

        val indents = view.findViewById<NumberPicker>(R.id.numIndent)
        indents.minValue = 0
        indents.maxValue = 5
        indents.value = 0

        builder.setView(view)

        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            val resultKey = requireArguments().getString("ResultKey","ResultKey")
            setFragmentResult(resultKey, bundleOf("Items" to items.value, "Indents" to indents.value))
            dialog.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }
        return builder.create()
    }
}
