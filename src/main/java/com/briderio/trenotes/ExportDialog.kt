/*
 * Shows a dialog with the export options and hands the user's choice back to the caller through
 * the fragment result API. OK sends a Bundle under the key "ExportItemsDialog" holding an export
 * type and the state of the delete-after checkbox, then dismisses. Cancel closes the dialog
 * without sending any result.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.RadioGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ExportDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext()).apply {
            setTitle(getString(R.string.export))
            requireContext().also {
                val view = LayoutInflater.from(it).inflate(R.layout.export1, null)
                // Preselects the first option, so OK always finds some button checked unless the
                // user changes the group.
                view.findViewById<RadioGroup>(R.id.exportGrp).check(R.id.radioButton01)

                setView(view)
                setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                    setFragmentResult("ExportItemsDialog", bundleOf(
                        "ExportType" to when (view.findViewById<RadioGroup>(R.id.exportGrp).checkedRadioButtonId) {
                            // Only radioButton01 maps to 0; any other checked id, including none,
                            // gives 1.
                            R.id.radioButton01 -> 0
                            else -> 1
                        },
                        "DelAfter" to view.findViewById<CheckBox>(R.id.delAfter).isChecked))
                    dialog.dismiss()
                }
                setNegativeButton(getString(android.R.string.cancel)) { dialog, _ ->
                    dialog.cancel()
                }
            }
        }.create()
    }
}
