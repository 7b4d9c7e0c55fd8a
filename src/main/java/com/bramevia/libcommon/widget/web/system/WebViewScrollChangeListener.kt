package com.bramevia.libcommon.widget.web.system

/**
 * Interface definition for a callback to be invoked when the WebView scrolls.
 */
interface WebViewScrollChangeListener {
    /**
     * Called when the scroll position of the view changes.
     *
     * @param dx The horizontal scroll value.
     * @param dy The vertical scroll value.
     */
    fun onScrollChanged(dx: Int, dy: Int)
}
