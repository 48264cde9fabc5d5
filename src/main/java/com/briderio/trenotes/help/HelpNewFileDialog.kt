/*
 * Shows a help message about new files with a "do not show again" checkbox. Pressing OK saves the
 * checkbox choice through Configs and publishes the dialog's own arguments under the "NewFileHelp"
 * fragment-result key, so the caller that launched it can carry on.
 */
package com.briderio.trenotes.help

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.Configs
import com.briderio.trenotes.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class HelpNewFileDialog : DialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bld = MaterialAlertDialogBuilder(requireContext())
        bld.setTitle(R.string.app_name)
        val builder =
            LayoutInflater.from(requireContext()).inflate(R.layout.helpmsg, null, false)
        builder.findViewById<TextView>(R.id.Msg).setText(R.string.recentfilehelp3)
        bld.setView(builder)
        bld.setPositiveButton(R.string.ok) { dialog, _ ->
            Configs(requireContext()).setShowNewFileHelp(!builder.findViewById<CheckBox>(R.id.donotshow).isChecked)
            // requireArguments throws if the dialog was shown without an arguments bundle.
            val outBundle = requireArguments()
            setFragmentResult("NewFileHelp", outBundle)
            dialog.dismiss()
        }
        return bld.create()
    }
}
