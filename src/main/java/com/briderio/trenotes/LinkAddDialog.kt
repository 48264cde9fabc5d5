package com.briderio.trenotes

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.databinding.AddlinkBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Asks for a link name and text. Arguments: "ResultKey", "Type" (2 mail, 3 web, 4 phone), optional
 * "Name" and "Link" to edit. Only OK with a link posts a result: the arguments plus ResultCode,
 * Name and Link (an empty name falls back to the link).
 */
class LinkAddDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        val layout = AddlinkBinding.inflate(layoutInflater)
        builder.setView(layout.root)

        val type = requireArguments().getInt("Type", LINKURL)
        layout.linkEdit.inputType = when (type) {
            LINKPHONE -> InputType.TYPE_CLASS_PHONE
            LINKEMAIL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        }
        if (savedInstanceState == null) {
            layout.nameEdit.setText(requireArguments().getString("Name"))
            // Like AddUrlDialog, a new web or mail link starts with its scheme, which the viewer
            // needs to open it.
            layout.linkEdit.setText(requireArguments().getString("Link") ?: when (type) {
                LINKURL -> "http://"
                LINKEMAIL -> "mailto:"
                else -> ""
            })
        }

        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            val link = layout.linkEdit.text.toString()
            if (link.isEmpty()) Toast.makeText(requireContext(), R.string.needlink, Toast.LENGTH_SHORT).show()
            else {
                val name = layout.nameEdit.text.toString()
                setFragmentResult(requireArguments().getString("ResultKey", "ResultKey"), Bundle(requireArguments()).apply {
                    putInt("ResultCode", Activity.RESULT_OK)
                    putString("Name", if (name.isEmpty()) link else name)
                    putString("Link", link)
                })
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }
        return builder.create()
    }
}
