/*
 * Single-method contract letting callers ask an implementer to save itself.
 */
package com.briderio.utility

interface Saveable {
    fun save()
}
