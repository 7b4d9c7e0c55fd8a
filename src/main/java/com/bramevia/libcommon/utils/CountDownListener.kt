/*
 * Receives each tick's remaining seconds, then one call when finished.
 */
package com.bramevia.libcommon.utils

interface CountDownListener {
    fun tick(seconds: Long)
    fun finish()
}
