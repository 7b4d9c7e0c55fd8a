/*
 * A TextView that draws left, top and right compound drawables at fixed pixel sizes taken from XML
 * attributes, not at each drawable's intrinsic size. The constructor reads the three drawables and
 * six width and height values, each defaulting to 20dp, and then applies them. Every setter stores
 * a new drawable and reapplies all three through updateTvDrawables, so the XML sizes carry over to
 * later drawables. The sizes are read only at construction, and no setter changes them.
 */
package com.bramevia.libcommon.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.bramevia.libcommon.R

class TextDrawable @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextView(mContext, attrs, defStyleAttr) {
    private var drawableLeft: Drawable? = null
    private var drawableTop: Drawable? = null
    private var drawableRight: Drawable? = null


    /**
     * These are the pixel bounds given to each drawable. They are set only in init, so every
     * drawable on a side gets the same size.
     */
    private var leftWidth: Int = 0
    private var leftHeight: Int = 0
    private var topWidth: Int = 0
    private var topHeight: Int = 0
    private var rightWidth: Int = 0
    private var rightHeight: Int = 0

    /**
     * This block is declared after the fields, so their defaults are assigned first and then
     * overwritten by init.
     */
    init {
        init(mContext, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable)
        drawableLeft = typeArray.getDrawable(R.styleable.TextDrawable_leftDrawable)
        drawableRight = typeArray.getDrawable(R.styleable.TextDrawable_rightDrawable)
        drawableTop = typeArray.getDrawable(R.styleable.TextDrawable_topDrawable)
        leftWidth =
            typeArray.getDimensionPixelOffset(
                R.styleable.TextDrawable_leftDrawableWidth,
                dip2px(context, 20f)
            )
        leftHeight =
            typeArray.getDimensionPixelOffset(
                R.styleable.TextDrawable_leftDrawableHeight,
                dip2px(context, 20f)
            )
        rightWidth =
            typeArray.getDimensionPixelOffset(
                R.styleable.TextDrawable_rightDrawableWidth,
                dip2px(context, 20f)
            )
        rightHeight =
            typeArray.getDimensionPixelOffset(
                R.styleable.TextDrawable_rightDrawableHeight,
                dip2px(context, 20f)
            )
        topWidth =
            typeArray.getDimensionPixelOffset(
                R.styleable.TextDrawable_topDrawableWidth,
                dip2px(context, 20f)
            )
        topHeight =
            typeArray.getDimensionPixelOffset(
                R.styleable.TextDrawable_topDrawableHeight,
                dip2px(context, 20f)
            )
        // The array is recycled only after every attribute has been read, because it must not be
        // used afterwards.
        typeArray.recycle()
        updateTvDrawables()
    }

    /**
     * Converts to the nearest pixel. For example, 20dp at density 2.75 gives 20 × 2.75 + 0.5 =
     * 55.5, truncated to 55, and at density 1.5 gives 30.5, truncated to 30.
     */
    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    private fun updateTvDrawables() {
        if (drawableLeft != null && drawableLeft != null) {
            drawableLeft?.setBounds(0, 0, leftWidth, leftHeight)
        }
        if (drawableRight != null && drawableRight != null) {
            drawableRight?.setBounds(0, 0, rightWidth, rightHeight)
        }
        if (drawableTop != null && drawableTop != null) {
            drawableTop?.setBounds(0, 0, topWidth, topHeight)
        }
        // setCompoundDrawables uses the bounds set above rather than intrinsic sizes. Passing null
        // for the bottom always clears any bottom drawable.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, null)
    }

    fun setDrawableLeft(drawableLeft: Drawable?) {
        this.drawableLeft = drawableLeft
        updateTvDrawables()
    }

    fun setDrawableLeft(drawableLeftRes: Int) {
        this.drawableLeft = mContext.resources.getDrawable(drawableLeftRes)
        updateTvDrawables()
    }

    fun setDrawableLeft(drawableLeftRes: Int, animation: Boolean) {
        this.drawableLeft = mContext.resources.getDrawable(drawableLeftRes)
        if (animation) {
            // The animation runs on the whole view, not only the drawable, and it starts before
            // the new drawable is applied.
            this.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_zan))
        }
        updateTvDrawables()
    }

    fun setDrawableRight(drawableRight: Drawable?) {
        this.drawableRight = drawableRight
        updateTvDrawables()
    }

    fun setDrawableRight(drawableRightRes: Int) {
        this.drawableRight = mContext.resources.getDrawable(drawableRightRes)
        updateTvDrawables()
    }

    fun setDrawableTop(drawableTop: Drawable?) {
        this.drawableTop = drawableTop
        updateTvDrawables()
    }

    fun setDrawableTop(drawableTopRes: Int) {
        this.drawableTop = mContext.resources.getDrawable(drawableTopRes)
        updateTvDrawables()
    }

}
