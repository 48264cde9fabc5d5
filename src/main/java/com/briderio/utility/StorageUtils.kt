/*
 * Builds a list of storage locations by reading /proc/mounts and combining it with the
 * Environment's primary external storage directory. Each qualifying mount line becomes a
 * StorageInfo whose displayName labels it. The primary directory, when present, is placed first
 * with number -1, and other vold-backed mounts are numbered from 1 in file order. A set of
 * recorded mount points stops a path from being listed twice. An IOException is printed, and
 * whatever was collected so far is still returned.
 */
package com.briderio.utility

import android.os.Environment
import android.util.Log
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.StringTokenizer

object StorageUtils {
    private const val TAG = "StorageUtils"

    /**
     * A simple data class that holds information about a storage device. Its [toString]
     * returns the display name.
     */
    class StorageInfo(
        // The path for this storage device.
        val path: String,
        // Whether it's internal storage.
        val internal: Boolean,
        // Whether it's available and read-only.
        val readonly: Boolean,
        // The ID to use for labeling external storage;
        // -1 for the default storage, others are numbered from 1.
        val display_number: Int
    ) {

        /**
         * A number is shown only above 1, so external card 1 and a non-internal default storage
         * (-1) both read "External SD Card"; number 2 with readonly gives "External SD Card 2
         * (Read only)".
         */
        val displayName: String
            // Label either internal storage or one of the external cards.
            get() {
                val res = StringBuilder()
                if (internal) {
                    res.append("Internal Storage")
                } else if (display_number > 1) {
                    res.append("External SD Card $display_number")
                } else {
                    res.append("External SD Card")
                }
                if (readonly) {
                    res.append(" (Read only)")
                }
                return res.toString()
            }

        override fun toString(): String {
            return displayName
        }
    }

    /**
     * Returns the list of available storage information (path, internal/external, readonly).
     */
    val storageList: List<StorageInfo>
        get() {
            val res = ArrayList<StorageInfo>()
            val defPath = Environment.getExternalStorageDirectory().path
            // These two values are used only for the fallback primary entry added after parsing,
            // when /proc/mounts had no line for defPath.
            val internalReadonly =
                Environment.MEDIA_MOUNTED_READ_ONLY == Environment.getExternalStorageState()
            // Internal storage is never removable
            val defInternal = !Environment.isExternalStorageRemovable()
            val extState = Environment.getExternalStorageState()
            val internalAvailable =
                Environment.MEDIA_MOUNTED == extState || Environment.MEDIA_MOUNTED_READ_ONLY == extState
            val buffer = HashSet<String>()
            // used to give external cards a number
            var display_number = 1
            var bufferedReader: BufferedReader? = null
            try {
                bufferedReader = BufferedReader(FileReader("/proc/mounts"))
                Log.d(TAG, "/proc/mounts")
                // parse all lines, some may contain relevant data
                while (true) {
                    val line = bufferedReader.readLine() ?: break
                    Log.d(TAG, line)
                    // A /proc/mounts line is space-separated as device, mount point, file system
                    // type and comma-separated options; only lines mentioning vfat, exfat or /mnt
                    // are parsed.
                    if (line.contains("vfat") || line.contains("exfat") || line.contains("/mnt")) {
                        val tokens = StringTokenizer(line, " ")
                        tokens.nextToken() // device
                        var mount = tokens.nextToken() // mount point
                        // Checking the seen set before reading the options skips repeated mounts
                        // of an already recorded path.
                        if (buffer.contains(mount)) {
                            continue
                        }
                        tokens.nextToken() // file system type
                        val flags = tokens.nextToken() // flags
                        val flagsList = flags.split(",".toRegex()).toTypedArray()
                        // Trailing empty options are dropped before looking for the exact "ro"
                        // option, so "rw,noatime" is writable and "ro,nosuid" read-only; an
                        // all-empty list gives writable.
                        val flagsCondensed =
                            flagsList.take(flagsList.indexOfLast { it.isNotEmpty() } + 1)
                        val readonly = flagsCondensed.contains("ro")
                        if (mount == defPath) {
                            buffer.add(defPath)
                            // The primary storage always goes to index 0 with number -1 and keeps
                            // the Environment's removable-based internal flag.
                            res.add(0, StorageInfo(defPath, defInternal, readonly, -1))
                        } else if (line.contains("/dev/block/vold")) {
                            // Vold block devices on secure, asec, obb, mapper or tmpfs lines are
                            // excluded; every other one is listed as external with the next
                            // display number.
                            if (!line.contains("/mnt/secure")
                                && !line.contains("/mnt/asec")
                                && !line.contains("/mnt/obb")
                                && !line.contains("/dev/mapper")
                                && !line.contains("tmpfs")
                            ) {
                                // Paths under /mnt/media_rw are rewritten to /storage before being
                                // recorded, so the seen set holds the rewritten path.
                                mount = mount.replace("/mnt/media_rw", "/storage")
                                buffer.add(mount)
                                res.add(
                                    StorageInfo(
                                        mount,
                                        false,
                                        readonly,
                                        display_number++
                                    )
                                )
                            }
                        }
                    }
                }
                // If parsing found no line for defPath, the primary storage is still put first
                // when it is mounted, whether read-write or read-only.
                if (!buffer.contains(defPath) && internalAvailable) {
                    res.add(0, StorageInfo(defPath, defInternal, internalReadonly, -1))
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
            } finally {
                // Errors while closing the reader are ignored, so they never replace the returned
                // list.
                bufferedReader?.let {
                    try {
                        it.close()
                    } catch (e: IOException) {
                    }
                }
            }
            return res
        }
}
