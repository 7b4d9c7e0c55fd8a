package com.bramevia.libcommon.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Offers the back press to the added, visible fragments implementing IFragmentBackHandle, the
 * newest first. Returns true when one of them handled it.
 */
object FragmentHandleBackUtil {

    fun handleBackPress(activity: FragmentActivity): Boolean =
        handleBackPress(activity.supportFragmentManager)

    fun handleBackPress(fragment: Fragment): Boolean =
        handleBackPress(fragment.childFragmentManager)

    private fun handleBackPress(manager: FragmentManager): Boolean =
        manager.fragments.asReversed().any {
            it.isAdded && it.isVisible && it is IFragmentBackHandle && it.onBackPressed()
        }
}
