/*
 * Implements the picture selector's image loading by starting one Glide request per call, each
 * tied to the given context's lifecycle. Plain and grid loads decode straight into the ImageView.
 * The preview load decodes to a Bitmap through a custom target, so it can report loading state and
 * choose which of the two views is visible. Folder covers and grid cells are downsampled to fixed
 * pixel sizes and center-cropped.
 */
package com.bramevia.libcommon.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector 的图片加载引擎，通过 Glide 加载
 */
object GlideEngine : ImageEngine {

    /**
     * Hands out the single object, as a static method for Java callers.
     */
    @JvmStatic
    fun createGlideEngine(): GlideEngine = this

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview image: shown in imageView (the long-image view is hidden); the callback's loading
     * state spans the load.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView,
                           longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun onLoadStarted(placeholder: Drawable?) {
                super.onLoadStarted(placeholder)
                callback?.onShowLoading()
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }

            // Called only on success; hiding the long-image view here makes the plain view the one
            // that shows the preview.
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                longImageView?.visibility = View.GONE
                imageView.visibility = View.VISIBLE
                imageView.setImageBitmap(resource)
            }
        })
    }

    /** Album folder cover. */
    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // The 180 x 180 request size keeps a cover from decoding at full resolution.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    /** Grid thumbnail. */
    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
