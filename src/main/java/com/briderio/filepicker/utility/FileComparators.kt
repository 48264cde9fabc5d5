package com.briderio.filepicker.utility

import java.io.File

/** Orders files by name, ignoring case. */
class FileCompare : Comparator<File> {
    override fun compare(f1: File, f2: File): Int = f1.name.compareTo(f2.name, ignoreCase = true)
}

/** Puts directories before files; two of the same kind compare equal. */
class DirCompare : Comparator<File> {
    override fun compare(f1: File, f2: File): Int = f2.isDirectory.compareTo(f1.isDirectory)
}
