/*
 * Background task that loads a DataFile9, saves it when needSave is set, and reports back on the
 * UI thread: a toast and onLoadError on failure, or onAfterLoad on success. Subclasses override
 * the two hooks and can use the stored item IDs.
 */
package com.briderio.trenotes;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class DataFile9Loader extends AsyncTask<DataFile9, Void, String> {
    protected Context context;
    protected long parentItemID;
    protected long currentItemID;
    /**
     * Both constructors leave this false, so saving after the load happens only when something
     * sets it.
     */
    protected boolean needSave;

    public DataFile9Loader(Context context) {
      this.context = context;
      this.parentItemID = -1;
      this.currentItemID = -1;
      this.needSave = false;
    }

  public DataFile9Loader(Context context, long parentItemID, long currentItemID) {
    this.context = context;
    this.parentItemID = parentItemID;
    this.currentItemID = currentItemID;
    this.needSave = false;
  }

  @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(String result) {
      if(result != null) {
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
        onLoadError();
      }
      else {
        onAfterLoad();
      }
    }

    public void onLoadError() {

    }

    public void onAfterLoad() {

    }

    @Override
  protected String doInBackground(DataFile9... params) {
    String errMsg = null;
    try{
      DataFile9 aFile = params[0];
      aFile.load();

      if(needSave) {
        aFile.save(context);
      }

      return errMsg;
    }
    catch(Exception e) {
      // Falls back to toString when the exception has no message, so a failure never turns into a
      // null result.
      errMsg = e.getMessage() != null ? e.getMessage() : e.toString();
    }

    return errMsg;
  }  
  }
