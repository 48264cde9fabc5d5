package com.briderio.trenotes.options

import androidx.preference.PreferenceFragmentCompat

/**
 * Base of the option pages shown by OptionsActivity3; each page loads its own preference
 * resource in onCreatePreferences.
 */
abstract class StdPreferenceFragment : PreferenceFragmentCompat()
