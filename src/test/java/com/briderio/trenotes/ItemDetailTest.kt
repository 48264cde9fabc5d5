/*
 * Drives the list editor through Robolectric the way a user would. Tapping an item row opens its
 * detail dialog, whose rows open the priority, tag, category and colour editors. The attribute
 * dialog applies values down a branch or across the top level, the arrange dialog drags items as
 * siblings or children, and reminders schedule alarms whose notifications the tests fire by hand.
 * Private helpers wrap each gesture and mostly call TestApp.idle after it, so the next step sees
 * its effects. Several tests destroy the controller and reopen the same file Uri to check what was
 * saved.
 */
package com.briderio.trenotes

import com.briderio.trenotes.TestApp.views
import com.briderio.trenotes.TestApp.itemAction
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat
import com.briderio.trenotes.options.OptionsActivity3
import com.briderio.trenotes.options.ViewPreferenceFragment
import com.briderio.utility.DateTime
import com.briderio.utility.DateUtility
import com.google.android.material.appbar.MaterialToolbar
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.mobeta.android.dslv.DragSortListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ItemDetailTest {
    /** [ctl] once its file has loaded (that runs on Dispatchers.IO). */
    private fun loaded(ctl: ActivityController<ListEditActivity>) = ctl.also { TestApp.waitForFile(it.get()) }

    /**
     * Each call starts a fresh main activity and creates the file at a Uri derived from name, so
     * reopening with TestApp.fileUri of the same name finds the saved data.
     */
    private fun newList(name: String) = TestApp.newFile(TestApp.startMain().get(), name, TestApp.fileUri("$name.tndx"))

    /**
     * Items go in one by one through TestApp.addTopItem, so the rows appear in argument order; the
     * tests rely on this when they address rows by index.
     */
    private fun listWith(name: String, vararg items: String): ListEditActivity {
        val list = newList(name).get()
        items.forEach { TestApp.addTopItem(list, it) }
        return list
    }

    /**
     * Reads the file held by the activity's ListViewModel; the !! throws if the file has not
     * loaded yet, which is why reopened lists pass through loaded first.
     */
    private fun file(list: ListEditActivity) = ViewModelProvider(list)[ListViewModel::class.java].tndxFile.value!!
    /**
     * Searches only the top-level children, and first throws if no child has that name, so nested
     * items must be reached through their parent's children.
     */
    private fun item(list: ListEditActivity, name: String) = file(list).root!!.children.first { it.name == name }

    /** The toolbar's back arrow in [v]. */
    private fun back(v: View) {
        // The navigation icon is not a view with its own id, so the arrow is found below as the
        // ImageButton whose drawable is that same icon object.
        val tb = v.findViewById<MaterialToolbar>(R.id.toolbar)
        views(tb).filterIsInstance<ImageButton>().first { it.drawable === tb.navigationIcon }.performClick()
        TestApp.idle()
    }

    private fun tap(lv: android.widget.AbsListView, pos: Int) {
        // The row view is built fresh from the adapter and passed in with the adapter's own id, so
        // the click listener sees the same arguments as a real tap on row pos.
        lv.performItemClick(lv.adapter.getView(pos, null, lv), pos, lv.adapter.getItemId(pos))
        TestApp.idle()
    }

    /** Taps row [pos] of the list: the item detail opens. */
    private fun detail(list: ListEditActivity, pos: Int): ItemViewFragment {
        tap(list.findViewById(R.id.itemlist), pos)
        return TestApp.dialog(list)
    }

    /** The texts of the detail's rows, top to bottom. */
    private fun detailTexts(v: ItemViewFragment): List<String> {
        val lv = v.requireView().findViewById<ListView>(R.id.itemlist)
        // Only visible TextViews are collected, flattened across rows, so each row adds its label
        // and then its value, for example "Priority" followed by "3", and rows with hidden texts
        // add nothing.
        return (0 until lv.adapter.count).flatMap { i ->
            views(lv.adapter.getView(i, null, lv)).filter { it is TextView && it.visibility == View.VISIBLE }
                .map { (it as TextView).text.toString() }.toList()
        }
    }

    /** Taps the detail row titled [title]. */
    private fun tapRow(v: ItemViewFragment, title: Int) {
        val lv = v.requireView().findViewById<ListView>(R.id.itemlist)
        // Matches the row by comparing its titleView text with the string resource; first throws
        // NoSuchElementException if no row carries that title.
        tap(lv, (0 until lv.adapter.count).first { i ->
            lv.adapter.getView(i, null, lv).findViewById<TextView>(R.id.titleView)?.text.toString() == v.getString(title)
        })
    }

    /** Types [name] in the open category editor and taps OK. */
    private fun category(list: ListEditActivity, name: String) {
        // The category editor is the dialog the preceding click opened; setting the name and
        // pressing OK creates and assigns that category.
        val cate = TestApp.dialog<CategoryEditFragment>(list).requireView()
        cate.findViewById<TextView>(R.id.nameedit).text = name
        TestApp.toolbarAction(cate, R.id.ok)
    }

    /** Taps the colour at [pos] in the colour picker and Select; returns that colour. */
    private fun pickColour(list: ListEditActivity, pos: Int): Int {
        val dlg = TestApp.dialog<ColorPickerDialog>(list).dialog as AlertDialog
        // The picker's grid lives inside the AlertDialog, so it is looked up in the dialog's
        // window using the picker library's own ids.
        val grid = dlg.findViewById<GridView>(com.jaredrummler.android.colorpicker.R.id.gridView)!!
        grid.adapter.getView(pos, null, grid).findViewById<View>(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick()
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
        // The adapter item at pos is the colour value itself, which the caller later compares with
        // the saved textColour.
        return grid.adapter.getItem(pos) as Int
    }

    @Test
    fun tappingARowShowsTheItemAndItsFieldsAreEditedFromTheDetail() {
        val ctl = newList("Detail")
        val list = ctl.get()
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        val edit = TestApp.dialog<ItemEditFragment>(list).requireView()
        edit.findViewById<TextView>(R.id.noteEdit).text = "milk, eggs"
        // Spinner position 2 is shown as priority "3" in the detail below, so positions map to
        // priorities one higher.
        edit.findViewById<Spinner>(R.id.priority).setSelection(2)
        edit.findViewById<TextView>(R.id.tagEdit).text = "home"
        edit.findViewById<View>(R.id.addbtn).performClick()
        // Ticking the due date without picking one leaves it at today, which the detail shows as
        // the full date of DateTime.today().
        edit.findViewById<CheckBox>(R.id.dueDateCheck).isChecked = true
        edit.findViewById<TextView>(R.id.taskDurEdit).text = "2"
        edit.findViewById<View>(R.id.category).performClick()
        TestApp.idle()
        category(list, "Errands")
        TestApp.fillItemEdit(list, "Shop")

        // The detail rows come out as label and value pairs in this order, and the note is shown
        // separately in noteview rather than as a row.
        val view = detail(list, 0)
        val today = DateUtility.formatFullDate(list, DateTime.today().time)
        assertEquals(listOf("Priority", "3", "Category", "Errands", "Tags", "home", "Due", today,
            "Duration", "2 minutes", "Created", today), detailTexts(view))
        assertEquals("milk, eggs", view.requireView().findViewById<TextView>(R.id.noteview).text.toString())

        tapRow(view, R.string.priority)
        val prio = TestApp.dialog<PriorityDialog>(list).dialog as AlertDialog
        // Row 6 of the priority list yields priority 7, the same offset of one seen with the
        // spinner above.
        tap(prio.listView, 6)
        tapRow(view, R.string.tags)
        val tags = TestApp.dialog<TagEditFragment>(list).requireView()
        tags.findViewById<TextView>(R.id.nameedit).text = "work"
        TestApp.toolbarAction(tags, R.id.ok)
        tapRow(view, R.string.category)
        // Tapping the first row of the category picklist leaves the item with no category, which
        // is why "Errands" disappears from the detail and the saved category is null.
        tap(TestApp.dialog<CategoryEditFragment>(list).requireView().findViewById(R.id.picklist), 0)
        // The first five texts show the new priority and both tags; the category pair no longer
        // sits between them.
        assertEquals(listOf("Priority", "7", "Tags", "home", "work"), detailTexts(view).subList(0, 5))
        assertFalse(detailTexts(view).contains("Errands"))

        view.requireView().findViewById<View>(R.id.edititembtn).performClick()
        TestApp.idle()
        val edit2 = TestApp.dialog<ItemEditFragment>(list).requireView()
        edit2.findViewById<View>(R.id.textColourBtn).performClick()
        TestApp.idle()
        val colour = pickColour(list, 3)
        TestApp.fillItemEdit(list, "Shopping")
        // Renaming in the editor updates the header of the detail that is still open behind it.
        assertEquals("Shopping", view.requireView().findViewById<TextView>(R.id.headerText).text.toString())

        view.requireView().findViewById<View>(R.id.sharebtn).performClick()
        // The started intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, so
        // the share content is read from the inner intent.
        val share = shadowOf(list).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("Shopping" to "milk, eggs", share.getStringExtra(Intent.EXTRA_SUBJECT) to share.getStringExtra(Intent.EXTRA_TEXT))

        // Closing the detail with the back arrow returns to the list, whose only row now carries
        // the new name.
        back(view.requireView())
        assertEquals(listOf("Shopping"), TestApp.rowNames(list))
        // Destroying the activity saves the file; it is then reopened from the same Uri and read
        // only after loaded has waited for it.
        ctl.pause().stop().destroy()
        val saved = item(loaded(TestApp.openList(TestApp.editIntent(TestApp.fileUri("Detail.tndx")))).get(), "Shopping")
        // Each value set through the detail and editor must survive the round trip: priority 7,
        // the picked colour, and no category.
        assertEquals(listOf(7, colour, null), listOf(saved.priority, saved.textColour, saved.category))
        assertEquals(listOf("home", "work"), saved.tags.map { it.name })
    }

    /** Taps [id] in the open androidx PopupMenu, which lives in a window of its own. */
    private fun popupItem(id: Int) {
        val g = Class.forName("android.view.WindowManagerGlobal")
        // Reads the root views of every window through reflection on WindowManagerGlobal, because
        // the popup menu is not inside the activity's view tree.
        val roots = g.getDeclaredField("mViews").apply { isAccessible = true }.get(g.getMethod("getInstance").invoke(null)) as List<*>
        // Maps each row of a ListView to the id of its MenuItem, giving null for rows that are not
        // menu items.
        val ids = { l: ListView -> (0 until l.adapter.count).map { (l.adapter.getItem(it) as? MenuItem)?.itemId } }
        // The last matching ListView is taken, so the most recently opened popup wins over any
        // older one that holds the same id.
        val lv = roots.flatMap { views(it as View).toList() }.filterIsInstance<ListView>().last { id in ids(it) }
        tap(lv, ids(lv).indexOf(id))
    }

    @Test
    fun attributesApplyToAnItemsChildrenDownTheBranchAndToTheTopLevel() {
        val list = listWith("Attr", "Home", "Work")
        // Row 0 is Home; the child Kitchen is added under it, and then Sink under Kitchen, found
        // by name because the row index shifts as children appear.
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Kitchen")
        itemAction(list, TestApp.rowNames(list).indexOf("Kitchen"), R.id.addChild)
        TestApp.fillItemEdit(list, "Sink")
        // Applying to row 0 with applyChild ticked sets the priority on the item's descendants
        // only; Home itself keeps 10.
        itemAction(list, 0, R.id.applyAttr)
        var attr = TestApp.dialog<SetAttrFragment>(list).requireView()
        attr.findViewById<CheckBox>(R.id.attrPriority).isChecked = true
        attr.findViewById<Spinner>(R.id.priority).setSelection(4)
        attr.findViewById<CheckBox>(R.id.applyChild).isChecked = true
        TestApp.toolbarAction(attr, R.id.ok)
        val home = item(list, "Home")
        val kitchen = home.children.single()
        // Spinner position 4 becomes priority 5 on Kitchen and Sink, while Home and the untouched
        // Work keep 10.
        assertEquals(listOf(10, 5, 5, 10), listOf(home, kitchen, kitchen.children.single(), item(list, "Work")).map { it.priority })

        // The title bar's popup offers applyAttr for the whole list; this applies to top-level
        // items only, so Home and Work become bold and Kitchen does not.
        list.findViewById<View>(R.id.titlelayout).performClick()
        popupItem(R.id.applyAttr)
        attr = TestApp.dialog<SetAttrFragment>(list).requireView()
        attr.findViewById<CheckBox>(R.id.attrBold).isChecked = true
        attr.findViewById<android.widget.Switch>(R.id.boldBtn).isChecked = true
        TestApp.toolbarAction(attr, R.id.ok)
        assertEquals(listOf(true, false, true), listOf(home, kitchen, item(list, "Work")).map { it.bold })
    }

    @Test
    fun iconsArePickedInTheEditorAndInAttributesWithTheFavouritesFirst() {
        val list = listWith("Icons")
        TestApp.toolbarAction(list.window.decorView, R.id.options)
        // The options screen is started for a result, so it is built by hand from that intent to
        // act inside it.
        val opts = Robolectric.buildActivity(OptionsActivity3::class.java, shadowOf(list).nextStartedActivityForResult.intent).setup().get()
        TestApp.idle()
        // Re-reads the preferences each time, because the screen in R.id.settings changes after
        // opening the view sub-screen.
        fun prefs() = (opts.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat).preferenceScreen.let { s -> (0 until s.preferenceCount).map { s.getPreference(it) } }
        prefs().first { it.fragment == ViewPreferenceFragment::class.java.name }.performClick()
        TestApp.idle()
        prefs().first { it.title == list.getString(R.string.pref_favicons) }.performClick()
        val fav = Robolectric.buildActivity(FavIconActivity::class.java, shadowOf(opts).nextStartedActivity).setup().get()
        val favGrid = fav.findViewById<GridView>(R.id.imglist)
        // Grid positions 5 and 9 are marked as favourites before OK saves them.
        listOf(5, 9).forEach { tap(favGrid, it) }
        TestApp.toolbarAction(fav.window.decorView, R.id.ok)
        assertTrue(fav.isFinishing)

        // A separate ItemIcons loaded from the same raw resource supplies the icon order the grid
        // should use, so the expected ids are computed and not hard-coded.
        val icons = ItemIcons(false).apply { loadOrders(list.resources.openRawResource(R.raw.iconsgroups)) }
        fun pick(pos: Int): Int {
            val grid = TestApp.dialog<IconListFragment>(list).requireView().findViewById<GridView>(R.id.imglist)
            // The favourites must fill the first two cells, as the orders at indices 5 and 9 in
            // that sequence.
            assertEquals(listOf(5, 9).map { icons.orders[it].toInt() }, listOf(grid.adapter.getItem(0), grid.adapter.getItem(1)))
            tap(grid, pos)
            // The stored icon id is ItemIcons.FIRSTICON plus the order value, so grid cell 1 maps
            // to favourite 9 and cell 0 to favourite 5.
            return ItemIcons.FIRSTICON + icons.orders[if (pos == 0) 5 else 9]
        }
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<View>(R.id.imgBtn).performClick()
        TestApp.idle()
        val second = pick(1)
        TestApp.fillItemEdit(list, "Star")
        assertEquals(second, item(list, "Star").iconID)

        list.findViewById<View>(R.id.titlelayout).performClick()
        popupItem(R.id.applyAttr)
        val attr = TestApp.dialog<SetAttrFragment>(list).requireView()
        attr.findViewById<View>(R.id.imgBtn).performClick()
        TestApp.idle()
        val first = pick(0)
        // Picking an icon in the attribute dialog ticks its attrIcon box, so pressing OK applies
        // the icon without a separate tick.
        assertTrue(attr.findViewById<CheckBox>(R.id.attrIcon).isChecked)
        TestApp.toolbarAction(attr, R.id.ok)
        assertEquals(first, item(list, "Star").iconID)

        // IconListActivity opened on its own with the Selection extra reports its pick through the
        // result code.
        val host = Robolectric.buildActivity(IconListActivity::class.java, Intent().putExtra("Selection", second)).setup().get()
        tap(host.findViewById<GridView>(R.id.imglist), 0)
        // The result code is the picked icon id plus one: cell 0 is the first favourite, so the
        // code is first + 1.
        assertEquals(first + 1, shadowOf(host).resultCode)
        assertTrue(host.isFinishing)
    }

    @Test
    fun arrangeDropsAsSiblingAndAsChildAndTheNewOrderIsSaved() {
        val ctl = newList("Arrange")
        val list = ctl.get()
        // Rows start as Cherry, Apple, Banana, in the order they were added.
        listOf("Cherry", "Apple", "Banana").forEach { TestApp.addTopItem(list, it) }
        TestApp.toolbarAction(list.window.decorView, R.id.arrange)
        val arr = TestApp.dialog<TreeArrangeFragment>(list).requireView()
        val drag = arr.findViewById<DragSortListView>(R.id.draglist)
        TestApp.toolbarAction(arr, R.id.dropsibling)
        // With drop as sibling, moving row 2 to row 0 brings Banana to the top: Banana, Cherry,
        // Apple.
        drag.moveItem(2, 0)
        assertEquals(listOf("Banana", "Cherry", "Apple"), (0 until drag.adapter.count).map { (drag.adapter.getItem(it) as StdItem3).name })
        TestApp.toolbarAction(arr, R.id.dropchild)
        // Choosing dropchild is stored in Configs, so isDropAsSibling becomes false at once.
        assertFalse(Configs(list).isDropAsSibling)
        // Dropping row 2 (Apple) onto row 1 (Cherry) makes Apple a child of Cherry, leaving two
        // top-level rows.
        drag.moveItem(2, 1)
        back(arr)
        assertEquals(listOf("Banana", "Cherry"), TestApp.rowNames(list))

        ctl.pause().stop().destroy()
        // After a save and reopen, the saved tree keeps both the new order and the new nesting.
        val root = file(loaded(TestApp.openList(TestApp.editIntent(TestApp.fileUri("Arrange.tndx")))).get()).root!!
        assertEquals(listOf("Banana", "Cherry"), root.children.map { it.name })
        assertEquals(listOf("Apple"), root.children[1].children.map { it.name })
    }

    /** FAB, the reminder ticked in the item editor (it starts at now), [pick] on the editor, [name] and OK. */
    private fun remind(list: ListEditActivity, name: String, pick: (View) -> Unit = {}) {
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        // Only the reminder box is ticked; the date is left as it starts unless pick changes it.
        TestApp.dialog<ItemEditFragment>(list).requireView().let { it.findViewById<CheckBox>(R.id.remindCheck).isChecked = true; pick(it) }
        TestApp.fillItemEdit(list, name)
    }

    /**
     * Adds days to today's date by calendar field, so month ends roll over correctly.
     */
    private fun inDays(days: Int) = DateTime.today().apply { add(java.util.Calendar.DAY_OF_MONTH, days) }

    /** Picks [date] as the reminder date in the item editor [edit]. */
    private fun remindDate(list: ListEditActivity, edit: View, date: DateTime) {
        edit.findViewById<View>(R.id.remindDateBtn).performClick()
        TestApp.idle()
        val picker = TestApp.dialog<com.briderio.utility.DatePickerFragment>(list).dialog as android.app.DatePickerDialog
        // The picker is set to the date's fields directly and its positive button confirms, as a
        // user tap would.
        picker.updateDate(date.year, date.month, date.day)
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
    }

    /** The scheduled alarm goes off; returns the notification it posts. */
    private fun fire(list: ListEditActivity): Notification {
        // Exactly one alarm must be pending; single throws if none or more than one is scheduled.
        val alarm = shadowOf(list.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The alarm's PendingIntent must target ReminderAction, which posts the notification when
        // sent.
        assertEquals(ReminderAction::class.java.name, shadowOf(alarm.operation!!).savedIntent.component!!.className)
        // Sending the PendingIntent stands in for the alarm going off; the newest notification
        // afterwards is the one it posted.
        alarm.operation!!.send()
        TestApp.idle()
        return shadowOf(list.getSystemService(NotificationManager::class.java)).allNotifications.last()
    }

    private fun remindedItem(name: String): Pair<ActivityController<ListEditActivity>, Notification> {
        val ctl = newList("Remind")
        remind(ctl.get(), name)
        return ctl to fire(ctl.get())
    }

    @Test
    fun aReminderSchedulesAnAlarmWhoseNotificationOpensTheItem() {
        val (ctl, note) = remindedItem("Call Bob")
        val list = ctl.get()
        assertEquals("AnTreNotes01", note.channelId)
        assertEquals("Call Bob", shadowOf(note).contentTitle)
        val open = shadowOf(note.contentIntent).savedIntent
        assertEquals(ListEditActivity::class.java.name, open.component!!.className)
        // Delivering the content intent to the running activity opens that item's detail, and the
        // reminder is cleared once shown.
        ctl.newIntent(open)
        TestApp.idle()
        assertEquals("Call Bob", TestApp.dialog<ItemViewFragment>(list).requireView().findViewById<TextView>(R.id.headerText).text.toString())
        assertFalse(item(list, "Call Bob").isReminderSet)
    }

    @Test
    fun dismissingAReminderNotificationClearsTheReminder() {
        val (ctl, note) = remindedItem("Water plants")
        assertTrue(item(ctl.get(), "Water plants").isReminderSet)
        // Sending the delete intent, as swiping the notification away does, clears the item's
        // reminder.
        note.deleteIntent.send()
        TestApp.idle()
        assertFalse(item(ctl.get(), "Water plants").isReminderSet)
    }

    @Test
    fun onlyTickedAttributesAreAppliedAndCancellingAppliesNothing() {
        val list = listWith("Rules", "Home")
        itemAction(list, 0, R.id.addChild)
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<CheckBox>(R.id.dueDateCheck).isChecked = true
        TestApp.fillItemEdit(list, "Sink")
        itemAction(list, 0, R.id.applyAttr)
        var attr = TestApp.dialog<SetAttrFragment>(list).requireView()
        // Priority is chosen but attrPriority stays unticked, so Sink keeps priority 10; the due
        // date is ticked, so the due date Sink got in the editor is cleared to null.
        attr.findViewById<Spinner>(R.id.priority).setSelection(0)
        attr.findViewById<CheckBox>(R.id.attrDue).isChecked = true
        attr.findViewById<View>(R.id.categoryBtn).performClick()
        TestApp.idle()
        category(list, "Chores")
        attr.findViewById<CheckBox>(R.id.attrCategory).isChecked = true
        attr.findViewById<TextView>(R.id.tagEdit).text = "wet"
        attr.findViewById<View>(R.id.addbtn).performClick()
        TestApp.toolbarAction(attr, R.id.ok)
        val sink = item(list, "Home").children.single()
        // The new category and tag reach the child, while the parent Home keeps no category.
        assertEquals(listOf(10, null, "Chores", listOf("wet")), listOf(sink.priority, sink.taskDate, sink.category?.name, sink.tags.map { it.name }))
        assertEquals(null, item(list, "Home").category)

        itemAction(list, 0, R.id.applyAttr)
        attr = TestApp.dialog<SetAttrFragment>(list).requireView()
        attr.findViewById<CheckBox>(R.id.attrPriority).isChecked = true
        // The box is ticked this time, but the dialog is closed with back, so nothing is applied
        // and priority stays 10.
        attr.findViewById<Spinner>(R.id.priority).setSelection(0)
        back(attr)
        assertEquals(10, sink.priority)
    }

    @Test
    fun aDropIntoTheItemsOwnBranchIsIgnored() {
        val list = listWith("Branch", "Top", "Next")
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Inner")
        TestApp.toolbarAction(list.window.decorView, R.id.arrange)
        val arr = TestApp.dialog<TreeArrangeFragment>(list).requireView()
        TestApp.toolbarAction(arr, R.id.dropchild)
        // Row 0 (Top) is dropped onto row 1, which lies inside Top's own branch; the tree stays as
        // it was.
        arr.findViewById<DragSortListView>(R.id.draglist).moveItem(0, 1)
        val root = file(list).root!!
        assertEquals(listOf("Top", "Next"), root.children.map { it.name })
        assertEquals(listOf("Inner"), root.children[0].children.map { it.name })
    }

    @Test
    fun theNextReminderIsScheduledWhenOneFiresAndRemovingTheLastCancelsIt() {
        val list = newList("Next").get()
        remind(list, "Now")
        val tomorrow = inDays(1)
        // "Now" fires first; the later reminder, a day ahead, must then become the single pending
        // alarm.
        remind(list, "Later") { remindDate(list, it, tomorrow) }
        assertEquals("Now", shadowOf(fire(list)).contentTitle)
        val alarms = shadowOf(list.getSystemService(AlarmManager::class.java))
        val next = alarms.scheduledAlarms.single()
        assertEquals("Later", shadowOf(next.operation!!).savedIntent.getStringExtra("Title"))
        // The next alarm's trigger time falls on tomorrow's day of month.
        assertEquals(tomorrow.day, DateTime.fromTimeMs(next.triggerAtTime).day)
        // The item with a pending reminder lists the reminder among its detail rows.
        assertTrue(list.getString(R.string.reminder) in detailTexts(detail(list, 1)))
        back(TestApp.dialog<ItemViewFragment>(list).requireView())

        itemAction(list, 1, R.id.edit)
        // Unticking the reminder on the only item that still has one leaves no alarm scheduled.
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<CheckBox>(R.id.remindCheck).isChecked = false
        TestApp.fillItemEdit(list, "Later")
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun deletingAnItemDropsTheRemindersOfItsChildren() {
        val list = listWith("Trip", "Trip")
        itemAction(list, 0, R.id.addChild)
        // The child Tickets gets a reminder one day ahead.
        TestApp.dialog<ItemEditFragment>(list).requireView().let { it.findViewById<CheckBox>(R.id.remindCheck).isChecked = true; remindDate(list, it, inDays(1)) }
        TestApp.fillItemEdit(list, "Tickets")
        // Deleting the parent Trip and confirming removes Tickets and its reminder, so the only
        // alarm left is Pack's, two days ahead.
        itemAction(list, 0, R.id.delete)
        TestApp.clickPositive(TestApp.dialog<com.briderio.utility.QuestionDialog>(list))
        remind(list, "Pack") { remindDate(list, it, inDays(2)) }
        val alarm = shadowOf(list.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        assertEquals("Pack", shadowOf(alarm.operation!!).savedIntent.getStringExtra("Title"))
    }

    @Test
    fun aRescheduledAlarmNamesTheItemWhoseReminderIsDue() {
        val list = newList("Due").get()
        // The reminder due later is added first; the alarm must still go to the one due earliest.
        remind(list, "Renew passport") { remindDate(list, it, inDays(2)) }
        remind(list, "Feed cat") { remindDate(list, it, inDays(1)) }
        assertEquals("Feed cat", shadowOf(fire(list)).contentTitle)
    }

    @Test
    fun theItemActionBarIsPreparedForTheLongPressedRow() {
        val list = listWith("Bar", "Parent", "Leaf")
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Kid")
        // After Kid is added under Parent the rows are Parent, Kid, Leaf; the detail of row 2 is
        // opened and closed before the long presses.
        back(detail(list, 2).requireView())
        val parentMenu = TestApp.itemMenu(list, 0)
        // A row with children shows orderBy and applyAttr; the leaf row hides both.
        assertTrue(parentMenu.findItem(R.id.orderBy).isVisible && parentMenu.findItem(R.id.applyAttr).isVisible)
        val leafMenu = TestApp.itemMenu(list, 2)
        assertFalse(leafMenu.findItem(R.id.orderBy).isVisible || leafMenu.findItem(R.id.applyAttr).isVisible)
    }

    @Test
    fun eachIconHasItsOwnImageAndThePickedOneShowsOnItsRowAfterReopening() {
        val ctl = newList("Looks")
        val list = ctl.get()
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        TestApp.dialog<ItemEditFragment>(list).requireView().findViewById<View>(R.id.imgBtn).performClick()
        TestApp.idle()
        val grid = TestApp.dialog<IconListFragment>(list).requireView().findViewById<GridView>(R.id.imglist)
        // Records the drawable resource each grid cell was built from.
        val images = (0 until grid.adapter.count).map { shadowOf((grid.adapter.getView(it, null, grid) as ImageView).drawable).createdFromResId }
        // As many distinct images as icons means no two icons share an image.
        assertEquals(ItemIcons.getCount(false), images.toSet().size)
        tap(grid, 7)
        TestApp.fillItemEdit(list, "Star")
        assertEquals(images[7], rowIcon(list))
        ctl.pause().stop().destroy()
        // The row must show the same image after the file is saved, closed and reopened.
        assertEquals(images[7], rowIcon(loaded(TestApp.openList(TestApp.editIntent(TestApp.fileUri("Looks.tndx")))).get()))
    }

    private fun rowIcon(list: ListEditActivity): Int {
        val lv = list.findViewById<ListView>(R.id.itemlist)
        // Reads the resource id of the first row's icon drawable.
        return shadowOf(lv.adapter.getView(0, null, lv).findViewById<ImageView>(R.id.imageView01).drawable).createdFromResId
    }
}
