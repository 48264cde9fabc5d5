/*
 * A MediatorLiveData fixed to two sources: their latest values, remembered in data1 and data2, are
 * passed to combine each time either source emits. Until a source has emitted, its cached value is
 * null.
 */
package com.briderio.utility

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class CombinedLiveData<T, K, S> (source1: LiveData<T>, source2: LiveData<K>, private val combine:(data1: T?, data2: K?) -> S ):MediatorLiveData<S>()
{
    private var data1:T? = null
    private var data2:K? = null

    init
    {
        // Calls super directly, since the overrides below throw to keep the source set fixed.
        super.addSource(source1)
        {
            data1 = it
            value = combine(data1, data2)
        }

        super.addSource(source2)
        {
            data2 = it
            value = combine(data1, data2)
        }
    }

    override fun <S : Any?> addSource(source: LiveData<S>, onChanged:Observer<in S>)
    {
        throw UnsupportedOperationException()
    }

    override fun <S:Any?> removeSource(toRemote:LiveData<S>)
    {
        throw UnsupportedOperationException()
    }
}
