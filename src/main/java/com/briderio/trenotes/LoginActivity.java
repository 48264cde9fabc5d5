/*
 * Prompts for a password and checks it by hashing the entry and comparing the digest with one
 * passed in the launching intent. The Enter key and the OK button both run login. On a match the
 * plain password is returned as a char array with RESULT_OK. Close, or a third wrong entry, ends
 * with RESULT_CANCELED. The Version8 extra switches the digest from SHA-256 to MD5.
 */
package com.briderio.trenotes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class LoginActivity extends AppCompatActivity
{
	private boolean isVersion8 = false;
	private byte[] checkPwd = null;
	/**
	 * Counts wrong passwords for this activity instance only.
	 */
	private int attemptCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promptpwd);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent intent = getIntent();
		isVersion8 = intent.getBooleanExtra("Version8", false);
		checkPwd = intent.getByteArrayExtra("CheckPassword");

		View pwdEdit = findViewById(R.id.PwdEdit);
		pwdEdit.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Acting only on ACTION_UP keeps one Enter press from calling login twice, once
				// for key down and once for key up.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP))
				{
					login();
					return true;
				}
				return false;
			}
		});

		findViewById(R.id.OKBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				login();
			}
		});

		findViewById(R.id.CloseBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		// Focus and the soft keyboard are requested so the user can type at once.
		pwdEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(pwdEdit, 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();
		if (itemId == android.R.id.home)
		{
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void login()
	{
		String password = ((EditText)findViewById(R.id.PwdEdit)).getText().toString();
		// An empty entry is rejected before hashing and does not count as an attempt.
		if (password.length() == 0)
		{
			Toast.makeText(LoginActivity.this, R.string.needpwd, Toast.LENGTH_SHORT).show();
			return;
		}
		try
		{
			MessageDigest crypt = MessageDigest.getInstance(isVersion8 ? "MD5" : "SHA-256");
			byte[] utf16Bytes = password.getBytes("Unicode");
			// For example "ab" encodes to 6 bytes and the digest covers only the last 4.
			crypt.update(utf16Bytes, 2, utf16Bytes.length - 2);   //  the length - 2 is to strip off the BOM
			byte[] pwd = crypt.digest();

			if (Arrays.equals(pwd, checkPwd))
			{
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Password", password.toCharArray());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
			else
			{
				Toast.makeText(LoginActivity.this, R.string.badpwd, Toast.LENGTH_SHORT).show();
				attemptCount++;
				// The count is tested after the increment, so the first and second misses keep the
				// prompt open and the third, with the count at 3, cancels.
				if (attemptCount > 2)
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			}
		}
		catch (NoSuchAlgorithmException | UnsupportedEncodingException e)
		{
			// These errors only show a toast and are not counted as a failed attempt.
			Toast.makeText(LoginActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
