/*
 * Hosts a note editor fragment, choosing the plain or textile editor from the NoteType extra and
 * handing it the launching intent's extras as arguments. On back, the plain editor is told to save
 * before the normal back handling runs.
 */
package com.briderio.trenotes;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class NoteEditActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noteeditbase);
		// On recreation the fragment manager restores the existing fragment, so a new one is added
		// only on first creation.
		if (savedInstanceState == null)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();

			// A NoteType other than 0 or 3 adds no fragment and leaves the container empty.
			switch(getIntent().getIntExtra("NoteType", 0))       // get the incomming status
			{
				case 0:     //  plain note
					NoteEditFragment noteEdit = new NoteEditFragment();
					Bundle noteArgs = getIntent().getExtras();
					// getExtras can return null, so an empty Bundle is passed in its place.
					noteEdit.setArguments(noteArgs != null ? noteArgs : new Bundle());
					transaction.replace(R.id.MainFragment, noteEdit);
					break;

				case 3:     //  textile note
					TextileEditFragment textileEdit = new TextileEditFragment();
					Bundle textileArgs = getIntent().getExtras();
					textileEdit.setArguments(textileArgs != null ? textileArgs : new Bundle());
					transaction.replace(R.id.MainFragment, textileEdit);
					break;

			}
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.commit(); // change to the main fragment
		}
	}
	@Override
	public void onBackPressed()
	{
        FragmentManager fm = getSupportFragmentManager();

		// Only type 0 saves here; a textile note goes straight to the default back handling.
		switch(getIntent().getIntExtra("NoteType", 0))       // get the incomming status
		{
			case 0:
				NoteEditFragment noteFragment = (NoteEditFragment) fm.findFragmentById(R.id.MainFragment);
				noteFragment.save();
				break;

			case 3:
				break;

		}
		super.onBackPressed();
	}
}
