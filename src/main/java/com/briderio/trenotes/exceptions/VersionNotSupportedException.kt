/*
 * Declares an open, message-less exception base that Version5NotSupportedException extends.
 */
package com.briderio.trenotes.exceptions

open class VersionNotSupportedException : Exception() {
    companion object {
        private const val serialVersionUID = 5625015403610751221L
    }
}
