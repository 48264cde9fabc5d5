/*
 * Lets the user browse external storage one folder at a time and returns the chosen file's
 * absolute path as "FilePath" in a RESULT_OK intent. onCreate normalizes the starting folder into
 * the options bundle, sets up the list, and gives the title view a popup menu that jumps to any
 * ancestor folder. Below API 29 the folder loads only once write permission is granted. Every
 * navigation goes through loadFiles, which records currentPath, updates the title and fills a new
 * FilesAdapter from a background task, while folderLevel decides whether back goes up a folder or
 * closes the activity.
 */
package com.briderio.filepicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briderio.filepicker.utility.Files
import com.briderio.filepicker.utility.MessageDialog
import com.slezica.tools.async.ManagedAsyncTask

import java.io.File

class FilePickerActivity : AppCompatActivity(), MessageDialog.MessageDlgListener {
    /**
     * onFolderChange receives the new folder after navigation from the title popup, the back
     * action or a tap on a folder in the list.
     */
    interface FolderChangeListener{
        fun onFolderChange(folder: File)
        fun onFolderDelete(currentPath: File)
        fun onConfigChange(currentPath: File)
    }

    /**
     * Holds the launch extras, or an empty bundle, with "InitialPath" rewritten to an existing
     * folder and "IconSize" added; the same bundle is passed to Files.loadFolderFiles and to each
     * FilesAdapter.
     */
    private lateinit var options: Bundle
    var folderListener: FolderChangeListener? = null

    private val WRITESTORAGEREQ = 1001

    private lateinit var folderCtrl: TextView
    private lateinit var currentPath: File
    lateinit var adapter: FilesAdapter

    private val PERMMSGREQ = 3001

