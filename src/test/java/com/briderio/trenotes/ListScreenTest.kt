/*
 * Robolectric tests that drive the list editor end to end. Each test starts the main screen or
 * opens a file through an intent. It then acts on rows, popups, dialogs and toolbar items through
 * TestApp and the private helpers at the bottom, and checks both the visible row names and the
 * loaded file model. After each UI action the test calls TestApp.idle() so that queued main-looper
 * work runs before it asserts. Openings go through open(), which waits until the model holds a
 * loaded file; every other helper assumes that load has already happened.
 */
package com.briderio.trenotes

import com.briderio.trenotes.TestApp.itemAction
import com.briderio.trenotes.TestApp.waitFor
import com.briderio.trenotes.TestApp.model
import android.content.Intent
import android.graphics.Color
import android.view.ActionMode
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuAdapter
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.LineEditDialog
import com.briderio.utility.MessageDialog
import com.briderio.utility.QuestionDialog
import com.google.android.material.appbar.MaterialToolbar
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListScreenTest {
    @Test
    fun newFileIsListedFirstAndOpensWithItsRoot() {
        // get() on each ActivityController returns the started activity; the controllers are kept
        // where a test later pauses, stops and destroys the screen.
        val main = TestApp.startMain().get()
        val uri = TestApp.fileUri("Plans.tndx")
        val list = TestApp.newFile(main, "Plans", uri).get()

        // A non-empty file on disk shows that creating a new list writes it out at once, not only
        // on the first save.
        assertTrue(File(uri.path!!).length() > 0)
        assertEquals(list.getString(R.string.deftitle), list.findViewById<TextView>(R.id.headerText).text.toString())
        // Group 1, child 0 of the recent-files adapter is where the test expects the newest file
        // to be listed.
        val recent = main.findViewById<android.widget.ExpandableListView>(R.id.expandlist).expandableListAdapter
        assertEquals(uri, (recent.getChild(1, 0) as com.briderio.trenotes.filelist.RecentFileItem).fileUri)
    }

    @Test
    fun listFabAddsTopLevelItemsAndAnEmptyNameIsRefused() {
        val main = TestApp.startMain().get()
        val list = TestApp.newFile(main, "Tasks", TestApp.fileUri("Tasks.tndx")).get()
        TestApp.addTopItem(list, "First")
        TestApp.addTopItem(list, "Second")
        // An empty name must be refused: the editor dialog stays added and no third row appears.
        TestApp.addTopItem(list, "")
        assertTrue(TestApp.dialog<ItemEditFragment>(list).isAdded)
        assertEquals(listOf("First", "Second"), TestApp.rowNames(list))
    }

    @Test
    fun opensFromTheRecentListAndFromOtherAppsWithItsTree() {
        val main = TestApp.startMain().get()
        val uri = TestApp.fileUri("Home.tndx")
        // Destroying the first screen means the later openings each start a fresh ListEditActivity
        // for the same file.
        newList(main, "Home", "Kitchen", "Garden").pause().stop().destroy()

        val recent = main.findViewById<ExpandableListView>(R.id.expandlist)
        // performItemClick takes a flat row index, so the packed group 1 / child 0 position is
        // converted through getFlatListPosition, which counts the group header rows shown above
        // it.
        recent.performItemClick(null, recent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0)
        TestApp.idle()
        // Robolectric only records the intent that the main screen asked to start, so open()
        // launches it by hand and waits for the load.
        val fromRecent = open(shadowOf(main).nextStartedActivity)
        assertEquals(listOf("Kitchen", "Garden"), rows(fromRecent.get()))
        assertEquals(main.getString(R.string.deftitle), fromRecent.get().findViewById<TextView>(R.id.headerText).text.toString())
        fromRecent.pause().stop().destroy()

        // Explicit VIEW and EDIT intents for the same uri must both load the saved two-item tree.
        for (action in listOf(Intent.ACTION_VIEW, Intent.ACTION_EDIT)) {
            val other = open(Intent(action, uri).setClass(main, ListEditActivity::class.java))
            assertEquals(listOf("Kitchen", "Garden"), rows(other.get()))
            other.pause().stop().destroy()
        }
    }

    @Test
    fun anEncryptedFileAsksForItsPasswordAndRefusesAWrongOne() {
        val uri = TestApp.fileUri("Safe.tndx")
        val first = newList(TestApp.startMain().get(), "Safe", "Pin", "Code")
        // Mismatched entries "abc" and "abd" must raise a MessageDialog and leave the zip
        // unencrypted; matching entries encrypt it, which zip4j reports through isEncrypted.
        setPassword(first.get(), "abc", "abd")
        assertNotNull(TestApp.allFragments(first.get()).filterIsInstance<MessageDialog>().firstOrNull())
        assertFalse(ZipFile(File(uri.path!!)).isEncrypted)
        setPassword(first.get(), "abc", "abc")
        assertTrue(ZipFile(File(uri.path!!)).isEncrypted)
        first.pause().stop().destroy()

        // Opening an encrypted file shows LoginFragment2 instead of loading the tree.
        val list = TestApp.openList(TestApp.editIntent(uri)).get()
        val login = TestApp.dialog<LoginFragment2>(list)
        // Neither an empty password nor a wrong one closes the login dialog.
        for (pwd in listOf("", "wrong")) {
            login.requireView().findViewById<TextView>(R.id.pwdedit).text = pwd
            login.requireView().findViewById<View>(R.id.okbtn).performClick()
            TestApp.idle()
            assertTrue(login.isAdded)
        }
        // One press of Enter is one more try: a third wrong password would close the dialog.
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP))
            // ACTION_DOWN followed by ACTION_UP forms one full Enter press on the password field.
            login.requireView().findViewById<View>(R.id.pwdedit).dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_ENTER))
        TestApp.idle()
        assertTrue(login.isAdded)
        login.requireView().findViewById<TextView>(R.id.pwdedit).text = "abc"
        login.requireView().findViewById<View>(R.id.okbtn).performClick()
        // Loading finishes when the model's tndxFile is set, so the test waits for that rather
        // than just idling once.
        waitFor { model(list).tndxFile.value != null }
        assertFalse(login.isAdded)
        assertEquals(listOf("Pin", "Code"), rows(list))
    }

    @Test
    fun addSiblingAndAddChildPutTheItemInItsPlace() {
        val list = newList(TestApp.startMain().get(), "Add", "A", "B").get()
        // addChild on A puts A1 under A; addSibling on A then puts A2 next to A at top level, so
        // in the flat rows it comes after A's child A1.
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "A1")
        itemAction(list, 0, R.id.addSibling)
        TestApp.fillItemEdit(list, "A2")
        assertEquals(listOf("A", "A1", "A2", "B"), rows(list))

        // entrybtn switches the rows to a mode in which each row carries its own add buttons
        // (AddChild, addSibling).
        list.findViewById<View>(R.id.entrybtn).performClick()
        TestApp.idle()
        // Row 3 is B in A, A1, A2, B, so B1 becomes B's child and the last row. Row 1 is A1, so
        // A1b becomes its sibling under A, as the check on root.children[0] confirms.
        rowButton(list, 3, R.id.AddChild)
        TestApp.fillItemEdit(list, "B1")
        rowButton(list, 1, R.id.addSibling)
        TestApp.fillItemEdit(list, "A1b")
        assertEquals(listOf("A", "A1", "A1b", "A2", "B", "B1"), rows(list))
        assertEquals(listOf("A1", "A1b"), file(list).root!!.children[0].children.map { it.name })
    }

    @Test
    fun theItemEditorSetsEveryAttributeAndDeleteAsksFirst() {
        val list = newList(TestApp.startMain().get(), "Edit", "Wall", "Door").get()
        itemAction(list, 0, R.id.edit)
        val v = TestApp.dialog<ItemEditFragment>(list).requireView()
        v.findViewById<TextView>(R.id.nameEdit).text = "Paint wall"
        v.findViewById<View>(R.id.imgBtn).performClick()
        TestApp.idle()
        val icons = TestApp.dialog<IconListFragment>(list).requireView().findViewById<GridView>(R.id.imglist)
        icons.performItemClick(null, 3, 3)
        TestApp.idle()
        // Spinner index 4 is stored as priority 5, so priority is kept one above its spinner
        // index. The status spinner, progress bar and duration-type spinner values are stored
        // unchanged.
        v.findViewById<Spinner>(R.id.priority).setSelection(4)
        v.findViewById<Spinner>(R.id.statusType).setSelection(2)
        v.findViewById<SeekBar>(R.id.progress).progress = 60
        // The colour is delivered straight through the activity's colour callback instead of
        // through a picker dialog.
        list.onColorSelected(501, Color.RED)
        v.findViewById<CheckBox>(R.id.bold).isChecked = true
        v.findViewById<CheckBox>(R.id.italic).isChecked = true
        v.findViewById<View>(R.id.category).performClick()
        TestApp.idle()
        val cat = TestApp.dialog<CategoryEditFragment>(list).requireView()
        cat.findViewById<TextView>(R.id.nameedit).text = "House"
        // Confirming the category editor with the name "House" sets it as the item's category.
        TestApp.toolbarAction(cat, R.id.ok)
        v.findViewById<TextView>(R.id.tagEdit).text = "urgent"
        // addbtn turns the text in tagEdit into a tag; the only tag expected afterwards is
        // "urgent".
        v.findViewById<View>(R.id.addbtn).performClick()
        // Ticking the due-date box alone gives the item today's date, which is checked field by
        // field below.
        v.findViewById<CheckBox>(R.id.dueDateCheck).isChecked = true
        v.findViewById<TextView>(R.id.taskDurEdit).text = "3"
        v.findViewById<Spinner>(R.id.taskDurType).setSelection(1)
        v.findViewById<CheckBox>(R.id.remindCheck).isChecked = true
        TestApp.toolbarAction(v, R.id.ok)

        val item = file(list).root!!.children[0]
        assertEquals(listOf("Paint wall", "Door"), rows(list))
        // The grid's item at position 3 is an order index; getImageIdFromOrderIndex turns it into
        // the icon id stored on the item.
        assertEquals(model(list).icons.value!!.getImageIdFromOrderIndex(icons.adapter.getItem(3) as Int).toInt(), item.iconID)
        assertEquals(listOf(5, 2, 60, Color.RED, 1), listOf(item.priority, item.statusType, item.progress, item.textColour, item.durationType))
        assertTrue(item.bold && item.italic && item.isReminderSet)
        assertEquals("House", item.category!!.name)
        assertEquals(listOf("urgent"), item.tags.map { it.name })
        val today = com.briderio.utility.DateTime.today()
        assertEquals(listOf(today.year, today.month, today.day), item.taskDate!!.let { listOf(it.year, it.month, it.day) })
        assertEquals("3", item.taskDuration)
        // item is the object read before this second edit, so the null category checked below
        // shows that the existing item was changed in place. The test expects row 0 of the
        // category pick list to mean no category.
        itemAction(list, 0, R.id.edit)
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<View>(R.id.category).performClick()
        TestApp.idle()
        val cats = TestApp.dialog<CategoryEditFragment>(list).requireView().findViewById<ListView>(R.id.picklist)
        cats.performItemClick(cats.adapter.getView(0, null, cats), 0, 0)
        TestApp.idle()
        TestApp.fillItemEdit(list, "Paint wall")
        assertNull(item.category)

        val door = file(list).root!!.children[1].itemID
        // Delete asks first: the negative button keeps both rows, and only the positive button
        // removes Door, after which its id is no longer found in the file.
        itemAction(list, 1, R.id.delete)
        (TestApp.dialog<QuestionDialog>(list).dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
        assertEquals(listOf("Paint wall", "Door"), rows(list))
        itemAction(list, 1, R.id.delete)
        TestApp.clickPositive(TestApp.dialog<QuestionDialog>(list))
        assertEquals(listOf("Paint wall"), rows(list))
        assertNull(file(list).findItemByID(door))
    }

    @Test
    fun copiesAndMoveToAndCopyToPlaceItemsUnderTheirNewParent() {
        val list = newList(TestApp.startMain().get(), "Copy", "A", "B").get()
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "A1")
        itemAction(list, 0, R.id.createCopy)
        (TestApp.dialog<CopyItemDialog>(list).dialog as AlertDialog).listView.performItemClick(null, 1, 1)
        TestApp.idle()
        // No dialog is answered for this copy of A1; the expected rows show the copy placed right
        // after it.
        itemAction(list, 1, R.id.createCopy)
        assertEquals(listOf("A", "A1", "A1", "A", "B"), rows(list))
        val root = file(list).root!!
        assertEquals(listOf("A1"), root.children[1].children.map { it.name })

        // Row 4 is B; pick() takes the first "A1" in the picker, so B moves under the A1 of the
        // first A and leaves two top-level items.
        itemAction(list, 4, R.id.moveTo)
        pick(list, "A1")
        assertEquals(listOf("B"), root.children[0].children[0].children.map { it.name })
        assertEquals(listOf("A", "A"), root.children.map { it.name })
        itemAction(list, 1, R.id.copyTo)
        // Tapping the picker's header instead of a row makes root the target, so the copy of A1 is
        // appended as the last top-level item.
        TestApp.dialog<PickItemFragment>(list).requireView().findViewById<View>(R.id.headerText).performClick()
        TestApp.idle()
        assertEquals(listOf("A", "A", "A1"), root.children.map { it.name })
        assertEquals("A1", rows(list).last())

        // Moving A: its own (shown) children are not offered as its new parent.
        itemAction(list, 0, R.id.moveTo)
        assertEquals(listOf("A", "A1"), pickRows(list))
    }

    @Test
    fun rowsExpandCollapseSortRenameAndTakeTheirStatus() {
        val list = newList(TestApp.startMain().get(), "Tree", "Beta", "Alpha").get()
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Zed")
        // New children are appended, so Zed comes before Ann until sortName orders them inside
        // Beta.
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Ann")
        assertEquals(listOf("Beta", "Zed", "Ann", "Alpha"), rows(list))
        itemAction(list, 0, R.id.orderBy)
        popupAction(R.id.sortName)
        assertEquals(listOf("Beta", "Ann", "Zed", "Alpha"), rows(list))

        // The level image on a parent row toggles its children; expandAll then shows all four rows
        // and collapseAll hides them again.
        rowButton(list, 0, R.id.levelImg)
        assertEquals(listOf("Beta", "Alpha"), rows(list))
        TestApp.toolbarAction(list.window.decorView, R.id.expandAll)
        assertEquals(4, rows(list).size)
        TestApp.toolbarAction(list.window.decorView, R.id.collapseAll)
        assertEquals(listOf("Beta", "Alpha"), rows(list))

        // The header popup sorts the top level: sortName gives Alpha, Beta, and sortAsc then flips
        // the order to descending.
        headerAction(list, R.id.sortName)
        assertEquals(listOf("Alpha", "Beta"), rows(list))
        headerAction(list, R.id.sortAsc)
        assertEquals(listOf("Beta", "Alpha"), rows(list))
        headerAction(list, R.id.rename)
        val rename = TestApp.dialog<LineEditDialog>(list)
        rename.dialog!!.findViewById<TextView>(R.id.edit1).text = "Garden"
        TestApp.clickPositive(rename)
        assertEquals("Garden", list.findViewById<TextView>(R.id.headerText).text.toString())

        // Ticking Alpha's checkbox sets its progress to 100.
        rowButton(list, 1, R.id.ItemCheckbox)
        assertEquals(100, file(list).root!!.children[1].progress)
        itemAction(list, 0, R.id.edit)
        // Beta is given status type 2 before its row's progress bar is tapped; the ProgressDialog
        // slider value 40 is then written to the item.
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<Spinner>(R.id.statusType).setSelection(2)
        TestApp.fillItemEdit(list, "Beta")
        rowButton(list, 0, R.id.ItemProgressBar)
        val prg = TestApp.dialog<ProgressDialog>(list)
        prg.dialog!!.findViewById<SeekBar>(R.id.prgCtrl).progress = 40
        TestApp.clickPositive(prg)
        assertEquals(40, file(list).root!!.children[0].progress)

        list.findViewById<View>(R.id.entrybtn).performClick()
        TestApp.idle()
        assertNotNull(lv(list).adapter.getView(0, null, lv(list)).findViewById<View>(R.id.AddChild))
        // In entry mode the search item is hidden from the toolbar.
        assertFalse(list.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.search).isVisible)
    }

    @Test
    fun aSavedTreeComesBackFromTheFile() {
        val uri = TestApp.fileUri("Keep.tndx")
        val first = newList(TestApp.startMain().get(), "Keep", "One", "Two")
        val list = first.get()
        itemAction(list, 0, R.id.addChild)
        // Child goes under One, so the later edit at row 2 (after One and Child) targets Two.
        TestApp.fillItemEdit(list, "Child")
        itemAction(list, 2, R.id.edit)
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<Spinner>(R.id.priority).setSelection(2)
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<CheckBox>(R.id.bold).isChecked = true
        TestApp.fillItemEdit(list, "Two")
        // sortName followed by sortAsc sorts top-level items by name, descending: Two, then One
        // and its Child. The reload checks this as childrenSort 0 and sortAscending false.
        headerAction(list, R.id.sortName)
        headerAction(list, R.id.sortAsc)
        // The file bytes are captured before savenow so the check below can show that the save
        // rewrote the file.
        val before = File(uri.path!!).readBytes()
        TestApp.toolbarAction(list.window.decorView, R.id.savenow)
        assertFalse(before.contentEquals(File(uri.path!!).readBytes()))
        headerAction(list, R.id.rename)
        TestApp.dialog<LineEditDialog>(list).dialog!!.findViewById<TextView>(R.id.edit1).text = "Kept"
        TestApp.clickPositive(TestApp.dialog<LineEditDialog>(list))
        // The rename comes after the explicit save, so "Kept" can only be read back if closing the
        // screen also stores pending changes.
        first.pause().stop().destroy()

        val again = open(TestApp.editIntent(uri)).get()
        assertEquals(listOf("Two", "One", "Child"), rows(again))
        assertEquals("Kept", again.findViewById<TextView>(R.id.headerText).text.toString())
        val root = file(again).root!!
        assertEquals(0, root.childrenSort)
        assertFalse(root.sortAscending)
        // Spinner index 2 comes back as priority 3, the same one-above mapping as in the editor
        // test.
        assertEquals(3, root.children[0].priority)
        assertTrue(root.children[0].bold)
    }

    @Test
    fun inDemoAFileOverTenItemsIsReadOnlyAndTheEleventhAddLocksIt() {
        // With more than ten items the file opens read-only: the save item is hidden and the FAB
        // opens no item editor.
        val big = makeFile("Big.tndx", 11)
        val full = open(TestApp.editIntent(big))
        assertTrue(file(full.get()).readOnly)
        assertFalse(saveShown(full.get()))
        full.get().findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        assertTrue(TestApp.allFragments(full.get()).none { it is ItemEditFragment })
        full.pause().stop().destroy()

        val ten = makeFile("Ten.tndx", 10)
        val list = open(TestApp.editIntent(ten))
        assertTrue(saveShown(list.get()))
        // Adding an eleventh item to a ten-item file shows the demonosave snackbar and hides the
        // save item. Reopening still gives ten rows, so the eleventh item was never written.
        TestApp.addTopItem(list.get(), "Eleven")
        assertEquals(list.get().getString(R.string.demonosave),
            list.get().findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertFalse(saveShown(list.get()))
        list.pause().stop().destroy()
        assertEquals(10, rows(open(TestApp.editIntent(ten)).get()).size)
    }

    @Test
    fun inDemoDeletingTheEleventhItemMakesTheFileWritableAgain() {
        val uri = makeFile("Over.tndx", 10)
        val ctl = open(TestApp.editIntent(uri))
        TestApp.addTopItem(ctl.get(), "Eleven")
        assertTrue(file(ctl.get()).readOnly)
        // Row 10 is the eleventh item. Deleting it clears readOnly, and the edit that follows is
        // saved, as the reopened first row shows.
        itemAction(ctl.get(), 10, R.id.delete)
        TestApp.clickPositive(TestApp.dialog<QuestionDialog>(ctl.get()))
        assertFalse(file(ctl.get()).readOnly)
        itemAction(ctl.get(), 0, R.id.edit)
        TestApp.fillItemEdit(ctl.get(), "First")
        ctl.pause().stop().destroy()
        assertEquals("First", rows(open(TestApp.editIntent(uri)).get())[0])
    }

    @Test
    fun aChildRowStartsRightOfItsParentAndTheLevelIndicatorShowsWhole() {
        val list = newList(TestApp.startMain().get(), "Depth", "Parent").get()
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Kid")
        val (parent, kid) = (0..1).map { pos ->
            lv(list).adapter.getView(pos, null, lv(list)).apply {
                // Row views built by getView are never laid out by a parent here, so each is
                // measured at an exact 1000 px width with free height and then laid out, which
                // makes left and width meaningful.
                measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                layout(0, 0, 1000, measuredHeight)
            }
        }
        val level = parent.findViewById<android.widget.ImageView>(R.id.levelImg)
        // The level indicator must be at least as wide as its padding plus its drawable's natural
        // width, so the image is not clipped.
        assertTrue(level.width >= level.paddingLeft + level.drawable.intrinsicWidth + level.paddingRight)
        // Each text view's left is counted in its container's parent by adding the container's
        // left; the child's text must start further right than its parent's.
        assertTrue(kid.findViewById<View>(R.id.textView01).let { it.left + (it.parent as View).left } >
            parent.findViewById<View>(R.id.textView01).let { it.left + (it.parent as View).left })
    }

    /**
     * The !! holds only after a load has finished, which open() and TestApp.newFile are relied on
     * to ensure.
     */
    private fun file(list: ListEditActivity) = model(list).tndxFile.value!!
    private fun lv(list: ListEditActivity) = list.findViewById<ListView>(R.id.itemlist)
    private fun rows(list: ListEditActivity) = TestApp.rowNames(list)
    private fun saveShown(list: ListEditActivity) =
        list.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.savenow).isVisible

    /**
     * This waits until the model has a loaded file, so callers can read rows and the model at
     * once.
     */
    private fun open(intent: Intent): ActivityController<ListEditActivity> =
        TestApp.openList(intent).also { c -> waitFor { model(c.get()).tndxFile.value != null } }

    /**
     * Creates "<name>.tndx" through the main screen and adds each of items as a top-level item in
     * the given order.
     */
    private fun newList(main: MainActivity, name: String, vararg items: String): ActivityController<ListEditActivity> {
        val c = TestApp.newFile(main, name, TestApp.fileUri("$name.tndx"))
        items.forEach { TestApp.addTopItem(c.get(), it) }
        return c
    }

    /** A file of [count] top-level items written through DataFile9, as an older session would. */
    private fun makeFile(name: String, count: Int): android.net.Uri {
        val uri = TestApp.fileUri(name)
        val df = DataFile9()
        df.createNewFile(RuntimeEnvironment.getApplication())
        (1..count).forEach { df.addItem(StdItem3().apply { this.name = "Item $it" }.also { i -> df.root!!.add(i) }) }
        df.saveAs(RuntimeEnvironment.getApplication(), uri)
        df.close()
        return uri
    }

    private fun rowButton(list: ListEditActivity, pos: Int, id: Int) {
        // A fresh row view is built from the adapter for the given position instead of looking up
        // the on-screen child, so no layout pass is needed.
        lv(list).adapter.getView(pos, null, lv(list)).findViewById<View>(id).performClick()
        TestApp.idle()
    }

    /** Taps [id] in the latest popup menu (header popup, order menu), submenus included. */
    private fun popupAction(id: Int) {
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        ((popup.contentView as ListView).adapter as MenuAdapter).adapterMenu.performIdentifierAction(id, 0)
        TestApp.idle()
    }

    private fun headerAction(list: ListEditActivity, id: Int) {
        // Clicking the title layout opens the header popup that popupAction then acts on.
        list.findViewById<View>(R.id.titlelayout).performClick()
        TestApp.idle()
        popupAction(id)
    }

    private fun pickRows(list: ListEditActivity): List<String> {
        val picker = TestApp.dialog<PickItemFragment>(list).requireView().findViewById<ListView>(R.id.itemList)
        // The picker's adapter holds StdItem3 objects, so its names are listed in display order.
        return (0 until picker.adapter.count).map { (picker.adapter.getItem(it) as StdItem3).name }
    }

    private fun pick(list: ListEditActivity, name: String) {
        val picker = TestApp.dialog<PickItemFragment>(list).requireView().findViewById<ListView>(R.id.itemList)
        // indexOf gives the first row with that name, so when names repeat the earliest one is
        // picked.
        val pos = pickRows(list).indexOf(name)
        picker.performItemClick(null, pos, picker.adapter.getItemId(pos))
        TestApp.idle()
    }

    private fun setPassword(list: ListEditActivity, pwd: String, again: String) {
        // Opens the change-password dialog, fills both new-password fields and confirms with its
        // toolbar OK.
        TestApp.toolbarAction(list.window.decorView, R.id.setPwd)
        val chg = TestApp.dialog<ChangePasswordFragment>(list).requireView()
        chg.findViewById<TextView>(R.id.newPwdEdit01).text = pwd
        chg.findViewById<TextView>(R.id.newPwdEdit02).text = again
        TestApp.toolbarAction(chg, R.id.ok)
    }
}
