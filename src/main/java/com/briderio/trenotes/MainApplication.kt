package com.briderio.trenotes

import android.app.Activity
import android.app.Application
import android.content.Intent

/** Process-wide state: the demo flag and the licence check. */
class MainApplication : Application() {
    @JvmField var images: ItemIcons? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        ErrorHandler.init()
        isDemo = Configs(this).getDemoStatus()
    }

    companion object {
        private lateinit var instance: MainApplication

        /** True until the full version is recorded (Configs "DemoStatus"). */
        @JvmField var isDemo = true

        @JvmStatic fun getInstance() = instance
        @JvmStatic fun isDemo() = isDemo
        @JvmStatic fun setDemo(demo: Boolean) { isDemo = demo }

        /**
         * While the full version is not recorded, hands [launch] the intent that asks the separate key app
         * for its "LicenseKey". Without the key app there is nothing to launch and the app stays in demo.
         */
        @JvmStatic fun checkFullKey(activity: Activity, launch: (Intent) -> Unit) {
            if (Configs(activity).isFullChecked) return
            val keyIntent = Intent("com.briderio.trenoteskey.action.CHECKKEY")
            if (keyIntent.resolveActivity(activity.packageManager) != null) launch(keyIntent)
        }
    }
}
