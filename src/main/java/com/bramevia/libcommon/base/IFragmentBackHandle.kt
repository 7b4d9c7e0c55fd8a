/*
 * Declares one back-press hook whose Boolean result tells the caller whether it was handled.
 */
package com.bramevia.libcommon.base

interface IFragmentBackHandle {
    fun onBackPressed(): Boolean
}
