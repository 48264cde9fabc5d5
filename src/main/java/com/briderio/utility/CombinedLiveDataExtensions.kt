/*
 * Re-runs block with both sources' current values whenever either emits; the result holds no value
 * until one of them does.
 */
@file:JvmName("CombinedLiveDataKt")

package com.briderio.utility

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T, K, R> LiveData<T>.combineWith(liveData: LiveData<K>, block: (T?, K?) -> R):LiveData<R>
{
    val result = MediatorLiveData<R>()

    result.addSource(this) { result.value = block(this.value, liveData.value) }
    result.addSource(liveData) { result.value = block(this.value, liveData.value) }

    return result
}
