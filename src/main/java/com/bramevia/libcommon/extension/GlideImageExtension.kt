/*
 * Loads images into an ImageView through Glide and uses one placeholder drawable for both loading
 * and errors. The address variant first normalises the address with imageHttpUrl. It adds
 * center-crop plus rounded corners only when the corner radius is positive, and plain centerCrop
 * otherwise. The radius is given in dp and converted with dp2px. The Drawable variant always
 * applies the combined center-crop and rounded-corner transformation, even when the radius is 0.
 */
package com.bramevia.libcommon.extension

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bramevia.libcommon.R

@SuppressLint("CheckResult")
fun ImageView.load(context: Context, imageUrl: String?, roundedCorners: Int = 0) {
    if (roundedCorners > 0) {
        // CenterCrop runs before RoundedCorners, so the corners are cut on the already cropped
        // bitmap.
        val options = RequestOptions().transform(
            MultiTransformation(
                CenterCrop(), RoundedCorners(
                    context.dp2px(roundedCorners.toFloat())
                )
            )
        )
        Glide.with(context).load(imageUrl.imageHttpUrl())
            .placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder)
            .apply(options).into(this)
    } else {
        Glide.with(context).load(imageUrl.imageHttpUrl()).centerCrop()
            .placeholder(R.drawable.image_place_holder).error(R.drawable.image_place_holder)
            .into(this)
    }
}

@SuppressLint("CheckResult")
fun ImageView.load(context: Context, drawable: Drawable, roundedCorners: Int = 0) {
    val options = RequestOptions().transform(
        MultiTransformation(
            CenterCrop(), RoundedCorners(
                context.dp2px(roundedCorners.toFloat())
            )
        )
    )
    Glide.with(context).load(drawable).placeholder(R.drawable.image_place_holder)
        .error(R.drawable.image_place_holder).apply(options).into(this)
}
