/*
 * Background task that creates the app's shared ItemIcons, with the private-use setting from
 * Configs, and loads its orders from the given stream.
 */
package com.briderio.trenotes;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.slezica.tools.async.ManagedAsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class IconLoader extends ManagedAsyncTask<InputStream, Void, String> {

  private Context context;

  public IconLoader(FragmentActivity context, String taskName) {
    super(context, taskName);
    this.context = context;
  }

  @Override
  protected String doInBackground(InputStream... params) {
    String errMsg = null;
    try{
      Configs configs = new Configs(context);      
      // The new set is stored before loading, so it is already in place even if reading the orders
      // fails.
      MainApplication.getInstance().images = new ItemIcons(configs.isPrivateUse());
      MainApplication.getInstance().images.loadOrders(params[0]);
    } catch (IOException e) {
      // The IOException message is the result; a null result means success.
      errMsg = e.getMessage();
    }
    
    return errMsg;
  }
}
