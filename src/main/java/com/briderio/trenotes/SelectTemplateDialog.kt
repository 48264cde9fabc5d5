/*
 * Lists the templates whose noteType equals the "NoteType" argument (default 0) and returns the
 * chosen one's index in the full list as "Selection" under the "ApplyTemplate" fragment result.
 * Templates come from the activity-scoped ListViewModel, which must already hold a value when the
 * dialog is built.
 */
package com.briderio.trenotes

import android.app.Dialog
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SelectTemplateDialog : DialogFragment() {

    private lateinit var itemIndices: IntArray
    private val model: ListViewModel by lazy {
          ViewModelProvider(
             requireActivity()
          ).get(
         ListViewModel::class.java
      )
   }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        builder.setTitle(R.string.applytpl)

        var names: Array<CharSequence>
        with (model.templates.value!!){
            names = Array(templates.size) { "" }
            // Maps each shown row to its index in the full list, e.g. types 1,2,1 with NoteType 1
            // give rows 0 and 1 mapping to 0 and 2.
            itemIndices = IntArray(templates.size)
            val notetype = requireArguments().getInt("NoteType", 0)
            var itindex = 0
            templates.forEachIndexed { i, template ->
                if (template.noteType == notetype) {
                    names[itindex] = template.templateName
                    itemIndices[itindex] = i
                    itindex += 1
                }
            }
            // Only the first itindex slots were filled, so the unused tail is cut off.
            builder.setItems(names.sliceArray(0 until itindex))
            { dialog, which ->
                val templateIndex = itemIndices[which]
                setFragmentResult("ApplyTemplate", bundleOf("Selection" to templateIndex))
                dialog.dismiss()
            }
        }
        builder.setNegativeButton(android.R.string.cancel)
        { dialog, _ ->
            dialog.cancel()
        }

        return builder.create()
    }
}
