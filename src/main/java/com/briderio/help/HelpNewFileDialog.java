/*
 * Shows a help message before a new file is handled, then hands that file name back to the host
 * activity. showDialog packs the name into the fragment arguments and shows the dialog.
 * onCreateDialog builds an alert from the helpmsg layout, and its OK button saves the do-not-show
 * choice in Configs before calling onHelpNewFile with the stored name.
 */
package com.briderio.help;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.briderio.trenotes.Configs;

import com.briderio.trenotes.R;

public class HelpNewFileDialog extends DialogFragment
{

	static public void showDialog(FragmentManager m, String Filename)
	{
		final HelpNewFileDialog dlg = new HelpNewFileDialog();		
    	Bundle b = new Bundle();
    	// The name is kept in the arguments bundle, which the fragment framework restores, so it
    	// survives a recreated dialog.
    	b.putString("Filename", Filename);
    	
    	dlg.setArguments(b);
    	dlg.show(m, "help");
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		final Bundle args = getArguments();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.app_name);
		
	    final LayoutInflater inflater = getActivity().getLayoutInflater();
	    final View v = inflater.inflate(com.briderio.trenotes.R.layout.helpmsg, null);
	    
	    final TextView msg = (TextView)v.findViewById(com.briderio.trenotes.R.id.Msg);
	    
	    msg.setText(com.briderio.trenotes.R.string.recentfilehelp3);
	    
	    builder.setView(v);
	   
	    builder.setPositiveButton(com.briderio.trenotes.R.string.ok, new DialogInterface.OnClickListener() {			
				public void onClick(DialogInterface di, int which) 
				{			
				    // A ticked box means do not show again, so the stored flag is its inverse.
				    boolean showHelp = !((CheckBox)v.findViewById(com.briderio.trenotes.R.id.donotshow)).isChecked();	            
		            new Configs(getActivity()).setShowNewFileHelp(showHelp);
					
		            // The host activity must implement HelpDialogListener, or the cast on the next
		            // line fails.
		            di.dismiss();
		            ((HelpDialogListener)getActivity()).onHelpNewFile(args.getString("Filename"));
		        }
	    });
	    	    	    
	    return builder.create();
	}
}
