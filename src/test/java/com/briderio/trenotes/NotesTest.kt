/*
 * Drives the note features of the list screen through its UI. Each test makes a file whose note
 * type is plain (0), Textile (3) or Markdown (4), adds the item "Shop" at row 0 and opens that
 * note type's editor from the item action bar. It then works the editor's buttons and dialogs and
 * checks the text in the editor, the stored itemNote and how the detail screen renders it. Every
 * helper that taps something then calls TestApp.idle(), so the dialog transactions it posts have
 * finished before the next lookup. TestApp.dialog returns the last fragment of the requested type,
 * which is the newest dialog.
 */
package com.briderio.trenotes

import com.briderio.trenotes.TestApp.views
import com.briderio.trenotes.TestApp.itemAction
import android.content.Intent
import android.net.Uri
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.appbar.MaterialToolbar
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import io.noties.markwon.core.spans.StrongEmphasisSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotesTest {
    /** Taps row [pos]: the item detail opens. */
    private fun detail(list: ListEditActivity, pos: Int): ItemViewFragment {
        // The item id passed to performItemClick comes from the adapter, as a real tap would
        // supply it, and the type of the returned dialog is inferred from the return type
        // ItemViewFragment.
        val lv = list.findViewById<ListView>(R.id.itemlist)
        lv.performItemClick(null, pos, lv.adapter.getItemId(pos))
        TestApp.idle()
        return TestApp.dialog(list)
    }

    /**
     * Reads the model row itself, so the assertions check the stored note and not the text on
     * screen.
     */
    private fun item(list: ListEditActivity, pos: Int) =
        list.findViewById<ListView>(R.id.itemlist).adapter.getItem(pos) as StdItem3

    private fun click(v: View, id: Int) { v.findViewById<View>(id).performClick(); TestApp.idle() }

    private fun menu(v: View, toolbarId: Int, id: Int) {
        // performIdentifierAction runs the handler of the menu item without opening the overflow
        // menu.
        v.findViewById<MaterialToolbar>(toolbarId).menu.performIdentifierAction(id, 0); TestApp.idle()
    }

    /** Picks row [pos] in the open item picker. */
    private fun pickItem(list: ListEditActivity, pos: Int) {
        // The row is clicked with id 0, not the adapter's id.
        val lv = TestApp.dialog<PickItemFragment>(list).requireView().findViewById<ListView>(R.id.itemList)
        lv.performItemClick(null, pos, 0); TestApp.idle()
    }

    /** Taps the entry [id] of the popup menu that is showing. */
    private fun popupPick(id: Int) {
        val wm = WindowManagerGlobal.getInstance()
        // A popup menu has its own window root outside the activity, so every root is searched.
        // Only ListViews whose adapter holds a MenuItem with this id are kept, and the last one is
        // taken as the popup that opened most recently.
        val lv = wm.viewRootNames.flatMap { views(wm.getRootView(it)).toList() }.filterIsInstance<ListView>()
            .last { l -> (0 until l.adapter.count).any { (l.adapter.getItem(it) as? MenuItem)?.itemId == id } }
        // Clicks the row position where that MenuItem sits.
        lv.performItemClick(null, (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as MenuItem).itemId == id }, 0)
        TestApp.idle()
    }

    /**
     * The fields of these dialogs live in the dialog's window, not in requireView(), so lookups
     * start from its decor view; the !! fails at once if no dialog is showing.
     */
    private fun dlgView(d: DialogFragment): View = d.dialog!!.window!!.decorView

    /** A file of [noteType] with the item "Shop" on the list screen. */
    private fun fileWithItem(noteType: Int, name: String): ListEditActivity {
        val main = TestApp.startMain().get()
        val uri = TestApp.fileUri("$name.tndx")
        // Any type other than 3 goes through the new-file dialog, and type 4 ticks its Markdown
        // option.
        val list = if (noteType != 3) TestApp.newFile(main, name, uri, noteType == 4).get() else {
            // NewFileFragment offers plain and Markdown; a Textile file is made through DataFile9.
            DataFile9().apply { createNewFile(main); this.noteType = 3; modified = true; saveAs(main, uri); close() }
            // Opens the list screen with the intent the recent screen uses and waits for the
            // background load, so the file is ready before the item is added.
            TestApp.openList(TestApp.editIntent(uri)).get().also { TestApp.waitForFile(it) }
        }
        // As the only item, "Shop" sits at row 0, the row every note test uses.
        TestApp.addTopItem(list, "Shop")
        return list
    }

    /**
     * Robolectric's WebView shadow records the last loadDataWithBaseURL call, so this returns the
     * HTML string that was loaded rather than anything drawn.
     */
    private fun webData(v: View, id: Int) = shadowOf(v.findViewById<WebView>(id)).lastLoadDataWithBaseURL.data

    @Test
    fun plainNoteFromItemActionIsSavedAndShownInDetail() {
        val list = fileWithItem(0, "Plain")
        itemAction(list, 0, R.id.editNote)
        val edit = TestApp.dialog<NoteEditFragment>(list)
        // Sets the text directly, then saves it with the OK action of the editor's toolbar.
        edit.requireView().findViewById<TextView>(R.id.noteedit).text = "milk"
        TestApp.toolbarAction(edit.requireView(), R.id.ok)
        assertEquals("milk", item(list, 0).itemNote)
        assertEquals("milk", detail(list, 0).requireView().findViewById<TextView>(R.id.noteview).text.toString())
    }

    @Test
    fun cancelledEditKeepsTheNoteAndAnEmptyNoteIsStoredAsNone() {
        val list = fileWithItem(0, "Empty")
        fun edit(text: String, ok: Boolean, open: () -> Unit) {
            open()
            val e = TestApp.dialog<NoteEditFragment>(list).requireView()
            e.findViewById<TextView>(R.id.noteedit).text = text
            if (ok) TestApp.toolbarAction(e, R.id.ok)
            else views(e.findViewById(R.id.toolbar)).filterIsInstance<android.widget.ImageButton>().first().performClick()
            TestApp.idle()
        }
        edit("milk", true) { itemAction(list, 0, R.id.editNote) }
        // The cancelled "tea" must leave the saved "milk" as it is.
        edit("tea", false) { itemAction(list, 0, R.id.editNote) }
        assertEquals("milk", item(list, 0).itemNote)
        val view = detail(list, 0)
        // Empties the note from the detail's edit button: the stored note becomes null, not "",
        // and the note card is hidden.
        edit("", true) { click(view.requireView(), R.id.editbtn) }
        assertEquals(null, item(list, 0).itemNote)
        assertEquals(View.GONE, view.requireView().findViewById<View>(R.id.notecard).visibility)
    }

    private fun markdownEditor(name: String): Pair<ListEditActivity, MarkdownEditFragment> {
        val list = fileWithItem(4, name)
        itemAction(list, 0, R.id.editNote)
        return list to TestApp.dialog(list)
    }

    @Test
    fun markdownButtonsFormatTheNote() {
        val (list, md) = markdownEditor("MdFmt")
        val t = md.requireView().findViewById<EditText>(R.id.textedit)
        fun tap(id: Int, text: String, s: Int, e: Int = s): String {
            // Selects [s, e) before tapping, and s == e leaves a bare caret. Example: "a b" with
            // 2..3 selects "b", and bold turns the text into "a **b**".
            t.setText(text); t.setSelection(s, e); click(md.requireView(), id); return t.text.toString()
        }
        assertEquals("a **b**", tap(R.id.boldbtn, "a b", 2, 3))
        assertEquals("*b*", tap(R.id.italicbtn, "b", 0, 1))
        // With no selection the markers are inserted empty and the caret lands between them: "x"
        // takes 1 and "~~" takes 2, so the caret is at 3.
        assertEquals("x~~~~", tap(R.id.striekoutbtn, "x", 1))
        assertEquals(3, t.selectionStart)
        assertEquals("`b`", tap(R.id.codebtn, "b", 0, 1))
        assertEquals("==b==", tap(R.id.highlightbtn, "b", 0, 1))
        assertEquals("---\nx", tap(R.id.hrbtn, "x", 0))
        tap(R.id.headingbtn, "x", 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        TestApp.idle()
        assertEquals("### x", t.text.toString())
        tap(R.id.colourbtn, "b", 0, 1)
        // Accepting the colour picker's default colour wraps the selection as a link whose target
        // is #000000.
        TestApp.clickPositive(TestApp.dialog<ColorPickerDialog>(list))
        assertEquals("[b](#000000)", t.text.toString())
    }

    @Test
    fun markdownLinkImageAndTableDialogsInsertMarkup() {
        val (list, md) = markdownEditor("MdLink")
        val t = md.requireView().findViewById<EditText>(R.id.textedit)
        t.setText("see"); t.setSelection(0, 3)
        click(md.requireView(), R.id.linkbtn)
        val add = TestApp.dialog<AddUrlDialog>(list)
        val name = dlgView(add).findViewById<TextView>(R.id.NameEdit)
        val url = dlgView(add).findViewById<TextView>(R.id.linkedit)
        assertEquals("see", name.text.toString())
        val formats = listOf(R.id.fhttps, R.id.fmailto, R.id.ftel, R.id.fgeo).map {
            // Each round opens the format popup, picks one entry and reads the link field, so each
            // pick replaces the prefix left by the one before.
            click(dlgView(add), R.id.morebtn); popupPick(it); url.text.toString()
        }
        assertEquals(listOf("https://", "mailto:", "tel:", "geo:0,0?q="), formats)
        click(dlgView(add), R.id.pickfilebtn)
        // The file button starts an activity for a result; answering it puts the content Uri into
        // the link field.
        TestApp.answer(list, Intent().setData(Uri.parse("content://docs/plan.pdf")))
        assertEquals("content://docs/plan.pdf", url.text.toString())
        click(dlgView(add), R.id.pickitembtn)
        pickItem(list, 0)
        val id = item(list, 0).itemID
        assertEquals("Shop" to "tnlink://$id", name.text.toString() to url.text.toString())
        TestApp.clickPositive(add)
        // OK replaces the selected "see" with [name](link).
        assertEquals("[Shop](tnlink://$id)", t.text.toString())

        t.setText("")
        click(md.requireView(), R.id.picbtn)
        TestApp.answer(list, Intent().setData(Uri.parse("content://docs/pic.png")))
        // The picked image is inserted with empty alt text and a trailing newline.
        assertEquals("![](content://docs/pic.png)\n", t.text.toString())

        t.setText("")
        click(md.requireView(), R.id.tablebtn)
        val table = TestApp.dialog<AddTableDialog>(list)
        dlgView(table).findViewById<NumberPicker>(R.id.columns).value = 2
        dlgView(table).findViewById<NumberPicker>(R.id.rows).value = 1
        TestApp.clickPositive(table)
        // With 2 columns and 1 row this gives a header of empty cells, a separator with one dash
        // run per column, and one body row.
        assertEquals(" | \n----- | -----\n | \n", t.text.toString())
    }

    @Test
    fun markdownPreviewGuideAndDetailRenderThroughMarkwon() {
        val (list, md) = markdownEditor("MdView")
        md.requireView().findViewById<EditText>(R.id.textedit).setText("**bold** [red](#ff0000) ==hi==")
        menu(md.requireView(), R.id.dlgtoolbar, R.id.preview)
        val preview = TestApp.dialog<MarkdownNoteFragment>(list)
        // The rendered text shows no markup; trim drops the whitespace around the rendering.
        assertEquals("bold red hi", preview.requireView().findViewById<TextView>(R.id.noteview).text.toString().trim())
        preview.dismiss()
        menu(md.requireView(), R.id.dlgtoolbar, R.id.help)
        val guide = TestApp.dialog<MarkdownNoteFragment>(list)
        // The guide uses the same fragment class as the preview and is told apart by its toolbar
        // title.
        assertEquals(list.getString(R.string.mdhelp), guide.requireView().findViewById<MaterialToolbar>(R.id.dlgtoolbar).title)
        assertTrue(guide.requireView().findViewById<TextView>(R.id.noteview).text.isNotEmpty())
        guide.dismiss()
        menu(md.requireView(), R.id.dlgtoolbar, R.id.ok)
        // OK stores the raw Markdown, not the rendered text.
        assertEquals("**bold** [red](#ff0000) ==hi==", item(list, 0).itemNote)
        val shown = detail(list, 0).requireView().findViewById<TextView>(R.id.noteview).text as Spanned
        assertEquals("bold red hi", shown.toString().trim())
        // In "bold red hi", "bold" is chars 0–4, "red" 5–8 and "hi" 9–11. The first carries strong
        // emphasis, the second a foreground colour of #ff0000 with full alpha (0xFFFF0000), and
        // the third a background span from the ==…== highlight.
        assertEquals(1, shown.getSpans(0, 4, StrongEmphasisSpan::class.java).size)
        assertEquals(0xFFFF0000.toInt(), shown.getSpans(5, 8, ForegroundColorSpan::class.java).single().foregroundColor)
        assertEquals(1, shown.getSpans(9, 11, BackgroundColorSpan::class.java).size)
    }

    private fun textileEditor(name: String): Triple<ListEditActivity, TextileEditFragment, EditText> {
        val list = fileWithItem(3, name)
        itemAction(list, 0, R.id.editNote)
        val tx = TestApp.dialog<TextileEditFragment>(list)
        return Triple(list, tx, tx.requireView().findViewById(R.id.noteedit))
    }

    private fun defineList(list: ListEditActivity, items: Int?, indent: Int) {
        // A null item count leaves that picker as it is, as the selection tests do, where two
        // selected lines give two entries.
        val dl = TestApp.dialog<DefineListDialog>(list)
        items?.let { dlgView(dl).findViewById<NumberPicker>(R.id.numItems).value = it }
        dlgView(dl).findViewById<NumberPicker>(R.id.numIndent).value = indent
        TestApp.clickPositive(dl)
    }

    @Test
    fun textileToolbarInsertsMarkup() {
        val (list, tx, t) = textileEditor("TxBar")
        // Clears the field first, so each result holds only what that one toolbar action inserted.
        fun tap(id: Int): String { t.setText(""); TestApp.toolbarAction(tx.requireView(), id); return t.text.toString() }
        assertEquals("h2.  ", tap(R.id.h2))
        assertEquals(listOf("****", "____", "++", "--", "@@", "^^", "~~"),
            listOf(R.id.bold, R.id.italic, R.id.underline, R.id.strikeout, R.id.code, R.id.superscript, R.id.subscript).map(::tap))
        assertEquals("%{color:black; background-color:yellow}%", tap(R.id.highlight))
        tap(R.id.colour); TestApp.clickPositive(TestApp.dialog<ColorPickerDialog>(list))
        assertEquals("%{color: #000000}%", t.text.toString())
        tap(R.id.ul); defineList(list, 3, 1)
        // The indent adds markers: indent 1 gives "** " on each of the 3 lines, and indent 0 below
        // gives one "# " on each of 2 lines.
        assertEquals("** \n** \n** \n", t.text.toString())
        tap(R.id.ol); defineList(list, 2, 0)
        assertEquals("# \n# \n", t.text.toString())
        tap(R.id.insurllink)
        val link = TestApp.dialog<LinkAddDialog>(list)
        dlgView(link).findViewById<TextView>(R.id.nameEdit).text = "Web"
        dlgView(link).findViewById<TextView>(R.id.linkEdit).text = "http://x.org"
        TestApp.clickPositive(link)
        // Textile's link form is the quoted name, a colon, then the URL.
        assertEquals("\"Web\":http://x.org", t.text.toString())
        tap(R.id.insitemlink); pickItem(list, 0)
        assertEquals("tnlink://${item(list, 0).itemID}", t.text.toString())
    }

    @Test
    fun textileSelectionMenuWrapsTheSelection() {
        val (list, _, t) = textileEditor("TxSel")
        fun sel(id: Int, text: String, s: Int = 0, e: Int = text.length): String {
            t.setText(text); t.setSelection(s, e)
            // Calls the selection action-mode callback directly with a RoboMenuItem for the id, as
            // if the entry were chosen from the text selection bar; no ActionMode is passed.
            t.customSelectionActionModeCallback!!.onActionItemClicked(null, RoboMenuItem(id))
            TestApp.idle(); return t.text.toString()
        }
        assertEquals("h3. Title\n\n", sel(R.id.h3, "Title"))
        assertEquals("a **b**", sel(R.id.bold, "a b", 2))
        assertEquals("%{color:black; background-color:yellow}b%", sel(R.id.highlight, "b"))
        assertEquals("@b@", sel(R.id.code, "b"))
        // A one-line selection gets inline @…@, while a selection of several lines becomes a "bc.
        // " block.
        assertEquals("bc. a\nb\n", sel(R.id.code, "a\nb"))
        sel(R.id.colour, "b"); TestApp.clickPositive(TestApp.dialog<ColorPickerDialog>(list))
        assertEquals("%{color: #000000}b%", t.text.toString())
        // The selected lines become the list entries: indent 0 gives "* " and indent 1 gives "##
        // ".
        sel(R.id.ul, "a\nb"); defineList(list, null, 0)
        assertEquals("* a\n* b", t.text.toString())
        sel(R.id.ol, "a\nb"); defineList(list, null, 1)
        assertEquals("## a\n## b", t.text.toString())
        sel(R.id.insitemlink, "go"); pickItem(list, 0)
        // On a selection, the item link puts the text in quotes padded with spaces, followed by
        // the tnlink target.
        assertEquals("\" go \":tnlink://${item(list, 0).itemID}", t.text.toString())
    }

    @Test
    fun textilePreviewAndDetailRenderHtml() {
        val (list, tx, t) = textileEditor("TxView")
        t.setText("h1. Plan\n\n*bold*")
        TestApp.toolbarAction(tx.requireView(), R.id.preview)
        val html = webData(TestApp.dialog<TextilePreviewFragment>(list).requireView(), R.id.editView)
        // The HTML is the assertion message, so a failure shows the markup that was loaded.
        assertTrue(html, html.contains("<h1") && html.contains("<strong>bold</strong>") && html.contains("#2e7d32"))
        TestApp.dialog<TextilePreviewFragment>(list).dismiss()
        TestApp.toolbarAction(tx.requireView(), R.id.ok)
        assertEquals("h1. Plan\n\n*bold*", item(list, 0).itemNote)
        // The detail screen renders the saved Textile into its own WebView.
        assertTrue(webData(detail(list, 0).requireView(), R.id.tnoteview).contains("<strong>bold</strong>"))
    }

    @Test
    fun noteFromDetailAndFromListSurvivesSaveAndReopen() {
        val main = TestApp.startMain().get()
        val uri = TestApp.fileUri("Keep.tndx")
        // The controller is kept so the list screen can be taken through its lifecycle to its end
        // before reopening.
        val ctl = TestApp.newFile(main, "Keep", uri, markdown = true)
        val list = ctl.get()
        TestApp.addTopItem(list, "A"); TestApp.addTopItem(list, "B")
        val view = detail(list, 0)
        // Here the note is edited from the detail screen's button, not from the action bar.
        click(view.requireView(), R.id.editnotebtn)
        val md = TestApp.dialog<MarkdownEditFragment>(list)
        md.requireView().findViewById<EditText>(R.id.textedit).setText("from *detail*")
        menu(md.requireView(), R.id.dlgtoolbar, R.id.ok)
        // The open detail shows the rendered note as soon as OK is tapped.
        assertEquals("from detail", view.requireView().findViewById<TextView>(R.id.noteview).text.toString().trim())
        view.dismiss(); TestApp.idle()
        itemAction(list, 1, R.id.editNote)
        TestApp.dialog<MarkdownEditFragment>(list).requireView().findViewById<EditText>(R.id.textedit).setText("from list")
        menu(TestApp.dialog<MarkdownEditFragment>(list).requireView(), R.id.dlgtoolbar, R.id.ok)
        // Ends the list screen; the reopen below checks that both notes reached the file.
        ctl.pause().stop().destroy()
        val again = TestApp.openList(TestApp.editIntent(uri)).get().also { TestApp.waitForFile(it) }
        // Both notes come back as raw Markdown, in row order A then B.
        assertEquals(listOf("from *detail*", "from list"), (0..1).map { item(again, it).itemNote })
    }

    @Test
    fun cancellingTheItemPickerInsertsNoLink() {
        val (list, md) = markdownEditor("MdCancel")
        click(md.requireView(), R.id.linkbtn)
        val add = TestApp.dialog<AddUrlDialog>(list)
        click(dlgView(add), R.id.pickitembtn)
        TestApp.dialog<PickItemFragment>(list).dismiss(); TestApp.idle()
        assertEquals("http://", dlgView(add).findViewById<TextView>(R.id.linkedit).text.toString())

        val (tlist, tx, t) = textileEditor("TxCancel")
        t.setText("go"); t.setSelection(2)
        TestApp.toolbarAction(tx.requireView(), R.id.insitemlink)
        TestApp.dialog<PickItemFragment>(tlist).dismiss(); TestApp.idle()
        // In the Textile editor, dismissing the picker inserts nothing.
        assertEquals("go", t.text.toString())
    }
}
