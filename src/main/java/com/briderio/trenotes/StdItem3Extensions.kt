/*
 * Assigns the given level to each direct child, then level + 1 further down, recursively.
 */
package com.briderio.trenotes

fun StdItem3.updateLevel(level: Int) {
    for (child in children) {
        child.level = level
        if (child.hasChildren) {
            child.updateLevel(level + 1)
        }
    }
}
