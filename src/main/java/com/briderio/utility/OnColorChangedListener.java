/*
 * Callback interface that receives a newly chosen color as an int.
 */
package com.briderio.utility;

public interface OnColorChangedListener {
	void colorChanged(int color);
}
