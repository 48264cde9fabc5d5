/*
 * Covers the links of an item: links are added from the links screen (web, mail, phone, contact,
 * another item, a file, a camera photo), then reordered, edited and deleted, and followed from the
 * item detail. Most helpers drive the links screen's toolbar and dialogs. addLinks instead writes
 * links straight into the loaded file and into the item's own list. Files live in external storage
 * and are handed to viewers as FileProvider content Uris. Several tests save, close and reopen a
 * list to check the stored links, and a file link to another .tndx list loads that list in place.
 */
package com.briderio.trenotes

import com.briderio.trenotes.TestApp.views
import com.briderio.trenotes.TestApp.itemAction
import com.briderio.trenotes.TestApp.waitFor
import com.briderio.trenotes.TestApp.model
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.briderio.filepicker.FilePickerActivity
import com.briderio.utility.LineEditDialog
import com.briderio.utility.QuestionDialog
import com.google.android.material.appbar.MaterialToolbar
import com.mobeta.android.dslv.DragSortListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    /**
     * Looked up on each use, since Robolectric may provide a different directory per test.
     */
    private val ext get() = Environment.getExternalStorageDirectory()

    /** A new file holding top-level items named [items]. */
    private fun newList(name: String, vararg items: String, main: MainActivity = TestApp.startMain().get(),
                        uri: Uri = TestApp.fileUri("$name.tndx")): ActivityController<ListEditActivity> {
        // Items are added in argument order, so item index 0 is the first name given.
        val ctl = TestApp.newFile(main, name, uri)
        items.forEach { TestApp.addTopItem(ctl.get(), it) }
        return ctl
    }

    /** Saves and closes the list, opens [uri] again and returns its top-level items. */
    private fun reopen(ctl: ActivityController<ListEditActivity>, uri: Uri): List<StdItem3> {
        ctl.pause().stop().destroy()
        val list = TestApp.openList(TestApp.editIntent(uri)).get()
        // The file loads asynchronously; waiting until the view model holds it keeps the read
        // below from hitting null.
        waitFor { model(list).tndxFile.value != null }
        return model(list).tndxFile.value!!.root!!.children
    }

    private fun item(list: ListEditActivity, pos: Int) =
        list.findViewById<ListView>(R.id.itemlist).adapter.getItem(pos) as StdItem3

    private fun editLinks(list: ListEditActivity, pos: Int): LinkEditFragment {
        itemAction(list, pos, R.id.editLinks)
        return TestApp.dialog(list)
    }

    /** A file in the shared storage the FileProvider serves. */
    private fun shared(name: String, text: String = "x") = File(ext, name).apply { parentFile!!.mkdirs(); writeText(text) }

    /**
     * Wraps the file in a content Uri from the app's FileProvider, the form a picker or camera
     * would return.
     */
    private fun contentUri(list: ListEditActivity, f: File) = FileProvider.getUriForFile(list, FILEPROV, f)

    /** The text of the file handed to the last viewer started, which gets a content Uri. */
    private fun viewed(list: ListEditActivity): String {
        val uri = shadowOf(list).nextStartedActivity.data!!
        assertEquals("content", uri.scheme)
        // Reads back the bytes the viewer would receive, proving the Uri resolves to the right
        // file.
        return list.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }
    }

    private fun tool(edit: LinkEditFragment, id: Int) {
        // Runs the menu action directly by id, so the item need not be visible on the toolbar.
        edit.requireView().findViewById<MaterialToolbar>(R.id.tool2).menu.performIdentifierAction(id, 0)
        TestApp.idle()
    }

    private fun alert(list: ListEditActivity, d: Class<out DialogFragment>) =
        TestApp.allFragments(list).filter { d.isInstance(it) }.map { (it as DialogFragment).dialog as AlertDialog }.last()

    private fun ok(d: AlertDialog) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        TestApp.idle()
    }

    /** Fills the open LinkAddDialog and taps OK. */
    private fun typeLink(list: ListEditActivity, name: String, link: String) {
        val d = alert(list, LinkAddDialog::class.java)
        d.findViewById<TextView>(R.id.nameEdit)!!.text = name
        d.findViewById<TextView>(R.id.linkEdit)!!.text = link
        ok(d)
    }

    /** A photo link: its name, the camera's picture, then the place chosen to keep it. */
    private fun takePhoto(list: ListEditActivity, edit: LinkEditFragment, name: String, keep: File) {
        tool(edit, R.id.addphotolink)
        val d = alert(list, LineEditDialog::class.java)
        d.findViewById<TextView>(R.id.edit1)!!.text = name
        ok(d)
        // The app has created a temporary photo file in its external files dir; writing to it
        // stands in for the camera, and the empty Intent answers the camera request.
        list.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.startsWith("photo") }.writeText("jpeg")
        TestApp.answer(list, Intent())
        // The second answer is the place chosen to keep the photo; the temporary file is later
        // removed, as the test checks.
        TestApp.answer(list, Intent().setData(contentUri(list, keep)))
    }

    private fun rows(edit: LinkEditFragment): List<String> {
        val lv = edit.requireView().findViewById<ListView>(R.id.linkList)
        // A link with no name shows as an empty string.
        return (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as LinkItem2).name ?: "" }
    }

    /** The navigation button of the links screen: save and close. */
    private fun close(edit: LinkEditFragment) {
        // The first ImageButton in the toolbar is its navigation button, which saves the links and
        // closes the screen.
        views(edit.requireView().findViewById(R.id.tool2)).filterIsInstance<android.widget.ImageButton>().first().performClick()
        TestApp.idle()
    }

    /** Long-press on link row [pos], then [itemId] in its popup menu. */
    private fun rowMenu(edit: LinkEditFragment, pos: Int, itemId: Int) {
        val lv = edit.requireView().findViewById<ListView>(R.id.linkList)
        // The long-click listener is called directly with the row's child view and its position as
        // id.
        lv.onItemLongClickListener!!.onItemLongClick(lv, lv.getChildAt(pos), pos, pos.toLong())
        TestApp.idle()
        // The row menu opens in a PopupWindow, so it is found as the latest popup window of the
        // application.
        val popup = views(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView).filterIsInstance<ListView>().first()
        val at = (0 until popup.adapter.count).first { (popup.adapter.getItem(it) as android.view.MenuItem).itemId == itemId }
        popup.performItemClick(null, at, at.toLong())
        TestApp.idle()
    }

    /** Links written to the file as the links screen writes them. */
    private fun addLinks(list: ListEditActivity, pos: Int, vararg links: LinkItem2) {
        val it = item(list, pos)
        // Each link is stored in the file at the end of the item's current links and is also
        // appended to the in-memory item, keeping both the same.
        links.forEach { l -> model(list).tndxFile.value!!.addLink(it.itemID, l, it.links.size); it.links.add(l) }
    }

    private fun link(type: Int, link: String?, name: String) = LinkItem2(type, link).apply { this.name = name }

    /** Taps row [pos]: the item detail opens. */
    private fun detail(list: ListEditActivity, pos: Int): ItemViewFragment {
        val lv = list.findViewById<ListView>(R.id.itemlist)
        lv.performItemClick(null, pos, lv.adapter.getItemId(pos))
        TestApp.idle()
        return TestApp.dialog(list)
    }

    /** Opens the detail of row [pos] and taps its link row named [name]. */
    private fun follow(list: ListEditActivity, pos: Int, name: String): ItemViewFragment {
        val view = detail(list, pos)
        val lv = view.requireView().findViewById<ListView>(R.id.itemlist)
        val at = (0 until lv.adapter.count).first {
            // Link rows are matched by their textView01 text; rows without it are skipped.
            lv.adapter.getView(it, null, lv).findViewById<TextView>(R.id.textView01)?.text?.toString() == name }
        lv.performItemClick(null, at, at.toLong())
        TestApp.idle()
        return view
    }

    private fun files(picker: Activity): List<String> =
        views(picker.findViewById(R.id.filelist)).filterIsInstance<TextView>().filter { it.id == R.id.name }.map { it.text.toString() }.toList()

    private fun tapFile(picker: Activity, name: String) {
        val rv = picker.findViewById<RecyclerView>(R.id.filelist)
        // Clicks the whole item view that contains the name label, which is what the list's click
        // handling expects.
        rv.findContainingItemView(views(rv).filterIsInstance<TextView>().first { it.id == R.id.name && it.text.toString() == name })!!.performClick()
        TestApp.idle()
    }

    @Test
    fun linksAreAddedOrderedDeletedAndKeptAfterReopen() {
        val uri = TestApp.fileUri("Links.tndx")
        val ctl = newList("Links", "Target", "Home")
        val list = ctl.get()
        val edit = editLinks(list, 1)
        tool(edit, R.id.addweblink)
        typeLink(list, "Site", "http://example.com")
        tool(edit, R.id.addmaillink)
        typeLink(list, "Mail", "mailto:a@b.c")
        tool(edit, R.id.addphonelink)
        // Choice 0 of the phone dialog is typing the number; choice 1, used next, picks a contact.
        alert(list, ChoosePhoneLinkDialog::class.java).listView.performItemClick(null, 0, 0)
        TestApp.idle()
        typeLink(list, "Office", "555 100")
        tool(edit, R.id.addphonelink)
        alert(list, ChoosePhoneLinkDialog::class.java).listView.performItemClick(null, 1, 1)
        TestApp.idle()
        val contact = Uri.parse("content://com.android.contacts/data/7")
        // The contact Uri returns a cursor with one row whose display name and number become the
        // link.
        shadowOf(list.contentResolver).setCursor(contact, RoboCursor().apply {
            setColumnNames(listOf("display_name", "data1")); setResults(arrayOf(arrayOf<Any>("Ann", "555 200"))) })
        TestApp.answer(list, Intent().setData(contact))
        tool(edit, R.id.additemlink)
        TestApp.dialog<PickItemFragment>(list).requireView().findViewById<ListView>(R.id.itemList).performItemClick(null, 0, 0)
        TestApp.idle()
        tool(edit, R.id.addfilelink)
        TestApp.answer(list, Intent().setData(contentUri(list, shared("Docs/plan.pdf"))))
        takePhoto(list, edit, "Pic", File(ext, "Pic.jpg"))
        // Some additions finish asynchronously, so the test waits until all seven rows are
        // present.
        waitFor { rows(edit).size == 7 }
        assertEquals(listOf("Site", "Mail", "Office", "Ann", "Target", "plan.pdf", "Pic.jpg"), rows(edit))
        close(edit)

        // Again from the links button of the item detail: move a link, edit one and delete one.
        detail(list, 1).requireView().findViewById<View>(R.id.editlinkbtn).performClick()
        TestApp.idle()
        val again = TestApp.dialog<LinkEditFragment>(list)
        // Moving row 0 to 2 gives Mail, Office, Site, then the contact link; the edit renames row
        // 0 (Mail), and row 3, the contact link, is deleted.
        again.requireView().findViewById<DragSortListView>(R.id.linkList).moveItem(0, 2)
        rowMenu(again, 0, R.id.edit)
        typeLink(list, "Post", "mailto:p@q.r")
        rowMenu(again, 3, R.id.delete)
        TestApp.clickPositive(TestApp.dialog<QuestionDialog>(list))
        close(again)

        val (target, home) = reopen(ctl, uri)
        assertEquals(listOf("Post", "Office", "Site", "Target", "plan.pdf", "Pic.jpg"), home.links.map { it.name })
        assertEquals(listOf("mailto:p@q.r", "555 100", "http://example.com"), home.links.take(3).map { it.link })
        // The item link stores the target's itemID rather than a path.
        assertEquals(target.itemID, home.links[3].linkItemID)
        assertEquals("jpeg", File(ext, "Pic.jpg").readText())
        // No temporary photo file is left behind after it was copied to its chosen place.
        assertEquals(0, list.getExternalFilesDir(null)!!.listFiles()!!.size)
    }

    @Test
    fun followingLinksFromTheDetail() {
        val main = TestApp.startMain().get()
        // This list is saved at a plain file Uri in external storage, so a file link can point to
        // it by path.
        newList("Other", "Elsewhere", main = main, uri = Uri.fromFile(File(ext, "Other.tndx"))).pause().stop().destroy()
        val list = newList("Follow", "Target", "Home", main = main).get()
        addLinks(list, 1, link(LINKITEM, null, "").apply { linkItemID = item(list, 0).itemID },
            link(LINKURL, "http://example.com", "Site"), link(LINKEMAIL, "mailto:a@b.c", "Mail"),
            link(LINKPHONE, "555 100", "Office"), link(LINKFILE, shared("Docs/plan.pdf", "pdf").path, "plan.pdf"),
            link(LINKFILE, File(ext, "Other.tndx").path, "Other.tndx"))

        follow(list, 1, "Target")
        assertEquals("Target", TestApp.dialog<ItemViewFragment>(list).requireView().findViewById<TextView>(R.id.headerText).text.toString())
        follow(list, 1, "Site")
        // Intents are compared through toUri(0), which covers their action and data.
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com")).toUri(0), shadowOf(list).nextStartedActivity.toUri(0))
        follow(list, 1, "Mail")
        assertEquals(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a@b.c")).toUri(0), shadowOf(list).nextStartedActivity.toUri(0))
        follow(list, 1, "Office")
        // A phone link becomes ACTION_DIAL with a tel: Uri rather than an ACTION_VIEW.
        assertEquals(Intent(Intent.ACTION_DIAL, Uri.parse("tel:555 100")).toUri(0), shadowOf(list).nextStartedActivity.toUri(0))
        follow(list, 1, "plan.pdf")
        assertEquals("pdf", viewed(list))
        follow(list, 1, "Other.tndx")
        // Following a link to another .tndx list loads that list into this activity.
        waitFor { TestApp.rowNames(list) == listOf("Elsewhere") }
    }

    @Test
    fun filePickerListsMovesIntoAFolderAndReturnsThePickedFile() {
        shared("Docs/plan.pdf", "pdf")
        shared("top.txt")
        val list = newList("Picker", "Home").get()
        // A link relative to a file with no path: the user is asked where the file is.
        addLinks(list, 0, link(LINKFILE, "plan.pdf", "plan.pdf"))
        follow(list, 0, "plan.pdf")
        // Confirming the message starts the file picker for a result.
        TestApp.clickPositive(TestApp.dialog<FileLinkMsgDialog>(list))
        val asked = shadowOf(list).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(FilePickerActivity::class.java, asked).setup().get()
        waitFor { "Docs" in files(picker) && "top.txt" in files(picker) }
        tapFile(picker, "Docs")
        waitFor { files(picker) == listOf("plan.pdf") }
        tapFile(picker, "plan.pdf")
        // The picker's result is handed back to the list as if the picker had finished normally.
        shadowOf(list).receiveResult(asked, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        TestApp.idle()
        assertEquals("pdf", viewed(list))
        // The next time the remembered file opens at once.
        follow(list, 0, "plan.pdf")
        assertEquals("pdf", viewed(list))
    }

    @Test
    fun theLinksScreenRefusesAnEmptyLinkCancelsWithoutSavingAndSavesBeforeFollowingARow() {
        val list = newList("Screen", "Home").get()
        addLinks(list, 0, link(LINKFILE, "plan.pdf", "plan.pdf"))
        var edit = editLinks(list, 0)
        tool(edit, R.id.addweblink)
        // An empty link is refused with the needlink toast and nothing is added.
        typeLink(list, "Site", "")
        assertEquals(list.getString(R.string.needlink), ShadowToast.getTextOfLatestToast())
        tool(edit, R.id.addweblink)
        typeLink(list, "Site", "http://example.com")
        // Cancelling discards the link just added, so only the existing plan.pdf remains.
        tool(edit, R.id.CancelBtn)
        assertEquals(listOf("plan.pdf"), item(list, 0).links.map { it.name })

        edit = editLinks(list, 0)
        tool(edit, R.id.addweblink)
        typeLink(list, "Site", "http://example.com")
        // Tapping a row saves the pending links first, so Site is already stored when row 0 is
        // followed.
        edit.requireView().findViewById<ListView>(R.id.linkList).performItemClick(null, 0, 0)
        TestApp.idle()
        assertEquals(listOf("plan.pdf", "Site"), item(list, 0).links.map { it.name })
        // Row 0 has only a relative path, so the user is asked for the file and the answer carries
        // its path in "FilePath".
        TestApp.clickPositive(TestApp.dialog<FileLinkMsgDialog>(list))
        TestApp.answer(list, Intent().putExtra("FilePath", shared("plan.pdf", "pdf").path))
        assertEquals("pdf", viewed(list))
    }

    @Test
    fun dataFileLinksInAListAnotherAppOpened() {
        val main = TestApp.startMain().get()
        newList("Other", "Elsewhere", main = main, uri = Uri.fromFile(File(ext, "Other.tndx"))).pause().stop().destroy()
        newList("Viewed", "Home", main = main).pause().stop().destroy()
        // The list is opened with ACTION_VIEW, as another app would open it.
        val list = TestApp.openList(Intent(Intent.ACTION_VIEW, TestApp.fileUri("Viewed.tndx"), main, ListEditActivity::class.java)).get()
        waitFor { model(list).tndxFile.value != null }
        addLinks(list, 0, link(LINKFILE, shared("Old.tnx", "old").path, "Old.tnx"), link(LINKFILE, File(ext, "Other.tndx").path, "Other.tndx"))
        // An old .tnx is no list: it goes to a viewer and the list stays.
        follow(list, 0, "Old.tnx")
        assertEquals("old", viewed(list))
        assertFalse(list.isFinishing)
        assertEquals(listOf("Home"), TestApp.rowNames(list))
        follow(list, 0, "Other.tndx")
        waitFor { TestApp.rowNames(list) == listOf("Elsewhere") }
    }

    @Test
    fun aLinkNoAppCanOpenIsReported() {
        val list = newList("NoApp", "Home").get()
        addLinks(list, 0, link(LINKURL, "http://example.com", "Site"), link(LINKPHONE, "555", "Office"))
        // With checkActivities on, starting an intent that no activity resolves fails, as on a
        // device without a matching app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // The failure is shown as a snackbar in the detail dialog's own window.
        fun snack(v: ItemViewFragment) = views(v.dialog!!.window!!.decorView).filterIsInstance<TextView>()
            .first { it.id == com.google.android.material.R.id.snackbar_text }.text.toString()
        assertEquals(list.getString(R.string.linkfail), snack(follow(list, 0, "Site")))
        assertEquals(list.getString(R.string.callfail), snack(follow(list, 0, "Office")))
    }

    @Test
    fun aCopiedItemsLinksAreItsOwn() {
        val uri = TestApp.fileUri("Copy.tndx")
        val ctl = newList("Copy", "Home")
        addLinks(ctl.get(), 0, link(LINKURL, "http://example.com", "Site"))
        // Both the original and the copy keep the Site link after reopening.
        itemAction(ctl.get(), 0, R.id.createCopy)
        assertEquals(listOf(listOf("Site"), listOf("Site")), reopen(ctl, uri).map { i -> i.links.map { it.name } })
    }

    @Test
    fun aPhotoThatCannotBeKeptIsReported() {
        val list = newList("Photo", "Home").get()
        val edit = editLinks(list, 0)
        // The keep location's folder "Gone" is never created, so keeping the photo fails.
        takePhoto(list, edit, "Pic", File(ext, "Gone/Pic.jpg"))
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // A toast reports the failure, and no link row is added.
        assertEquals(emptyList<String>(), rows(edit))
    }
}
