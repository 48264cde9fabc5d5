/*
 * Shows task groups in a dialog whose six tabs each hold a GroupEditFragment. Toolbar menu clicks,
 * search submits and the end of a search are all forwarded to currentPage. That field is never
 * assigned here, so until other code sets it these events are dropped. The sort items in the menu
 * are re-checked from the activity-wide ListViewModel whenever a file is loaded or the model's
 * shouldUpdateMenu flag is raised.
 */
package com.briderio.trenotes

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.Menu
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.briderio.utility.BaseDialogFragment
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Hosts tabbed pages that show task groups.
 */
class GroupViewFragment : BaseDialogFragment() {
    private lateinit var searchView: SearchView
    /**
     * Scoped to the activity, so flags and files set by other fragments of the same activity reach
     * these observers.
     */
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity())[ListViewModel::class.java]
    }

    override fun getResultKey() = "GroupView"

    override fun getLayoutID() = R.layout.tabview

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.grpview)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            dismiss()
        }
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.dataviewmenu)
        // With no current page this returns false, which leaves the item unhandled.
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {
            this.currentPage?.onOptionsItemSelected(it) ?: false
        }
        val item = requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.search)
        this.searchView = (item.actionView) as SearchView
        val manager =
            requireActivity().getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // Search configuration is taken from the hosting activity's component, not from this
        // fragment.
        this.searchView.setSearchableInfo(manager.getSearchableInfo(requireActivity().componentName))
        this.searchView.setQueryHint(getString(R.string.findhint))
        this.searchView.setIconifiedByDefault(true)
        this.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query == null) return false
                // Each submitted query is stored as a recent suggestion under the provider
                // authority before the current page searches with it.
                val suggestions = SearchRecentSuggestions(
                    this@GroupViewFragment.activity, "com.briderio.trenotes.SuggestionProvider",
                    SuggestionProvider.MODE
                )
                suggestions.saveRecentQuery(query, null)
                this@GroupViewFragment.currentPage?.onSearch(query)
                return true
            }

            // Typing alone never searches; only a submit does.
            override fun onQueryTextChange(newText: String?): Boolean = false
        })
        this.searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int): Boolean = false

            override fun onSuggestionClick(position: Int): Boolean {
                val c = this@GroupViewFragment.searchView.suggestionsAdapter.cursor
                // setQuery with submit set to true goes through onQueryTextSubmit, so a picked
                // suggestion is saved again and searched.
                if (c.moveToPosition(position)) {
                    // Column 2 holds the suggestion text
                    this@GroupViewFragment.searchView.setQuery(
                        c.getString(2), true
                    )
                }
                // Returning false still lets SearchView apply its default handling of the clicked
                // suggestion.
                return false
            }
        })
        this.searchView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Detaching the search view from the window sends the current page onSearch(null).
            override fun onViewDetachedFromWindow(v: View) =
                this@GroupViewFragment.currentPage?.onSearch(null) ?: Unit

            override fun onViewAttachedToWindow(v: View) = Unit
        })
        model.shouldUpdateMenu.observe(viewLifecycleOwner) { u ->
            if (u) {
                // The flag is cleared first, so the observer runs again with false and does
                // nothing, and a later true is needed to request another update.
                model.shouldUpdateMenu.value = false
                updateSortMenu(requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu)
            }
        }
        model.tndxFile.observe(viewLifecycleOwner) { f ->
            if (f != null)
                updateSortMenu(requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu)
        }
        // Only an edit of a group item refreshes the visible page.
        setFragmentResultListener("GroupViewItem") { _, u ->
            if (u.getInt("ResultCode") == VIEWCHANGED)
                currentPage?.updateViewChanges()
        }
        //Init viewpager
        requireView().findViewById<ViewPager2>(R.id.pager).adapter = PagesAdapter()
        // Tab positions 0 to 5 get these labels, and PagesAdapter passes each page a Type equal to
        // position + 1, so Type 1 is category and Type 6 is tag.
        TabLayoutMediator(
            requireView().findViewById(R.id.tablayout), requireView().findViewById(R.id.pager)
        ) { tab, position ->
            when (position) {
                0 -> tab.text = getString(R.string.category)
                1 -> tab.text = getString(R.string.taskduedate)
                2 -> tab.text = getString(R.string.priority)
                3 -> tab.text = getString(R.string.progress)
                4 -> tab.text = getString(R.string.completion)
                5 -> tab.text = getString(R.string.tag)
            }
        }.attach()
    }

    /**
     * Checks the one sort item that matches the loaded file's otherSort and mirrors its ascending
     * flag, so the model must already hold a file.
     */
    private fun updateSortMenu(m: Menu) {
        // Any other otherSort value checks Created.
        when (model.tndxFile.value!!.otherSort) {
            SORTDUEDATE -> m.findItem(R.id.sortDue).isChecked =
                true

            SORTPRIORITY -> m.findItem(R.id.sortPriority).isChecked = true
            SORTPROGRESS -> m.findItem(R.id.sortProgress).isChecked = true
            // The safe call lets this run on a menu that has no sortName item.
            SORTNAME -> m.findItem(R.id.sortName)?.isChecked = true
            else -> m.findItem(R.id.sortCreated).isChecked = true
        }
        m.findItem(R.id.sortAsc).isChecked = model.tndxFile.value!!.otherSortAscending
        // Sort order makes no sense when the file is unsorted
        m.findItem(R.id.sortAsc).isEnabled =
            model.tndxFile.value!!.otherSort != SORTMANUAL
    }

    private inner class PagesAdapter : FragmentStateAdapter(this@GroupViewFragment) {
        /**
         * Each page gets a new fragment, and the Type argument in its bundle is what tells the
         * pages apart.
         */
        override fun createFragment(position: Int) = GroupEditFragment().apply {
            arguments = bundleOf("Type" to position + 1)
        }

        /**
         * This count must match the six labels set up in the TabLayoutMediator.
         */
        override fun getItemCount() = 6
    }

    var currentPage: GroupEditFragment? = null
}
