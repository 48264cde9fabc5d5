/*
 * Mirrors nine on/off display settings between switches in this screen and the detailSettings
 * array of the file held by the activity-wide ListViewModel. Once the view exists, an observer
 * copies the array into the switches whenever the file changes, and each switch's listener writes
 * its new state straight back into the current file's array. Switch settingN pairs with array slot
 * N-1, so slots 1 to 9 are used and slot 0 is never read or written here.
 */
package com.briderio.trenotes

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class DetailShowHideFragment : Fragment() {
    /**
     * Scoped to the activity, so the same instance and file are shared with other fragments of
     * that activity; created on first use, which happens in onViewCreated.
     */
    private val model: ListViewModel by lazy {
        return@lazy ViewModelProvider(requireActivity()).get(ListViewModel::class.java)
    }
    /**
     * Resolved from the current view on each access, so it must not be touched before the view exists. Array position 0
     * holds setting2 and position 8 holds setting10.
     */
    private val controls:Array<SwitchCompat>
        get() {
        return arrayOf(
            requireView().findViewById<SwitchCompat>(R.id.setting2),
            requireView().findViewById<SwitchCompat>(R.id.setting3),
            requireView().findViewById<SwitchCompat>(R.id.setting4),
            requireView().findViewById<SwitchCompat>(R.id.setting5),
            requireView().findViewById<SwitchCompat>(R.id.setting6),
            requireView().findViewById<SwitchCompat>(R.id.setting7),
            requireView().findViewById<SwitchCompat>(R.id.setting8),
            requireView().findViewById<SwitchCompat>(R.id.setting9),
            requireView().findViewById<SwitchCompat>(R.id.setting10)
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.detailshowhide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tied to viewLifecycleOwner so updates stop once the view is destroyed; a null file
        // leaves the switches as they were.
        model.tndxFile.observe(viewLifecycleOwner) { tndxFile ->
            if (tndxFile != null) {
                // Setting isChecked here can also fire the listeners attached below, which then
                // write the same value back into the same slot.
                requireView().findViewById<SwitchCompat>(R.id.setting2).isChecked = tndxFile.detailSettings[1]
                requireView().findViewById<SwitchCompat>(R.id.setting3).isChecked = tndxFile.detailSettings[2]
                requireView().findViewById<SwitchCompat>(R.id.setting4).isChecked = tndxFile.detailSettings[3]
                requireView().findViewById<SwitchCompat>(R.id.setting5).isChecked = tndxFile.detailSettings[4]
                requireView().findViewById<SwitchCompat>(R.id.setting6).isChecked = tndxFile.detailSettings[5]
                requireView().findViewById<SwitchCompat>(R.id.setting7).isChecked = tndxFile.detailSettings[6]
                requireView().findViewById<SwitchCompat>(R.id.setting8).isChecked = tndxFile.detailSettings[7]
                requireView().findViewById<SwitchCompat>(R.id.setting9).isChecked = tndxFile.detailSettings[8]
                requireView().findViewById<SwitchCompat>(R.id.setting10).isChecked = tndxFile.detailSettings[9]
            }
        }

        // Indices run 0 to 8, so adding 1 lines each switch up with the observer's mapping: index
        // 3 is setting5 and writes detailSettings[4]. The write changes the array in place and
        // does not post a new value, so observers are not notified.
        controls.forEachIndexed { index, control ->
            control.setOnCheckedChangeListener { _, isChecked ->
                model.tndxFile.value?.let { it.detailSettings?.set(index + 1, isChecked) }
            }
        }
    }

}
