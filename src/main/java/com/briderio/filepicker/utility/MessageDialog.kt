package com.briderio.filepicker.utility

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Message Dialog
 *
 * Once instance of the dialog, a variety of message types can be displayed.
 */
class MessageDialog : DialogFragment() {

    /**
     * The hosting activity implements this to be told when OK is pressed.
     */
    interface MessageDlgListener {
        /**
         * Perform action when OK option is chosen
         *
         * @param msgID indicates the nature of the message which was responded to
         */
        fun onMessageOK(msgID: Int)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Only valid while the fragment is attached, which holds during onCreateDialog.
        val builder = AlertDialog.Builder(context!!)

        // Arguments are set by showDialog. A dialog created any other way throws here.
        val args = arguments!!

        /* set the Message text */
        builder.setMessage(
            args.getString("Message")
        )

        /* set the OK action */
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->

            dialog.dismiss()
            // Only the activity is checked, so a host fragment gets no callback. The ID lets one
            // listener tell messages apart.
            if (activity is MessageDlgListener) {
                (activity as MessageDlgListener).onMessageOK(
                    args.getInt("MessageID")
                )
            } // nop if not of listener class
        }

        // Create the AlertDialog object and return it
        return builder.create()
    }


    companion object {

        /**
         * Display a simple Message Dialog with an OK button
         *
         * @param msgID :int: for message type
         * @param msg :String: of message
         */
        fun showDialog(mgr: FragmentManager, msgID: Int, msg: String)  {

            // The data goes into arguments because the Bundle is restored when the fragment is
            // recreated.
            val dialog = MessageDialog()

            val args = Bundle()
            args.putInt("MessageID", msgID) // message type
            args.putString("Message", msg) // message text

            dialog.arguments = args

            dialog.show(mgr, "message")
        }
    }
}
