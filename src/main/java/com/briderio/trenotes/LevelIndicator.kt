package com.briderio.trenotes

import android.content.Context

/**
 * Gives the expand/collapse image for a tree row in the style chosen in the settings (ExpandStyle):
 * plus/minus for the tree style, arrows for the drill-down style.
 */
class LevelIndicator(context: Context) {
    private val style = Configs(context).getLevelIndicatorChoice()

    fun getLevelIndicator(expanded: Boolean): Int {
        return if (style == Configs.TREESTYLE) {
            if (expanded) android.R.drawable.btn_minus else android.R.drawable.btn_plus
        } else {
            if (expanded) android.R.drawable.arrow_down_float else android.R.drawable.ic_media_play
        }
    }
}
