package com.briderio.filepicker.utility

/** The file picker uses the app's file helpers under its own name. */
typealias AndroidFileUtility = com.briderio.utility.AndroidFileUtility
