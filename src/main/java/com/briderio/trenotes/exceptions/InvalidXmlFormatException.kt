/*
 * Declares a message-less exception type with a fixed serialization version identifier.
 */
package com.briderio.trenotes.exceptions

class InvalidXmlFormatException : Exception() {
    companion object {
        private const val serialVersionUID = 7687651637391338764L
    }
}
