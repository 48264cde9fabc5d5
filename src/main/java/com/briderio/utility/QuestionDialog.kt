/*
 * Shows a question alert with two or three buttons, configured entirely by an argument Bundle
 * keyed by the companion's constants. Callers must set those arguments through showDialog before
 * the dialog is created. Each button dismisses the alert and then does one of two things. If the
 * hosting activity implements DialogButtonListener, it is called with the dialog ID and the
 * arguments. Otherwise a copy of the arguments plus a result code is posted through the Fragment
 * Result API under the key stored at RESULTKEY.
 */
package com.briderio.utility

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult

class QuestionDialog : DialogFragment() {


    override fun onCreateDialog(icicle: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(requireArguments().getString(MSG))
        builder.setPositiveButton(requireArguments().getString(POSBTN)) { ii, _ ->
                val a = activity
                if (a is DialogButtonListener) {
                    a.onPositiveClicked(
                        requireArguments().getInt(DIALOGID),
                        requireArguments()
                    )
                } else {
                    // Copying the arguments hands the caller back its own values, such as
                    // DIALOGID, next to the result code.
                    val bb = Bundle(arguments)
                    // Result codes let one result listener tell the buttons apart: positive gives
                    // RESULT_OK, negative RESULT_CANCELED and neutral RESULT_FIRST_USER.
                    bb.putInt(BTNKEY, Activity.RESULT_OK)
                    // Without a stored key the literal "QuestionKey" is used, so a listener must
                    // be registered under that name to receive it.
                    setFragmentResult(requireArguments().getString(RESULTKEY, RESULTKEY), bb)
                }
                ii?.dismiss()
            }
        builder.setNegativeButton(requireArguments().getString(NEGBTN)) { ii, _ ->
            ii?.dismiss()
            val a = activity
            if (a is DialogButtonListener) {
                a.onNegativeClicked(
                    requireArguments().getInt(DIALOGID),
                    requireArguments()
                )
            } else {
                val bb = Bundle(arguments)
                bb.putInt(BTNKEY, Activity.RESULT_CANCELED)
                setFragmentResult(requireArguments().getString(RESULTKEY, RESULTKEY), bb)
            }
        }
        // The neutral button is added only when HASNEUTRAL is true; a missing flag defaults to
        // false, giving a two-button dialog.
        if (requireArguments().getBoolean(HASNEUTRAL, false)) {
            builder.setNeutralButton(requireArguments().getString(NEUBTN)
            ) { ii, _ ->
                    ii?.dismiss()
                    val a = activity
                    if (a is DialogButtonListener) {
                        a.onNeutralClicked(
                            requireArguments().getInt(DIALOGID),
                            requireArguments()
                        )
                    } else {
                        val bb = Bundle(arguments)
                        bb.putInt(BTNKEY, Activity.RESULT_FIRST_USER)
                        setFragmentResult(requireArguments().getString(RESULTKEY, RESULTKEY), bb)
                    }
                }
        }
        return builder.create()
    }

    companion object {
        const val DIALOGID = "DialogID"
        const val MSG = "Message"
        const val POSBTN = "PosBtnText"
        const val NEGBTN = "NegBtnText"
        const val NEUBTN = "NeuBtnText"
        const val BTNKEY = "ResultCode"
        const val RESULTKEY = "QuestionKey"
        const val HASNEUTRAL = "HasNeutral"
        fun showDialog(mgr: FragmentManager, args: Bundle) {
            val fragment = QuestionDialog()
            fragment.arguments = args
            fragment.show(mgr, "dialog")
        }

        /**
         * Shows the dialog on the given fragment's parentFragmentManager, which is the manager
         * whose result listeners receive this dialog's setFragmentResult calls.
         */
        fun showDialog(fragment: Fragment, requestCode: Int, args: Bundle) {
            val dialog = QuestionDialog()
            dialog.arguments = args
            dialog.show(fragment.parentFragmentManager, "dialog")
        }
    }
}
