/*
 * Lets the user pick or type a category name in a dialog and hands the choice back as a result
 * bundle. Suggestions come from the activity-scoped ListViewModel: its template categories when
 * the "TemplateEdit" argument is set, otherwise the categories of the current tndxFile, with a "no
 * category" entry put first. The OK menu item, the back key and a tap on the pick list all call
 * save before dismissing, while the toolbar's navigation button dismisses without saving.
 */
package com.briderio.trenotes

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.ListView
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputLayout

class CategoryEditFragment : BaseDialogFragment() {

    /**
     * Scoped to the activity, so this dialog shares one ListViewModel instance with the activity's
     * other screens.
     */
    private val model by lazy { ViewModelProvider(requireActivity())[ListViewModel::class.java] }
    /**
     * Callers choose the key the result is posted under; without a "ResultKey" argument the
     * literal "ResultKey" is used.
     */
    private val resultKeyArg by lazy { requireArguments().getString("ResultKey", "ResultKey") }

    override fun getLayoutID() = R.layout.cateedit
    override fun getResultKey() = resultKeyArg

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.addbtn).visibility = View.GONE
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.category)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.ok)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {
            if (it.itemId == R.id.ok) {
                save(false)
                dismiss()
                return@setOnMenuItemClickListener true
            }
            return@setOnMenuItemClickListener false
        }

        // Only on first creation, so a name typed before a configuration change is not overwritten
        // by the original argument.
        if (savedInstanceState == null)
            requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).setText(requireArguments().getString("CategoryName"))
        requireView().findViewById<TextInputLayout>(R.id.namelayout).hint = getString(R.string.entercate)
        requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).requestFocus()

        // Runs again on every tndxFile change and rebuilds both adapters from a fresh list.
        model.tndxFile.observe(viewLifecycleOwner) { tndxv ->
            if (tndxv != null) {
                // A copy, as "no category" is put in front of it.
                with (ArrayList(if (requireArguments().getBoolean("TemplateEdit", false))
                    model.templates.value!!.categories else
                    tndxv.getCategories())) {
                    // Position 0 is always "no category": for example, categories [A, B] become
                    // [no category, A, B], so a tap at position 0 saves no name and a tap at
                    // position 2 saves B.
                    add(0, getString(R.string.nocate))
                    val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, this)
                    // Suggestions appear after a single typed character.
                    requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).threshold = 1
                    requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).setAdapter(adapter)
                    val listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, android.R.id.text1, this)
                    requireView().findViewById<ListView>(R.id.picklist).adapter = listAdapter
                    requireView().findViewById<ListView>(R.id.picklist).setOnItemClickListener { _, _, pos, _ ->
                        requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).setText(listAdapter.getItem(pos))
                        save(pos == 0)
                        dismiss()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Set on each resume. Consuming the back key saves the typed name, unlike the navigation
        // button. The listener is removed at once so the next key event for the same press does
        // not save again.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                save(false)
                dismiss()
                dialog?.setOnKeyListener(null)
                return@setOnKeyListener true
            }
            false
        }
    }

    /**
     * When nullCate is true or the name field is empty, the bundle carries no "CategoryName",
     * which stands for no category; resultCode is RESULT_OK either way.
     */
    private fun save(nullCate: Boolean) {
        with (Bundle()) {
            if (!nullCate)
                if (requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).text.isNotEmpty()) putString("CategoryName", requireView().findViewById<AutoCompleteTextView>(R.id.nameedit).text.toString())
            resultData = this
        }
        resultCode = Activity.RESULT_OK
    }

}
