/*
 * Holds the open note file, its templates and the user's place in the item tree, and keeps that
 * place across restarts in the default SharedPreferences. saveInstanceState writes the file's own
 * state plus the current parent, item, position and demo flag. checkFileDataIntegrity reads them
 * back, reopening and reloading the file only when no tree is loaded. removeStateFromPref clears
 * the same keys, and closeFile releases the file and templates. Other screens read and change
 * these public fields directly, so they act as shared navigation state.
 */
package com.briderio.trenotes;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.briderio.trenotes.exceptions.NewVersionRequiredException;

import java.io.IOException;
import java.util.Stack;

//
//  This contains the current state of the app list
//
//  this usually saved temporarly and restored when the app is resumed to another activity

public class ListState
{
    public ItemTemplates2 templates = null;
    public DataFile9 file = null;
    /**
     * Ancestors of the displayed level: the picker pushes an item's parent when it descends and
     * pops to go back up, so each pop returns the level directly above.
     */
    public Stack<BasicItem2> levels = null;
    /**
     * -1 means no saved position.
     */
    public int currentPos = -1;
    public StdItem2 currentItem = null;
    /**
     * Null stands for the root level, as PickItemActivity's displayLevel sets it.
     */
    public BasicItem2 currentParent = null; //  this is the current level
    public StdItem2 linkTo = null;
    public StdItem2 srcLink = null;
    public String linkFile = null;
    public boolean atFindScreen = false;
    public TemplateItem2 template = null;

    public ListState()
    {
        file = new DataFile9();
        levels = new Stack<>();
    }

    //  save the main instance data
    public void saveInstanceState(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (file != null)
            file.saveStateToPref(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        // A null parent or item is stored as -1, so the key is always written and restoring passes
        // -1 to findItemByID.
        editor.putLong("CurrentParent", currentParent == null ? -1 : currentParent.itemID);
        editor.putLong("CurrentItem", currentItem != null ? currentItem.itemID : -1);
        editor.putInt("CurrentPos", currentPos);
        editor.putBoolean("DemoStatus", MainApplication.isDemo);
        editor.apply();
    }

    public void removeStateFromPref(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Clears the file's own keys through DataFile9's static helper, matching saveStateToPref
        // in saveInstanceState.
        DataFile9.removeStateFromPref(prefs);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("CurrentParent");
        editor.remove("CurrentItem");
        editor.remove("CurrentPos");
        editor.remove("DemoStatus");
        editor.apply();
    }

    public void checkFileDataIntegrity(Context context, boolean loadReminder)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The demo flag is restored on every call, even when a file is still open and the rest is
        // skipped.
        if (prefs.contains("DemoStatus"))
            MainApplication.isDemo = prefs.getBoolean("DemoStatus", true);
        //  only reload when there is no open file
        if (file == null || file.root == null)
        {
            // A fresh DataFile9 replaces any instance without a root; when restoreFromPref returns
            // false, nothing more is loaded.
            file = new DataFile9();

            //  this will activate restoreFromPref and load varables
            if (file.restoreFromPref(prefs))
            {
                //  load in the icons
                if (MainApplication.getInstance().images == null)
                {
                    try
                    {
                        Configs config = new Configs(context);
                        // Icons are built once per process; an IOException here only shows a
                        // toast, and loading the file still goes on.
                        MainApplication.getInstance().images = new ItemIcons(config.isPrivateUse());
                        MainApplication.getInstance().images.loadOrders(context.getResources().openRawResource(R.raw.iconsgroups));
                    }
                    catch (IOException e)
                    {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.e("TreNotes", e.toString());
                    }
                }

                try
                {
                    // Order matters: open the file, open and load the templates if they are
                    // missing, then load the file; only after that can findItemByID resolve the
                    // saved parent and item IDs.
                    file.openOnRestore(context);
                    if (templates == null)
                    {
                        templates = new ItemTemplates2();
                        templates.open(context);
                        templates.load();
                    }
                    file.load();
                    if (loadReminder)
                        file.reminders.addAlarms(context);
                    if (prefs.contains("CurrentParent"))
                        currentParent = file.findItemByID(prefs.getLong("CurrentParent", -1));
                    if (prefs.contains("CurrentItem"))
                        currentItem = file.findItemByID(prefs.getLong("CurrentItem", -1));
                    if (prefs.contains("CurrentPos"))
                        currentPos = prefs.getInt("CurrentPos", -1);
                } catch (IOException | SQLiteCantOpenDatabaseException e)
                {
                    // For any of these failures the toast is the only report; fields set so far
                    // stay as they are and the method returns normally.
                    Toast.makeText(context, R.string.loadfail, Toast.LENGTH_SHORT).show();
                }
                catch (NewVersionRequiredException e)
                {
                    Toast.makeText(context, R.string.filetoonew, Toast.LENGTH_SHORT).show();
                }
                catch (SecurityException e)
                {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    /**
     * Either field may be null, so each is checked before it is closed.
     */
    public void closeFile()
    {
        if (file != null)
            file.close();
        if (templates != null)
            templates.close();
    }
}
