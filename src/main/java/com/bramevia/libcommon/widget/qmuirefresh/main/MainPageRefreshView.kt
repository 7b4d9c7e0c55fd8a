/*
 * Same pull-to-refresh indicator scheme as the common refresh view, but it plays the loading
 * animation in a square sized from the 50dp resource. onPull turns the pull distance into a fixed
 * frame, doRefresh loops from that frame, and stop cancels the loop. Any pull reported while the
 * loop runs is dropped.
 */
package com.bramevia.libcommon.widget.qmuirefresh.main

import android.content.Context
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bramevia.libcommon.R
import com.bramevia.libcommon.extension.dimenValPx
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout

class MainPageRefreshView(context: Context) : LottieAnimationView(context), QMUIPullRefreshLayout.IRefreshView {


    companion object {
        private const val TRIM_OFFSET = 0.4f
    }

    init {
        imageAssetsFolder="images/"
        setAnimation("loading.json")
        val viewLayoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        viewLayoutParams.height=context.dimenValPx(R.dimen.dp50).toInt()
        viewLayoutParams.width=viewLayoutParams.height
        layoutParams=viewLayoutParams
    }



    override fun onPull(offset: Int, total: Int, overPull: Int) {
        if (isAnimating) {
            // 如果正在刷新，就什么都不做
            return
        }
        // Replaces the INFINITE count that doRefresh set earlier.
        repeatCount = 1
        val trimOffset = offset * TRIM_OFFSET / total
        // A full pull (offset equal to total) reaches 0.4 of the animation, and overPull pushes
        // further at the same rate.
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
        // INFINITE keeps the animation looping until stop() cancels it.
        repeatCount = LottieDrawable.INFINITE
        progress = progress
        playAnimation()
    }

}
