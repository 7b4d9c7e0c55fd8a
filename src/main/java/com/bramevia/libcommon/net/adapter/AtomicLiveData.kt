package com.bramevia.libcommon.net.adapter

import androidx.lifecycle.LiveData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs invoked() once, when the LiveData first becomes active.
 */
abstract class AtomicLiveData<T> : LiveData<T>() {

    private val started = AtomicBoolean(false)

    abstract fun invoked()

    override fun onActive() {
        super.onActive()
        if (started.compareAndSet(false, true)) invoked()
    }
}
