/*
 * Base for dialog fragments styled with the app theme that inflate a layout chosen by the subclass
 * and, on every dismissal, publish a result bundle through the Fragment Result API under a key
 * chosen by the subclass. Subclasses set resultCode and fill resultData before dismissing, and
 * onDismiss adds the code to that bundle.
 */
package com.briderio.utility

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.R

abstract class BaseDialogFragment:DialogFragment()
{
    /**
     * Stays RESULT_CANCELED unless a subclass changes it, so a dismissal by back press or outside
     * touch reports a cancel.
     */
    protected var resultCode:Int = Activity.RESULT_CANCELED
    protected var resultData:Bundle = Bundle()

    override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle?):View?
    {
        return inflater.inflate(getLayoutID(), container, false)
    }

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onDismiss(dialog:DialogInterface)
    {
        super.onDismiss(dialog)

        val result = resultData
        // result is the same Bundle as resultData, not a copy, so any "ResultCode" entry a
        // subclass stored is overwritten here.
        result.putInt("ResultCode", resultCode)

        setFragmentResult(getResultKey(), result)
    }

    protected abstract fun getLayoutID():Int
    protected abstract fun getResultKey():String
}
