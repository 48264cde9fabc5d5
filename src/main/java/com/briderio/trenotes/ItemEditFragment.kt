/*
 * Runs a dialog that creates or edits one item. The item is either a normal list item in the data
 * file or a template in the template store, depending on the TemplateEdit argument. onViewCreated
 * wires every widget and sub-dialog, then waits for the shared ListViewModel's data file. When it
 * arrives, setup picks or creates editItem, copies it into workingItem and fills the widgets.
 * Sub-dialogs report back through fragment results and the model's colourSelected, and their
 * handlers update workingItem and the matching buttons. save runs from the OK menu or the back
 * key: it merges widget values and workingItem into editItem, writes it through the model and
 * records the result before dismissal.
 */
package com.briderio.trenotes

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.DatePickerFragment
import com.briderio.utility.DateTime
import com.briderio.utility.DateUtility
import com.briderio.utility.TimePickerFragment
import com.briderio.utility.getColour
import com.briderio.utility.getColourStateList
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import java.util.Calendar

/**
 * Set up entirely from arguments. New (default true) chooses add or update. CurrentItemID names
 * the item to edit or, for a new item, the item whose look it inherits. NoteType 0 keeps the
 * inline note field, while 3 and 4 open Textile or Markdown editors. HideReminder, AsChild and
 * TemplateName adjust the rest.
 */
class ItemEditFragment: BaseDialogFragment() {
    override fun getLayoutID() = R.layout.edititem

    /**
     * Falls back to the literal key "ResultKey" when the caller gave none.
     */
    override fun getResultKey(): String = requireArguments().getString("ResultKey", "ResultKey")

    /**
     * Scoped to the activity, so the data file, templates, icons and colour result are the same
     * instances seen by any other fragment of that activity that asks for ListViewModel.
     */
    private val model: ListViewModel by lazy { ViewModelProvider(requireActivity()).get(ListViewModel::class.java) }

