/*
 * Process-wide single java.util.Observable that broadcasts a Bundle, possibly null, to every
 * registered observer.
 */
package com.briderio.utility

import android.os.Bundle
import java.util.Observable

class ObservableData  // Exists only to defeat instantiation.
private constructor() : Observable() {


    fun updateValue(data: Bundle?) {
        // notifyObservers only notifies after setChanged, so the two run together under one lock.
        synchronized(this) {
            setChanged()
            notifyObservers(data)
        }
    }

    companion object {
        private val instance = ObservableData()

        fun getInstance(): ObservableData {
            return instance
        }
    }
}
