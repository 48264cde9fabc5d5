package com.briderio.trenotes

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.widget.PopupMenu
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import com.briderio.trenotes.databinding.MdaddlinkBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AddUrlDialog: DialogFragment(){
    private var layoutObj: MdaddlinkBinding?=null
    private val layout
        get()=layoutObj!!

    /**
     * Assigned in onCreateDialog; the file picker callback and the menu handlers read it, so they
     * rely on that having run first.
     */
    private lateinit var urlView: EditText

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder=MaterialAlertDialogBuilder(requireContext())
        val extras=this.arguments

        layoutObj=MdaddlinkBinding.inflate(layoutInflater)
        builder.setView(layout.root)

        //name edit
        val nameEdit=layout.NameEdit

        nameEdit.setText(extras?.getString("Name"))
        // The keyboard is requested 200 ms later, so the call runs after the dialog window has
        // been shown.
        nameEdit.postDelayed({
            val keyboard = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            keyboard.showSoftInput(nameEdit,0)
        },200)
        //link edit
        urlView=layout.linkedit
        urlView.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_URI
        urlView.setText("http://")
        //file picker
        layout.pickfilebtn.setOnClickListener {
            chooseFileLink.launch(arrayOf("*/*"))
        }
        //pick link item
        layout.pickitembtn.setOnClickListener {
            val dialog=PickItemFragment().apply{
                // The picker replies under this key, which the listener registered below handles.
                arguments= bundleOf("ResultKey" to "AddItemLink")
            }
            dialog.show(parentFragmentManager,"additemlink")
        }
        //format menu
        layout.morebtn.setOnClickListener{
            val fmtmenu=PopupMenu(requireContext(),it)
            fmtmenu.inflate(R.menu.linkfmt)
            fmtmenu.setOnMenuItemClickListener{item->
                when(item.itemId){
                    R.id.fgeo->{
                        // The URL becomes the item title plus "0,0?q=", and the cursor moves to
                        // the end so a search term can be typed straight after it.
                        urlView.setText(String.format("%s0,0?q=",item.title))
                        urlView.setSelection(urlView.length())
                        urlView.requestFocus()
                        true
                    }
                    R.id.fmailto,R.id.ftel,
                    R.id.fhttp,R.id.fhttps->{
                        // These schemes use the item title unchanged as the starting text.
                        urlView.setText(item.title)
                        urlView.setSelection(urlView.length())
                        urlView.requestFocus()
                        true
                    }
                    else -> false
                }
            }
            fmtmenu.show()
        }
        //ok cancel
        builder.setPositiveButton(android.R.string.ok){ _, _ ->
            setFragmentResult("AddUrl", bundleOf("ResultCode" to Activity.RESULT_OK,
                "Name" to nameEdit.text.toString(),
                "Url" to urlView.text.toString()))
            dialog?.dismiss()
        }
        builder.setNegativeButton(android.R.string.cancel){ _, _ ->
            dialog?.cancel()
        }
        //pick item callback
        setFragmentResultListener("AddItemLink") { _,bundle ->
            if (bundle.getInt("ResultCode") != Activity.RESULT_OK) return@setFragmentResultListener
            layout.NameEdit.setText(bundle.getString("Name"))
            layout.linkedit.setText("tnlink://${bundle.getLong("SelectedID",-1)}")
        }

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutObj = null
    }

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as the Activity Result API requires; a null result means nothing was picked, and the URL is
     * kept.
     */
    private val chooseFileLink =
    registerForActivityResult(ActivityResultContracts.OpenDocument()) {result->
        if(result!=null){
            this.urlView.setText(result.toString())
        }
    }

    //============================ static =========================
    companion object {
        fun showDialog(mgr:FragmentManager,name: String) {
            val dialog=AddUrlDialog()
            val args=Bundle()
            args.putString("Name", name)
            dialog.arguments=args
            dialog.show(mgr,"dialog")
        }
    }
}
