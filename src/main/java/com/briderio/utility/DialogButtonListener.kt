package com.briderio.utility

import android.os.Bundle

/**
 * An activity implementing this gets QuestionDialog's answers instead of a fragment result;
 * dialogId is the dialog's "DialogID" argument and args all of its arguments.
 */
interface DialogButtonListener {
    fun onPositiveClicked(dialogId: Int, args: Bundle)
    fun onNegativeClicked(dialogId: Int, args: Bundle)
    fun onNeutralClicked(dialogId: Int, args: Bundle)
}
