package com.bramevia.libcommon.widget.web.x5

/**
 * Mirrors WebViewScrollChangeListener as a separate type; one listener must implement both to
 * serve both.
 */
interface X5WebViewScrollChangeListener {
    /**
     * Called when the scroll position of the view changes.
     *
     * @param dx The horizontal scroll value.
     * @param dy The vertical scroll value.
     */
    fun onScrollChanged(dx: Int, dy: Int);
}
