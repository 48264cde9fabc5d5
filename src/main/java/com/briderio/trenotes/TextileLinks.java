package com.briderio.trenotes;

/**
 * Contains constants for link processing
 *
 */
public class TextileLinks {
	/**
	 * URI prefix, including the "://" separator, for the app's own link scheme.
	 */
	public static final String TNSCHEME = "tnlink://";
}
