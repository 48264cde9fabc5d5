/*
 * Same result-on-dismiss base as BaseDialogFragment but without onCreateView, so each subclass
 * builds its own view or dialog. The style is set in onCreate, which runs before the dialog is
 * created, and every dismissal publishes resultData plus "ResultCode" under getResultKey().
 */
package com.briderio.utility

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.briderio.trenotes.R

abstract class BaseDialogFragment2:DialogFragment()
{
    protected var resultCode:Int = Activity.RESULT_CANCELED
    protected var resultData:Bundle = Bundle()

    override fun onCreate(savedInstanceState:Bundle?)
    {
        super.onCreate(savedInstanceState)

        setStyle(STYLE_NORMAL, R.style.AppTheme)
    }

    override fun onDismiss(dialog:DialogInterface)
    {
        super.onDismiss(dialog)

        val result = resultData
        result.putInt("ResultCode", resultCode)

        setFragmentResult(getResultKey(), result)
    }

    protected abstract fun getResultKey():String
}
