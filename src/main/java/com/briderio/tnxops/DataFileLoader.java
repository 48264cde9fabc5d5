package com.briderio.tnxops;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;


/**
 * Loads one DataFile off the UI thread; only params[0] is loaded. Subclasses override onAfterLoad
 * or onLoadError to react on the UI thread.
 */
public class DataFileLoader extends AsyncTask<DataFile, Void, String> {
	protected Context context;
	/**
	 * Is -1 when the loader is built without a file ID.
	 */
	protected int parentFileID;

	public DataFileLoader(Context context) {
		this.context = context;
		parentFileID = -1;
	}

	public DataFileLoader(Context context, int fileID) {
		this.context = context;
		parentFileID = fileID;
	}
	
	@Override
	protected void onPreExecute() {
		// nothing
	}
	
	@Override
    protected void onPostExecute(String result) {
		//  if there is a message return then display it as a toast
		if (result != null) {
            // A non-null result carries the exception message. It is shown, and then the load is
            // treated as failed.
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            onLoadError();
        } else {
        	onAfterLoad();
        }
    }

	@Override
	protected String doInBackground(DataFile... params) {
		String resultMsg = null;
		
		//  try and load the data
		try {
			params[0].loadData();
		}
		catch (Exception errMsg) {
			resultMsg = errMsg.getMessage() != null ? errMsg.getMessage() : errMsg.toString();
		}
		// Null means loadData returned without throwing.
		return(resultMsg);
	}
	
	//  file load finished event handlers
	public void onAfterLoad() {
		
	}

	public void onLoadError() {
		
	}	
	
}
