/*
 * Pairs an id with an added flag; the defaults of -1 and false mean nothing was added.
 */
package com.briderio.trenotes

data class AddResult(var id:Long = -1, var isAdded:Boolean = false)
