/*
 * Places the refresh view above the content as it is dragged, choosing whichever of two candidate
 * tops sits higher.
 */
package com.bramevia.libcommon.widget.qmuirefresh.main

import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout

class QMUIFollowRefreshMainOffsetCalculator :QMUIPullRefreshLayout.RefreshOffsetCalculator{
    override fun calculateRefreshOffset(refreshInitOffset: Int, refreshEndOffset: Int, refreshViewHeight: Int, targetCurrentOffset: Int, targetInitOffset: Int, targetRefreshOffset: Int): Int {

        // E.g. current 200, height 60, refresh offset 100: 140 vs 200-(50+30)=120, so 120, which
        // centres the view in the refresh gap.
        return Math.min(targetCurrentOffset - refreshViewHeight, targetCurrentOffset - (targetRefreshOffset / 2 + refreshViewHeight / 2))
    }

}
