/*
 * Shows a read-only note as Markdown in a dialog, taking its title and text from the "Title" and
 * "Note" arguments. refresh renders the text once the view exists and can be called again through
 * Refreshable. It makes links clickable, and an item link shows a toast with the name of the
 * linked item, looked up in the shared ListViewModel's file. When "AllowSwipe" is true, a
 * left-to-right fling on the text closes the dialog. The binding exists only between onCreateView
 * and onDestroyView.
 */
package com.briderio.trenotes

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.briderio.trenotes.databinding.ViewtextBinding
import com.briderio.trenotes.markdown.createMarkwon
import com.briderio.utility.BaseDialogFragment2
import com.briderio.utility.Refreshable

class MarkdownNoteFragment: BaseDialogFragment2(), Refreshable {
    //options for arguments: String("Note"), String("Title"),
    //Boolean("AllowSwipe"), all optional.
    private var layoutObj: ViewtextBinding? = null
    /**
     * Throws if used outside the view's lifetime, because onDestroyView clears layoutObj.
     */
    private val layout get() = layoutObj!!
    private val model: ListViewModel by lazy {
        ViewModelProvider(requireActivity()).get(ListViewModel::class.java)
    }

    override fun getResultKey() = ""

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        layoutObj = ViewtextBinding.inflate(inflater, parent, false)
        return layout.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        layout.dlgtoolbar.toolbar.apply {
            title = requireArguments().getString("Title")
            setNavigationOnClickListener { dismiss() }
        }
        // Built before the touch listener is attached, so the lateinit field is set before any
        // touch arrives.
        gestureDetector = GestureDetector(activity, myDetector)
        if (requireArguments().getBoolean("AllowSwipe", false))
            // When the detector does not consume an event, the text view's own handling, including
            // LinkMovementMethod, still runs.
            layout.noteview.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutObj = null
    }

    override fun refresh() {  //render the text through Markwon.
        val sc = requireArguments().getString("Note")
        // A missing "Note" argument renders an empty view.
        val sc2 = sc ?: ""

        layout.noteview.movementMethod = LinkMovementMethod() //make links clickable
        // The handler gets an item ID and shows that item's name. The name is empty when no file
        // is open or the ID is not found.
        createMarkwon(requireContext()) { itemID ->
            val item = model.tndxFile.value?.findItemByID(itemID)
            val tlt = item?.name ?: ""
            Toast.makeText(requireContext(), String.format(getString(R.string.linkpreview), tlt),
                    Toast.LENGTH_SHORT).show()
        }.setMarkdown(layout.noteview, sc2)
    }

    private lateinit var gestureDetector: GestureDetector

    private val myDetector = object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float,
                             velocityY: Float): Boolean {
            val vc = ViewConfiguration.get(requireActivity())
            // A distance threshold scaled for screen density. For example, with a paging slop of
            // 32 px the finger must travel more than 160 px.
            val deltaDist = vc.scaledPagingTouchSlop * 5
            val minVel = vc.scaledMinimumFlingVelocity

            // e1 can be null when the gesture's down event was not delivered to the detector.
            if (null == e1) return false
            try {
                // Only a positive x change, meaning rightward, counts. Vertical movement is
                // ignored.
                if (e2.x - e1.x > deltaDist && Math.abs(velocityX) > minVel) {  //left-to-right.
                    dismiss()
                    return true
                }
            } catch (ignore: Exception) {
            }

            return false
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            //allow single-tap to activate a link.
            layout.noteview.performClick()
            return super.onSingleTapUp(e)
        }

        // Turns a confirmed single tap into a click on the text view.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean =
                layout.noteview.performClick()
    }
}
