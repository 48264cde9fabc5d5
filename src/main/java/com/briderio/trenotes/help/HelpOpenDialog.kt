/*
 * Shows the open-file help text with a "do not show again" checkbox. On OK it saves the inverted
 * checkbox state through Configs and returns a copy of the launch arguments under the
 * "OpenFileHelp" fragment-result key, so the listener gets back whatever context it passed in.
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

class HelpOpenDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bld = MaterialAlertDialogBuilder(requireContext())
        bld.setTitle(R.string.app_name)
        val builder =
            LayoutInflater.from(requireContext()).inflate(R.layout.helpmsg, null, false)
        builder.findViewById<TextView>(R.id.Msg)
            .setText(getString(R.string.recentfilehelp2, getString(R.string.openoption)))
        bld.setView(builder)
        bld.setPositiveButton(R.string.ok) { dialog, _ ->
            Configs(requireContext()).setShowOpenFileHelp(!builder.findViewById<CheckBox>(R.id.donotshow).isChecked)
            // Bundle(requireArguments()) sends a shallow copy, so the listener never holds the
            // fragment's own arguments object.
            setFragmentResult("OpenFileHelp", Bundle(requireArguments()))
            dialog.dismiss()
        }
        return bld.create()
    }
}
