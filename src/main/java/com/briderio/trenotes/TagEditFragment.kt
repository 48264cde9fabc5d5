/*
 * Lets the user edit a list of ItemTag values, shown as closable chips, and returns the edited
 * list as the dialog's result. The working list comes from saved state first, then from the
 * arguments, and is empty if neither has one. Typing a name and pressing the add button or Enter
 * appends a tag, re-sorts the list and rebuilds the chips, while a chip's close icon removes only
 * its own tag. The OK menu item and the Back key both save before dismissing, but the navigation
 * icon dismisses without saving.
 */
package com.briderio.trenotes

import android.app.Activity
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.getColourStateList
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputLayout

// The tagedit views by id, named as the code below uses them.
private val View.toolbar get() = findViewById<MaterialToolbar>(R.id.toolbar)
private val View.namelayout get() = findViewById<TextInputLayout>(R.id.namelayout)
private val View.nameedit get() = findViewById<AutoCompleteTextView>(R.id.nameedit)
private val View.addbtn get() = findViewById<ImageButton>(R.id.addbtn)
private val View.chipgrp get() = findViewById<ChipGroup>(R.id.chipgrp)

class TagEditFragment : BaseDialogFragment() {
    override fun getResultKey(): String { return "EditTags" }
    override fun getLayoutID(): Int  { return R.layout.tagedit }
    // Scoped to the activity, so this dialog shares the list screen's model; it is created lazily
    // on first use, inside onViewCreated.
    private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }

    // Each chip's tag holds the element of this list it was built from, which is what the
    // close-icon handler removes.
    private lateinit var tags: ArrayList<ItemTag>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        with (requireView().toolbar){
            setTitle(R.string.tags)
            setNavigationOnClickListener {
                dismiss()
            }
            inflateMenu(R.menu.ok)
            setOnMenuItemClickListener { menuItem ->
                if (menuItem.itemId == R.id.ok) {
                    save()
                    dismiss()
                    true
                } else {
                    false
                }
            }
        }
        requireView().namelayout.hint= getString(R.string.entertag)
        // Saved state wins over the arguments, so edits made before a configuration change
        // survive; onSaveInstanceState writes the same "Tags" key.
        tags = savedInstanceState?.getParcelableArrayList("Tags")
            ?: requireArguments().getParcelableArrayList("Tags")
            ?: ArrayList<ItemTag>()
        loadChips()


        requireView().addbtn.setOnClickListener {
            // A blank field adds nothing, which lets save() click this button without checking,
            // but whitespace-only text is added and duplicate names are not rejected.
            if (requireView().nameedit.text.isNotEmpty()) {
                tags.add(ItemTag(name = requireView().nameedit.text.toString()))
                // Sorting keeps the chips in list order after an insert, and loadChips then
                // rebuilds every chip.
                tags.sort()
                loadChips()
                requireView().nameedit.setText("")
            }
        }
        // The key action is not checked, so both the down and up events click; the first click
        // clears the field, so the second adds nothing.
        requireView().nameedit.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                requireView().addbtn.performClick()
                true
            } else false
        }

        model.tndxFile.observe(viewLifecycleOwner){
            if (it!=null){
                // With TemplateEdit set, suggestions come from the templates' tags instead of the
                // loaded file's, and each new file value replaces the adapter.
                val t=if (requireArguments().getBoolean("TemplateEdit", false)) model.templates.value!!.allTags else it.getAllTags()
                requireView().nameedit.setAdapter(ArrayAdapter(requireContext(),android.R.layout.simple_dropdown_item_1line,android.R.id.text1,t))

            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("Tags",tags)
    }

    override fun onResume() {
        super.onResume()
        // Back key saves the tags before closing
        dialog?.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                save()
                dismiss()
                // Clearing the listener stops later key events on this closing dialog from saving
                // again.
                dialog?.setOnKeyListener(null)
                true
            } else false
        }
    }

    private fun loadChips(){
        // Clears and re-adds every chip, so callers may change tags freely first.
        requireView().chipgrp.removeAllViews()
        for (t in tags){

            val c=Chip(requireContext(),null,R.attr.stdChipStyle)
            c.text=t.name
            c.isCloseIconVisible=true
            c.isCheckable=false
            c.tag=t
            c.closeIconTint=resources.getColourStateList(R.color.chipicon)
            // Removes just this chip's view and list entry, without rebuilding the others.
            c.setOnCloseIconClickListener {
                tags.remove(it.tag as ItemTag)
                requireView().chipgrp.removeView(it)
            }
            requireView().chipgrp.addView(c)
        }

    }


    private fun save(){
        // Moves any text still in the field into tags, so a typed but un-added name is kept.
        requireView().addbtn.performClick()


        resultData = Bundle().apply { putParcelableArrayList("Tags",tags) }
        resultCode = Activity.RESULT_OK
    }



}
