package com.briderio.trenotes

import android.app.SearchManager
import android.view.MenuItem
import androidx.appcompat.widget.SearchView

/**
 * Runs the list search for a tapped recent-search suggestion.
 */
class SearchSuggestionListener(private val item: MenuItem, private val frag: TreeEditFragment) :
    SearchView.OnSuggestionListener {
    override fun onSuggestionSelect(position: Int): Boolean = false

    override fun onSuggestionClick(position: Int): Boolean {
        val c = frag.searchView.suggestionsAdapter.cursor
        if (c == null || !c.moveToPosition(position))
            return false
        // The suggestion text column as SuggestionProvider builds the cursor
        val query = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) ?: return false
        item.collapseActionView()
        frag.onSearch(query)
        return true
    }
}
