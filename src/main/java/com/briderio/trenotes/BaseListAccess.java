/*
 * Declares the actions a tree list screen offers: moving up or down a level, saving, following
 * links, opening files and handling back.
 */
package com.briderio.trenotes;

import android.content.Intent;

public interface BaseListAccess {
	   void upLevel();
	   boolean downLevel();
	   void onEditRootDone(String title);
	   void goLink();
	   void saveData();
	   void onItemChanged();
	   void handleFileOpen(Intent inIntent);
	   void onBackPressed();
}
