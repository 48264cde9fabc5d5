/*
 * Declares a message-less exception type with a fixed serialization version identifier.
 */
package com.briderio.trenotes.exceptions

class FileExternalChangedException : Exception() {
    companion object {
        private const val serialVersionUID = 4623337752403336555L
    }
}
