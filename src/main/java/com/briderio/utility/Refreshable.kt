/*
 * Single-method contract letting callers ask an implementer to refresh itself.
 */
package com.briderio.utility

interface Refreshable {
    fun refresh()
}
