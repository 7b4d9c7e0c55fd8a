/*
 * Contract for one overlay view in a guide layer: it inflates its own view and supplies the
 * placement values the layer reads.
 */
package com.bramevia.libcommon.widget.guideview

import android.view.LayoutInflater
import android.view.View

/**
 * 引导层中的一个浮层视图：anchor 为相对目标 View 的位置，fitPosition 为对齐方式，xOffset/yOffset 为偏移
 */
interface Component {
    fun getView(inflater: LayoutInflater?): View?
    val anchor: Int
    val fitPosition: Int
    val xOffset: Int
    val yOffset: Int
}
