/*
 * Turns a broadcast into an update on the shared ObservableData: its extras are copied into a new
 * bundle with "ClearNotification" set to true and published to observers.
 */
package com.briderio.trenotes

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.briderio.utility.ObservableData

class NotifyClearAction : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if(intent == null)
            return

        val bundle = Bundle(intent.extras)
        bundle.putBoolean("ClearNotification", true)

        ObservableData.getInstance().updateValue(bundle)
    }
}
