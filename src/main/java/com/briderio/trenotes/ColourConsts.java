/*
 * Fixed table of 25 category colours, each row holding a lighter and a darker shade of one hue.
 */
package com.briderio.trenotes;

import android.graphics.Color;

public final class ColourConsts {
  /**
   * Read as categoryColours[i][0] for the lighter shade and categoryColours[i][1] for the darker
   * one, with i from 0 to 24; any other index throws. For example, row 4 gives rgb(128, 255, 128)
   * and rgb(100, 255, 100).
   */
  public static final int[][] categoryColours = new int[][] {
      { Color.rgb(242, 177, 178), Color.rgb(229, 105, 111) },
      { Color.rgb(249, 204, 167), Color.rgb(244, 152, 90) },
      { Color.rgb(255, 233, 168), Color.rgb(255, 204, 83) },
      { Color.rgb(255, 252, 179), Color.rgb(255, 249, 91) },
      { Color.rgb(128, 255, 128), Color.rgb(100, 255, 100) },
      { Color.rgb(255, 202, 255), Color.rgb(255, 128, 255) },
      { Color.rgb(196, 232, 190), Color.rgb(136, 210, 127) },
      { Color.rgb(185, 232, 218), Color.rgb(127, 211, 183) },
      { Color.rgb(216, 225, 198), Color.rgb(179, 195, 142) },
      { Color.rgb(183, 201, 238), Color.rgb(119, 158, 218) },
      { Color.rgb(202, 187, 232), Color.rgb(150, 125, 210) },
      { Color.rgb(227, 196, 210), Color.rgb(197, 135, 165) },
      { Color.rgb(235, 233, 237), Color.rgb(199, 206, 222) },
      { Color.rgb(124, 137, 164), Color.rgb(75, 89, 120) },
      { Color.rgb(209, 209, 209), Color.rgb(168, 168, 168) },
      { Color.rgb(128, 128, 128), Color.rgb(82, 82, 82) },
      { Color.rgb(91, 91, 91), Color.rgb(7, 7, 7) },
      { Color.rgb(214, 36, 48), Color.rgb(171, 29, 36) },
      { Color.rgb(216, 170, 64), Color.rgb(171, 123, 5) },
      { Color.rgb(240, 109, 21), Color.rgb(177, 79, 13) },
      { Color.rgb(68, 166, 57), Color.rgb(53, 121, 43) },
      { Color.rgb(60, 176, 139), Color.rgb(46, 125, 100) },
      { Color.rgb(52, 103, 184), Color.rgb(42, 81, 145) },
      { Color.rgb(105, 74, 179), Color.rgb(80, 50, 143) },
      { Color.rgb(164, 79, 121), Color.rgb(130, 55, 95) }, };

}
