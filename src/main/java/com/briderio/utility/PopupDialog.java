/*
 * Turns an activity's own window into a dimmed, resized popup on large screens, and leaves the
 * window untouched on smaller ones.
 */
package com.briderio.utility;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PopupDialog {

    // On screens of at least 550dp in both directions, shows the activity as a dimmed popup window.
    public static void show(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Dividing pixels by density gives dp, so 1600 px at density 2.0 is 800 dp.
        float dpHeight = dm.heightPixels / dm.density;
        float dpWidth = dm.widthPixels / dm.density;

        if (dpHeight < 550 || dpWidth < 550)
            return;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Portrait or square screens get two thirds of the height and the full width less 20 px,
        // while landscape screens get 90% of the height and half the width.
        if (dm.heightPixels >= dm.widthPixels) {
            params.height = dm.heightPixels * 2 / 3;
            params.width = dm.widthPixels - 20;
        } else {
            params.height = (int) (dm.heightPixels * 0.9);
            params.width = dm.widthPixels / 2;
        }
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);
    }
}
