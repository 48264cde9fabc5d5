/*
 * Shows IconListFragment as this activity's content and passes it the launch extras with
 * IsActivity set to true.
 */
package com.briderio.trenotes

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Hosts [IconListFragment] in a frame.
 */
class IconListActivity : AppCompatActivity() {
    override fun onCreate(sis: Bundle?) {
        super.onCreate(sis)
        setContentView(R.layout.frame1)
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would make a duplicate.
        if (sis == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.rootlayout, IconListFragment().apply {
                    // The launching intent must carry extras, or !! throws.
                    arguments = Bundle(intent.extras!!).apply {
                        putBoolean("IsActivity", true)
                    }
                })
                .commit()
    }
}
