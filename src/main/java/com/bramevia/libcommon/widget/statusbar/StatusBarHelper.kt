/*
 * Darkens a colour as if it were covered by black at the given alpha, and returns it fully opaque.
 */
package com.bramevia.libcommon.widget.statusbar

object StatusBarHelper {
    /**
     * @param color   状态栏原来的颜色
     * @param alpha 透明值
     * @return 返回转化alpha颜色值
     */
    fun calculateStatusBarColor(color: Int, alpha: Int): Int {
        // Alpha 0 keeps the colour and 255 gives black; 128 turns red 255 into 127 after the +0.5
        // rounding.
        val ratio = 1 - alpha / 255f
        var red = color shr 16 and 0xff
        var green = color shr 8 and 0xff
        var blue = color and 0xff
        red = (red * ratio + 0.5).toInt()
        green = (green * ratio + 0.5).toInt()
        blue = (blue * ratio + 0.5).toInt()
        return 0xff shl 24 or (red shl 16) or (green shl 8) or blue
    }
}
