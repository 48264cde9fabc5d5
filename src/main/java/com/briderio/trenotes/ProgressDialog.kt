/*
 * Asks for a percentage on a SeekBar, with a label that follows the bar. The Progress argument
 * sets the start. OK posts the bar's value under the ResultKey argument's key. Cancel closes with
 * no result. Back and outside taps are disabled, so a button is the only way out.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ProgressDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setCancelable(false)
        // DialogFragment applies its own flag to the dialog it shows, so this is what blocks back
        // and outside touches.
        isCancelable = false
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.setprogress, null)
        builder.setView(view)
        val bar = view.findViewById<SeekBar>(R.id.prgCtrl)
        val prgValue = view.findViewById<TextView>(R.id.prgValue)
        bar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // For example, progress 40 shows as "40%".
                prgValue.text = String.format("%d%%", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // Set after the listener is attached, so any change from the bar's first value reaches the
        // label.
        bar.progress = requireArguments().getInt("Progress")
        builder.setPositiveButton(R.string.ok) { dialog: DialogInterface, _ ->
            val resultKey = requireArguments().getString("ResultKey", "ResultKey")
            // The bar is read when OK is tapped, so the result is the value last shown.
            setFragmentResult(resultKey, bundleOf("Progress" to bar.progress))
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.cancel)
        { dialog: DialogInterface, which: Int ->
            dialog.cancel()
        }
        return builder.create()
    }
}
