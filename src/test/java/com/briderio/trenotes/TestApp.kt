package com.briderio.trenotes

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.appbar.MaterialToolbar
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

/** Drives the app as a user would, from the launcher's start of MainActivity. */
object TestApp {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun startMain(): ActivityController<MainActivity> {
        // FileProvider keeps its roots in a static cache, while each test has its own storage folders.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        return Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }
    }

    /** A file:// Uri in the app's files folder, as a document picker could hand back. */
    fun fileUri(name: String): Uri = Uri.fromFile(File(RuntimeEnvironment.getApplication().filesDir, name))

    inline fun <reified T : DialogFragment> dialog(activity: FragmentActivity): T =
        allFragments(activity).filterIsInstance<T>().last()

    fun allFragments(activity: FragmentActivity): List<androidx.fragment.app.Fragment> {
        val out = mutableListOf<androidx.fragment.app.Fragment>()
        fun walk(fm: androidx.fragment.app.FragmentManager) = fm.fragments.forEach { out.add(it); it.childFragmentManager.let { c -> walkChildren(c, out) } }
        walk(activity.supportFragmentManager)
        return out
    }

    private fun walkChildren(fm: androidx.fragment.app.FragmentManager, out: MutableList<androidx.fragment.app.Fragment>) {
        fm.fragments.forEach { out.add(it); walkChildren(it.childFragmentManager, out) }
    }

    /** Taps a toolbar menu item inside [view]'s MaterialToolbar with id toolbar. */
    fun toolbarAction(view: View, itemId: Int) {
        view.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(itemId, 0)
        idle()
    }

    fun clickPositive(dialog: DialogFragment) {
        (dialog.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Answers the next activity started for a result by [activity] with [data]. */
    fun answer(activity: Activity, data: Intent?, code: Int = Activity.RESULT_OK): Intent {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, code, data)
        idle()
        return started.intent
    }

    /**
     * New file from the recent screen: FAB, name and note type, the new-file help, the system save dialog
     * answered with [uri]; returns the list screen the app then starts.
     */
    fun newFile(main: MainActivity, name: String, uri: Uri, markdown: Boolean = false): ActivityController<ListEditActivity> {
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        val newFile = dialog<com.briderio.trenotes.filelist.NewFileFragment>(main)
        newFile.requireView().findViewById<TextView>(R.id.nameedit).text = name
        if (markdown) newFile.requireView().findViewById<android.widget.RadioButton>(R.id.markdown).isChecked = true
        toolbarAction(newFile.requireView(), R.id.ok)
        if (Configs(main).shouldShowNewFileHelp()) clickPositive(dialog<com.briderio.trenotes.help.HelpNewFileDialog>(main))
        val asked = answer(main, Intent().setData(uri))
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.action)
        return openList(shadowOf(main).nextStartedActivity).also { c -> waitForFile(c.get()) }
    }

    /** Idles the main looper until [done], while work on other threads (file loading) finishes. */
    fun waitFor(done: () -> Boolean) {
        repeat(1000) { idle(); if (done()) return; Thread.sleep(20) }
        throw AssertionError("timed out")
    }

    /** Waits until the list screen has loaded its file. */
    fun waitForFile(list: ListEditActivity) = waitFor { model(list).tndxFile.value != null }

    fun model(list: ListEditActivity) = androidx.lifecycle.ViewModelProvider(list)[ListViewModel::class.java]

    /** [v] and every view below it. */
    fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    /** Long-presses row [pos] and taps [id] in the item action bar it opens. */
    fun itemAction(list: ListEditActivity, pos: Int, id: Int) {
        itemMenu(list, pos).performIdentifierAction(id, 0)
        idle()
    }

    /** Long-presses row [pos]; returns the menu of the item action bar. */
    fun itemMenu(list: ListEditActivity, pos: Int): android.view.Menu {
        val lv = list.findViewById<android.widget.ListView>(R.id.itemlist)
        lv.onItemLongClickListener!!.onItemLongClick(lv, null, pos, lv.adapter.getItemId(pos))
        idle()
        val bar = views(list.window.decorView).filterIsInstance<androidx.appcompat.widget.ActionBarContextView>().single()
        return views(bar).filterIsInstance<androidx.appcompat.widget.ActionMenuView>().single().menu
    }

    fun openList(intent: Intent): ActivityController<ListEditActivity> =
        Robolectric.buildActivity(ListEditActivity::class.java, intent).setup().also { idle() }

    /** The intent the recent screen uses to open a .tndx in the list screen. */
    fun editIntent(uri: Uri): Intent = Intent(RuntimeEnvironment.getApplication(), ListEditActivity::class.java)
        .setAction("com.briderio.trenotes.action.EDIT").putExtra("FileUri", uri.toString()).putExtra("ReadOnly", false)

    /** The list's FAB, a name in ItemEditFragment and OK: a new top-level item. */
    fun addTopItem(list: ListEditActivity, name: String) {
        list.findViewById<View>(R.id.fab).performClick()
        idle()
        fillItemEdit(list, name)
    }

    /** Types [name] into the open ItemEditFragment and taps OK. */
    fun fillItemEdit(list: ListEditActivity, name: String) {
        val edit = dialog<ItemEditFragment>(list)
        edit.requireView().findViewById<TextView>(R.id.nameEdit).text = name
        toolbarAction(edit.requireView(), R.id.ok)
    }

    /** The names of the rows the list shows, top to bottom. */
    fun rowNames(list: ListEditActivity): List<String> {
        val lv = list.findViewById<android.widget.ListView>(R.id.itemlist)
        return (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as StdItem3).name }
    }
}
