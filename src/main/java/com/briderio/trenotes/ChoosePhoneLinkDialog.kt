/*
 * Shows the phone-link choices from the addphonelink array and posts the tapped item's index as
 * "Selection" under the "PickPhoneLink" result key; the cancel button closes the dialog without
 * posting anything.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ChoosePhoneLinkDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext()).apply {
            setItems(R.array.addphonelink) { dialog, which ->
                setFragmentResult("PickPhoneLink", bundleOf("Selection" to which))
                dialog.dismiss()
            }
            setNegativeButton(android.R.string.cancel) { dialog, _ ->
                dialog.cancel()
            }
        }.create()
    }

}