    /**
     * A value of 1 is the launch folder, or the storage root when picked from the popup. Each step
     * into a subfolder adds 1 and back subtracts 1, so back stops going up once the value is 1.
     */
    var folderLevel: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.filepicker)

        supportActionBar!!.setTitle(null)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp)

        // A missing "InitialPath", or one that does not exist, is replaced by the external storage
        // root. An existing path is written back unchanged.
        options = intent.extras ?: Bundle()
        val initialDir = options.getString("InitialPath")

        if(initialDir != null) {
            val initDir = File(initialDir)

            if(initDir.exists()) {
                options.putString("InitialPath", initialDir)
            }
            else{
                options.putString("InitialPath",
                        Environment.getExternalStorageDirectory().absolutePath)
            }
        }
        else{
            options.putString("InitialPath",
                    Environment.getExternalStorageDirectory().absolutePath)
        }

        val metrics = this.resources.displayMetrics

        // Converts 48dp to whole pixels for the adapter; at a display density of 2.0 this gives
        // 96.
        options.putInt("IconSize", TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            48.0f, metrics).toInt())

        // use a linear layout manager
        findViewById<RecyclerView>(R.id.filelist).setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.filelist).layoutManager = layoutManager

        supportActionBar!!.setDisplayShowCustomEnabled(true)
        supportActionBar!!.setCustomView(R.layout.titleview)
        folderCtrl = supportActionBar!!.customView as TextView
        // Builds a menu with the root plus one entry per path segment below the external storage
        // root. For root /storage/emulated/0 and current folder /storage/emulated/0/Music/Rock,
        // the segments are [Music, Rock] and the menu ids are 1=root, 2=Music, 3=Rock.
        folderCtrl.setOnClickListener {view->
            val sepChar = File.separator
            val popup = PopupMenu(this@FilePickerActivity, view)
            val rootPath = Environment.getExternalStorageDirectory().absolutePath

            val absPath = currentPath.absolutePath
            // replace removes the root text wherever it occurs. When the current folder is the
            // root itself the result is empty, and no popup is shown.
            var relativePath = absPath.replace(rootPath, "")

            if(relativePath.isEmpty()) return@setOnClickListener

            if(relativePath[0] == File.separatorChar){
                relativePath = relativePath.substring(1)
            }

            val subPaths = relativePath.split(sepChar.toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()

            var menu = popup.menu

            menu.add(0, 1, 0, getString(R.string.rootname))

            val folderCount = subPaths.size
            for (i in 0 until folderCount) {
                menu.add(0, i + 2, 0, makeSubDirName(subPaths[i]))
            }

            // For an id n above 1, the first n-1 segments are appended to the root and folderLevel
            // ends at n. Id 3 gives root/Music/Rock at level 3.
            popup.setOnMenuItemClickListener({ menuItem ->
                var currentPath = rootPath
                var dir : File

                if(menuItem.itemId == 1){
                    folderLevel = 1
                    dir = File(currentPath)
                    loadFiles(dir, options)
                }
                else{
                    folderLevel = 1
                    for(i in 0 until menuItem.itemId-1){
                        currentPath += File.separator + subPaths[i]
                        folderLevel++
                    }

                    dir = File(currentPath)
                    loadFiles(dir, options)
                }

                folderListener?.onFolderChange(dir)

                true
            })

            popup.show()

        }
        // On a first launch below API 29 the folder is only loaded once write permission is granted. A restored
        // instance loads its saved folder at once.
        if(savedInstanceState == null) { // Initial launch
            // "InitialPath" was already checked above, so the fallback applies only if the folder
            // vanished in between.
            currentPath = File(options.getString("InitialPath"))
            if(!currentPath.exists()) {
                currentPath = Environment.getExternalStorageDirectory()
            }
        } else {
            // Restores the folder and depth saved by onSaveInstanceState and loads it without
            // waiting for the permission check.
            currentPath = File(savedInstanceState.getString("CurrentPath"))
            folderLevel = savedInstanceState.getInt("FolderLevel")
            loadFiles(currentPath, options)
        }

        // Check permissions: on API 29+ the storage permission is not needed.
        if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                MessageDialog.showDialog(supportFragmentManager, PERMMSGREQ,
                        getString(R.string.permmsg))
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITESTORAGEREQ)
            }
        } else {
            loadFiles(currentPath, options)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val result: Boolean

        when (item.itemId){
            // The home button shows the clear icon but routes through onBackPressed, so it climbs
            // one folder while folderLevel is above 1 and closes the picker only at the top.
            android.R.id.home ->{

                onBackPressed()
                result = true
            }
            else ->{
                result = super.onOptionsItemSelected(item)
            }
        }

        return result
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {

        if(requestCode == WRITESTORAGEREQ){
            // A denied request, or a cancelled one with empty results, closes the picker without
            // setting a result.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                loadFiles(currentPath, options)
            } else {
                finish()
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onBackPressed() {
        // Above level 1 back loads the parent folder. At level 1 the default back behaviour
        // finishes the activity.
        if(canUpLevel()){
            folderLevel--

            val folder = currentPath.parentFile

            loadFiles(folder, options)

            folderListener?.onFolderChange(folder)

            return
        }

        super.onBackPressed()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate so the same folder and depth survive recreation.
        outState.putString("CurrentPath", currentPath.absolutePath)
        outState.putInt("FolderLevel", folderLevel)
    }

    private fun canUpLevel(): Boolean{
        return (folderLevel > 1)
    }

    /**
     * The name gets three leading spaces. The first space is covered by the level icon through an
     * ImageSpan over index 0 to 1, and the other two leave a gap before the name.
     */
    private fun makeSubDirName(name: String): SpannableString{

        val subDirName = "   $name"
        val result = SpannableString(subDirName)

        val levelIcon = getDrawable(R.drawable.ic_dirlevel)!!
        levelIcon.setBounds(0, 0, levelIcon.intrinsicWidth, levelIcon.intrinsicHeight)

        result.setSpan(ImageSpan(levelIcon, ImageSpan.ALIGN_BASELINE), 0, 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        return result
    }

    /**
     * With hasMore, a trailing space is added and covered by a drop-down arrow, marking the title
     * as tappable for the ancestor popup.
     */
    private fun setCurrentFolderName(name: String, hasMore: Boolean){


        if(hasMore){
            val title = "$name "
            val result = SpannableString(title)
            val image = getDrawable(R.drawable.ic_arrow_drop_down_black_24dp)!!
            image.setBounds(0, 0, image.intrinsicWidth, image.intrinsicHeight)
            result.setSpan(ImageSpan(image, ImageSpan.ALIGN_BASELINE),
                    title.length-1, title.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            folderCtrl.setText(result)
        }
        else{
            folderCtrl.text = name
        }
    }

    fun refreshList(){
        loadFiles(currentPath, options)
    }

    /**
     * Ignores anything that is not a directory. Otherwise it sets currentPath and the title at
     * once, and the list and adapter are replaced only when the background load finishes.
     */
    fun loadFiles(initDir: File,
                        options: Bundle){
        if (!initDir.isDirectory) {
            return
        }

        val dirContentLoad = object : ManagedAsyncTask<Void, Void, List<File>>(this,
                getString(R.string.loadingfiles)) {

            override fun onPreExecute() {
                findViewById<ProgressBar>(R.id.prgbar).visibility = View.VISIBLE
            }

            override fun doInBackground(vararg params: Void): List<File> {
                return Files.loadFolderFiles(initDir, options)
            }

            override fun onPostExecute(files: List<File>) {
                // Each load builds a fresh adapter. Tapping a folder goes one level deeper through
                // loadFiles, and tapping a file returns its path and finishes the activity.
                adapter = FilesAdapter(files.toMutableList(), options, listener = {view, itemIndex ->
                    val file = adapter.getItem(itemIndex)

                    if (file.isDirectory()) {
                        folderLevel++
                        loadFiles(file, options)

                        folderListener?.onFolderChange(file)
                    } else {
                        val returnIntent = Intent()
                        returnIntent.putExtra("FilePath", file.absolutePath)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }
                }, longListener = {
                    view, itemIndex -> false

                }, checkListener = {
                    view, itemIndex, isSelected ->
                })

                val filesList = findViewById<RecyclerView>(R.id.filelist)
                filesList.setAdapter(adapter)

                findViewById<ProgressBar>(R.id.prgbar).visibility = View.GONE
            }
        }

        // Set before the task runs, so the title popup, back navigation and saved state already
        // refer to the folder being loaded.
        currentPath = initDir

        val initialPath = options.getString("InitialPath")

        // The title shows the root name only when the folder matches "InitialPath" exactly. Any
        // other folder shows its own name with the drop-down arrow.
        if(initDir.absolutePath == initialPath){
            val rootName = getString(R.string.rootname)
            setCurrentFolderName(rootName, false)
        }
        else {
            setCurrentFolderName(initDir.name, true)
        }
        dirContentLoad.execute()

    }

    /**
     * Pressing OK on the rationale dialog issues the permission request, and its outcome arrives
     * in onRequestPermissionsResult.
     */
    override fun onMessageOK(msgID: Int) {
        when(msgID){
            PERMMSGREQ ->{
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        WRITESTORAGEREQ)
            }
        }
    }
}
