package com.briderio.trenotes

import android.os.Looper
import android.widget.ExpandableListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnTheRecentFilesScreenInDemo() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.application is MainApplication)
        assertTrue(MainApplication.isDemo())
        val list = activity.findViewById<ExpandableListView>(R.id.expandlist)
        val adapter = list.expandableListAdapter
        val headers = (0 until adapter.groupCount).map {
            adapter.getGroupView(it, true, null, list).findViewById<TextView>(R.id.headerText).text.toString()
        }
        assertEquals(listOf(activity.getString(R.string.favourite), activity.getString(R.string.recentfiles)), headers)
    }
}
