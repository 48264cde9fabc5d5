/*
 * Shows a password prompt dialog and checks the entered text through checkFilePassword2 on the
 * activity-wide ListViewModel. A correct password closes the dialog with RESULT_OK. The third
 * wrong entry closes it with RESULT_CANCELED. An IOException closes only the dialog, while a file
 * that needs a newer version finishes the whole activity. The resultCode and the Login2 key from
 * getResultKey are passed to BaseDialogFragment.
 */
package com.briderio.trenotes

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.briderio.trenotes.exceptions.NewVersionRequiredException
import com.briderio.utility.BaseDialogFragment
import com.briderio.utility.dismissKeyboard
import com.briderio.utility.showKeyboardForced
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import java.io.IOException

class LoginFragment2 : BaseDialogFragment() {
	private val model: ListViewModel by lazy { ViewModelProvider(requireActivity())[ListViewModel::class.java] }
	/**
	 * Counts the OK presses that reach the password check; an empty field is rejected before the
	 * count goes up.
	 */
	private var attempts = 0

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		
		requireView().findViewById<MaterialToolbar>(R.id.toolbar).setTitle(R.string.app_name)
		requireView().findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { dismiss() }
		
		// Enter presses OK only on key down, but both the down and up events are consumed so
		// neither reaches another handler.
		requireView().findViewById<TextInputEditText>(R.id.pwdedit).setOnKeyListener { _, keyCode, event ->
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				if (event.action == KeyEvent.ACTION_DOWN)
					requireView().findViewById<Button>(R.id.okbtn).performClick()
				true
			} else
				false
		}
		
		requireView().findViewById<Button>(R.id.okbtn).setOnClickListener { okView ->
			//Process password
			if (requireView().findViewById<TextInputEditText>(R.id.pwdedit).text.isNullOrEmpty()) {
				Snackbar.make(okView, R.string.needpwd, Snackbar.LENGTH_LONG).show()
				return@setOnClickListener
			}
			try {
				// Incremented before the check, so the third wrong password gives attempts 3 and
				// cancels the dialog. The first two wrong entries leave the dialog open for a
				// retry.
				attempts++
				if (model.checkFilePassword2(
								requireContext(),
								requireView().findViewById<TextInputEditText>(R.id.pwdedit).text.toString().toCharArray()
						)) {
					resultCode = Activity.RESULT_OK
					dismiss()
				} else if (attempts > 2) { //Has already retried
					resultCode = Activity.RESULT_CANCELED
					dismiss()
				}
			} catch (e: IOException) {
				// Shows the exception's own message, then closes the dialog with no result code
				// set here.
				Toast.makeText(requireContext(), e.message, Toast.LENGTH_SHORT).show()
				dismiss()
			} catch (e: NewVersionRequiredException) {
				Toast.makeText(requireContext(), R.string.filetoonew, Toast.LENGTH_SHORT).show()
				// Finishes the host activity, not just this dialog.
				requireActivity().finish()
			}
		}
		requireView().findViewById<Button>(R.id.closebtn).setOnClickListener { dismiss() }
		requireView().findViewById<TextInputEditText>(R.id.pwdedit).requestFocus()
		// Forces the keyboard up for the focused password field; onDismiss hides it again however
		// the dialog closes.
		requireContext().showKeyboardForced()
	}

	override fun onDismiss(dialog: DialogInterface) {
		requireActivity().dismissKeyboard()
		super.onDismiss(dialog)
	}

	override fun getLayoutID(): Int = R.layout.promptpwd

	override fun getResultKey() = "Login2"
}
