/*
 * Shows the note templates held by the shared ListViewModel as a list dialog, with an icon chosen
 * by note type and each template's name on every row. Each row's popup menu opens a rename or
 * delete dialog carrying the row position, and the result listeners use that position to find the
 * template, change the template store, and rebuild the list. Tapping a row, or a "NewTemplate"
 * result, opens ItemEditFragment on the child fragment manager, and its "AddItem" result reloads
 * the list. Each store change is wrapped in open and close calls, with close in a finally block.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.LineEditDialog
import com.briderio.utility.QuestionDialog
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

class TemplatesFragment : BaseDialogFragment() {
    /**
     * Resolved against the activity, so it shares state with other screens, and lazy so
     * requireActivity is only called once the fragment is attached.
     */
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListViewModel::class.java)
    }
    /**
     * Assigned only by loadData and replaced on every reload, so the rename and delete handlers
     * depend on the list having been loaded at least once.
     */
    private lateinit var adapter:TemplatesAdapter

    private inner class TemplatesAdapter(context: Context, val resID:Int,data:ArrayList<TemplateItem3>):ArrayAdapter<TemplateItem3>(context,resID,data)
    {
        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val v = if (view == null) {
                val inflater =
                    layoutInflater
                inflater.inflate(resID, parent, false)
            } else view
            // The click listener is attached only when a row is first inflated, so a recycled row
            // keeps its listener and reads the position from the tag when clicked, never a
            // captured value; a row built for position 0 and reused for position 5 reports 5.
            if (view==null)
            {
                // The popup button's tag holds the row position it belongs to
                val b=v.findViewById<ImageView>(R.id.popup)
                b.setOnClickListener {
                    val pos = it.tag as Int
                    val menu= PopupMenu(context, it)
                    menu.inflate(R.menu.tplpopup)
                    menu.setOnMenuItemClickListener { item ->
                        when(item.itemId)
                        {
                            // "Rename" is the result key that the listener in setResultListeners
                            // handles, and Position lets it find the same template again.
                            R.id.rename-> {
                                val dialog = LineEditDialog()
                                val args=Bundle()
                                args.putString("LineEditResult","Rename")
                                args.putString("Hint",getString(R.string.name))
                                args.putString("Text",getItem(pos)?.templateName)
                                args.putInt("Position",pos)
                                dialog.arguments=args
                                dialog.show(parentFragmentManager, "editname")
                                true
                            }
                            // The "TemplateDelete" question key and Position are matched by the
                            // delete listener, which acts only on a positive answer.
                            R.id.delete-> {
                                val dialog = QuestionDialog()
                                val args=Bundle()
                                args.putString("QuestionKey","TemplateDelete")
                                args.putString("Message",getString(R.string.deltpl,getItem(pos)!!.templateName))
                                args.putString("PosBtnText",getString(R.string.delete))
                                args.putString("NegBtnText",getString(android.R.string.cancel))
                                args.putInt("Position",pos)
                                dialog.arguments=args
                                dialog.show(parentFragmentManager,"delete")
                                true
                            }
                            else->false
                        }
                    }
                    menu.show()

                }
            }
            // Refreshed on every call, including for reused views, so the tag always matches the
            // row being shown.
            v.findViewById<ImageView>(R.id.popup).tag=position
            val tpl=getItem(position)
            if (tpl!=null) {
                v.findViewById<ImageView>(R.id.imageView01).setImageResource(
                    when (tpl.noteType) {
                        3 -> R.drawable.ic_textiledoctemplate
                        4 -> R.drawable.ic_markdowntexttemplate
                        else -> R.drawable.ic_plaintextdoctemplate
                    }
                )
                v.findViewById<TextView>(R.id.textView01).text=tpl.templateName
            }
            return v
        }
    }
    override fun getResultKey(): String {
        return "Templates"
    }
    override fun getLayoutID(): Int {
        return R.layout.templates
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.templates)
            setNavigationOnClickListener { dismiss() }
        }
        requireView().findViewById<ExtendedFloatingActionButton>(R.id.fab).setOnClickListener {
            TemplateDialog().apply {
                val args=Bundle()
                // Seeds the new template with the note type of the open file, so tndxFile must
                // already hold a value or the !! throws.
                args.putInt("NoteType",this@TemplatesFragment.model.tndxFile.value!!.noteType)
                arguments=args
                show(this@TemplatesFragment.parentFragmentManager,"addtpl")
            }
        }
        // Opens the editor in template mode for an existing template, chosen by its ID rather than
        // its position.
        requireView().findViewById<ListView>(R.id.tplList).setOnItemClickListener { _, _, i, _ ->
            val itm = adapter.getItem(i)
            if (itm==null) return@setOnItemClickListener
            ItemEditFragment().apply {
                val args=Bundle()
                args.putString("ResultKey","AddItem")
                args.putBoolean("New",false)
                args.putBoolean("TemplateEdit",true)
                args.putBoolean("HideReminder",true)
                args.putLong("CurrentItemID",itm.templateID)
                arguments=args
                // Shown on the child manager so its "AddItem" result reaches the
                // childFragmentManager listener below and not the activity-level one.
                show(this@TemplatesFragment.childFragmentManager,"edittpl")
            }
        }
        // Each non-null emission rebuilds the adapter around the model's templates list; a null
        // value leaves the list as it is.
        model.templates.observe(viewLifecycleOwner){
            it?.let {
                loadData(it.templates)
            }
        }
        setResultListeners()
    }

    private fun setResultListeners()
    {
        // Opens a blank template editor; if the result lacks a name or type, the editor gets ""
        // and 0.
        setFragmentResultListener("NewTemplate") { _, bundle ->
            ItemEditFragment().apply {
                val args=Bundle()
                args.putString("ResultKey","AddItem")
                args.putBoolean("New",true)
                args.putBoolean("TemplateEdit",true)
                args.putBoolean("HideReminder",true)
                args.putString("TemplateName",bundle.getString("Name")?:"")
                args.putInt("NoteType",bundle.getInt("NoteType",0))
                arguments=args
                show(this@TemplatesFragment.childFragmentManager,"addtpl")
            }
        }
        // The editor runs on the child manager, so its "AddItem" (and its own listeners) stay
        // apart from the list's on the activity's manager.
        childFragmentManager.setFragmentResultListener("AddItem", this) { _, bundle ->
            if (bundle.getInt("ResultCode")!= Activity.RESULT_OK)  return@setFragmentResultListener
            // Any result code other than RESULT_OK is ignored; on success the list is rebuilt from
            // the model's current templates, which must be non-null.
            loadData(model.templates.value!!.templates)
        }
        // If the template isn't found or no text came back, nothing changes. Otherwise the name is
        // set, saved to the store, and the list re-sorted and rebuilt, with close still run if
        // saving throws.
        setFragmentResultListener("Rename") { _, bundle ->
            val tpl=adapter.getItem(bundle.getInt("Position",-1))
                ?:return@setFragmentResultListener
            tpl.templateName=bundle.getString("Text")?: return@setFragmentResultListener
            model.templates.value?.let {
                try {
                    it.open(requireContext())
                    it.updateTemplate(tpl)
                    it.sortTemplates()
                    loadData(it.templates)
                }
                finally {
                    it.close()
                }
            }
        }
        // Deletes in the store by ID, then removes the row from the adapter; ArrayAdapter uses the
        // given list as its backing store, so this also removes it from the model's templates
        // list.
        setFragmentResultListener("TemplateDelete") { _, bundle ->
            if (bundle.getInt("ResultCode")!= Activity.RESULT_OK) return@setFragmentResultListener
            val tpl=adapter.getItem(bundle.getInt("Position",-1))
                ?:return@setFragmentResultListener
            model.templates.value?.let {
                try {
                    it.open(requireContext())
                    it.deleteTemplate(tpl.templateID)
                    adapter.remove(tpl)
                    adapter.notifyDataSetChanged()
                }
                finally {
                    it.close()
                }
            }
        }
    }

    /**
     * The adapter wraps the given list without copying it, so the model and the list view share
     * one list.
     */
    private fun loadData(templates:ArrayList<TemplateItem3>)
    {
        adapter = TemplatesAdapter(requireContext(), R.layout.tplrow, templates)
        requireView().findViewById<ListView>(R.id.tplList).adapter=adapter
    }
}
