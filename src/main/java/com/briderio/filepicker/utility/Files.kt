package com.briderio.filepicker.utility

import android.os.Bundle
import java.io.File
import java.io.FileFilter
import java.io.FilenameFilter
import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

/**
 * Static utility methods for working with files.
 */
object Files {

    // list of image file extensions, in a single String for quick checks
    private const val imgExts = ".jpg.bmp.png.jpeg.gif"

    /**
     * Loads all the supported files in the given directory.
     * @param initDir Directory to load files from
     * @return A *new* List of file objects, or an empty list if an error occurs
     */
    fun loadFolderFiles(initDir: File, options: Bundle): List<File> {

        // ensure that initDir is a directory file
        if (!initDir.isDirectory) {
            return ArrayList()
        }

        // extract some options
        val dirOnly = options.getBoolean("DirOnly")
        val showHidden = options.getBoolean("ShowHidden")
        // "*.*" is the default and means no extension filter. FileMask2 may be absent, giving
        // null.
        val fileMask = options.getString("FileMask", "*.*")
        val fileMask2 = options.getString("FileMask2")

        /* get the File objects, filtered to category of interest */
        val fileArray : Array<File>?

        // If all files, only filter hidden files; else filter on all options
        if (fileMask.compareTo("*.*") == 0 && !dirOnly) {
            // Fast path that filters only hidden entries, so every directory and file passes.
            fileArray = initDir.listFiles(FilenameFilter { dir, name ->
                passesNameFilter(
                    showHidden,
                    dir,
                    name
                )
            })
        } else {
            // FileFilter supplies File objects, which acceptFile needs for its isHidden and
            // isDirectory checks.
            fileArray = initDir.listFiles(FileFilter { file ->
                acceptFile(
                    showHidden,
                    dirOnly,
                    fileMask,
                    fileMask2,
                    file
                )
            })
        }

        // handle special case where empty directory or null
        val files = fileArray ?: arrayOf()

        // sort the results by convenient method from Arrays class

        // sort the items by name
        Arrays.sort(files, FileCompare())

        // sort so that directories are first
        Arrays.sort(files, DirCompare())

        // copy File array into an ArrayList
        val list = ArrayList<File>()
        // Arrays.sort is stable on objects, so the second sort keeps the first sort's order among
        // entries it ranks equal.
        list.addAll(files)
        return list
    }

    /**
     * If show hidden is true, all files are shown, else only non-hidden files are shown
     */
    private fun passesNameFilter(showHidden: Boolean, dir: File, name: String) : Boolean {
        return if (showHidden) {
            true
        } else {
            val f = File(dir, name)
            !f.isHidden
        }
    }
    /**
     * If "DirOnly", filter just directories
     * filter out hidden files if "ShowHidden" is false
     * filter using show extensions specified in FileMask1 & FileMask2
     */
    private fun acceptFile(
        showHidden: Boolean,
        dirOnly: Boolean,
        fileMask: String, fileMask2: String?, f: File
    ): Boolean {

        // disallow hidden files if not specified
        if (f.isHidden && !showHidden) {
            // This runs before the directory check, so hidden directories are dropped too.
            return false
        }

        // always include subdirectories
        if (f.isDirectory) {
            // Directories pass every mask and are all that pass in DirOnly mode.
            return true
        }

        // try each file type to see if we want to show it
        if (!dirOnly) {
            // Masks are plain suffixes tested against the lowercased name, so the mask ".pdf"
            // matches "Report.PDF".
            val name = f.name.lowercase(Locale.getDefault())

            // check first Mask
            if (name.endsWith(fileMask)) {
                return true
            }

            // check second Mask (if specified)
            return fileMask2 != null && name.endsWith(fileMask2)
        }

        // passed all tests, disallow file
        return false
    }


    /**
     * Loads all the supported images files in the given directory.
     * @param initDir Directory to load files from
     * @return A *new* List of File objects
     */
    fun loadImageFiles(initDir: File, options: Bundle): List<File>? {

        // ensure that initDir is a directory file
        if (!initDir.isDirectory) {
            // Unlike loadFolderFiles, this returns null rather than an empty list.
            return null
        }

        /* get the File objects, filtered to images only */
        val files = initDir.listFiles(FileFilter { file -> isImageFile(file) }) ?: arrayOf()

        // sort the items by name
        Arrays.sort(files, FileCompare())

        // can convert array to list quickly
        return Arrays.asList(*files)
    }

    /**
     * Helper method that checks if the given File is an image file type
     *
     * @param f File to check
     * @return True if it is recognized image file extension, false otherwise
     */
    private fun isImageFile(f: File): Boolean {
        // directories are not image files
        if (f.isDirectory) {
            return false
        }
        val ext = getFileExtension(f.name)

        // The extension has no leading dot and is looked up as a substring of imgExts; "png" is
        // found.
        return ext.isNotEmpty() && imgExts.contains(ext)
    }

    /**
     * Loads all the image pathnames in the given directory.
     *
     * @param initDir Directory to load files from
     * @return A *new* List of String objects
     */
    fun loadImageFilenames(initDir: File, options: Bundle): List<String>? {
        // ensure that initDir is a directory file
        if (!initDir.isDirectory) {
            return null
        }

        /* get the image File filenames, filtered using implementation of FilenameFilter */
        val files = initDir.list { dir, filename -> isImageFilename(dir, filename) } ?: arrayOf()

        // sort the filenames
        Arrays.sort(files)

        // copy the filenames into a new list of absolute Paths
        val paths: MutableList<String> = ArrayList(files.size)
        // The names were sorted before being made absolute, so the paths come out in name order.
        for (i in files.indices) {
            // list() returns bare names, so each one is joined with initDir.
            val file = File(initDir, files[i])
            paths.add(file.absolutePath)
        }

        // return absolute path strings
        return paths
    }

    /**
     * Helper method that checks if the given file name in a directory is an image file type
     *
     * @param dir Directory containing the file
     * @param filename Name of the file
     * @return True if it is recognized image file extension, false otherwise
     */
    private fun isImageFilename(dir: File, filename: String): Boolean {
        // The filter receives only a directory and a name, so a File is built to test isDirectory.
        val f = File(dir, filename)
        return if (f.isDirectory) {
            false
        } else {
            val ext = getFileExtension(filename)

            ext.isNotEmpty() && imgExts.contains(ext)
        }

    }

    /* Returns the file extension for a given filename, or "" if none */
    fun getFileExtension(filename: String): String {
        // lastIndexOf takes the last dot, so "a.tar.gz" gives "gz". i <= 0 means ".nomedia" has no
        // extension.
        val i = filename.lastIndexOf('.')
        // if no extension, return empty string
        if (i <= 0) {
            return ""
        }
        // return the extension
        return filename.substring(i + 1)
    }
}
