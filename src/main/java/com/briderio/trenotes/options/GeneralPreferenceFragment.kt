/*
 * Shows the general settings screen and wires up two of its entries. Tapping the clear-search
 * entry opens a QuestionDialog, and its answer comes back as a fragment result under
 * "ClearHistory". Only a RESULT_OK code then wipes the recent search suggestions. The help-reset
 * entry acts at once and confirms with a toast.
 */
package com.briderio.trenotes.options

import android.app.Activity
import android.os.Bundle
import android.provider.SearchRecentSuggestions
import android.view.View
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResultListener
import androidx.preference.Preference

import com.briderio.trenotes.Configs
import com.briderio.trenotes.R
import com.briderio.utility.QuestionDialog

class GeneralPreferenceFragment : StdPreferenceFragment() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.prefgeneral, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val clearSearchPreference: Preference? = findPreference("ClearSearch")
        clearSearchPreference?.setOnPreferenceClickListener {
            val qdialog = QuestionDialog()
            // QuestionKey has the same value as the request key listened for below, so the
            // dialog's answer is routed back to this fragment.
            qdialog.arguments = bundleOf("QuestionKey" to "ClearHistory",
                "Message" to getString(R.string.askclearhistory),
                "PosBtnText" to getString(R.string.clear),
                "NegBtnText" to getString(R.string.cancel))
            qdialog.show(parentFragmentManager,"clearhistory")
            // Returning false reports that this listener did not consume the click.
            false
        }

        val resetPreference: Preference? = findPreference("ResetHelp")
        resetPreference?.setOnPreferenceClickListener {
            val config = Configs(requireActivity())
            config.resetHelpMsgs()
            Toast.makeText(requireContext(), R.string.helpsreset, Toast.LENGTH_SHORT).show()
            false
        }

        setFragmentResultListener("ClearHistory") {_, data ->
            when (data.getInt("ResultCode")) {
                Activity.RESULT_OK -> {
                    // The authority and mode passed here must match the suggestion provider's own
                    // configuration for clearHistory to reach its stored queries.
                    val suggestions = SearchRecentSuggestions(requireContext(),
                        "com.briderio.trenotes.SuggestionProvider", 1)
                    suggestions.clearHistory()
                }
            }
        }
    }
}
