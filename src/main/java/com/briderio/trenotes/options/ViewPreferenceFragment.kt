/*
 * Shows the view settings screen, loading its entries from the prefview XML resource with no extra
 * handling.
 */
package com.briderio.trenotes.options

import android.os.Bundle

import com.briderio.trenotes.R

class ViewPreferenceFragment : StdPreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefview, rootKey)
    }
}
