/*
 * Asks the user about a file link. OK posts ResultCode RESULT_OK under the request key
 * "FileLinkMap" for a fragment-result listener.
 */
package com.briderio.trenotes

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult

import com.google.android.material.dialog.MaterialAlertDialogBuilder

class FileLinkMsgDialog : DialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return MaterialAlertDialogBuilder(requireContext())
            .setTitle(R.string.app_name)
            .setMessage(R.string.filelinkmsg)
            .setPositiveButton(R.string.ok) { dialog, _ ->
                setFragmentResult(
                    "FileLinkMap",
                    bundleOf("ResultCode" to Activity.RESULT_OK)
                )
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel, { dialog,_ ->
                dialog.cancel()
            })
            .create()
    }
}
