/*
 * Collects the current password and a new one typed twice, and returns the new password as a char
 * array under "Password" once the checks pass. With the "NewPassword" argument, the
 * current-password field is hidden and its check is skipped. Otherwise the current entry is
 * checked against the activity-scoped tndxFile, either by hashing it and comparing with the stored
 * hash or through isSamePassword, depending on isNullPassword. Three wrong entries cancel the
 * dialog. A mismatch between the two new entries shows a message and keeps the dialog open.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.MessageDialog
import com.briderio.utility.dismissKeyboard
import com.briderio.utility.showKeyboardForced
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.UnsupportedEncodingException
import java.security.NoSuchAlgorithmException

class ChangePasswordFragment : BaseDialogFragment() {

    /**
     * Counts wrong current-password entries for this dialog instance.
     */
    private var attemptCount = 0
    /**
     * Set from the "NewPassword" argument in onViewCreated; save reads it to decide whether to
     * check the current password at all.
     */
    private var newPassword = false
    private val model by lazy { ViewModelProvider(requireActivity())[ListViewModel::class.java] }

    override fun getLayoutID() = R.layout.chgpwd
    override fun getResultKey() = "ChangePassword"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.setpwd)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).inflateMenu(R.menu.ok)
        requireView().findViewById<MaterialToolbar>(R.id.toolbar).setOnMenuItemClickListener {
            return@setOnMenuItemClickListener if (it.itemId == R.id.ok) {
                save()
                true
            } else
                false
        }
        if (requireArguments().getBoolean("NewPassword", false)) {
            newPassword = true
            requireView().findViewById<TextInputLayout>(R.id.curView01).visibility = View.GONE
            requireView().findViewById<TextInputEditText>(R.id.newPwdEdit01).requestFocus()
        } else
            requireView().findViewById<TextInputEditText>(R.id.curPwdEdit).requestFocus()
        // The keyboard is forced open here and closed again in onDismiss.
        requireContext().showKeyboardForced()
    }

    override fun onDismiss(dialog: DialogInterface) {
        requireActivity().dismissKeyboard()
        super.onDismiss(dialog)
    }

    private fun save() {
        // Each field becomes null when it is empty, so an empty entry never reaches the checks as
        // a blank array.
        var currentPwd: CharArray?
        var newPwd: CharArray?

        currentPwd =
            if ((requireView().findViewById<TextInputEditText>(R.id.curPwdEdit).text != null) && (requireView().findViewById<TextInputEditText>(R.id.curPwdEdit).text!!.isNotEmpty()))
                requireView().findViewById<TextInputEditText>(R.id.curPwdEdit).text.toString().toCharArray() else
                null

        newPwd =
            if ((requireView().findViewById<TextInputEditText>(R.id.newPwdEdit01).text != null) && (requireView().findViewById<TextInputEditText>(R.id.newPwdEdit01).text!!.isNotEmpty()))
                requireView().findViewById<TextInputEditText>(R.id.newPwdEdit01).text.toString().toCharArray() else
                null

        var confirmPwd =
            if ((requireView().findViewById<TextInputEditText>(R.id.newPwdEdit02).text != null) && (requireView().findViewById<TextInputEditText>(R.id.newPwdEdit02).text!!.isNotEmpty()))
                requireView().findViewById<TextInputEditText>(R.id.newPwdEdit02).text.toString().toCharArray() else
                null

        if (!newPassword)
            if (model.tndxFile.value!!.isNullPassword()) {
                try {
                    // An empty current field is hashed as an empty string rather than passed on as
                    // null.
                    val hash = model.tndxFile.value!!.generatePasswordHash(String(currentPwd ?: CharArray(0)))
                    if (!hash.contentEquals(model.tndxFile.value!!.password)) {
                        Toast.makeText(requireContext(), R.string.badpwd, Toast.LENGTH_SHORT).show()
                        // The count goes 1, 2, 3: the first two wrong entries only show the toast,
                        // while the third sets RESULT_CANCELED and dismisses.
                        attemptCount++
                        if (attemptCount > 2) {
                            resultCode = Activity.RESULT_CANCELED
                            dismiss()
                        }
                        return
                    }
                } catch (e: NoSuchAlgorithmException) {
                    // A hashing failure shows the exception message and leaves the dialog open
                    // without counting an attempt.
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    return
                } catch (e: UnsupportedEncodingException) {
                    Toast.makeText(context, e.message, Toast.LENGTH_SHORT).show()
                    return
                }
            } else {
                try {
                    if (!model.tndxFile.value!!.isSamePassword(currentPwd)) {
                        Toast.makeText(requireContext(), R.string.badpwd, Toast.LENGTH_SHORT).show()
                        attemptCount++
                        if (attemptCount > 2) {
                            resultCode = Activity.RESULT_CANCELED
                            dismiss()
                        }
                        return
                    }
                } catch (e: UnsupportedEncodingException) {
                }
            }

        // Kotlin's contentEquals treats two nulls as equal, so leaving both new fields empty
        // passes this check and returns a null "Password".
        if (!newPwd.contentEquals(confirmPwd)) {
            with(MessageDialog()) {
                arguments = Bundle().apply {
                    putString("Message", this@ChangePasswordFragment.getString(R.string.pwdsnotmatch))
                }
                show(this@ChangePasswordFragment.parentFragmentManager, "msg")
            }
            return
        }

        // Reached only when the current password was accepted or not required and both new entries
        // match.
        resultCode = Activity.RESULT_OK
        resultData = bundleOf("Password" to newPwd)
        dismiss()
    }

}
