/*
 * A retained fragment through which background work and the UI coordinate across configuration
 * changes. Worker threads can wait on threadLock until ready becomes true in onActivityCreated.
 * onDetach and onDestroy clear ready and notify under the same lock. lastAskAnswer records a
 * yes/no reply and is carried through saved instance state under the key "Answer".
 */
package com.briderio.tnxops;

import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

/*
 *   Purpose.:  retained fragment used to coordinate long running operations
 *
 ********************************************************************************
 */
public class LongOpFragment extends Fragment {
	//  public properties
	public final Object lockObj = new Object();
	public Handler uiHandler = null;

	//  protected variables
	protected boolean lastAskAnswer;
	protected final Object threadLock = new Object();
	protected boolean ready = false;
	protected boolean exiting = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps lockObj, uiHandler and the flags alive while the activity
		// is recreated.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// restore any previous state
		if(savedInstanceState != null) {
			lastAskAnswer = savedInstanceState.getBoolean("Answer");
		}

		synchronized(threadLock) {
			ready = true;
			threadLock.notify();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		saveState.putBoolean("Answer", lastAskAnswer);
	}

	@Override
	public void onDestroy() {
		// Sets exiting as well as clearing ready, so a woken thread can tell the fragment is gone
		// for good rather than only detached.
		synchronized(threadLock) {
			ready = false;
			exiting = true;
			threadLock.notify();
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// let any waiting threads know we are leaving
		synchronized(threadLock) {
			uiHandler = null;
			ready = false;
			threadLock.notify();
		}
		super.onDetach();
	}
	
	public void setAnswer(boolean answer) {
		lastAskAnswer = answer;
	}	
}
