/*
 * Robolectric tests that drive the app through its recent-files screen, list editor, options and
 * about screens. DocsProvider serves documents from filesDir/docs under the external storage
 * authority and is registered before each test, so Uris that doc builds, or that a create request
 * returns, resolve to real files there. A test writes or picks documents, answers the activity's
 * pending request with a Uri, then checks the result through views, dialogs, toasts, the list view
 * model or the files on disk. Helpers wrap the recurring steps: opening a picked file, using row
 * popups, answering questions and printing the item tree.
 */
package com.briderio.trenotes

import com.briderio.trenotes.TestApp.waitFor
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.view.MenuItem
import android.view.View
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.briderio.trenotes.filelist.RecentFileItem
import com.briderio.trenotes.options.GeneralPreferenceFragment
import com.briderio.trenotes.options.OptionsActivity3
import com.briderio.trenotes.options.ViewPreferenceFragment
import com.briderio.utility.MessageDialog
import com.briderio.utility.QuestionDialog
import net.lingala.zip4j.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar
import java.util.GregorianCalendar
import com.briderio.tnxops.BasicItem as OldBasic
import com.briderio.tnxops.CategoryItem as OldCategory
import com.briderio.tnxops.DataFile as OldFile
import com.briderio.tnxops.LinkItem as OldLink
import com.briderio.tnxops.StdItem as OldItem

/** Stands in for a system document provider: files under filesDir/docs; a created file gets its MIME type's extension. */
class DocsProvider : ContentProvider() {
    /**
     * A document id is a path under this folder: "primary:Notes/Shop.tndx" is
     * docs/primary:Notes/Shop.tndx.
     */
    private val dir get() = File(context!!.filesDir, "docs")
    /**
     * Accepted extensions per MIME type; call appends the first one when the created name has none
     * of them.
     */
    private val exts = mapOf("text/html" to listOf("html", "htm"), "text/plain" to listOf("txt"), "text/markdown" to listOf("md"))
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, sel: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, sel: String?, args: Array<String>?) = 0
    /**
     * One row for any projection; the display name drops the text up to the first ':', e.g.
     * "primary:notes.txt" gives "notes.txt", and "Shop.tndx" has no ':' and is kept whole. A
     * missing file gives size and modified time 0.
     */
    override fun query(uri: Uri, p: Array<String>?, sel: String?, args: Array<String>?, sort: String?) =
        File(dir, DocumentsContract.getDocumentId(uri)).let { f ->
            MatrixCursor(arrayOf(Document.COLUMN_DISPLAY_NAME, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED))
                .apply { addRow(arrayOf(f.name.substringAfter(':'), Document.FLAG_SUPPORTS_WRITE or Document.FLAG_SUPPORTS_DELETE, f.length(), f.lastModified())) }
        }
    /**
     * The mode string is parsed as given; opening for writing fails when the file's folder does
     * not exist.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(dir, DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))
    /**
     * Every call is treated as a create request, whatever the method.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        val parent = extras!!.getParcelable<Uri>(DocumentsContract.EXTRA_URI)!!
        val name = extras.getString(Document.COLUMN_DISPLAY_NAME)!!
        // An unknown MIME type gives null, so the name is kept as is.
        val ext = exts[extras.getString(Document.COLUMN_MIME_TYPE)]
        // The new id is the parent id plus the name: "Notes" as text/html under "primary:out"
        // becomes "primary:out/Notes.html", while "a.htm" stays "a.htm".
        val id = DocumentsContract.getDocumentId(parent) + "/" + if (ext == null || name.substringAfterLast('.', "") in ext) name else "$name.${ext[0]}"
        // Creates the folders and an empty file; an existing file is left untouched.
        File(dir, id).apply { parentFile!!.mkdirs() }.createNewFile()
        // The tree Uri carries the new id, so later writes reach the file through openFile.
        return bundleOf(DocumentsContract.EXTRA_URI to DocumentsContract.buildDocumentUriUsingTree(parent, id))
    }
}

/**
 * Each test starts its own main activity and works only through views, menus and results, as a
 * user would.
 */
