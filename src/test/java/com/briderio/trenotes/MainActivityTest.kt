/*
 * Checks how MainActivity starts in demo mode under Robolectric. The first test launches with no
 * key-check handler installed, so nothing is started for a result, and reads the headers of the
 * expandable list's groups. The second test registers an activity for the CHECKKEY action so that
 * startup asks it for a result. It then answers with a wrong LicenseKey and checks for the bad-key
 * toast and that demo status holds both in MainApplication and in Configs.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.widget.ExpandableListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsOnTheRecentFilesScreenInDemo() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the work posted during setup before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.application is MainApplication)
        assertTrue(MainApplication.isDemo())
        // Null means no activity was started for a result, because nothing resolves the key-check
        // action.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
        val list = activity.findViewById<ExpandableListView>(R.id.expandlist)
        val adapter = list.expandableListAdapter
        // Each header is built through the adapter with a null convertView, so each group gets a
        // fresh view and its headerText shows the label in group order.
        val headers = (0 until adapter.groupCount).map {
            adapter.getGroupView(it, true, null, list).findViewById<TextView>(R.id.headerText).text.toString()
        }
        assertEquals(listOf(activity.getString(R.string.favourite), activity.getString(R.string.recentfiles)), headers)
    }

    @Test
    fun aKeyAppThatAnswersAWrongKeyLeavesTheAppInDemo() {
        val keyApp = ComponentName("com.example.keyapp", "com.example.keyapp.Check")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).apply {
            addActivityIfNotPresent(keyApp)
            // The DEFAULT category lets an implicit intent for this action resolve to keyApp.
            addIntentFilterForActivity(keyApp, IntentFilter("com.briderio.trenoteskey.action.CHECKKEY").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val asked = shadowOf(activity).nextStartedActivityForResult
        // Feeds back RESULT_OK with a LicenseKey that is not a valid key, as keyApp would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("LicenseKey", "not-a-key"))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(activity.getString(R.string.badkey), ShadowToast.getTextOfLatestToast())
        assertTrue(MainApplication.isDemo())
        assertTrue(Configs(activity).getDemoStatus())
    }
}
