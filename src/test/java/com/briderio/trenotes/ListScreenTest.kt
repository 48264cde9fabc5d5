package com.briderio.trenotes

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListScreenTest {
    @Test
    fun newFileIsListedFirstAndOpensWithItsRoot() {
        val main = TestApp.startMain().get()
        val uri = TestApp.fileUri("Plans.tndx")
        val list = TestApp.newFile(main, "Plans", uri).get()

        assertTrue(File(uri.path!!).length() > 0)
        assertEquals(list.getString(R.string.deftitle), list.findViewById<TextView>(R.id.headerText).text.toString())
        val recent = main.findViewById<android.widget.ExpandableListView>(R.id.expandlist).expandableListAdapter
        assertEquals(uri, (recent.getChild(1, 0) as com.briderio.trenotes.filelist.RecentFileItem).fileUri)
    }

    @Test
    fun listFabAddsTopLevelItemsAndAnEmptyNameIsRefused() {
        val main = TestApp.startMain().get()
        val list = TestApp.newFile(main, "Tasks", TestApp.fileUri("Tasks.tndx")).get()
        TestApp.addTopItem(list, "First")
        TestApp.addTopItem(list, "Second")
        TestApp.addTopItem(list, "")
        assertTrue(TestApp.dialog<ItemEditFragment>(list).isAdded)
        assertEquals(listOf("First", "Second"), TestApp.rowNames(list))
    }
}
