/*
 * Callback for the title bar's back view, passed the clicked view.
 */
package com.bramevia.libcommon.widget.titilebar

import android.view.View

interface OnTitleBarBackListener {
    /** 点击标题栏左侧返回 */
    fun onLeftClick(v: View)
}
