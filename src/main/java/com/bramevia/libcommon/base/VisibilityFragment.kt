package com.bramevia.libcommon.base

import androidx.fragment.app.Fragment

/**
 * Reports visibility through IFragmentVisibility. The fragment counts as visible while it is
 * resumed, not hidden and its user-visible hint is set; each change fires the callbacks once.
 */
open class VisibilityFragment : Fragment(), IFragmentVisibility {

    private var visibleToUser = false

    private var isFirstVisible = true

    override fun isVisibleToUser(): Boolean = visibleToUser

    override fun onResume() {
        super.onResume()
        checkVisibility(true)
    }

    override fun onPause() {
        super.onPause()
        checkVisibility(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkVisibility()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkVisibility()
    }

    private fun checkVisibility(resumed: Boolean = isResumed) {
        val visible = resumed && !isHidden && userVisibleHint
        if (visible == visibleToUser) return
        visibleToUser = visible
        if (!visible) {
            onInvisible()
        } else if (isFirstVisible) {
            // First time: onVisibleFirst -> onVisible; afterwards onVisible -> onVisibleExceptFirst.
            isFirstVisible = false
            onVisibleFirst()
            onVisible()
        } else {
            onVisible()
            onVisibleExceptFirst()
        }
    }
}