@RunWith(RobolectricTestRunner::class)
class FileJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The system's external storage authority, so the Uris match what a system picker hands back.
     */
    private val auth = "com.android.externalstorage.documents"

    @Before
    fun docs() = Robolectric.buildContentProvider(DocsProvider::class.java).create(auth).let { }

    /** A document of the test provider holding [bytes]. */
    private fun doc(name: String, bytes: ByteArray = ByteArray(0)): Uri {
        // The name is the document id, so a folder in it, such as "Notes/", is created.
        File(app.filesDir, "docs/$name").apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        return DocumentsContract.buildDocumentUri(auth, name)
    }

    /** The open FAB, its help when Configs asks for it, then the system open dialog answered with [uri]. */
    private fun openPicked(main: MainActivity, uri: Uri) {
        main.findViewById<View>(R.id.fabopen).performClick()
        TestApp.idle()
        // The help dialog appears only while Configs asks for it; one test turns it off first.
        if (Configs(main).shouldShowOpenFileHelp()) TestApp.clickPositive(TestApp.dialog<com.briderio.trenotes.help.HelpOpenDialog>(main))
        // The pending request must be an open-document request; it is answered with an intent
        // carrying uri.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, TestApp.answer(main, Intent().setData(uri)).action)
    }

    @Test
    fun openFabOpensATndxAndRefusesOtherFiles() {
        val main = TestApp.startMain().get()
        val made = TestApp.newFile(main, "Made", TestApp.fileUri("Made.tndx"))
        TestApp.addTopItem(made.get(), "Alpha")
        // The editor is paused before its file's bytes are copied, and the later assertion expects
        // Alpha in that copy.
        made.pause()
        // The picked document has another name but Made.tndx's bytes, so its content decides
        // whether it opens.
        openPicked(main, doc("primary:Picked.tndx", File(TestApp.fileUri("Made.tndx").path!!).readBytes()))
        val list = TestApp.openList(shadowOf(main).nextStartedActivity).get().also { TestApp.waitForFile(it) }
        assertEquals(listOf("Alpha"), TestApp.rowNames(list))

        // An empty .txt is refused with the invalidfile message.
        openPicked(main, doc("primary:notes.txt"))
        val msg = TestApp.dialog<MessageDialog>(main).dialog as AlertDialog
        assertEquals(main.getString(R.string.invalidfile), msg.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    /** A new file from the recent screen; the save dialog's answer names a document that exists, as a picker's does. */
    private fun newFile(main: MainActivity, name: String) =
        TestApp.fileUri("$name.tndx").also { File(it.path!!).createNewFile() }.let { TestApp.newFile(main, name, it) }

    /**
     * Groups as the tests use them: 0 holds pinned rows (setfav moves rows there, clearfav empties
     * it), 1 the recent rows.
     */
    private fun recent(main: MainActivity, group: Int) = main.findViewById<ExpandableListView>(R.id.expandlist).expandableListAdapter
        .let { a -> (0 until a.getChildrenCount(group)).map { (a.getChild(group, it) as RecentFileItem).filename } }

    /** Taps the popup button of a recent-list row, then [itemId] in the popup; returns the popup's items. */
    private fun rowPopup(main: MainActivity, group: Int, child: Int, itemId: Int = 0): List<MenuItem> {
        val lv = main.findViewById<ExpandableListView>(R.id.expandlist)
        val pos = lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child))
        // getChildAt counts only the views on screen, hence the flat position minus the first
        // visible one.
        lv.getChildAt(pos - lv.firstVisiblePosition).findViewById<View>(R.id.popup).performClick()
        return popupPick(itemId)
    }

    private fun popupPick(itemId: Int): List<MenuItem> {
        TestApp.idle()
        val list = shadowOf(app).latestPopupWindow.contentView as ListView
        val items = (0 until list.adapter.count).map { list.adapter.getItem(it) as MenuItem }
        // With the default id 0 no item matches, nothing is clicked, and the popup is only read.
        items.indexOfFirst { it.itemId == itemId }.let { if (it >= 0) list.performItemClick(null, it, 0) }
        TestApp.idle()
        return items
    }

    private fun answerQuestion(main: MainActivity, yes: Boolean) {
        TestApp.idle()
        val q = TestApp.dialog<QuestionDialog>(main).dialog as AlertDialog
        // Yes taps the positive button, no the negative one.
        q.getButton(if (yes) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        TestApp.idle()
    }

    @Test
    fun recentRowsArePinnedOpenedRemovedAndKeptAcrossRestarts() {
        val first = TestApp.startMain()
        val main = first.get()
        for (n in listOf("A", "B", "C")) newFile(main, n)
        // New rows come first, so recent reads C, B, A and child 2 is A, which is pinned.
        rowPopup(main, 1, 2, R.id.setfav)
        // Recent is now C, B; child 0, C, is removed from the list.
        val items = rowPopup(main, 1, 0, R.id.removefromlist)
        assertFalse(items.first { it.itemId == R.id.openreadonly }.isEnabled)
        // The lists are checked in a new activity after this one is destroyed.
        first.pause().stop().destroy()

        val again = TestApp.startMain().get()
        assertEquals(listOf("A.tndx"), recent(again, 0))
        assertEquals(listOf("B.tndx"), recent(again, 1))
        val lv = again.findViewById<ExpandableListView>(R.id.expandlist)
        // Tapping B's row opens it for editing, not read-only.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0)
        val opened = shadowOf(again).nextStartedActivity
        assertEquals(TestApp.fileUri("B.tndx").toString(), opened.getStringExtra("FileUri"))
        assertFalse(opened.getBooleanExtra("ReadOnly", true))
    }

    @Test
    fun deletingAFileAndClearingTheListsHappenOnlyWhenConfirmed() {
        val main = TestApp.startMain().get()
        for (n in listOf("A", "B")) newFile(main, n)
        // Recent reads B, A; A is pinned, so B is the only recent row.
        rowPopup(main, 1, 1, R.id.setfav)
        // No keeps the file and its row; yes deletes the file and drops the row.
        for (yes in listOf(false, true)) {
            rowPopup(main, 1, 0, R.id.delete)
            answerQuestion(main, yes)
            assertEquals(!yes, File(TestApp.fileUri("B.tndx").path!!).exists())
            assertEquals(if (yes) 0 else 1, recent(main, 1).size)
        }
        // C gives recent one row again, while A stays pinned.
        newFile(main, "C")
        // Each clear is refused once, leaving one row, then confirmed, leaving none.
        for ((menu, group) in listOf(R.id.clearrecent to 1, R.id.clearfav to 0)) for (yes in listOf(false, true)) {
            shadowOf(main).clickMenuItem(menu)
            answerQuestion(main, yes)
            assertEquals(if (yes) 0 else 1, recent(main, group).size)
        }
    }

    @Test
    fun optionsFromTheRecentMenuHidePathsClearSearchesAndResetHelp() {
        val suggestions = Uri.parse("content://com.briderio.trenotes.SuggestionProvider/suggestions")
        // A stored suggestion gives ClearSearch something to remove.
        app.contentResolver.insert(suggestions, ContentValues().apply { put("display1", "milk"); put("query", "milk"); put("date", 1L) })
        // Help is off, so openPicked finds no help dialog.
        Configs(app).setShowOpenFileHelp(false)
        val main = TestApp.startMain().get()
        // The document id holds a folder, so while ShowRecentPath is on, the row's date text
        // starts with "Notes\n".
        openPicked(main, doc("primary:Notes/Shop.tndx", app.resources.openRawResource(R.raw.newfile).readBytes()))
        val lv = main.findViewById<ExpandableListView>(R.id.expandlist)
        fun rowText() = lv.expandableListAdapter.getChildView(1, 0, false, null, lv).findViewById<TextView>(R.id.date).text.toString()
        assertTrue(rowText().startsWith("Notes\n"))
        shadowOf(main).clickMenuItem(R.id.options)
        val started = shadowOf(main).nextStartedActivityForResult
        // The started intent is given to a separately built OptionsActivity3, which opens on the
        // general page.
        val options = Robolectric.buildActivity(OptionsActivity3::class.java, started.intent).setup().get()
        TestApp.idle()
        val general = TestApp.allFragments(options).filterIsInstance<GeneralPreferenceFragment>().single()
        general.findPreference<Preference>("ShowRecentPath")!!.performClick()
        general.findPreference<Preference>("ResetHelp")!!.performClick()
        general.findPreference<Preference>("ClearSearch")!!.performClick()
        TestApp.idle()
        // The question answered here comes before the suggestions are checked.
        TestApp.clickPositive(TestApp.dialog<QuestionDialog>(options))
        assertEquals(0, app.contentResolver.query(suggestions, null, null, null, null)!!.count)
        // ResetHelp turns the open-file help back on and confirms with the helpsreset toast.
        assertTrue(Configs(app).shouldShowOpenFileHelp())
        assertEquals(app.getString(R.string.helpsreset), ShadowToast.getTextOfLatestToast())
        // RESULT_OK back in main makes it redraw the rows without the folder.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null)
        TestApp.idle()
        assertFalse(rowText().contains("Notes"))
    }

    @Test
    fun optionsFromTheListToolbarReachTheViewPageAndTheNewFontSizeShows() {
        val main = TestApp.startMain().get()
        val list = TestApp.newFile(main, "Sizes", TestApp.fileUri("Sizes.tndx")).get()
        TestApp.addTopItem(list, "Milk")
        // The row is built fresh from the adapter each time, so it reflects the current font size.
        fun rowSize() = list.findViewById<ListView>(R.id.itemlist).let { it.adapter.getView(0, null, it) }.findViewById<TextView>(R.id.textView01).textSize
        val before = rowSize()
        TestApp.toolbarAction(list.window.decorView, R.id.options)
        val started = shadowOf(list).nextStartedActivityForResult
        val options = Robolectric.buildActivity(OptionsActivity3::class.java, started.intent).setup().get()
        TestApp.idle()
        // ViewOptions names the view page, which OptionsActivity3 puts in place of the general
        // page.
        TestApp.allFragments(options).filterIsInstance<GeneralPreferenceFragment>().single().findPreference<Preference>("ViewOptions")!!.performClick()
        TestApp.idle()
        val view = TestApp.allFragments(options).filterIsInstance<ViewPreferenceFragment>().single()
        // The value is set only if the change listener accepts it, as for a user's choice.
        view.findPreference<ListPreference>("FontSize")!!.let { if (it.callChangeListener("10")) it.value = "10" }
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null)
        TestApp.idle()
        // Size "10" must give larger text than before.
        assertTrue(rowSize() > before)
    }

    @Test
    fun aboutShowsTheVersionAndTheDemoNoticeFromBothMenus() {
        val main = TestApp.startMain().get()
        shadowOf(main).clickMenuItem(R.id.about)
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("1.0", about.findViewById<TextView>(R.id.version).text.toString())
        // The demo notice must be visible and non-empty.
        about.findViewById<TextView>(R.id.demomsg).let { assertTrue(it.isShown && it.text.isNotEmpty()) }
        val list = TestApp.newFile(main, "Info", TestApp.fileUri("Info.tndx")).get()
        TestApp.toolbarAction(list.window.decorView, R.id.about)
        // The list toolbar's about action starts the same AboutActivity.
        assertEquals(AboutActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    /**
     * Null until the list has loaded its file; open waits for that.
     */
    private fun file(list: ListEditActivity) = ViewModelProvider(list)[ListViewModel::class.java].tndxFile.value
    private fun open(intent: Intent) = TestApp.openList(intent).also { c -> waitFor { file(c.get()) != null } }
    /**
     * Names in order, children in brackets, e.g. "Trip[Tickets,Bags],Paid".
     */
    private fun tree(i: StdItem3): String = i.children.joinToString(",") { it.name + if (it.hasChildren) "[${tree(it)}]" else "" }
    /**
     * With no snackbar shown the result is the string "null".
     */
    private fun snackbar(a: Activity) = a.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text.toString()

    /** An old .tnx written by the old Java writer: Milk (note, category, reminder, link to Ann) with Skim (web and phone links), Ann (link to Milk). */
    private fun tnx(name: String, version: Int = OldFile.DATAVERSION) = doc("primary:$name").also {
        val milk = OldItem(826, "Milk").apply { itemNote = "2 l"; categories.add(OldCategory("Shop")); setReminder(GregorianCalendar(2031, 0, 2, 9, 30)) }
        val ann = OldItem(826, "Ann").apply { links.add(OldLink().apply { itemLink = milk }) }
        milk.add(OldItem(826, "Skim").apply { links.add(OldLink().apply { link = "http://x.org" }); links.add(OldLink().apply { link = "ph:555" }) })
        milk.links.add(OldLink().apply { itemLink = ann })
        // The old file is written where the doc Uri points, in the given data version.
        OldFile().apply { filename = File(app.filesDir, "docs/primary:$name").path; root = OldBasic(0, "Old"); root.add(milk); root.add(ann) }.save(app.cacheDir, version)
    }

    @Test
    fun anOldTnxBecomesANewTndxWithItsItemsNotesCategoriesLinksAndReminders() {
        val main = TestApp.startMain().get()
        // A data version above the supported one is refused with the filetoonew snackbar and
        // nothing is started.
        openPicked(main, tnx("New.tnx", OldFile.DATAVERSION + 1))
        assertEquals(main.getString(R.string.filetoonew), snackbar(main))
        assertNull(shadowOf(main).nextStartedActivityForResult)

        openPicked(main, tnx("Old.tnx"))
        // The save request suggests the old name with .tndx in place of .tnx.
        assertEquals("Old.tndx", TestApp.answer(main, Intent().setData(doc("primary:Old.tndx"))).getStringExtra(Intent.EXTRA_TITLE))
        var edit: Intent? = null
        // Started intents are drained until the edit request appears; waitFor repeats the drain
        // until it does.
        waitFor { edit = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == "com.briderio.trenotes.action.EDIT" }; edit != null }
        val list = open(edit!!).get()
        val (milk, ann) = file(list)!!.root!!.children
        assertEquals("Milk[Skim],Ann", tree(file(list)!!.root!!))
        // Note, category and reminder year come over from the old Milk.
        assertEquals(listOf("2 l", "Shop", 2031), listOf(milk.itemNote, milk.category!!.name, milk.getReminderTime().get(Calendar.YEAR)))
        assertTrue(milk.isReminderSet)
        // Item links come over as type 5 pointing at the new ids, in both directions.
        assertEquals(listOf(5 to ann.itemID), milk.links.map { it.type to it.linkItemID })
        assertEquals(listOf(5 to milk.itemID), ann.links.map { it.type to it.linkItemID })
        // The web link becomes type 3; "ph:555" becomes type 4 with the number "555".
        assertEquals(listOf(3 to "http://x.org", 4 to "555"), milk.children[0].links.map { it.type to it.link })

        // Bob links back to Ann and on to Zed: only the forward link is remapped after the copy.
        val zed = OldItem(826, "Zed")
        val ann2 = OldItem(826, "Ann")
        val bob = OldItem(826, "Bob").apply { links.add(OldLink().apply { itemLink = ann2 }); links.add(OldLink().apply { itemLink = zed }) }
        openPicked(main, doc("primary:Links.tnx").also {
            OldFile().apply { filename = File(app.filesDir, "docs/primary:Links.tnx").path; root = OldBasic(0, "Old")
                listOf(OldItem(826, "Milk").apply { links.add(OldLink().apply { itemLink = zed }) }, ann2, bob, zed).forEach { root.add(it) } }.save(app.cacheDir, OldFile.DATAVERSION)
        })
        TestApp.answer(main, Intent().setData(doc("primary:Links.tndx")))
        edit = null
        waitFor { edit = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == "com.briderio.trenotes.action.EDIT" }; edit != null }
        val (_, a, b, z) = file(open(edit!!).get())!!.root!!.children
        // Bob's links end at the new ids of Ann and Zed.
        assertEquals(listOf(a.itemID, z.itemID), b.links.map { it.linkItemID })
    }

    private fun changePassword(list: ListEditActivity, current: String?, new: String) {
        TestApp.toolbarAction(list.window.decorView, R.id.setPwd)
        val chg = TestApp.dialog<ChangePasswordFragment>(list).requireView()
        // The current password is typed only when there is one.
        current?.let { chg.findViewById<TextView>(R.id.curPwdEdit).text = it }
        // The new password goes into both fields.
        for (id in listOf(R.id.newPwdEdit01, R.id.newPwdEdit02)) chg.findViewById<TextView>(id).text = new
        TestApp.toolbarAction(chg, R.id.ok)
    }

    @Test
    fun aPasswordChangesOnlyWithTheCurrentOneAndCanBeRemoved() {
        val uri = TestApp.fileUri("Vault.tndx")
        val first = TestApp.newFile(TestApp.startMain().get(), "Vault", uri)
        TestApp.addTopItem(first.get(), "Key")
        // True when TreNotes.tdb can be extracted from the zip with pwd.
        fun opensWith(pwd: String) = runCatching { ZipFile(File(uri.path!!), pwd.toCharArray()).extractFile("TreNotes.tdb", app.cacheDir.path) }.isSuccess
        changePassword(first.get(), null, "abc")
        // A wrong current password shows badpwd, keeps the dialog open and leaves "abc" in force.
        changePassword(first.get(), "nope", "def")
        assertEquals(app.getString(R.string.badpwd), ShadowToast.getTextOfLatestToast())
        assertTrue(TestApp.dialog<ChangePasswordFragment>(first.get()).isAdded)
        assertTrue(opensWith("abc"))
        changePassword(first.get(), "abc", "def")
        assertEquals(listOf(false, true), listOf(opensWith("abc"), opensWith("def")))
        // An empty new password removes the zip's encryption.
        changePassword(first.get(), "def", "")
        assertFalse(ZipFile(File(uri.path!!)).isEncrypted)
        first.pause().stop().destroy()
        // The file still opens and shows Key after the editor is gone.
        assertEquals(listOf("Key"), TestApp.rowNames(open(TestApp.editIntent(uri)).get()))
    }

    @Test
    fun exportsWriteFilesWithTheirItemsAndNotesAndImportGoesUnderThePickedParent() {
        val src = TestApp.fileUri("Jobs.tndx")
        DataFile9().apply {
            createNewFile(app); noteType = 4
            fun add(parent: StdItem3, name: String, note: String? = null) = StdItem3().also { i ->
                i.name = name; i.itemNote = note; if (note != null) i.progress = 100; parent.add(i); addItem(i) }
            val trip = add(root!!, "Trip")
            add(trip, "Tickets", "seat 4"); add(trip, "Bags"); add(root!!, "Paid", "*cash*")
            saveAs(app, src); close()
        }
        TestApp.startMain()
        val list = open(TestApp.editIntent(src)).get()
        val done = mutableListOf<String>()
        ViewModelProvider(list)[ListViewModel::class.java].exportStatus.observeForever { v: String? -> done.add("$v") }
        // Export names grow by one letter ("a", "ab", "abc", "abcd"), so the name's length is the
        // number of statuses after that export, e.g. 3 for "abc".
        fun exported(name: String): String {
            val uri = doc("primary:$name.tndx")
            TestApp.answer(list, Intent().setData(uri))
            waitFor { done.size == name.length }
            return DataFile9().run { open(app, uri); loadFile(app, null); load(); tree(root!!).also { close() } }
        }
        for ((radio, name) in listOf(R.id.radioButton01 to "a", R.id.radioButton02 to "ab")) {
            TestApp.toolbarAction(list.window.decorView, R.id.exportItems)
            (TestApp.dialog<ExportDialog>(list).dialog as AlertDialog).run { findViewById<View>(radio)!!.performClick(); getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
            TestApp.idle()
            // The first choice gives only the items with a note, flat; the second keeps their
            // parent, Trip.
            assertEquals(if (name == "a") "Tickets,Paid" else "Trip[Tickets],Paid", exported(name))
        }
        list.findViewById<ListView>(R.id.itemlist).performItemClick(null, 0, 0)
        TestApp.toolbarAction(list.window.decorView, R.id.exportitem)
        // With Trip selected, exportitem writes Trip with all its children.
        assertEquals("Trip[Tickets,Bags]", exported("abc"))
        list.findViewById<View>(R.id.titlelayout).performClick()
        popupPick(R.id.exportallitems)
        // The title popup's exportallitems writes the whole tree.
        assertEquals("Trip[Tickets,Bags],Paid", exported("abcd"))

        TestApp.toolbarAction(list.window.decorView, R.id.exportNotes)
        TestApp.answer(list, Intent().setData(DocumentsContract.buildTreeDocumentUri(auth, "primary:out")))
        // The notes export is the fifth status.
        waitFor { done.size == 5 }
        val dir = File(app.filesDir, "docs/primary:out")
        // The index page is named with the deftitle string and links each note file with a
        // relative href.
        val links = Regex("href=\"\\./([^\"]+)\"").findAll(File(dir, list.getString(R.string.deftitle) + ".html").readText()).map { it.groupValues[1] }
        // The linked files hold the notes as written, in item order.
        assertEquals(listOf("seat 4", "*cash*"), links.map { File(dir, it).readText() }.toList())

        for (pick in listOf(false, true)) {
            TestApp.toolbarAction(list.window.decorView, R.id.importitems)
            TestApp.answer(list, Intent().setData(doc("primary:More.tndx", File(app.filesDir, "docs/primary:a.tndx").readBytes())))
            val picker = TestApp.dialog<PickItemFragment>(list)
            // The first pass dismisses the picker and imports nothing; the second picks row 0,
            // Trip, as the parent.
            if (pick) picker.requireView().findViewById<ListView>(R.id.itemList).performItemClick(null, 0, 0) else picker.dismiss()
            waitFor { !pick || "Bags,Tickets" in tree(file(list)!!.root!!) }
        }
        // a.tndx's Tickets and Paid were added under Trip after its own children.
        assertEquals("Trip[Tickets,Bags,Tickets,Paid],Paid", tree(file(list)!!.root!!))

        // Export with delete to a file that can't be written keeps the done items.
        TestApp.toolbarAction(list.window.decorView, R.id.exportItems)
        (TestApp.dialog<ExportDialog>(list).dialog as AlertDialog).run { findViewById<View>(R.id.delAfter)!!.performClick(); getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        TestApp.idle()
        // Folder primary:gone does not exist, so opening this document for writing fails.
        TestApp.answer(list, Intent().setData(DocumentsContract.buildDocumentUri(auth, "primary:gone/x.tndx")))
        // The failed export still posts a sixth status.
        waitFor { done.size == 6 }
        assertEquals("Trip[Tickets,Bags,Tickets,Paid],Paid", tree(file(list)!!.root!!))
    }
}
