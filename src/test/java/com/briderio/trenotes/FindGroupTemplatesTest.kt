/*
 * Robolectric tests that drive ListEditActivity through its real widgets and then check both what
 * is shown and the model's tndxFile. The features covered are find, applying attributes to found
 * items, search suggestions, the group view, show/hide settings and item templates. Each test
 * first builds a fresh file with listWith, then presses toolbar actions, fills dialogs and reads
 * rows back by inflating adapter views. Each user step is followed by TestApp.idle() or waitFor so
 * that dialogs and adapters exist before they are read. listWith sets the lateinit listCtl, so
 * every test must call it before anything else.
 */
package com.briderio.trenotes

import com.briderio.trenotes.TestApp.views
import com.briderio.trenotes.TestApp.itemAction
import com.briderio.trenotes.TestApp.waitFor
import com.briderio.trenotes.TestApp.model
import android.app.SearchManager
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.view.WindowManagerGlobal
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.briderio.utility.LineEditDialog
import com.briderio.utility.QuestionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FindGroupTemplatesTest {
    /**
     * Kept so the show/hide test can pause, stop and destroy the activity and reopen its file from
     * storage.
     */
    private lateinit var listCtl: org.robolectric.android.controller.ActivityController<ListEditActivity>

    /** A new file with top-level items named [items]. */
    private fun listWith(name: String, vararg items: String): ListEditActivity {
        // The main activity is started first because TestApp.newFile is given it to create the
        // list activity.
        val main = TestApp.startMain().get()
        // The file URI is built from the name plus ".tndx"; the show/hide test reopens "Show.tndx"
        // through the same fileUri, so the names must match.
        listCtl = TestApp.newFile(main, name, TestApp.fileUri("$name.tndx"))
        val list = listCtl.get()
        // Items are added in the order given, so rowNames starts in that order unless something
        // later reorders it.
        items.forEach { TestApp.addTopItem(list, it) }
        return list
    }

    private fun toolbar(list: ListEditActivity, id: Int) = TestApp.toolbarAction(list.window.decorView, id)

    private fun edit(list: ListEditActivity) = TestApp.dialog<ItemEditFragment>(list).requireView()

    private fun searchItem(list: ListEditActivity) = list.findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.search)

    /**
     * Expands the action view first so the SearchView exists, then calls setQuery with submit true
     * to run the search as if Enter were pressed; idle lets the resulting find dialog appear.
     */
    private fun submit(item: MenuItem, text: String) {
        item.expandActionView()
        (item.actionView as SearchView).setQuery(text, true)
        TestApp.idle()
    }

    /**
     * Casts every adapter entry to StdItem3, so this only works on lists whose adapters hold
     * items.
     */
    private fun names(lv: ListView) = (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as StdItem3).name }

    private fun found(list: ListEditActivity): ListView {
        // The find list may get its adapter only after the dialog is shown, so callers read rows
        // only after waitFor returns.
        val lv = TestApp.dialog<FindFragment>(list).requireView().findViewById<ListView>(R.id.findlist)
        waitFor { lv.adapter != null }
        return lv
    }

    private fun header(v: ItemViewFragment) = v.requireView().findViewById<TextView>(R.id.headerText).text.toString()

    /** The texts shown by the detail's rows. */
    private fun detailTexts(v: ItemViewFragment): List<String> {
        val lv = v.requireView().findViewById<ListView>(R.id.itemlist)
        // Each row is inflated with a null convertView, and the texts of all TextViews in that row
        // are collected, so one row can add several strings.
        return (0 until lv.adapter.count).flatMap { i ->
            views(lv.adapter.getView(i, null, lv)).filterIsInstance<TextView>().map { it.text.toString() }.toList()
        }
    }

    @Test
    fun findListsMatchesOpensOneAndGoesToAnotherInsideACollapsedBranch() {
        val list = listWith("Find", "Shop", "Milk the cow", "Call Bob")
        // Adds "Buy milk" as a child of Shop; collapsing then hides it, which is why only three
        // rows are expected next.
        itemAction(list, 0, R.id.addChild)
        TestApp.fillItemEdit(list, "Buy milk")
        toolbar(list, R.id.collapseAll)
        assertEquals(listOf("Shop", "Milk the cow", "Call Bob"), TestApp.rowNames(list))

        // "MILK" in capitals still finds both milk items, so matching ignores case; the hidden
        // child is found and listed before "Milk the cow".
        submit(searchItem(list), "MILK")
        val lv = found(list)
        assertEquals(listOf("Buy milk", "Milk the cow"), names(lv))
        val row = lv.adapter.getView(0, null, lv)
        // The path of a found child is the file's default title followed by " > " and its parent's
        // name.
        assertEquals(list.getString(R.string.deftitle) + " > Shop", row.findViewById<TextView>(R.id.path).text.toString())

        // Position 1 is "Milk the cow", and clicking it opens its detail dialog.
        lv.performItemClick(null, 1, 1)
        TestApp.idle()
        val view = TestApp.dialog<ItemViewFragment>(list)
        assertEquals("Milk the cow", header(view))
        view.dismiss()
        TestApp.idle()

        // This row was inflated earlier for the path check; its goloc button closes the find
        // dialog, expands Shop so the child row shows, and opens the child's detail.
        row.findViewById<View>(R.id.goloc).performClick()
        TestApp.idle()
        assertTrue(TestApp.allFragments(list).none { it is FindFragment })
        assertEquals(listOf("Shop", "Buy milk", "Milk the cow", "Call Bob"), TestApp.rowNames(list))
        assertEquals("Buy milk", header(TestApp.dialog(list)))
    }

    @Test
    fun attributesApplyToTheFoundItemsOnly() {
        val list = listWith("Attrs", "Buy milk", "Call Bob", "Milk the cow")
        submit(searchItem(list), "milk")
        found(list)
        // applyAttr is taken from the find dialog's own toolbar, so the attribute dialog works on
        // the found items.
        TestApp.toolbarAction(TestApp.dialog<FindFragment>(list).requireView(), R.id.applyAttr)
        val attr = TestApp.dialog<SetAttrFragment>(list).requireView()
        attr.findViewById<android.widget.CheckBox>(R.id.attrPriority).isChecked = true
        // Spinner position 4 means priority 5, because positions are priority minus one (see
        // addItem).
        attr.findViewById<Spinner>(R.id.priority).setSelection(4)
        TestApp.toolbarAction(attr, R.id.ok)

        val items = model(list).tndxFile.value!!.root!!.children.associate { it.name to it.priority }
        // Only the two milk items carry priority 5, which shows that "Call Bob" was left alone.
        assertEquals(mapOf("Buy milk" to 5, "Milk the cow" to 5), items.filterValues { it == 5 })
    }

    @Test
    fun noMatchSaysSoAndHidesApplyAttributes() {
        val list = listWith("None", "Shop")
        submit(searchItem(list), "zebra")
        val find = TestApp.dialog<FindFragment>(list)
        assertEquals(0, found(list).adapter.count)
        assertEquals(list.getString(R.string.nomatch),
            find.requireView().rootView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertFalse(find.requireView().findViewById<MaterialToolbar>(R.id.toolbar).menu.findItem(R.id.applyAttr).isVisible)
    }

    @Test
    fun aPastSearchIsOfferedBackAndRunsAgain() {
        val list = listWith("Again", "Buy milk", "Call Bob")
        val search = searchItem(list)
        // Running a search records "bob", which the suggestion provider later returns.
        submit(search, "bob")
        TestApp.dialog<FindFragment>(list).dismiss()
        TestApp.idle()

        // The suggestion cursor SearchView would get through the searchable meta-data.
        val uri = Uri.parse("content://${SuggestionProvider.AUTHORITY}/${SearchManager.SUGGEST_URI_PATH_QUERY}")
        var cursor: android.database.Cursor? = null
        // Re-queries the suggestion provider until the saved search shows up, then keeps that
        // cursor for the adapter.
        waitFor { cursor = list.contentResolver.query(uri, null, null, arrayOf(""), null); cursor!!.count > 0 }
        search.expandActionView()
        val sv = search.actionView as SearchView
        // The adapter is set by hand, mapping SUGGEST_COLUMN_TEXT_1 to text1 the way SearchView's
        // own suggestion list shows it.
        sv.suggestionsAdapter = SimpleCursorAdapter(list, android.R.layout.simple_list_item_1, cursor,
            arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1), intArrayOf(android.R.id.text1), 0)
        val box = sv.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        // Calls the search box's item click listener for suggestion 0, as a tap would; this should
        // rerun "bob" and collapse the search item.
        box.onItemClickListener.onItemClick(null, null, 0, 0)
        TestApp.idle()
        assertEquals(listOf("Call Bob"), names(found(list)))
        assertFalse(search.isActionViewExpanded)
    }

    /** The groups of a group-view page, each with its item names. */
    private fun groups(page: GroupEditFragment): List<Pair<String, List<String>>> {
        val lv = page.requireView().findViewById<ExpandableListView>(R.id.expandlist)
        val a = lv.expandableListAdapter
        return (0 until a.groupCount).map { g ->
            (a.getGroup(g) as ItemGroup).displayText to (0 until a.getChildrenCount(g)).map { (a.getChild(g, it) as KeyedItem).item.name }
        }
    }

    private fun addItem(list: ListEditActivity, name: String, priority: Int) {
        // The FAB opens the item editor; the priority spinner is set to priority minus one before
        // the name is filled in and saved.
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        edit(list).findViewById<Spinner>(R.id.priority).setSelection(priority - 1)
        TestApp.fillItemEdit(list, name)
    }

    @Test
    fun groupViewGroupsSortsSearchesAndEditsAnItem() {
        val list = listWith("Groups")
        // Added as Beta(3), Alpha(1), Gamma(1), so the checks below can tell name sorting from
        // insertion order.
        addItem(list, "Beta", 3); addItem(list, "Alpha", 1); addItem(list, "Gamma", 1)
        toolbar(list, R.id.groupview)
        val gv = TestApp.dialog<GroupViewFragment>(list)
        val tabs = gv.requireView().findViewById<TabLayout>(R.id.tablayout)
        // The tab order matters: index 2 is priority and index 4 is completion, and later steps
        // use those indices.
        assertEquals(listOf(R.string.category, R.string.taskduedate, R.string.priority, R.string.progress, R.string.completion, R.string.tag)
            .map { list.getString(it) }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // With no categories set, all items fall into the single "no category" group, sorted by
        // name rather than by insertion order.
        assertEquals(listOf(list.getString(R.string.nocate) to listOf("Alpha", "Beta", "Gamma")), groups(gv.currentPage!!))

        gv.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = 2
        TestApp.idle()
        val page = gv.currentPage!!
        // Only priorities that are in use get a group, so there is no "Priority 2".
        assertEquals(listOf("Priority 1" to listOf("Alpha", "Gamma"), "Priority 3" to listOf("Beta")), groups(page))
        val menu = gv.requireView().findViewById<MaterialToolbar>(R.id.toolbar)
        TestApp.toolbarAction(gv.requireView(), R.id.sortName)
        TestApp.toolbarAction(gv.requireView(), R.id.sortAsc)
        // After sortName, pressing sortAsc turns ascending off: groups go from Priority 3 down,
        // and the names inside a group are reversed (Gamma before Alpha).
        assertEquals(listOf("Priority 3" to listOf("Beta"), "Priority 1" to listOf("Gamma", "Alpha")), groups(page))
        // The choice is stored on the file itself, and the menu check box mirrors it.
        assertFalse(model(list).tndxFile.value!!.otherSortAscending)
        assertFalse(menu.menu.findItem(R.id.sortAsc).isChecked)

        submit(menu.menu.findItem(R.id.search), "alp")
        // The search filters the group page; "alp" keeps Alpha only, and groups left empty are
        // dropped.
        assertEquals(listOf("Priority 1" to listOf("Alpha")), groups(page))

        val el = page.requireView().findViewById<ExpandableListView>(R.id.expandlist)
        el.expandGroup(0)
        // Once group 0 is expanded, flat position 0 is its header and position 1 is its first
        // child, Alpha.
        el.performItemClick(null, 1, 0)
        TestApp.idle()
        val view = TestApp.dialog<ItemViewFragment>(list)
        assertEquals("Alpha", header(view))
        view.requireView().findViewById<View>(R.id.edititembtn).performClick()
        TestApp.idle()
        TestApp.fillItemEdit(list, "Alphabet")
        // A rename through the detail's edit button updates the open detail, the group page and,
        // after both dialogs close, the main list.
        assertEquals("Alphabet", header(view))
        assertEquals(listOf("Priority 1" to listOf("Alphabet")), groups(page))
        view.dismiss()
        gv.dismiss()
        TestApp.idle()
        assertTrue("Alphabet" in TestApp.rowNames(list))
    }

    @Test
    fun tickingAndHidingDoneItemsInTheGroupViewReachTheList() {
        val list = listWith("Tick", "Shop")
        itemAction(list, 0, R.id.addChild)
        // Spinner position 1 for statusType puts Milk in the completion page's "not done" group
        // checked below.
        edit(list).findViewById<Spinner>(R.id.statusType).setSelection(1)
        TestApp.fillItemEdit(list, "Milk")
        toolbar(list, R.id.groupview)
        val gv = TestApp.dialog<GroupViewFragment>(list)
        // Page 4 is the completion tab.
        gv.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = 4
        TestApp.idle()
        val page = gv.currentPage!!
        val notDone = list.getString(R.string.fnotdone)
        val g = groups(page).indexOfFirst { "Milk" in it.second }
        assertEquals(notDone, groups(page)[g].first)
        val el = page.requireView().findViewById<ExpandableListView>(R.id.expandlist)
        // Inflates Milk's child row at its current group and index, then clicks its check box to
        // tick the item.
        el.expandableListAdapter.getChildView(g, groups(page)[g].second.indexOf("Milk"), false, null, el).findViewById<View>(R.id.ItemCheckbox).performClick()
        TestApp.idle()
        assertTrue(groups(page).single { "Milk" in it.second }.first != notDone)

        // The show action opens ShowHideFragment, whose pager holds an ItemShowHideFragment;
        // setting4 hides completed items.
        TestApp.toolbarAction(gv.requireView(), R.id.show)
        TestApp.allFragments(list).filterIsInstance<ItemShowHideFragment>().single().requireView()
            .findViewById<SwitchCompat>(R.id.setting4).isChecked = true
        TestApp.dialog<ShowHideFragment>(list).dismiss()
        TestApp.idle()
        assertTrue(groups(page).none { "Milk" in it.second })
        gv.dismiss()
        TestApp.idle()
        assertEquals(listOf("Shop"), TestApp.rowNames(list))
        val lv = list.findViewById<ListView>(R.id.itemlist)
        // With its only child hidden, Shop's levelImg is made INVISIBLE in the list row.
        assertEquals(View.INVISIBLE, lv.adapter.getView(0, null, lv).findViewById<View>(R.id.levelImg).visibility)
    }

    @Test
    fun showHideChoicesDriveListAndDetailAndAreSavedInTheFile() {
        val list = listWith("Show")
        addItem(list, "Open", 2)
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        edit(list).findViewById<Spinner>(R.id.statusType).setSelection(1)
        // Status type 1 with progress 100 makes "Done" a completed item, which setting4 will hide.
        edit(list).findViewById<android.widget.SeekBar>(R.id.progress).progress = 100
        TestApp.fillItemEdit(list, "Done")
        assertEquals(listOf("Open", "Done"), TestApp.rowNames(list))

        toolbar(list, R.id.show)
        val sh = TestApp.dialog<ShowHideFragment>(list)
        val items = views(sh.requireView()).filterIsInstance<SwitchCompat>()
        items.first { it.id == R.id.setting4 }.isChecked = true   // hide completed
        items.first { it.id == R.id.setting1 }.isChecked = true   // show priority
        // The pager's second page holds the detail settings, and it must be shown before its
        // fragment exists.
        sh.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = 1
        TestApp.idle()
        val detail = TestApp.allFragments(list).filterIsInstance<DetailShowHideFragment>().single().requireView()
        // Turning off setting3 hides the priority row in the detail; it is stored as
        // detailSettings[2].
        detail.findViewById<SwitchCompat>(R.id.setting3).isChecked = false   // priority row
        sh.dismiss()
        TestApp.idle()

        assertEquals(listOf("Open"), TestApp.rowNames(list))
        val lv = list.findViewById<ListView>(R.id.itemlist)
        assertEquals(View.VISIBLE, lv.adapter.getView(0, null, lv).findViewById<View>(R.id.PriorityView).visibility)
        lv.performItemClick(null, 0, 0)
        TestApp.idle()
        assertFalse(list.getString(R.string.priority) in detailTexts(TestApp.dialog(list)))

        // The activity is fully torn down, and the file is reopened by URI, so the final checks
        // read what was saved rather than what is in memory.
        listCtl.pause().stop().destroy()
        val again = TestApp.openList(TestApp.editIntent(TestApp.fileUri("Show.tndx"))).get()
        // The model loads the file asynchronously, so the check waits until tndxFile is set.
        waitFor { model(again).tndxFile.value != null }
        val file = model(again).tndxFile.value!!
        assertTrue(file.hideCompleted && file.showPriority && !file.detailSettings[2])
        assertEquals(listOf("Open"), TestApp.rowNames(again))
    }

    private fun templateRows(list: ListEditActivity): ListView {
        val lv = TestApp.dialog<TemplatesFragment>(list).requireView().findViewById<ListView>(R.id.tplList)
        waitFor { lv.adapter != null }
        return lv
    }

    /**
     * Casts every entry to TemplateItem3 and reads its templateName.
     */
    private fun tplNames(lv: ListView) = (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as TemplateItem3).templateName }

    /** FAB, name and note-type position in TemplateDialog; returns the template editor. */
    private fun newTemplate(list: ListEditActivity, name: String, typePos: Int): View {
        TestApp.dialog<TemplatesFragment>(list).requireView().findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        // TemplateDialog wraps an AlertDialog; confirming its name and note type opens the
        // template in the item editor returned by edit().
        val dlg = TestApp.dialog<TemplateDialog>(list).dialog as AlertDialog
        dlg.findViewById<EditText>(R.id.nameedit)!!.setText(name)
        dlg.findViewById<Spinner>(R.id.noteType)!!.setSelection(typePos)
        TestApp.clickPositive(TestApp.dialog<TemplateDialog>(list))
        return edit(list)
    }

    /** The row's popup button, then [id] in the popup menu it shows. */
    private fun popup(lv: ListView, pos: Int, id: Int) {
        // The popup menu opens in its own window, so every root view known to WindowManagerGlobal
        // is searched for a ListView that holds a MenuItem with the wanted id.
        lv.adapter.getView(pos, null, lv).findViewById<View>(R.id.popup).performClick()
        TestApp.idle()
        val wm = WindowManagerGlobal.getInstance()
        val menu = wm.viewRootNames.flatMap { views(wm.getRootView(it)).toList() }.filterIsInstance<ListView>()
            .last { l -> (0 until l.adapter.count).any { (l.adapter.getItem(it) as? MenuItem)?.itemId == id } }
        menu.performItemClick(null, (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == id }, 0)
        TestApp.idle()
    }

    @Test
    fun templateIsMadeEditedRenamedAndFillsANewItem() {
        val list = listWith("Tpl")
        toolbar(list, R.id.templates)
        val lv = templateRows(list)
        assertEquals(0, lv.adapter.count)
        val ed = newTemplate(list, "Weekly", 0)
        ed.findViewById<TextView>(R.id.nameEdit).text = "Review"
        ed.findViewById<TextView>(R.id.tagEdit).text = "weekly"
        // addbtn adds the typed tag "weekly" to the template before it is saved.
        ed.findViewById<View>(R.id.addbtn).performClick()
        TestApp.toolbarAction(ed, R.id.ok)
        assertEquals(listOf("Weekly"), tplNames(templateRows(list)))

        // Clicking a template row reopens it in the editor; spinner position 6 sets priority 7.
        templateRows(list).performItemClick(null, 0, 0)
        TestApp.idle()
        assertEquals("Review", edit(list).findViewById<TextView>(R.id.nameEdit).text.toString())
        edit(list).findViewById<Spinner>(R.id.priority).setSelection(6)
        TestApp.toolbarAction(edit(list), R.id.ok)

        popup(templateRows(list), 0, R.id.rename)
        ((TestApp.dialog<LineEditDialog>(list).dialog as AlertDialog).findViewById<EditText>(R.id.edit1))!!.setText("Monthly")
        TestApp.clickPositive(TestApp.dialog<LineEditDialog>(list))
        assertEquals(listOf("Monthly"), tplNames(templateRows(list)))
        TestApp.dialog<TemplatesFragment>(list).dismiss()
        TestApp.idle()

        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        TestApp.toolbarAction(edit(list), R.id.template)
        val pick = TestApp.dialog<SelectTemplateDialog>(list).dialog as AlertDialog
        // Starting a new item and choosing the template action offers the one template under its
        // new name; picking it copies the name, priority and tags into the editor.
        assertEquals(1, pick.listView.adapter.count)
        assertEquals("Monthly", pick.listView.adapter.getItem(0).toString())
        pick.listView.performItemClick(null, 0, 0)
        TestApp.idle()
        assertEquals("Review", edit(list).findViewById<TextView>(R.id.nameEdit).text.toString())
        TestApp.toolbarAction(edit(list), R.id.ok)
        assertEquals(listOf("Review"), TestApp.rowNames(list))
        val item = model(list).tndxFile.value!!.root!!.children[0]
        assertEquals("7 [weekly]", "${item.priority} ${item.tags.map { it.name }}")
        // A separate ItemTemplates3 is opened, loaded and closed so the check reads the stored
        // templates, not the model's copy.
        val kept = ItemTemplates3().apply { open(list); load(); close() }.templates.single()
        assertEquals("Monthly Review 7 [weekly]", "${kept.templateName} ${kept.name} ${kept.priority} ${kept.tags.map { it.name }}")
    }

    @Test
    fun templateOfAnotherNoteTypeIsNotOfferedAndDeleteAsksFirst() {
        val list = listWith("Md")
        toolbar(list, R.id.templates)
        templateRows(list)
        TestApp.toolbarAction(newTemplate(list, "Notes", 2), R.id.ok)
        val tpl = model(list).templates.value!!.templates.single()
        // Note-type spinner position 2 is stored as noteType 4, so positions and stored values
        // differ.
        assertEquals(4, tpl.noteType)

        popup(templateRows(list), 0, R.id.delete)
        (TestApp.dialog<QuestionDialog>(list).dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
        assertEquals(listOf("Notes"), tplNames(templateRows(list)))

        TestApp.dialog<TemplatesFragment>(list).dismiss()
        TestApp.idle()
        list.findViewById<View>(R.id.fab).performClick()
        TestApp.idle()
        TestApp.toolbarAction(edit(list), R.id.template)
        // The picker offers nothing here, because the only template has a different note type from
        // this file.
        assertEquals(0, (TestApp.dialog<SelectTemplateDialog>(list).dialog as AlertDialog).listView.adapter.count)
        TestApp.dialog<SelectTemplateDialog>(list).dismiss()
        TestApp.dialog<ItemEditFragment>(list).dismiss()
        TestApp.idle()

        toolbar(list, R.id.templates)
        popup(templateRows(list), 0, R.id.delete)
        // Answering yes deletes the template from both the list and the model's templates.
        TestApp.clickPositive(TestApp.dialog<QuestionDialog>(list))
        assertEquals(0, templateRows(list).adapter.count)
        assertTrue(model(list).templates.value!!.templates.isEmpty())
    }
}
