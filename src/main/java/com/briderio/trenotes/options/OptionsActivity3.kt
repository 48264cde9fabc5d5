package com.briderio.trenotes.options

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.briderio.trenotes.R
import com.briderio.trenotes.databinding.PrefBinding
import com.google.android.material.appbar.MaterialToolbar

/**
 * Options screen. The general page fills the settings container; a preference naming a page in
 * its fragment attribute (the view page) opens that page in its place, and back returns.
 * Callers start it for a result only to redraw on return.
 */
class OptionsActivity3 : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = PrefBinding.inflate(layoutInflater)
        setContentView(layout.root)
        findViewById<MaterialToolbar?>(R.id.toolbar)?.apply {
            setTitle(R.string.options)
            setNavigationOnClickListener { onBackPressed() }
        }
        // A recreated activity gets its pages back from the fragment manager.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, GeneralPreferenceFragment())
                .commit()
    }

    override fun onPreferenceStartFragment(caller: PreferenceFragmentCompat, pref: Preference): Boolean {
        val page = supportFragmentManager.fragmentFactory.instantiate(classLoader, pref.fragment ?: return false)
        page.arguments = pref.extras
        supportFragmentManager.beginTransaction()
            .replace(R.id.settings, page)
            .addToBackStack(null)
            .commit()
        return true
    }
}