    /**
     * The object that save fills and writes: the stored item or template when editing, or a fresh
     * StdItem3 or TemplateItem3 when new. It is assigned only in setup, so anything that reads it
     * must run after the data file has arrived.
     */
    private lateinit var editItem: StdItem3
    /**
     * Holds the values edited outside plain widgets: icon, category, tags, text colour, note, due
     * date and reminder. Widgets hold the rest, and save reads both into editItem.
     */
    private var workingItem: StdItem3 = StdItem3()
    /**
     * Set from the TemplateEdit argument. It switches the menu, the empty-name check, and where
     * categories, tags and the result are written.
     */
    private var isTemplateEdit: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isTemplateEdit = requireArguments().getBoolean("TemplateEdit", false)
        // New defaults to true, so a missing argument means a new item.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(if (requireArguments().getBoolean("New", true)) R.string.newitem else R.string.edititem)
        // Navigation dismisses without calling save.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener{
            dismiss()
        }

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(if (isTemplateEdit) R.menu.ok else R.menu.itemedit)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.ok -> {
                    // save returns false when a normal item has no name, leaving the dialog open
                    // so the name can be entered.
                    if (save())
                        dismiss()
                }
                R.id.template -> {
                    // Checked first because the picker's result is an index into this list; with
                    // no templates there is nothing to pick.
                    if (model.templates.value!!.templates.size==0) {
                        Toast.makeText(context, R.string.notpl, Toast.LENGTH_SHORT).show()
                        return@setOnMenuItemClickListener true
                    }
                    SelectTemplateDialog().also {
                        it.arguments = Bundle().apply {
                            putInt("NoteType", requireArguments().getInt("NoteType", 0))
                        }
                    }.show(
                        parentFragmentManager, "applytpl"
                    )
                }
                else -> return@setOnMenuItemClickListener false
            }
            // Handled ids return true to consume the click; unknown ids have already returned
            // false above.
            return@setOnMenuItemClickListener true
        }

        // Icons are loaded once per model; setup and the PickIcon handler look up images in this
        // set.
        if (model.icons.value == null) model.loadIcons(requireContext())

        if (savedInstanceState != null)
            // Kept until setup runs, because the restored values must be laid over the item loaded
            // from the data file, not under it.
            savedData = Bundle(savedInstanceState)

        // The key listener sees both key down and key up. The first call adds the tag and clears
        // the field, so the second finds it empty and adds nothing. Other keys return false so the
        // field still receives them.
        requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                addChip()
                true
            }
            else
                false
        }

        requireView().findViewById<ImageButton>(R.id.addbtn).setOnClickListener {
            addChip()
        }

        // Suggestions for the name field: the current moment in short, medium, long, time-only and
        // full formats, so a dated name can be picked instead of typed.
        val dlist = ArrayList<String>()
        val now = DateTime.now()
        dlist.add(DateUtility.formatShortDate(requireContext(), now.time))
        dlist.add(DateUtility.formatMediumDate(requireContext(), now.time))
        dlist.add(DateUtility.formatLongDate(requireContext(), now.time))
        dlist.add(DateUtility.formatTime(requireContext(), now.time))
        dlist.add(DateUtility.formatFullDate(requireContext(), now.time))

        val dadapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            android.R.id.text1, dlist
        )

        requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit).setAdapter(dadapter)

        // Passes the current icon so the picker can mark it; the choice returns through the
        // PickIcon result.
        requireView().findViewById<ImageButton>(R.id.imgBtn).setOnClickListener {
            IconListFragment().also {
                it.arguments = Bundle().apply {
                    putInt("Selection", workingItem.iconID)
                }
            }.show(parentFragmentManager, "selicon")
        }

        // With automatic status the manual slider is disabled, and save then stores progress 0.
        requireView().findViewById<CheckBox>(R.id.auto).setOnCheckedChangeListener { _, isChecked ->
                requireView().findViewById<SeekBar>(R.id.progress).isEnabled = !isChecked
        }

        requireView().findViewById<Button>(R.id.textColourBtn).setOnClickListener {
            ColorPickerDialog.newBuilder().setDialogId(TEXTCOLOUR).setColor(workingItem.textColour).show(requireActivity())
        }

        requireView().findViewById<Button>(R.id.defColourBtn).setOnClickListener {
            // Stores black but shows the theme colour, the same way setup renders a stored black.
            workingItem.textColour = Color.BLACK
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(resources.getColour(R.color.color_on_surface))
        }

        requireView().findViewById<SeekBar>(R.id.progress).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Shows the slider value as a percentage, for example 40 becomes "40%". It also
                // runs when setup sets the progress from code.
                requireView().findViewById<TextView>(R.id.prgValue).text = String.format("%d%%", progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        requireView().findViewById<Button>(R.id.category).setOnClickListener {
            // The category editor answers under EditCategoryEdit with the chosen name, or with no
            // name to clear it.
            CategoryEditFragment().also {
                it.arguments = Bundle().apply {
                    putString("ResultKey", "EditCategoryEdit")
                    workingItem.category?.let { c ->
                        putString("CategoryName", c.name)
                    }
                }
            }.show(parentFragmentManager, "editcate")
        }

        requireView().findViewById<CheckBox>(R.id.dueDateCheck).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Fills in today only when no date exists. Unchecking keeps workingItem.taskDate,
                // and save drops it by reading the checkbox instead.
                if (workingItem.taskDate == null) {
                    workingItem.taskDate = DateTime.today()
                    requireView().findViewById<Button>(R.id.dueDateBtn).text = DateUtility.formatShortDate(requireContext(), workingItem.taskDate!!.time)
                }
            }
        }

        requireView().findViewById<Button>(R.id.dueDateBtn).setOnClickListener {
            // Opens at the current due date or at today; the pick returns under DueDate.
            DatePickerFragment.showDialog(this, "DueDate", workingItem.taskDate ?: DateTime.today())
        }

        requireView().findViewById<CheckBox>(R.id.remindCheck).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // When the stored item already had a reminder, setup has written its date and time
                // to the buttons, so only a missing reminder is filled in here.
                if (!editItem.isReminderSet) {
                    var rt = workingItem.getReminderTime()
                    // When getReminderTime gives MINDATE, the current moment is stored as the
                    // reminder instead.
                    if (rt == MINDATE) {
                        rt = Calendar.getInstance()
                        workingItem.setReminder(rt)
                    }
                    requireView().findViewById<Button>(R.id.remindDateBtn).text = DateUtility.formatShortDate(requireContext(), rt.time)
                    requireView().findViewById<Button>(R.id.remindTimeBtn).text = DateUtility.formatTime(requireContext(), rt.time)

                }
            }
        }

        // Starts from the held reminder or from now. The chosen day returns under ReminderDate,
        // and only its year, month and day are applied.
        requireView().findViewById<Button>(R.id.remindDateBtn).setOnClickListener {
            var dt =  DateTime.now()
            if (workingItem.isReminderSet)
                dt = DateTime.fromTimeMs(workingItem.getReminderTime().timeInMillis)

            DatePickerFragment.showDialog(this, "ReminderDate", dt)
        }

        requireView().findViewById<Button>(R.id.remindTimeBtn).setOnClickListener {
            var dt =  DateTime.now()
            if (workingItem.isReminderSet) {
                dt = DateTime.fromTimeMs(workingItem.getReminderTime().timeInMillis)
            }

            // The chosen hour and minute return under RemindTime.
            TimePickerFragment.showDialog(this, "RemindTime", dt)
        }

        requireView().findViewById<Button>(R.id.noteBtn).setOnClickListener {
            // Types 3 and 4 open the Textile or Markdown editor, and other values do nothing here.
            // setup shows this button only for nonzero types.
            when (requireArguments().getInt("NoteType", 0)) {
                3 -> {
                    (TextileEditFragment()).also {
                        // Shown on childFragmentManager so its EditNote result reaches the
                        // child-manager handler registered in setResultListeners.
                        it.arguments = bundleOf("ResultKey" to "EditNote", "ItemID" to editItem.itemID, "Note" to workingItem.itemNote)
                    }.show(childFragmentManager, "editnote")
                }
                4 -> {
                    (MarkdownEditFragment()).also {
                        it.arguments = bundleOf("ResultKey" to "EditNote", "ItemID" to editItem.itemID, "Note" to workingItem.itemNote)
                    }.show(childFragmentManager, "editnote")
                }
            }
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit).requestFocus()

        // setup runs for each non-null data file emitted. A new observer also receives the current
        // value, so it runs again when the view is re-created.
        model.tndxFile.observe(viewLifecycleOwner) { dbFile ->
            dbFile?.let { setup(it) }
        }

        model.colourSelected.observe(viewLifecycleOwner) {
            if (it != null) {
                // TEXTCOLOUR is the dialog id given to the colour picker above. The result comes back
                // through the shared model. Resetting it to null stops a later observer from
                // applying the same colour again.
                if (it.first == TEXTCOLOUR) {
                    workingItem.textColour = it.second
                    requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(workingItem.textColour)
                    model.colourSelected.value = null
                }
            }
        }
        // Registered after the widgets are wired, since each handler writes to workingItem and to
        // the views.
        setResultListeners()
    }

    /**
     * Saves only workingItem, the values no widget keeps. taskDate and the reminder are written
     * only when set, and setup tests for their keys before reading them.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("Tags", workingItem.tags)
        outState.putParcelable("Category", workingItem.category)
        outState.putInt("Image", workingItem.iconID)
        outState.putInt("TextColour", workingItem.textColour)
        outState.putString("Note", workingItem.itemNote)
        if (workingItem.taskDate != null)
            outState.putSerializable("TaskDate", workingItem.taskDate)
        if (workingItem.isReminderSet)
            outState.putSerializable("Reminder", workingItem.getReminderTime())
    }

    override fun onResume() {
        super.onResume()
        // Back is intercepted so it saves like OK. The key is consumed even when save fails, so a
        // missing name keeps the dialog open. The listener is removed after a successful save so a
        // following key event does not save a second time.
        dialog?.setOnKeyListener {_, keycode, _ ->
            if (keycode == KeyEvent.KEYCODE_BACK) {
                if (save()) {
                    dismiss()
                    dialog?.setOnKeyListener(null)
                }
                true
            }
            else
                false
        }
    }

    /**
     * Restored workingItem values from onViewCreated; null on a fresh start.
     */
    private var savedData: Bundle? = null

    /**
     * Builds the editing state from the arguments and the loaded data file, then fills every
     * widget. The saved values must override the loaded item before widgets showing workingItem
     * are filled.
     */
    private fun setup(dbFile: DataFile9) {
        val itemID = requireArguments().getLong("CurrentItemID")
        val isNew = requireArguments().getBoolean("New", true)

        // A new item takes its look from the item with CurrentItemID when one exists. Icon,
        // category, tags and colour go into workingItem. Priority, status type, bold and italic go
        // into editItem, because the widgets below are filled from editItem.
        if (isNew) {
            editItem = if (isTemplateEdit)
                TemplateItem3()
            else
                StdItem3()

            val pitem = dbFile.findItemByID(itemID)
            pitem?.let {
                workingItem.iconID = it.iconID
                editItem.priority = it.priority
                // The category is copied and the tags are rebuilt by name only, so the new item
                // holds its own category and tag objects rather than the source item's.
                it.category?.let { c ->
                    workingItem.category = c.copy()
                }
                it.tags.iterator().forEach { t ->
                    workingItem.tags.add(ItemTag(name = t.name))
                }
                workingItem.textColour = it.textColour
                editItem.statusType = it.statusType
                editItem.bold = it.bold
                editItem.italic = it.italic
            }
        }
        else {
            // An ID that matches nothing falls back to a blank template or item instead of
            // failing.
            editItem = if (isTemplateEdit) {
                val template = model.templates.value!!.templates.firstOrNull {
                    it.templateID == itemID
                }
                template ?: TemplateItem3()
            }
            else
                dbFile.findItemByID(itemID)?: StdItem3()
            workingItem = editItem.copy()
            val nameView = requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit)
            // The name is set only when editing; a new item starts with an empty field and the
            // date suggestions.
            nameView.setText(editItem.name)
        }

        // Restored values replace whatever was just loaded, so edits survive re-creation. The tag
        // list is cleared first so restored tags are not appended to the loaded ones.
        savedData?.let {
            workingItem.iconID = it.getInt("Image")
            workingItem.category = it.getParcelable("Category")
            workingItem.textColour = it.getInt("TextColour")
            workingItem.tags.clear()
            workingItem.tags.addAll(it.getParcelableArrayList<ItemTag>("Tags") ?: arrayListOf())
            workingItem.itemNote = it.getString("Note")
            if (it.containsKey("TaskDate"))
                workingItem.taskDate = it.getSerializable("TaskDate") as DateTime
            if (it.containsKey("Reminder"))
                workingItem.setReminder(it.getSerializable("Reminder") as Calendar)
        }

        requireView().findViewById<ImageButton>(R.id.imgBtn).setImageResource(model.icons.value!!.getImageByID(workingItem.iconID))

        // Color.BLACK is the value the default button stores. Black is shown in the theme's
        // on-surface colour so it stays visible on dark themes.
        if (workingItem.textColour == Color.BLACK)
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(resources.getColour(R.color.color_on_surface))
        else
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(workingItem.textColour)

        if (workingItem.category != null)
            requireView().findViewById<Button>(R.id.category).text = workingItem.category!!.name

        val adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_dropdown_item_1line,
            android.R.id.text1, dbFile.getAllStringTags()
        )

        requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).setAdapter(adapter)
        loadChips()

        // Spinner positions start at 0 and priorities at 1: priority 3 selects position 2, and
        // save adds the 1 back.
        requireView().findViewById<Spinner>(R.id.priority).setSelection(editItem.priority - 1)
        // Status type and duration type are used directly as spinner positions.
        requireView().findViewById<Spinner>(R.id.statusType).setSelection(editItem.statusType)
        requireView().findViewById<CheckBox>(R.id.showIcon).isChecked = editItem.showIcon
        requireView().findViewById<CheckBox>(R.id.auto).isChecked = editItem.autoStatus
        requireView().findViewById<SeekBar>(R.id.progress).progress = editItem.progress
        // Setting isChecked runs the due-date listener. For an edited item with a date,
        // workingItem already holds that date, so the listener leaves it alone.
        requireView().findViewById<CheckBox>(R.id.dueDateCheck).isChecked = (editItem.taskDate != null)
        if (editItem.taskDate != null)
            requireView().findViewById<Button>(R.id.dueDateBtn).text = DateUtility.formatShortDate(requireContext(), editItem.taskDate!!.time)

        requireView().findViewById<TextInputEditText>(R.id.taskDurEdit).setText(editItem.taskDuration)
        requireView().findViewById<Spinner>(R.id.taskDurType).setSelection(editItem.durationType)

        requireView().findViewById<CheckBox>(R.id.bold).isChecked = editItem.bold
        requireView().findViewById<CheckBox>(R.id.italic).isChecked = editItem.italic

        // HideReminder removes all three reminder controls. The checkbox stays unchecked in this
        // branch, and save reads it.
        if (requireArguments().getBoolean("HideReminder", false)) {
            requireView().findViewById<Button>(R.id.remindDateBtn).visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.remindCheck).visibility = View.GONE
            requireView().findViewById<Button>(R.id.remindTimeBtn).visibility = View.GONE

        }
        else {
            if (editItem.isReminderSet) {
                // Checking the box runs its listener, which skips its work because editItem
                // already has a reminder.
                requireView().findViewById<CheckBox>(R.id.remindCheck).isChecked = true
                requireView().findViewById<Button>(R.id.remindDateBtn).text = DateUtility.formatShortDate(requireContext(), editItem.getReminderTime().time)
                requireView().findViewById<Button>(R.id.remindTimeBtn).text = DateUtility.formatTime(requireContext(), editItem.getReminderTime().time)
            }
        }

        // Type 0 edits the note inline. Other types hide the field's layout and use the note
        // button instead. save then takes the note from workingItem, because isShown is false for
        // a view inside a gone parent.
        if (requireArguments().getInt("NoteType", 0) == 0) {
            requireView().findViewById<TextInputEditText>(R.id.noteEdit).setText(editItem.itemNote)
        }
        else {
            // The field's TextInputLayout is hidden with it: a gone EditText inside a shown one relayouts without end.
            requireView().findViewById<View>(R.id.TextView05).visibility = View.GONE
            requireView().findViewById<Button>(R.id.noteBtn).visibility = View.VISIBLE
        }
    }

    /**
     * Registers a handler for each sub-dialog result key. Each handler updates workingItem and the
     * matching widgets so the screen and save stay in step.
     */
    private fun setResultListeners() {
        setFragmentResultListener("ApplyTemplate") {_, bundle ->
            val tpl = model.templates.value!!.templates[bundle.getInt("Selection")]
            requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit).setText(tpl.name)
            requireView().findViewById<Spinner>(R.id.priority).setSelection(tpl.priority - 1)
            requireView().findViewById<Spinner>(R.id.statusType).setSelection(tpl.statusType)
            requireView().findViewById<CheckBox>(R.id.auto).isChecked = tpl.autoStatus
            workingItem.iconID = tpl.iconID
            requireView().findViewById<ImageButton>(R.id.imgBtn).
                setImageResource(model.icons.value!!.getImageByID(workingItem.iconID))
            requireView().findViewById<CheckBox>(R.id.showIcon).isChecked = tpl.showIcon
            // Category and tags are rebuilt from the template and replace the current ones; a
            // template without tags clears them.
            if (tpl.category == null) {
                workingItem.category = null
                requireView().findViewById<Button>(R.id.category).text = getString(R.string.set)
            }
            else {
                // Only the name is kept; save turns it into a stored category through addCategory.
                workingItem.category = ItemCategory(name = tpl.category!!.name)
                requireView().findViewById<Button>(R.id.category).text = tpl.category!!.name
            }
            if (tpl.tags.size > 0) {
                workingItem.tags.clear()
                workingItem.tags.addAll(tpl.tags)
            }
            else {
                if (workingItem.tags.size > 0)
                    workingItem.tags.clear()
            }
            loadChips()

            workingItem.textColour = tpl.textColour
            requireView().findViewById<TextView>(R.id.textColourDemo).setTextColor(workingItem.textColour)
            requireView().findViewById<CheckBox>(R.id.bold).isChecked = tpl.bold
            requireView().findViewById<CheckBox>(R.id.italic).isChecked = tpl.italic

            // The due date follows the template exactly and is cleared when the template has none.
            workingItem.taskDate = tpl.taskDate
            requireView().findViewById<CheckBox>(R.id.dueDateCheck).isChecked = (workingItem.taskDate != null)
            if (workingItem.taskDate != null)
                requireView().findViewById<Button>(R.id.dueDateBtn).text = DateUtility.formatShortDate(requireContext(), workingItem.taskDate!!.time)
            else {
                workingItem.taskDate = null
                requireView().findViewById<Button>(R.id.dueDateBtn).text = getString(R.string.set)
            }

            requireView().findViewById<TextInputEditText>(R.id.taskDurEdit).setText(tpl.taskDuration)
            requireView().findViewById<Spinner>(R.id.taskDurType).setSelection(tpl.durationType)
            // A template without a note leaves the current note as it is. Otherwise the note goes
            // into the inline field when it is visible, or into workingItem for the note editors.
            if (tpl.itemNote != null) {
                if (requireView().findViewById<TextInputEditText>(R.id.noteEdit).isShown) {
                    requireView().findViewById<TextInputEditText>(R.id.noteEdit).setText(tpl.itemNote)
                } else {
                    workingItem.itemNote = tpl.itemNote
                }
            }
        }


        setFragmentResultListener("PickIcon") { _, bundle ->
            if (bundle.getInt("ResultCode") == Activity.RESULT_OK) {
                // Selection is read as a Short and widened back to an Int icon ID.
                workingItem.iconID = bundle.getShort("Selection").toInt()
                model.icons.value?.let {
                    requireView().findViewById<ImageButton>(R.id.imgBtn)
                        .setImageResource(it.getImageByID(workingItem.iconID))
                }
            }
        }

        setFragmentResultListener("DueDate") { _, bundle ->
            workingItem.taskDate = bundle.getSerializable("SelectedDate") as DateTime
            requireView().findViewById<Button>(R.id.dueDateBtn).text = DateUtility.formatShortDate(requireContext(), workingItem.taskDate!!.time)
            requireView().findViewById<CheckBox>(R.id.dueDateCheck).isChecked = true
        }

        setFragmentResultListener("ReminderDate") { _, bundle ->
            val dt = bundle.getSerializable("SelectedDate") as DateTime
            requireView().findViewById<Button>(R.id.remindDateBtn).text = DateUtility.formatShortDate(requireContext(), dt.time)
            // Only the date part is changed through setReminderDate; the hour and minute are set
            // separately by the RemindTime handler.
            workingItem.setReminderDate(dt.year, dt.month, dt.day)
            requireView().findViewById<CheckBox>(R.id.remindCheck).isChecked = true
        }

        setFragmentResultListener("RemindTime") { _, bundle ->
            val dt = if (workingItem.isReminderSet) DateTime.fromTimeMs(workingItem.getReminderTime().timeInMillis)
            else DateTime.now()
            dt.set(Calendar.HOUR_OF_DAY, bundle.getInt("Hour", 0))
            dt.set(Calendar.MINUTE, bundle.getInt("Minute", 0))
            workingItem.setReminderTime(dt.hour, dt.minute)
            requireView().findViewById<Button>(R.id.remindDateBtn).text = DateUtility.formatShortDate(requireContext(), dt.time)
            requireView().findViewById<Button>(R.id.remindTimeBtn).text = DateUtility.formatTime(requireContext(), dt.time)
            requireView().findViewById<CheckBox>(R.id.remindCheck).isChecked = true
        }

        // On the child manager: "EditNote" on the parent one would replace the list's listener.
        childFragmentManager.setFragmentResultListener("EditNote", viewLifecycleOwner) { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK)
                return@setFragmentResultListener
            // Cancelled editors return early above, leaving the note unchanged.
            workingItem.itemNote = bundle.getString("Note")
        }

        setFragmentResultListener("EditCategoryEdit") { _, bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK)
                return@setFragmentResultListener

            // A missing CategoryName clears the category and restores the Set label.
            val cat = bundle.getString("CategoryName")
            if (cat == null) {
                workingItem.category = null
                requireView().findViewById<Button>(R.id.category).text = getString(R.string.set)
            }
            else {
                workingItem.category = ItemCategory(name = cat)
                requireView().findViewById<Button>(R.id.category).text = cat
            }
        }
    }

    /**
     * Adds the typed text as a tag, keeps the list in ItemTag's sort order and rebuilds all chips.
     * Empty text is ignored.
     */
    private fun addChip() {
        if (requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).text.isNotEmpty()) {
            workingItem.tags.add(ItemTag(name = requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).text.toString()))
            workingItem.tags.sort()
            loadChips()
            requireView().findViewById<AutoCompleteTextView>(R.id.tagEdit).setText("")
        }
    }

    /**
     * Rebuilds the chip group from workingItem.tags. Each chip carries its ItemTag in view.tag, so
     * its close icon removes exactly that entry from the list and its own view, without a full
     * rebuild.
     */
    private fun loadChips() {
        requireView().findViewById<ChipGroup>(R.id.chipgrp).removeAllViews()
        workingItem.tags.iterator().forEach { tag ->
            val chip = Chip(requireContext(), null, R.attr.stdChipStyle)
            chip.text = tag.name
            chip.isCloseIconVisible = true
            chip.isCheckable = false
            chip.tag = tag
            chip.closeIconTint = resources.getColourStateList(R.color.chipicon)
            chip.setOnCloseIconClickListener { chipview ->
                workingItem.tags.remove(chipview.tag as ItemTag)
                requireView().findViewById<ChipGroup>(R.id.chipgrp).removeView(chipview)
            }
            requireView().findViewById<ChipGroup>(R.id.chipgrp).addView(chip)
        }
    }

    /**
     * Copies widget values and workingItem into editItem, writes it to the template store or the
     * data file, and fills the inherited resultData and resultCode. It returns false, changing
     * nothing, only when a normal item has no name.
     */
    private fun save(): Boolean {
        // Templates may be saved without a name.
        if (requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit).text.isEmpty() && !isTemplateEdit) {
            Snackbar.make(requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit), R.string.needname, Snackbar.LENGTH_LONG).show()
            requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit).requestFocus()
            return false
        }

        editItem.name = requireView().findViewById<AutoCompleteTextView>(R.id.nameEdit).text.toString()
        editItem.priority = requireView().findViewById<Spinner>(R.id.priority).selectedItemPosition + 1
        editItem.statusType = requireView().findViewById<Spinner>(R.id.statusType).selectedItemPosition
        editItem.autoStatus = requireView().findViewById<CheckBox>(R.id.auto).isChecked
        // Automatic status stores 0 and ignores the slider.
        if (editItem.autoStatus)
            editItem.progress = 0
        else
            editItem.progress = requireView().findViewById<SeekBar>(R.id.progress).progress
        // Each save with progress at 100 sets the completion time to now.
        if (editItem.progress == 100)
            editItem.completionDate = DateTime.now()
        editItem.showIcon = requireView().findViewById<CheckBox>(R.id.showIcon).isChecked
        // Categories are stored by name through addCategory, and the returned category is kept on
        // editItem. Templates use their own store, opened before the call and closed in finally
        // even if it throws.
        if (workingItem.category != null) {
            if (isTemplateEdit) {
                val templates = model.templates.value
                templates?.let {
                    try {
                        it.open(requireContext())
                        editItem.category =
                            it.addCategory(workingItem.category!!.name, -1)
                    } finally {
                        it.close()
                    }
                }
            }
            else
                editItem.category = model.tndxFile.value!!.addCategory(workingItem.category!!.name, -1)
        }
        else
            editItem.category = null
        // Tags are registered in the data file only for normal items; ItemTemplates3 registers
        // template tags in the template store when the template is written.
        editItem.tags.clear()
        workingItem.tags.iterator().forEach { tag ->
            editItem.tags.add(tag)
            if (!isTemplateEdit) model.tndxFile.value!!.addTag(tag)
        }
        editItem.iconID = workingItem.iconID
        editItem.textColour = workingItem.textColour
        editItem.bold = requireView().findViewById<CheckBox>(R.id.bold).isChecked
        editItem.italic = requireView().findViewById<CheckBox>(R.id.italic).isChecked

        // The checkbox decides, so an unchecked box drops a date that workingItem still holds.
        if (!requireView().findViewById<CheckBox>(R.id.dueDateCheck).isChecked) {
            editItem.taskDate = null
        }
        else
            editItem.taskDate = workingItem.taskDate

        // A blank duration is stored as null rather than an empty string.
        if (requireView().findViewById<TextInputEditText>(R.id.taskDurEdit).text.isNullOrEmpty())
            editItem.taskDuration = null
        else
            editItem.taskDuration = requireView().findViewById<TextInputEditText>(R.id.taskDurEdit).text.toString()
        editItem.durationType = requireView().findViewById<Spinner>(R.id.taskDurType).selectedItemPosition

        // An unchecked box removes the reminder. A checked one copies workingItem's reminder,
        // which the checkbox listener or the pickers have set.
        if (!requireView().findViewById<CheckBox>(R.id.remindCheck).isChecked) {
            editItem.removeReminder()
        } else {
            editItem.setReminder(workingItem.getReminderTime())
        }

        // A blank inline note is stored as null; with the field hidden, the note comes from the
        // note editor's result.
        if (requireView().findViewById<TextInputEditText>(R.id.noteEdit).isShown) {
            if (requireView().findViewById<TextInputEditText>(R.id.noteEdit).text.isNullOrEmpty())
                editItem.itemNote = null
            else
                editItem.itemNote = requireView().findViewById<TextInputEditText>(R.id.noteEdit).text.toString()
        } else
            editItem.itemNote = workingItem.itemNote

        // Starts from a copy of the arguments, so the caller gets back its own keys, such as
        // ResultKey and CurrentItemID, alongside New, AsChild and ItemID.
        val resultData = Bundle(arguments)
        if (isTemplateEdit) {
            val templates = model.templates.value
            templates?.let {
                try {
                    it.open(requireContext())
                    if (requireArguments().getBoolean("New", true)) {
                        // A new template takes its name and note type from the arguments and gets
                        // a creation time; a missing TemplateName becomes an empty string.
                        with(editItem as TemplateItem3) {
                            templateName = requireArguments().getString("TemplateName") ?: ""
                            noteType = requireArguments().getInt("NoteType", 0)
                            createdTime = DateTime.now()
                        }
                        it.addTemplate(editItem as TemplateItem3)
                        resultData.putBoolean("New", true)
                    } else {
                        it.updateTemplate(editItem as TemplateItem3)
                        resultData.putBoolean("New", false)
                    }
                } finally {
                    it.close()
                }
            }
        }
        else {
            if (requireArguments().getBoolean("New", true)) {
                // AsChild is passed through unchanged for the caller.
                resultData.putBoolean(
                    "AsChild",
                    requireArguments().getBoolean("AsChild", false)
                )
                editItem.createdTime = DateTime.now()
                model.tndxFile.value!!.addItem(editItem)
                resultData.putBoolean("New", true)
            } else {
                model.tndxFile.value!!.updateItem(editItem)
                resultData.putBoolean("New", false)
            }
        }
        // ItemID is read only after the add or update call has run.
        resultData.putLong("ItemID", editItem.itemID)
        this.resultData = resultData
        resultCode = Activity.RESULT_OK
        return true
    }
}
