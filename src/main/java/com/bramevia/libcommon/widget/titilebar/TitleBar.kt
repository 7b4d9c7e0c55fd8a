/*
 * Builds a title bar in code. A padded back arrow is pinned to the start edge and centred
 * vertically, and a black 17sp title is centred in the bar; the title text is read once from the
 * titleText attribute at construction. Clicks on the arrow do nothing until
 * setOnTitleBarBackListener attaches a listener.
 */
package com.bramevia.libcommon.widget.titilebar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bramevia.libcommon.R

/**
 * 标题栏：左侧返回按钮，中间标题（app:titleText）
 */
class TitleBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val backView = ImageView(context)

    init {
        // Converts 12dp to pixels for this display and pads every side, giving the arrow a larger
        // touch area than its image.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics).toInt()
        backView.setImageResource(R.drawable.ic_arrow_back_black)
        backView.setPadding(padding, padding, padding, padding)
        addView(backView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(ALIGN_PARENT_START)
            addRule(CENTER_VERTICAL)
        })

        val titleView = TextView(context)
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        titleView.text = ta.getString(R.styleable.TitleBar_titleText)
        // Recycled right after the single read, as TypedArray requires.
        ta.recycle()
        titleView.setTextColor(Color.BLACK)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })
    }

    fun setOnTitleBarBackListener(listener: OnTitleBarBackListener) {
        // Each call replaces the previous listener.
        backView.setOnClickListener { listener.onLeftClick(it) }
    }
}
