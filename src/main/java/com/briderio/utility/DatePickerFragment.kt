/*
 * A date picker dialog that takes its initial date and result key through fragment arguments and
 * reports the chosen date through the Fragment Result API. showDialog places it on the parent's
 * parentFragmentManager, the same manager setFragmentResult uses, so a listener registered there
 * under the key receives a "SelectedDate" bundle each time a date is set.
 */
package com.briderio.utility

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult

class DatePickerFragment: DialogFragment()
{
    companion object
    {
        fun showDialog(parent:Fragment, key:String, date:DateTime)
        {
            val fragment = DatePickerFragment()

            val argument = Bundle()

            argument.putInt("Year", date.year)
            argument.putInt("Month", date.month)
            argument.putInt("Day", date.day)
            argument.putString("ResultKey", key)
            fragment.arguments = argument

            fragment.show(parent.parentFragmentManager, "DatePicker")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog
    {
        val args = requireArguments()
        return DatePickerDialog(requireContext(), { view, year, month, day ->
            val result = DateTime().apply { set(year, month, day); setMidnight() }

            // Falls back to the key "ResultKey" if the argument is missing.
            setFragmentResult(requireArguments().getString("ResultKey", "ResultKey"), bundleOf("SelectedDate" to result))

        }, args.getInt("Year"), args.getInt("Month"), args.getInt("Day"))
    }
}
