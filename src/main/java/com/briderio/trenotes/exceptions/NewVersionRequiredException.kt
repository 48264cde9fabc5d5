/*
 * Declares a plain exception type with no message, cause or state.
 */
package com.briderio.trenotes.exceptions

class NewVersionRequiredException : Exception()
