/*
 * Shows the help message about opening files and reports back when it is acknowledged. The text is
 * recentfilehelp2 with an option label filled in, picked by Android version. OK stores the
 * inverted do-not-show checkbox through Configs.setShowOpenFileHelp, then calls the host's
 * onHelpOK with HELPOPENDLG so the host can tell which dialog closed. There is no showDialog
 * helper, so the caller creates and shows it.
 */
package com.briderio.help;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briderio.trenotes.Configs;

import com.briderio.trenotes.R;

public class HelpOpenDialog extends DialogFragment
{
	/**
	 * Id passed to onHelpOK to identify this dialog.
	 */
	static final public int HELPOPENDLG = 1;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		
	    final LayoutInflater inflater = getActivity().getLayoutInflater();
	    final View v = inflater.inflate(com.briderio.trenotes.R.layout.helpmsg, null);
	    
	    final TextView msg = (TextView)v.findViewById(com.briderio.trenotes.R.id.Msg);
	    
	    // Below Lollipop the openoptionkk label is substituted, and API 21 and up get openoption.
	    msg.setText(getString(com.briderio.trenotes.R.string.recentfilehelp2, getString((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? com.briderio.trenotes.R.string.openoptionkk : com.briderio.trenotes.R.string.openoption)));
	    
	    builder.setView(v);
	   
	    builder.setPositiveButton(com.briderio.trenotes.R.string.ok, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface di, int which) 
				{			
				    boolean showHelp = !((CheckBox)v.findViewById(com.briderio.trenotes.R.id.donotshow)).isChecked();	            
		            new Configs(getActivity()).setShowOpenFileHelp(showHelp);
					
		            di.dismiss();
		            ((HelpDialogListener)getActivity()).onHelpOK(HELPOPENDLG);
		        }
	    });
	    	    	    
	    return builder.create();
	}
}
