/*
 * Runs a dialog that gathers a set of item attributes to apply in bulk: each attribute has a
 * checkbox, and only the ticked ones are copied into an ApplyAttr and flagged when OK is pressed.
 * The values being edited live in editAttrs. It is filled once from the item named by the ItemID
 * argument when the shared ListViewModel's data file first arrives, and it is carried across
 * recreation in the saved state. The category, icon and due date dialogs report back through
 * fragment results, while the colour picker reports through model.colourSelected. save packs the
 * result into resultData and resultCode before the toolbar's OK handler dismisses the dialog.
 */
package com.briderio.trenotes

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.DatePickerFragment
import com.briderio.utility.DateTime
import com.briderio.utility.DateUtility
import com.briderio.utility.getColour
import com.briderio.utility.getColourStateList
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import java.util.Locale

class SetAttrFragment : BaseDialogFragment() {
    /**
     * Scoped to the activity, so this dialog sees the same data file, icons and colour result as
     * the activity and its colour picker; it is created on first access.
     */
    private val model: ListViewModel by lazy {
        requireActivity().run {
            ViewModelProvider(this).get(ListViewModel::class.java)
        }
    }
    private var itemID = -1L // id of item containing attributes
    /**
     * True until the first data-file emission has been handled on a fresh start. While true,
     * editAttrs is filled from the item and widget states are set from editAttrs; after that the
     * widgets keep their current state.
     */
    private var initialLoad = true
    /**
     * Working copy of every attribute value shown in the dialog; the checkboxes read in save
     * decide which of them are applied.
     */
    private var editAttrs: ApplyAttr = ApplyAttr()
    /**
     * Falls back to the literal key ResultKey when the caller supplied none.
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setup toolbar
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.applyattr)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.ok)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when(item.itemId) {
                // save fills resultData and resultCode before dismiss closes the dialog; closing
                // through the navigation icon skips save.
                R.id.ok -> {
                    save()
                    dismiss()
                    true
                }
                else -> false
            }
        }

        // getLong on a present bundle returns a non-null Long, so the arguments are read only on a
        // fresh start. itemID is used only while initialLoad is true, which is also only on a
        // fresh start.
        itemID = savedInstanceState?.getLong("ItemID", -1)?:requireArguments().getLong("ItemID", -1)
        initialLoad = savedInstanceState == null
        savedInstanceState?.let {
            // Restores the edits made before recreation; onSaveInstanceState always writes this
            // bundle, so it is read with !!.
            editAttrs = ApplyAttr(it.getBundle("Attributes")!!)
        }

        // Callers pass NoSubItems to stop the user from choosing to apply the attributes to child
        // items.
        requireView().findViewById<CheckBox>(R.id.applyChild).isEnabled =
            !requireArguments().getBoolean("NoSubItems", false)
        requireView().findViewById<Button>(R.id.categoryBtn).setOnClickListener {
            val dlg = CategoryEditFragment()
            val args = Bundle()
            // This key matches the AttrCategoryEdit listener in setResultListeners; the current
            // category name is passed along only when one is set.
            args.putString("ResultKey", "AttrCategoryEdit")
            editAttrs.category?.let {
                args.putString("CategoryName", it.name)
            }
            dlg.arguments = args
            dlg.show(parentFragmentManager, "editcate")
        }
        requireView().findViewById<ImageButton>(R.id.imgBtn).setOnClickListener {
            val dlg = IconListFragment()
            val args = Bundle()
            args.putInt("Selection", editAttrs.iconID)
            dlg.arguments = args
            dlg.show(parentFragmentManager, "selicon")
        }
        @Suppress("RedundantSamConstructor")
        requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).setOnKeyListener(
            View.OnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Key events arrive for both press and release, so addChip may run twice, but
                    // the second call finds the field already cleared and adds nothing. Returning
                    // true consumes Enter so it does not reach the text field.
                    requireView().findViewById<CheckBox>(R.id.attrTag).isChecked = true
                    addChip()
                    true
                } else {
                    false
                }
            })
        requireView().findViewById<ImageButton>(R.id.addbtn).setOnClickListener {
            // Adding a tag ticks the tag checkbox so that save applies the tags.
            requireView().findViewById<CheckBox>(R.id.attrTag).isChecked = true
            addChip()
        }
        requireView().findViewById<Button>(R.id.dueDateBtn).setOnClickListener {
            // Starts from the chosen due date, or from today when none is set; the result comes
            // back under the key DueDate.
            DatePickerFragment.showDialog(this@SetAttrFragment,
                "DueDate", editAttrs.taskDate?:DateTime.today())
        }
        requireView().findViewById<Button>(R.id.textColourBtn).setOnClickListener {
            // The colour picker is shown on the activity, so its result comes back through
            // model.colourSelected rather than a fragment result; the id TEXTCOLOUR is what the
            // observer below checks for.
            ColorPickerDialog.newBuilder().setDialogId(TEXTCOLOUR).setColor(editAttrs.textColour).show(requireActivity())
        }
        requireView().findViewById<Button>(R.id.defColourBtn).setOnClickListener {
            // Black stands for the default colour: the demo text shows the theme's on-surface
            // colour instead, and setup treats black the same way.
            editAttrs.textColour = Color.BLACK
            requireView().findViewById<CheckBox>(R.id.attrColour).isChecked = true
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(resources.getColour(R.color.color_on_surface))
        }
        // Touching any of these switches ticks its attribute checkbox so that the change is
        // applied; returning false lets the switch still handle the touch and toggle.
        requireView().findViewById<Switch>(R.id.showIconBtn).setOnTouchListener { _, _ ->
            requireView().findViewById<CheckBox>(R.id.attrShowIcon).isChecked = true
            false
        }
        requireView().findViewById<Switch>(R.id.boldBtn).setOnTouchListener { _, _ ->
            requireView().findViewById<CheckBox>(R.id.attrBold).isChecked = true
            false
        }
        requireView().findViewById<Switch>(R.id.italicBtn).setOnTouchListener { _, _ ->
            requireView().findViewById<CheckBox>(R.id.attrItalic).isChecked = true
            false
        }
        requireView().findViewById<Switch>(R.id.autoBtn).setOnTouchListener { _, _ ->
            requireView().findViewById<CheckBox>(R.id.attrAuto).isChecked = true
            false
        }

        setResultListeners()
        // Fires on each data-file emission. Only the first one on a fresh start fills editAttrs,
        // using a new StdItem3 when the id is not found; every emission refreshes the widgets
        // through setup.
        model.tndxFile.observe(viewLifecycleOwner) {
            it?.let {
                if (initialLoad) {
                    val item = it.findItemByID(itemID) ?: StdItem3()
                    editAttrs.initialize(item)
                }
                setup(it)
                initialLoad = false
            }
        }
        model.colourSelected.observe(viewLifecycleOwner) {
            it?.let {
                // Colour results carrying another dialog id are left untouched for other
                // observers.
                if (it.first == TEXTCOLOUR) {
                    editAttrs.textColour = it.second
                    requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(editAttrs.textColour)
                    requireView().findViewById<CheckBox>(R.id.attrColour).isChecked = true
                    // Clearing the value stops the LiveData from delivering this colour again when
                    // the observer is reattached, for example after recreation.
                    model.colourSelected.value = null
                }
            }
        }
    }
    // set listeners used to receive results from child fragments
    private fun setResultListeners() {
        setFragmentResultListener("PickIcon") { _, bundle ->
            if (bundle.getInt("ResultCode") == Activity.RESULT_OK) {
                // Selection is read back as a short and widened to the icon id; the button then
                // shows the matching image from the model's icon list.
                editAttrs.iconID = bundle.getShort("Selection").toInt()
                requireView().findViewById<ImageButton>(R.id.imgBtn).setImageResource(model.icons.value!!.getImageByID(editAttrs.iconID))
                requireView().findViewById<CheckBox>(R.id.attrIcon).isChecked = true
            }
        }
        // No result code is checked here: any DueDate result sets the date, shows it on the button
        // and turns the due switch on.
        setFragmentResultListener("DueDate") { _, bundle ->
            editAttrs.taskDate = bundle.getSerializable("SelectedDate") as DateTime
            requireView().findViewById<Button>(R.id.dueDateBtn)
                .setText(DateUtility.formatShortDate(requireContext(), editAttrs.taskDate!!.time))
            requireView().findViewById<Switch>(R.id.dueOnBtn).isChecked = true
        }
        setFragmentResultListener("AttrCategoryEdit") { _, bundle ->
            if (bundle.getInt("ResultCode") == Activity.RESULT_OK) {
                val p = bundle.getString("CategoryName")
                // A null name from the editor clears the category and restores the button's
                // default label.
                if (p == null) {
                    editAttrs.category = null
                    requireView().findViewById<Button>(R.id.categoryBtn).text =
                        getString(R.string.set)
                } else {
                    // Only the name is kept at this point; save swaps it for the data file's own
                    // category.
                    editAttrs.category = ItemCategory(name = p)
                    requireView().findViewById<Button>(R.id.categoryBtn).text = p
                }
            }
        }
    }
    /**
     * Runs on every data-file emission. The tag suggestions, chips, icon and colour demo are
     * rebuilt from editAttrs each time, while the spinners, seek bar and switches are set only on
     * the first load, so the user's changes survive later emissions and recreation.
     */
    private fun setup(tndxFile: DataFile9) {
        editAttrs.category?.let {
            requireView().findViewById<Button>(R.id.categoryBtn).text = it.name
        }
        val allTags = tndxFile.getAllStringTags()
        val adapter = ArrayAdapter(requireContext(), android.R.layout.simple_dropdown_item_1line,
            android.R.id.text1, allTags)
        requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).setAdapter(adapter)
        loadChips()
        requireView().findViewById<ImageButton>(R.id.imgBtn).setImageResource(model.icons.value!!.getImageByID(editAttrs.iconID))
        if (initialLoad) {
            // Spinner positions start at 0 while priority starts at 1, so priority 3 selects
            // position 2; save adds the 1 back.
            requireView().findViewById<Spinner>(R.id.priority).setSelection(editAttrs.priority -1)
            requireView().findViewById<Spinner>(R.id.statusType).setSelection(editAttrs.statusType)
        }
        if (editAttrs.textColour == Color.BLACK) {
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(resources.getColour(R.color.color_on_surface))
        } else {
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(editAttrs.textColour)
        }

