/*
 * Wraps Glide loads into ImageViews, with optional rounded corners, and clears Glide's disk and
 * memory caches. Each load casts the given View to ImageView, so any other View type throws
 * ClassCastException. URL strings pass through imageHttpUrl before loading.
 */
package com.bramevia.libcommon.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bramevia.libcommon.extension.imageHttpUrl
import com.youth.banner.util.BannerUtils

object GlideUtils {

    /**
     * The corner radius is given in dp, converted with BannerUtils.dp2px and truncated to whole
     * pixels, so a result of 7.9 px becomes 7.
     */
    fun displayRoundImg(context: Context, url: String, view: View, conner: Float) {
        Glide.with(context).load(url.imageHttpUrl())
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        BannerUtils.dp2px(conner)
                            .toInt()
                    )
                )
            )
            .into(view as ImageView);
    }

    fun displayDrawableRoundImg(context: Context, drawable: Drawable, view: View, conner: Float) {
        Glide.with(context).load(drawable).transform()
            .apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        BannerUtils.dp2px(conner)
                            .toInt()
                    )
                )
            )
            .into(view as ImageView);
    }

    fun displayImg(context: Context, url: String, view: View) {
        Glide.with(context).load(url.imageHttpUrl())
            .into(view as ImageView)
    }

    fun clearGlideDiskCache(context: Context) {
        try {
            // 磁盘缓存只能在子线程中清理
            Thread {
                Glide.get(context).clearDiskCache()
            }.start()
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }

    fun clearGlideMemory(context: Context) {
        try {
            // Memory is cleared only when called on the main thread; on any other thread the call
            // silently does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(context).clearMemory()
            }
        } catch (error: Exception) {
            error.printStackTrace()
        }
    }
}
