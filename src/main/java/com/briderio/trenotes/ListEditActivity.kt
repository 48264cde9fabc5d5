/*
 * Hosts the list editor by placing a TreeEditFragment in the list container and sharing a
 * ListViewModel with it. File-open requests, colour picks and reminder item IDs pass through that
 * model. A file opens when a FileUri extra is written onto the activity's intent and a fresh
 * fragment replaces the old one. The request can come from the model on a single-pane screen or
 * from a new EDIT or VIEW intent. A key-entry screen launched at start can turn off demo mode, and
 * a final close cancels alarms and every notification.
 */
package com.briderio.trenotes

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener

class ListEditActivity : AppCompatActivity(), ColorPickerDialogListener {
	/**
	 * Scoped to this activity, so any fragment that asks requireActivity() for a ListViewModel
	 * gets this same instance.
	 */
	private val model: ListViewModel by lazy { ViewModelProvider(this)[ListViewModel::class.java] }
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.listbase)

		// Gives checkFullKey a way to start the key screen through checkKey, whose result is
		// handled further down.
		MainApplication.checkFullKey(this) { i: Intent -> this.checkKey.launch(i) }

		findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.app_name)
		findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
		findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.treelistmenu)

		// Runs only on a fresh start. After recreation the fragment manager restores the existing
		// fragment, and adding another here would replace it.
		if (savedInstanceState == null) {
			supportFragmentManager
					.beginTransaction()
					.replace(R.id.listfragment, TreeEditFragment())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit()
		}

		model.openFileLink.observe(this) {
			// When dualpane is true, this observer does nothing and leaves the value set.
			if (it != null && !resources.getBoolean(R.bool.dualpane)) {
				//Open on a phone
				// As the recent screen opens a file, whatever action started this list.
				intent.setAction("com.briderio.trenotes.action.EDIT").putExtra("FileUri", it)

				supportFragmentManager
						.beginTransaction()
						.replace(R.id.listfragment, TreeEditFragment())
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
						.commit()
				// Clears the LiveData value. LiveData sends its last value to every new observer,
				// so the same link would otherwise reopen after the activity is recreated.
				model.openFileLink.value = null
			}
		}
	}

	/**
	 * Registered as a property initializer so that registration happens before the activity
	 * starts, which registerForActivityResult requires.
	 */
	private val checkKey: ActivityResultLauncher<Intent> = registerForActivityResult(
		ActivityResultContracts.StartActivityForResult()
	) {
		// When the key screen returns no data intent, the comparison is false and the bad-key
		// toast shows.
		if (it?.data?.getStringExtra("LicenseKey") == "LICENSE_KEY_PLACEHOLDER") {
			MainApplication.setDemo(false)
			val config = Configs(this)
			config.setFullCheck(true)
			config.setDemoStatus(false)
		}
		else
			Toast.makeText(this, R.string.badkey, Toast.LENGTH_LONG).show()
	}

	override fun onColorSelected(dialogId: Int, color: Int) {
		model.colourSelected.value = Pair(dialogId, color)
	}

	override fun onDialogDismissed(dialogId: Int) {	}

	override fun onNewIntent(intent: Intent?) {
		super.onNewIntent(intent)
		intent ?: return
		// Replaces getIntent() so that the new fragment and later code see this intent's extras.
		setIntent(intent)
		if (intent.getBooleanExtra("FromReminder", false)) {
			// Gets -1 when the ItemID extra is absent.
			model.notifyViewTrigger.value = intent.getLongExtra("ItemID", -1)
		}
		if ((intent.action == Intent.ACTION_EDIT)
			|| (intent.action == Intent.ACTION_VIEW)
		) {
			// If intent.data is null, Kotlin's toString() stores the text "null".
			intent.putExtra("FileUri", intent.data.toString())
			supportFragmentManager
				.beginTransaction()
				.replace(R.id.listfragment, TreeEditFragment())
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.commit()
		}
	}

	override fun onDestroy() {
		super.onDestroy()
		// isFinishing is false on a configuration change, so alarms and notifications survive a
		// rotation.
		if (isFinishing) {
			val context = this@ListEditActivity
			val am = ContextCompat.getSystemService(context, AlarmManager::class.java)
			am?.let {
				DataFile9.cancelAlarm(it, context)
			}
			val nm = ContextCompat.getSystemService(context, NotificationManager::class.java)
			nm?.cancelAll()
		}
	}
}
