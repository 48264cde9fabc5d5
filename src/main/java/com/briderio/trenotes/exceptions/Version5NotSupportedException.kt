/*
 * Declares a subtype of VersionNotSupportedException, so handlers catching the parent catch it
 * too.
 */
package com.briderio.trenotes.exceptions

class Version5NotSupportedException : VersionNotSupportedException() {
    companion object {
        private const val serialVersionUID = 7840968340416441794L
    }
}
