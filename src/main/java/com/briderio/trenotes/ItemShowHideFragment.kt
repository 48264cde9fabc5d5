/*
 * Shows the item display settings of the open file as seven switches, and writes each change
 * straight back into that file object. The file comes from the activity-scoped ListViewModel. An
 * observer copies the file's flags into the switches whenever a file is set. The listeners write
 * each toggle to whatever file tndxFile holds at that moment.
 */
package com.briderio.trenotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * Item page of ShowHideFragment. Switches setting1..setting7 write straight into the open file:
 * show priority, show due date, show statistics, hide completed, hide no status, hide check box,
 * hide progress bar.
 */
class ItemShowHideFragment : Fragment() {
    /**
     * Scoped to the activity, so this page sees the same tndxFile as the other screens of that
     * activity.
     */
    private val model: ListViewModel by lazy {
        return@lazy ViewModelProvider(requireActivity()).get(ListViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.itemshowhide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers once the view is started, which is after the listeners below are
        // attached. A switch whose state changes here therefore passes the same value back into
        // the file through its listener; a switch already in the right state fires nothing.
        model.tndxFile.observe(viewLifecycleOwner) { tndxFile ->
            if (tndxFile != null) {
                // Runs only when a file is set; a null value leaves the switches showing the
                // settings they had before.
                requireView().findViewById<SwitchCompat>(R.id.setting1).isChecked = tndxFile.showPriority
                requireView().findViewById<SwitchCompat>(R.id.setting2).isChecked = tndxFile.showDueDate
                requireView().findViewById<SwitchCompat>(R.id.setting3).isChecked = tndxFile.showStatistics
                requireView().findViewById<SwitchCompat>(R.id.setting4).isChecked = tndxFile.hideCompleted
                requireView().findViewById<SwitchCompat>(R.id.setting5).isChecked = tndxFile.hideNoStatus
                requireView().findViewById<SwitchCompat>(R.id.setting6).isChecked = tndxFile.hideCheckBox
                requireView().findViewById<SwitchCompat>(R.id.setting7).isChecked = tndxFile.hideProgressBar
            }
        }

        // With no file open, a toggle still moves the switch but is stored nowhere.
        requireView().findViewById<SwitchCompat>(R.id.setting1).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.showPriority = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.setting2).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.showDueDate = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.setting3).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.showStatistics = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.setting4).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.hideCompleted = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.setting5).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.hideNoStatus = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.setting6).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.hideCheckBox = isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.setting7).setOnCheckedChangeListener { _, isChecked ->
            model.tndxFile.value?.hideProgressBar = isChecked
        }
    }
}
