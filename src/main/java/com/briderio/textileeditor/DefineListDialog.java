/*
 * Asks the user for a list's item count and indent level through two number pickers, and passes
 * them to a caller-supplied listener. showDialog stores the title and whether to offer the count
 * in the arguments, but keeps the listener in a plain field that is not saved. onCreate uses that
 * to close a recreated dialog. OK reads both pickers and calls onOK, while Cancel only cancels.
 */
package com.briderio.textileeditor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.briderio.trenotes.R;

public class DefineListDialog extends DialogFragment
{

	public interface DefineListListener {
		void onOK(int NumItems, int NumIndent);		
	}
	
	/**
	 * Set only by showDialog, and null after the system recreates the fragment.
	 */
	private DefineListListener listener;
	
	static public void showDialog(FragmentManager m, String Title, boolean ShowNumItems, DefineListListener listener)
	{
		final DefineListDialog dlg = new DefineListDialog();		
    	Bundle b = new Bundle();
    	b.putString("Title", Title);
    	b.putBoolean("ShowNumItems", ShowNumItems);
    	
    	dlg.setArguments(b);
    	dlg.listener = listener;
    	dlg.show(m, "dialog");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A dialog that the system recreates has lost its listener, so it closes rather than
		// drop the values chosen in it.
		if (listener == null)
			dismiss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
	
		final Bundle args = getArguments();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(args.getString("Title"));
		
	    final LayoutInflater inflater = getActivity().getLayoutInflater();
	    final View v = inflater.inflate(R.layout.definelist, null);
	    
	    final NumberPicker numItems = (NumberPicker)v.findViewById(R.id.NumItems);
	    // The count runs from 1 to 25 and starts at 5, so the default is a list of five items.
	    if (args.getBoolean("ShowNumItems"))
	    {	   
	    	numItems.setMinValue(1);
	    	numItems.setMaxValue(25);
	    	numItems.setValue(5);
	    }
	    else
	    {
	    	// With the count hidden its prefix label is hidden too, but OK still reads this picker
	    	// and passes its value to onOK.
	    	numItems.setVisibility(View.GONE);
	    	v.findViewById(R.id.numitemprefix).setVisibility(View.GONE);
	    }

	    final NumberPicker numIndents = (NumberPicker)v.findViewById(R.id.NumIndent);
	    // The indent level runs from 0 to 5 and starts at 0 for no indent.
	    numIndents.setMinValue(0);
	    numIndents.setMaxValue(5);
	    numIndents.setValue(0);
	    
	    builder.setView(v);
	    
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface di, int which) 
			{	
			    int NumItems = ((NumberPicker)v.findViewById(R.id.NumItems)).getValue();
			    int NumIndents = ((NumberPicker)v.findViewById(R.id.NumIndent)).getValue();
			    
			    // Guards against a listener lost to recreation in case the dialog is still shown.
			    if (listener != null)
			    {
			    	listener.onOK(NumItems, NumIndents);
			    }
			    
	            di.dismiss();
	        }
	    });
	    
	    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {            
	        public void onClick(DialogInterface di, int which) {
	        	di.cancel();
	        }
	    });

	    return builder.create();	  
	}
}
