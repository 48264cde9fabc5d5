/*
 * Shows a time picker seeded from a DateTime's hour and minute and reports the chosen time back as
 * a fragment result. showDialog stores the result key, hour and minute in the arguments.
 * onCreateDialog reads them back and follows the device's 12- or 24-hour setting. On confirmation
 * it posts a Bundle with "Hour" and "Minute" under the caller's key.
 */
package com.briderio.utility

import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

class TimePickerFragment : DialogFragment() {
    override fun onCreateDialog(icicle: Bundle?): Dialog {
        val args = requireArguments()
        // The callback reads the result key when the user confirms; with no key stored it falls
        // back to the literal "ResultKey".
        return TimePickerDialog(requireContext(),
            { _, h, min ->
                setFragmentResult(
                    requireArguments()
                        .getString("ResultKey", "ResultKey"),
                    bundleOf("Hour" to h, "Minute" to min)
                )
            },
            args.getInt("Hour"), args.getInt("Minute"),
            DateFormat.is24HourFormat(requireContext())


        )
    }

    companion object {
        fun showDialog(parent: Fragment, key: String, date: DateTime) {
            val fragment = TimePickerFragment()
            val args = Bundle()
            args.putString("ResultKey", key)
            args.putInt("Hour", date.hour)
            args.putInt("Minute", date.minute)
            fragment.arguments = args
            // Shown on the parent's parentFragmentManager, so the caller's result listener must be
            // registered on that manager.
            fragment.show(parent.parentFragmentManager, "TimePicker")
        }
    }
}
