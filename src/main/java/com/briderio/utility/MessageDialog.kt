/*
 * Shows a one-button alert whose text and numeric ID travel in the fragment's arguments.
 * showDialog packs both into a Bundle, onCreateDialog reads them back, and tapping OK dismisses
 * the alert. Only when the hosting activity implements MessageDlgListener is the ID then reported
 * to it.
 */
package com.briderio.utility

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class MessageDialog : DialogFragment() {
    override fun onCreateDialog(icicle: Bundle?): Dialog {

        val dialog = AlertDialog.Builder(context!!).let {
            val args = arguments!!
            val msg = args.getString("Message")
            it.setMessage(msg)
            it.setPositiveButton(android.R.string.ok, { d: DialogInterface, _: Int ->
                d.dismiss()
                val a = activity
                // Hosts without the listener get no callback; the ID passed is the one showDialog
                // stored under "MessageID".
                if (a is MessageDlgListener) a.onMessageOK(args.getInt("MessageID"))
            })

            it.create()
        }
        return dialog
    }

    interface MessageDlgListener {
        fun onMessageOK(msgID: Int)
    }

    companion object {
        fun showDialog(mgr: FragmentManager, msgID: Int, msg: String) {
            val fragment = MessageDialog()
            val args = Bundle()
            args.putInt("MessageID", msgID)
            args.putString("Message", msg)
            fragment.arguments = args
            fragment.show(mgr, "message")
        }
    }
}
