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
            if (expanded) R.drawable.ic_levelminus else R.drawable.ic_levelplus
        } else {
            if (expanded) R.drawable.ic_leveldown else R.drawable.ic_levelright
        }
    }
}
