/*
 * Provides screen, system-bar and resource helpers for views. Screen width and height read
 * DisplayMetrics from DFContextPotion.currentContext on first use and keep it in sDisplay. The
 * status-bar and navigation-bar heights look up framework dimen resources by name on every call
 * and give 0 when a resource is absent. The unit conversions round to the nearest pixel, and
 * afterMeasured and isTouchedInsideView cover layout timing and hit testing.
 */
package com.bramevia.libcommon.extension

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.core.content.ContextCompat

import com.bramevia.libcommon.constant.DFContextPotion

/**
 * Shared by screenWith and screenHeight; whichever runs first fills it, and no synchronisation
 * guards it.
 */
private var sDisplay: DisplayMetrics? = null

val screenWith: Int
    get() {
        if (sDisplay == null) {
            val resources: Resources = DFContextPotion.currentContext.resources
            sDisplay = resources.displayMetrics
        }
        return sDisplay!!.widthPixels
    }

val screenHeight: Int
    get() {
        if (sDisplay == null) {
            val resources: Resources = DFContextPotion.currentContext.resources
            sDisplay = resources.displayMetrics
        }
        return sDisplay!!.heightPixels
    }

/**
 * 获取状态栏高度
 */
val statusBarHeight: Int
    get() {
        val resources: Resources = DFContextPotion.currentContext.resources
        // getIdentifier returns 0 when the framework has no such dimen, which leads to a height of
        // 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

/**
 * 获取 虚拟按键的高度
 */
val navigationBarHeight: Int
    get() {
        var result = 0
        val resources: Resources = DFContextPotion.currentContext.resources
        // Same lookup pattern as statusBarHeight; a missing resource leaves result at 0.
        val resourceId =
            resources.getIdentifier("navigation_bar_height", "dimen", "android")
        if (resourceId != 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

// Conversion between DP, SP and PX
fun Context.density(): Float {
    return resources.displayMetrics.density
}

fun Context.dp2px(dpValue: Float): Int {
    // Adding 0.5 before toInt rounds positive values to the nearest pixel: 10 dp at density 2.75
    // gives 27.5 + 0.5 = 28.
    return (dpValue * resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.px2dp(pxValue: Float): Int {
    return (pxValue / resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.px2sp(pxValue: Float): Int {
    // scaledDensity includes the user's font scale, so sp results can differ from dp results at
    // the same density.
    return (pxValue / resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

fun Context.sp2px(spValue: Float): Int {
    return (spValue * resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

fun Context.strById(resId: Int): String {
    return resources.getString(resId)
}

/** Plain form of String?.toast() in AppExtension.kt; there it would clash on the JVM. */
fun toast(text: String?) = text.toast()

fun Context.strByIdAndArgs(resId: Int, vararg args: String): String {
    return resources.getString(resId, *args)
}

fun Context.colorById(resId: Int): Int {
    return resources.getColor(resId)
}

/**
 * getDimension keeps fractional pixels, while dimenValOffset truncates them with
 * getDimensionPixelOffset.
 */
fun Context.dimenValPx(redId: Int): Float {
    return resources.getDimension(redId)
}

fun Context.dimenValOffset(redId: Int): Int {
    return resources.getDimensionPixelOffset(redId)
}

fun Context.drawableByID(resId: Int): Drawable? {
    // Bounds are set to the minimum size, so the drawable can be drawn without a separate
    // setBounds call.
    val drawable: Drawable? = ContextCompat.getDrawable(this, resId)
    drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    return drawable
}

fun Context.drawableByID(resId: Int, width: Int, height: Int): Drawable? {
    val drawable: Drawable? = ContextCompat.getDrawable(this, resId)
    // If either width or height is 0, the drawable falls back to its minimum size instead of the
    // given size.
    if (width == 0 || height == 0) {
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
    } else {
        drawable?.setBounds(0, 0, width, height)
    }
    return drawable
}

fun <T : View> T.afterMeasured(f: T.() -> Unit) {
    // The listener stays registered through layout passes that leave the view unmeasured. It
    // removes itself before calling f, so f runs once, after the first pass with a positive width
    // and height.
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                f()
            }
        }
    })
}

/**
 * 判断坐标是否在对应 View 内
 */
fun View?.isTouchedInsideView(event: MotionEvent): Boolean {
    if (this == null) return false
    // Compares the event's raw screen coordinates with the view's on-screen rectangle, edges
    // included. A view at (100, 200) sized 50×40 accepts rawX from 100 to 150 and rawY from 200 to
    // 240.
    val location = intArrayOf(0, 0)
    getLocationOnScreen(location)
    val left = location[0]
    val top = location[1]
    val right = left + this.measuredWidth
    val bottom = top + this.measuredHeight
    return event.rawY >= top && event.rawY <= bottom && event.rawX >= left && event.rawX <= right
}
