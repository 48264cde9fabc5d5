/*
 * Callbacks a host activity receives when a help dialog's OK is pressed.
 */
package com.briderio.help;

public interface HelpDialogListener {

	void onHelpOK(int DialogId);
	void onHelpNewFile(String Filename);
}