        // The listener keeps the percent label in step with the bar; for example, progress 40
        // shows as 40%.
        requireView().findViewById<SeekBar>(R.id.prgCtrl)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar?,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    requireView().findViewById<TextView>(R.id.prgValue).text =
                        String.format(Locale.US, "%d%%", progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })
        if (initialLoad) {
            requireView().findViewById<SeekBar>(R.id.prgCtrl).progress = editAttrs.progress
        }
        // Set directly because the listener does not fire when progress is left alone or set to
        // its current value, such as after recreation.
        requireView().findViewById<TextView>(R.id.prgValue).text =
            String.format(Locale.US, "%d%%", requireView().findViewById<SeekBar>(R.id.prgCtrl).progress)
        if (initialLoad) {
            requireView().findViewById<Switch>(R.id.showIconBtn).isChecked = editAttrs.showIcon
            requireView().findViewById<Switch>(R.id.italicBtn).isChecked = editAttrs.italic
            requireView().findViewById<Switch>(R.id.boldBtn).isChecked = editAttrs.bold
            requireView().findViewById<Switch>(R.id.autoBtn).isChecked = editAttrs.autoStatus
        }
        if (editAttrs.taskDate != null) {
            requireView().findViewById<Button>(R.id.dueDateBtn)
                .setText(DateUtility.formatShortDate(requireContext(), editAttrs.taskDate!!.time))
            // The due switch is forced on only during the first load; after that it keeps the
            // user's choice.
            if (initialLoad) {
                requireView().findViewById<Switch>(R.id.dueOnBtn).isChecked = true
            }
        }
    }
    private fun addChip() {
        // Empty input is ignored. Otherwise the tag is added, the list is kept in ItemTag's
        // natural order, the chips are rebuilt and the field is cleared.
        if (requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).text.isNotEmpty()) {
            editAttrs.tags.add(
                ItemTag(
                    name = requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).text.toString())
            )
            editAttrs.tags.sort()
            loadChips()
            requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).setText("")
        }
    }
    private fun loadChips() {
        // Removing every chip first makes the group match editAttrs.tags exactly after each
        // rebuild.
        requireView().findViewById<ChipGroup>(R.id.chipgrp).removeAllViews()
        for (tag in editAttrs.tags) {
            val chip = Chip(requireContext(), null, R.attr.stdChipStyle)
            chip.text = tag.name
            chip.isCloseIconVisible = true
            chip.isCheckable = false
            // The view tag holds the ItemTag so the close handler can remove that same tag from
            // editAttrs.tags as well as removing the chip.
            chip.tag = tag
            chip.closeIconTint = resources.getColourStateList(R.color.chipicon)
            chip.setOnCloseIconClickListener {
                editAttrs.tags.remove(it.tag as ItemTag)
                requireView().findViewById<ChipGroup>(R.id.chipgrp).removeView(it)
            }
            requireView().findViewById<ChipGroup>(R.id.chipgrp).addView(chip)
        }
    }
    /**
     * For each ticked attribute, the value is copied from its widget into editAttrs and marked
     * with setFlag under its own number. Values of unticked attributes stay in editAttrs but are
     * not flagged.
     */
    private fun save() {
        // save any set attributes
        if (requireView().findViewById<CheckBox>(R.id.attrPriority).isChecked) {
            editAttrs.priority = requireView().findViewById<Spinner>(R.id.priority).selectedItemPosition + 1
            editAttrs.setFlag(1)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrCategory).isChecked) {
            editAttrs.category?.let {
                // The name-only category is replaced by the one addCategory returns, so the result
                // refers to the data file's category.
                editAttrs.category = model.tndxFile.value!!.addCategory(it.name, -1)
            }
            editAttrs.setFlag(2)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrTag).isChecked) {
            editAttrs.setFlag(12)
            for (tag in editAttrs.tags) {
                model.tndxFile.value!!.addTag(tag)
            }
        }
        if (requireView().findViewById<CheckBox>(R.id.attrIcon).isChecked) {
            editAttrs.setFlag(3)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrColour).isChecked) {
            editAttrs.setFlag(4)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrProgress).isChecked) {
            editAttrs.progress = requireView().findViewById<SeekBar>(R.id.prgCtrl).progress
            editAttrs.setFlag(5)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrStatusType).isChecked) {
            editAttrs.statusType = requireView().findViewById<Spinner>(R.id.statusType).selectedItemPosition
            editAttrs.setFlag(6)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrShowIcon).isChecked) {
            editAttrs.showIcon = requireView().findViewById<Switch>(R.id.showIconBtn).isChecked
            editAttrs.setFlag(7)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrBold).isChecked) {
            editAttrs.bold = requireView().findViewById<Switch>(R.id.boldBtn).isChecked
            editAttrs.setFlag(9)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrItalic).isChecked) {
            editAttrs.italic = requireView().findViewById<Switch>(R.id.italicBtn).isChecked
            editAttrs.setFlag(8)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrAuto).isChecked) {
            editAttrs.autoStatus = requireView().findViewById<Switch>(R.id.autoBtn).isChecked
            editAttrs.setFlag(10)
        }
        if (requireView().findViewById<CheckBox>(R.id.attrDue).isChecked) {
            editAttrs.setFlag(11)
            // With the due switch off, ticking the due attribute applies a cleared date.
            if (!requireView().findViewById<Switch>(R.id.dueOnBtn).isChecked) {
                editAttrs.taskDate = null
            }
        }
        // set these regardless
        editAttrs.isApplySubItems = requireView().findViewById<CheckBox>(R.id.applyChild).isChecked
        // ParentIsRoot is passed through unchanged from the arguments, alongside the attribute
        // bundle.
        resultData = bundleOf(
            "ParentIsRoot" to requireArguments().getBoolean("ParentIsRoot"),
            "Attributes" to editAttrs.saveToBundle(),
        )
        resultCode = Activity.RESULT_OK
    }

    override fun getLayoutID(): Int {
        return R.layout.setattr
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps edits not yet applied, including tags and the chosen icon, colour and date, for
        // the restore in onViewCreated.
        outState.putBundle("Attributes", editAttrs.saveToBundle())
    }
}
