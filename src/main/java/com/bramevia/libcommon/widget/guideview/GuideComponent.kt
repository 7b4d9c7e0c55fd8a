/*
 * Builds a guide overlay view from a layout resource, exposing its anchor, fit position and
 * offsets through Component.
 */
package com.bramevia.libcommon.widget.guideview

import android.view.LayoutInflater
import android.view.View

/**
 * 引导层，悬浮在View上方的视图
 */
class GuideComponent(private val layoutId: Int, override val anchor: Int, override val fitPosition: Int, override val xOffset: Int, override val yOffset: Int)
    : Component {

    /**
     * Returns null without an inflater; inflating with no parent means the layout root's own
     * layout params are not applied.
     */
    override fun getView(inflater: LayoutInflater?): View? = inflater?.inflate(layoutId, null)

}
