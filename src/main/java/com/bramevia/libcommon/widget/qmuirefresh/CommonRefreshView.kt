/*
 * Lottie animation used as the pull-to-refresh indicator of a QMUIPullRefreshLayout, sized as a
 * square from the 80dp resource. While the user pulls, onPull maps the pull distance to a still
 * frame of the animation. doRefresh then loops the animation until stop cancels it. isAnimating is
 * the shared state: once looping starts, pull updates are ignored.
 */
package com.bramevia.libcommon.widget.qmuirefresh

import android.content.Context
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bramevia.libcommon.R
import com.bramevia.libcommon.extension.dimenValPx
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout

class CommonRefreshView(context: Context) : LottieAnimationView(context), QMUIPullRefreshLayout.IRefreshView {

    companion object {
        private const val TRIM_OFFSET = 0.4f
    }


    init {
        imageAssetsFolder="images/"
        setAnimation("common_pull.json")
        val viewLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewLayoutParams.height=context.dimenValPx(R.dimen.dp80).toInt()
        // Width copies the height, so the view is always square.
        viewLayoutParams.width=viewLayoutParams.height
        setLayoutParams(viewLayoutParams)
    }

    override fun onPull(offset: Int, total: Int, overPull: Int) {
        if (isAnimating) {
            // 如果正在刷新，就什么都不做
            return
        }
        repeatCount = 1
        // TRIM_OFFSET is a Float, so this is float math: offset 50 of total 100 gives progress
        // 0.2, and an overPull of 25 adds 0.1 for 0.3.
        val trimOffset = offset * TRIM_OFFSET / total
        progress = if (overPull > 0) {
            trimOffset + overPull * TRIM_OFFSET / total
        } else {
            trimOffset
        }
    }

    override fun stop() {
        cancelAnimation()
    }

    override fun doRefresh() {
        // INFINITE makes the animation repeat until stop() cancels it.
        repeatCount = LottieDrawable.INFINITE
        progress = progress
                playAnimation()
    }

}
