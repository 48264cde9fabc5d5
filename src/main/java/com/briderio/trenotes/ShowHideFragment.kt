/*
 * Dialog with two tabs in a ViewPager2, items and details, each page backed by its own fragment,
 * with tab titles set by TabLayoutMediator from the page position. The result key comes from the
 * "ResultKey" argument and falls back to the literal "ResultKey". The toolbar navigation button
 * and the back key both dismiss the dialog.
 */
package com.briderio.trenotes

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.briderio.utility.BaseDialogFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayoutMediator

class ShowHideFragment: BaseDialogFragment() {
    override fun getLayoutID(): Int = R.layout.tabviewp

    override fun getResultKey(): String = requireArguments().getString("ResultKey","ResultKey")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        with (requireView()) {
            findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.showhide)
            findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }

            findViewById<ViewPager2>(R.id.pager).adapter = PagesAdapter()
            TabLayoutMediator(
                findViewById(R.id.tablayout),
                findViewById(R.id.pager)
            ) { tab, position ->
                when (position) {
                    0 -> {
                        // First tab is the items
                        tab.text = getString(R.string.item)
                    }
                    1 -> {
                        // second tab are the details
                        tab.text = getString(R.string.detail)
                    }
                }
            }.attach()
        }
    }

    /**
     * The count of two must match the positions labelled in the tab mapping, and any position
     * other than 0 yields the details page.
     */
    private inner class PagesAdapter: FragmentStateAdapter(this) {
        override fun getItemCount() = 2

        override fun createFragment(position: Int): Fragment =
            if (position == 0) {
                ItemShowHideFragment()
            } else {
                DetailShowHideFragment()
            }
    }

    override fun onResume() {
        super.onResume()
        // The listener is attached on each resume and cleared after the first back press, so later
        // key events fall back to the dialog's default handling.
        dialog?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                dialog?.setOnKeyListener(null)
                return@setOnKeyListener true
            } else {
                return@setOnKeyListener false
            }

        }
    }

}
