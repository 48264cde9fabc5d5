/*
 * Hosts the main screen. On first creation it resets the notification ID kept by Configs,
 * registers the notification channel, puts a RecentFilesFragment in the root layout and, below API
 * 29, asks for write-storage permission through EasyPermissions. Both floating buttons pass their
 * clicks to whichever RecentFilesFragment is in the root layout. At startup
 * MainApplication.checkFullKey may hand back an intent, which checkKey launches; its result
 * switches demo mode off or shows an error toast. The open file lives in the shared ListViewModel
 * and is closed only when the activity is really finishing.
 */
package com.briderio.trenotes

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

// Entry point: sets up action bar, FABs, and storage permission.
class MainActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * The model is scoped to this activity, so fragments that ask for it through requireActivity()
     * see the same tndxFile.
     */
    private val model: ListViewModel by lazy { ViewModelProvider(this).get(ListViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<MaterialToolbar>(R.id.toolbar))

        //Forward FAB clicks to the fragment.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener { view -> (supportFragmentManager.findFragmentById(R.id.rootlayout) as RecentFilesFragment?)?.onFabClick(view) }
        // The root layout must hold a RecentFilesFragment or nothing: when it is empty the click
        // is ignored, but any other fragment type would fail the cast.
        findViewById<FloatingActionButton>(R.id.fabopen).setOnClickListener { view -> (supportFragmentManager.findFragmentById(R.id.rootlayout) as RecentFilesFragment?)?.onFabOpenClick(view) }

        // checkKey is a property initialised at construction, so it is already registered when
        // this callback can launch it, as registerForActivityResult requires.
        MainApplication.checkFullKey(this) { keyIntent -> checkKey.launch(keyIntent) }

        // On recreation the FragmentManager restores the fragment itself, so replacing it again
        // would throw away its state; the notification ID and channel are also set up only once.
        if (savedInstanceState == null) {
            Configs(this).resetNotifyID()
            createNotificationChannel()
            supportFragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.rootlayout, RecentFilesFragment(), "main")
                    .commit()
            if (Build.VERSION.SDK_INT < 29) //on API29+, storage permission not needed.
                checkStoragePermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing is false on a configuration change, where the ViewModel and its open file
        // survive for the new activity; nothing is closed when no file is loaded.
        if (isFinishing) model.tndxFile.value?.close()
    }

    /** Result launcher that validates a license key and enables the full version on success. */
    private val checkKey = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
    { result: ActivityResult? ->
        if (result?.data?.getStringExtra("LicenseKey")
                        ?.equals("6FWJP1v5ts") ?: false) {
            // Reached only when the LicenseKey extra matches; a null result, intent or extra
            // becomes false through ?: and goes to the toast, so cancelling the key screen also
            // shows badkey. Configs keeps the full-check and demo flags.
            MainApplication.setDemo(false)
            Configs(this).apply { setFullCheck(true)
                                  setDemoStatus(false) }
            return@registerForActivityResult
        } else
            Toast.makeText(this, R.string.badkey, Toast.LENGTH_LONG).show()
    }

    /** Requests write-storage permission if it has not been granted yet. */
    @AfterPermissionGranted(STORAGEPREQ)
    private fun checkStoragePermission() {
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // @AfterPermissionGranted makes EasyPermissions call this method again after a grant, and
        // this check then turns the second call into a no-op.
        if (!EasyPermissions.hasPermissions(this, *perms))
            EasyPermissions.requestPermissions(this, getString(R.string.permmsg), STORAGEPREQ, *perms)
    }

    override fun onRequestPermissionsResult(code: Int, permissions: Array<String>,
                                            grants: IntArray) {
        super.onRequestPermissionsResult(code, permissions, grants)
        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied and
        // re-runs the annotated method.
        EasyPermissions.onRequestPermissionsResult(code, permissions, grants, this)
    }

    override fun onPermissionsGranted(code: Int, perms: MutableList<String>) {}

    /** Sends the user to app-settings if the storage permission is permanently denied. */
    override fun onPermissionsDenied(code: Int, perms: MutableList<String>) {
        // indexOf != -1 is a contains check on the denied permissions.
        if (code == STORAGEPREQ && perms.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE) != -1)
            // A plain denial does nothing here, so the request comes back on the next fresh start.
            // Only a "don't ask again" denial sends the user to the settings screen.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms))
                AppSettingsDialog.Builder(this).setRationale(R.string.permmsg).build().show()
    }

    override fun onRationaleAccepted(code: Int) {}
    override fun onRationaleDenied(code: Int) {}

    /** Creates the app's notification channel on Android 8+. */
    private fun createNotificationChannel() {
        // Notification channel only needed for Android version 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channelname)
            val descriptionText = getString(R.string.channeldesc)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel("AnTreNotes01", name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = getSystemService(NotificationManager::class.java)
            // Creating a channel that already exists does not change it, so calling this on every
            // fresh start does no harm.
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
