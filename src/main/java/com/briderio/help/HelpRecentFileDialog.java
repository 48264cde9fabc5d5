/*
 * Shows help for the recent-file list, built from the recenthelp layout, with an extra demo
 * message only when MainApplication.isDemo is set. OK saves the inverted do-not-show checkbox
 * through Configs.setShowRecentFileHelp and closes. It calls no HelpDialogListener, so the host
 * gets no notice.
 */
package com.briderio.help;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.briderio.trenotes.Configs;
import com.briderio.trenotes.MainApplication;

import com.briderio.trenotes.R;

public class HelpRecentFileDialog extends DialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		
	    final LayoutInflater inflater = getActivity().getLayoutInflater();
	    final View v = inflater.inflate(com.briderio.trenotes.R.layout.recenthelp, null);
	    
	    final View demo = v.findViewById(com.briderio.trenotes.R.id.DemoMsg);
	    // GONE rather than INVISIBLE, so a hidden demo message takes no space in the layout.
	    if (MainApplication.isDemo)
	    {
	    	demo.setVisibility(View.VISIBLE);	    	
	    }
	    else
	    {
	    	demo.setVisibility(View.GONE);
	    }
	    
	    builder.setView(v);
	   
	    builder.setPositiveButton(com.briderio.trenotes.R.string.ok, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface di, int which) 
				{			
				    // A ticked box means do not show again, hence the negation.
				    boolean showHelp = !((CheckBox)v.findViewById(com.briderio.trenotes.R.id.donotshow)).isChecked();	            
		            new Configs(getActivity()).setShowRecentFileHelp(showHelp);
					
		            di.dismiss();		            
		        }
	    });
	    	    	    
	    return builder.create();
	}
}
