/*
 * Hosts a file browser that reads options from the launching intent and asks for storage write
 * permission. It then builds a navigation drawer with one entry per storage volume and loads a
 * FileMgrFragment for the chosen volume into the container. Volume menu item ids run from 1
 * upward, so currentSection is a 1-based volume number and currentSection - 1 is its index in
 * mDrives. currentSection survives recreation through the saved state. The drawer is set up only
 * once permission is held, either right away or after the grant; a refusal closes the activity.
 */
package com.briderio.filemgr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.briderio.trenotes.R;
import com.briderio.utility.MessageDialog;
import com.briderio.utility.StorageUtils;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.util.ArrayList;

public class FileMgrActivity extends AppCompatActivity implements MessageDialog.MessageDlgListener {
	/**
	 * Intent extras plus defaults, passed to every fragment and updated with the chosen volume's
	 * path and the volume list on each load.
	 */
	private Bundle options;
	private DrawerLayout mDrawerLayout;
	private ArrayList<StorageUtils.StorageInfo> mDrives;
	private int currentSection;
	private boolean isFirstRun;
	/**
	 * Request code that ties the permission result back to this request.
	 */
	private static final int WRITESTORAGEREQ = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the first run loads the fragment. After recreation, the drawer's volume entries
		// are built again and the saved section is re-checked.
		isFirstRun = savedInstanceState == null;
		mDrives = StorageUtils.getStorageList();
		Intent intent = getIntent();
		options = intent.getExtras();
		if(options == null)
			options = new Bundle();
		String path = intent.getStringExtra("InitialPath");
		if(path != null) {
			// A missing initial folder is replaced by the external storage root.
			if(!new File(path).exists())
				options.putString("InitialPath", Environment.getExternalStorageDirectory().getAbsolutePath());
			else
				options.putString("InitialPath", path);

		}
		path = intent.getStringExtra("FileMask");
		// Without a FileMask extra, two default extensions are set: .tnx in FileMask and .tndx in
		// FileMask2.
		if(path == null) {
			options.putString("FileMask", ".tnx");
			options.putString("FileMask2", ".tndx");
		}
		setContentView(R.layout.filemgrbase);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle(null);
        actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// A first start opens volume 1; after recreation the saved section is restored.
		if(savedInstanceState == null)
			currentSection = 1;
		else
			currentSection = savedInstanceState.getInt("CurrentSection");
		mDrawerLayout = findViewById(R.id.drawer_layout);
		// With a single volume, or with AllowExternalSd set to false, the drawer is locked closed
		// and the home button hidden. Otherwise a toggle links the drawer to the toolbar.
		if (mDrives.size() == 1 || !options.getBoolean("AllowExternalSd", true)) {
			disableDrawer(true);
		} else {
			if(mDrawerLayout != null) {
				ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
						mDrawerLayout,
						toolbar,
						R.string.navigation_drawer_open,  /* "open drawer" description */
						R.string.navigation_drawer_close  /* "close drawer" description */
				);
				mDrawerLayout.addDrawerListener(mDrawerToggle);
				mDrawerToggle.syncState();
			}
		}
		// Drawer setup waits for the permission. If a rationale should be shown, a dialog shows it
		// and onMessageOK makes the request; otherwise the request goes out directly.
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))	{
				MessageDialog.showDialog(getSupportFragmentManager(), R.string.needstoragep, getString(R.string.needstoragep));
			}	else {
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						WRITESTORAGEREQ);
			}
		}	else	{
			initializeNavDrawer();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a recreated activity re-checks the same volume instead of returning to the
		// first.
		outState.putInt("CurrentSection", currentSection);
	}
	
	@Override
	public void onBackPressed() {
	    // Back closes an open drawer before it leaves the screen.
	    if (isDrawerOpen()) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
	    } else {
	    	super.onBackPressed();
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()) {
	    case android.R.id.home:
	    	mDrawerLayout.openDrawer(GravityCompat.START);
	    	return true;
		}
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		if(requestCode == WRITESTORAGEREQ)	{
			// An empty result array counts as a refusal and finishes the activity. On a grant,
			// setup is posted to the main looper so it runs after this callback returns.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				final Handler handler = new Handler(getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						initializeNavDrawer();
					}
				});
			}	else {
				finish();
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	private void setupDrawerContent(NavigationView navigationView, boolean fFirstSetup, int currentSection) {
		// The volume entries are added in code, so a recreated activity adds them again.
		Menu menu = navigationView.getMenu();
		int i = 1;
		for(StorageUtils.StorageInfo info : mDrives) {
			// Item ids start at 1 in group 1, matching currentSection. For example, with two
			// volumes, ids 1 and 2 map to mDrives indexes 0 and 1.
			menu.add(1, i++, 0, info.getDisplayName()).setIcon(R.drawable.sd);
		}
		// Makes the volume entries exclusively checkable, so checking one unchecks the others.
		menu.setGroupCheckable(1, true, true);
		if(fFirstSetup)	{
			loadFragment(navigationView.getMenu().findItem(currentSection));
        }	else {
        	navigationView.getMenu().findItem(currentSection).setChecked(true);
        }
		navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        loadFragment(menuItem);
                        return true;
                    }
                });
	}
	
	/**
	 * Switches to the chosen volume: records its id, checks it, closes the drawer, points
	 * InitialPath at that volume's path and replaces the container's fragment. The new fragment
	 * gets volume index id - 1 and the shared options.
	 */
	public void loadFragment(MenuItem menuItem) {
    	currentSection = menuItem.getItemId();
        menuItem.setChecked(true);
        mDrawerLayout.closeDrawers();
        options.putString("InitialPath", mDrives.get(currentSection - 1).path);
        options.putParcelableArrayList("Storage", mDrives);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container,
                        FileMgrFragment.newInstance(menuItem.getItemId()-1, options))
                 .commit();
	}
	
	public boolean isDrawerOpen()	{
	    return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START);
	}
	
	/**
	 * true locks the drawer closed and hides the home arrow; false unlocks it and shows the arrow
	 * again.
	 */
	public void disableDrawer(boolean fDisable)	{
	    if(fDisable)	{
	        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }	else	{
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.filemgr, menu);
		// SelectBtn and FolderBtn stay only when DirOnly is true; a missing DirOnly counts as
		// false.
		if(!options.getBoolean("DirOnly")) {
			menu.removeItem(R.id.SelectBtn);
			menu.removeItem(R.id.FolderBtn);
		}
		return true;
	}

	@Override
	public void onMessageOK(int id) {
		// Only the storage rationale dialog triggers the permission request here.
		if(id == R.string.needstoragep)	{
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					WRITESTORAGEREQ);
		}
	}

	private void initializeNavDrawer() {
		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		// isFirstRun decides whether a fragment is loaded or only the saved entry is re-checked.
		if(navigationView != null) {
			setupDrawerContent(navigationView, isFirstRun, currentSection);
		}
	}
}
