package com.briderio.trenotes

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.briderio.trenotes.databinding.AboutdlgBinding

/**
 * About screen: app name, version, and the demo notice while the app runs as a demo.
 */
class AboutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = AboutdlgBinding.inflate(layoutInflater)
        setContentView(layout.root)
        layout.appname.setText(R.string.app_name)
        layout.version.text = packageManager.getPackageInfo(packageName, 0).versionName
        layout.demomsg.visibility = if (MainApplication.isDemo()) View.VISIBLE else View.GONE
    }
}
