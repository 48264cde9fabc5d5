/*
 * Screen that checks the current password and returns a new one as a char array in the Password
 * result extra. The check is skipped when the NewPassword extra is set. Otherwise, when the file's
 * isNullPassword is false, isSamePassword decides; when it is true, the typed text is hashed, with
 * MD5 for Version8 files or SHA-256 otherwise, and the hash is compared with the file's stored
 * password bytes. The third wrong try cancels the screen. Both new entries must match before the
 * result is set.
 */
package com.briderio.trenotes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class ChangePwdActivity extends AppCompatActivity {
  @BindView(R.id.CurPwdEdit) EditText currentEdit;
  @BindView(R.id.NewPwdEdit01) EditText new1Edit;
  @BindView(R.id.NewPwdEdit02) EditText new2Edit;

  @BindView(R.id.CurView01) TextInputLayout currentLayout;

  /**
   * True when no current password is asked for, which also hides its field.
   */
  private boolean newPassword = false;
  private boolean isVersion8 = false;
  /**
   * Wrong current passwords entered on this screen instance.
   */
  private int attemptCount = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.chgpwd);
    ButterKnife.bind(this);

    Intent inIntent = this.getIntent();
    newPassword = inIntent.getBooleanExtra("NewPassword", false);
    if(newPassword) {
      currentLayout.setVisibility(View.GONE);
    }
    isVersion8 = inIntent.getBooleanExtra("Version8", false);

    this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.okmenu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      onBackPressed();
      return true;
    } else if (itemId == R.id.CancelBtn) {
      this.setResult(RESULT_CANCELED);
      this.finish();
      return true;
    } else if (itemId == R.id.SaveBtn) {
      saveData();
      return true;
    }
    // Unknown menu items are reported as not handled.
    return false;
  }

  private void saveData() {
      Editable curPwdText = currentEdit.getText();
      Editable newPwdText1 = new1Edit.getText();
      Editable newPwdText2 = new2Edit.getText();

    // The text is copied into char arrays instead of being kept as Strings.
    char[] curPwd = new char[curPwdText.length()];
    char[] newPwd = new char[newPwdText1.length()];
    char[] newPwd2 = new char[newPwdText2.length()];
    if(curPwdText.length()>0)
      curPwdText.getChars(0, curPwdText.length(), curPwd, 0);
    if(newPwdText1.length()>0)
      newPwdText1.getChars(0, newPwdText1.length(), newPwd, 0);
    else newPwd = null;
    if(newPwdText2.length()>0)
      newPwdText2.getChars(0, newPwdText2.length(), newPwd2, 0);
    else newPwd2 = null;

    // Check the password
    if(!newPassword) {
      if(!MainApplication.getInstance().state.file.isNullPassword()) {
        try {
          if(!MainApplication.getInstance().state.file.isSamePassword(curPwd)) {
            Toast.makeText(this, R.string.badpwd, Toast.LENGTH_SHORT).show();
            attemptCount ++;
            // The first two failures only show a toast; the third cancels and closes.
            if(attemptCount>2) {
              setResult(RESULT_CANCELED);
              finish();
            }
            return;
          }
        } catch (UnsupportedEncodingException e) {
        }
      } else {
        try {
          MessageDigest digest = MessageDigest.getInstance(isVersion8?"MD5":"SHA-256");
          // Java's Unicode charset writes UTF-16 with a two-byte byte order mark, e.g. "ab"
          // becomes 6 bytes, of which 4 are hashed.
          byte[] bpwd = (new String(curPwd)).getBytes("Unicode");
          // Skip the 2-byte byte order mark
          digest.update(bpwd, 2, bpwd.length-2);
          if(!Arrays.equals(digest.digest(), MainApplication.getInstance().state.file.password)) {
            Toast.makeText(this, R.string.badpwd, Toast.LENGTH_SHORT).show();
            attemptCount ++;
            if(attemptCount>2) {
              setResult(RESULT_CANCELED);
              finish();
            }
            return;
          }
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
          // An unavailable algorithm or charset is shown to the user and stops the save.
          Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
          return;
        }
      }

    }

    // Arrays.equals is true for two nulls, so leaving both new fields empty passes this check.
    if(!Arrays.equals(newPwd, newPwd2)) {
      SecurityDialogs.showPwdNotMatchDialog(this);
      return;
    }

    Intent returnIntent = new Intent();
    // Stored as a char array extra, which the caller must read back as one.
    returnIntent.putExtra("Password", newPwd);
    setResult(RESULT_OK, returnIntent);  
    this.finish();
  }
  
}
