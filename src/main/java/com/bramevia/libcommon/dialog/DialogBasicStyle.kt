/*
 * Builds and shows a configurable alert dialog with a title, a body and up to two buttons. The
 * Builder gathers texts, colors, sizes, gravity and cancelability and writes all of them into the
 * fragment's arguments Bundle. The click callbacks are handed over directly as fields. When the
 * base class calls initView, the fragment reads the Bundle back, styles the bound views, and hides
 * any title, body, button or the whole button bar whose text is empty. initWindow turns the
 * cancelable flag into outCancel, and generate is the entry point that configures a fresh Builder
 * and builds it.
 */
package com.bramevia.libcommon.dialog

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.fragment.app.DialogFragment
import com.bramevia.libcommon.R
import com.bramevia.libcommon.base.BasePriorityDialogFragment
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.databinding.DialogBasicStyleBinding
import com.bramevia.libcommon.extension.colorById
import com.bramevia.libcommon.extension.dimenValPx

class DialogBasicStyle : BasePriorityDialogFragment<DialogBasicStyleBinding>() {

    /**
     * Run after dismiss() when the matching button is tapped. Null leaves the button as a plain
     * close action. Only Builder.build assigns these.
     */
    private var positiveBtnCallBack: ((dialogFragment: DialogFragment) -> Unit)? = null
    private var negativeBtnCallBack: ((dialogFragment: DialogFragment) -> Unit)? = null

    companion object {
        /**
         * Runs the lambda with the Builder as receiver, e.g. generate { setTitle("Hi");
         * setPositiveBtnLabel("OK") { } }, then returns the built fragment.
         */
        inline fun generate(body: Builder.() -> Unit): DialogBasicStyle = Builder().apply(body).build()
    }

    /**
     * Every setter only stores a value, so calls may come in any order; nothing reaches the
     * fragment until build().
     */
    class Builder {

        private var _title: String = ""
        /**
         * Interpreted as sp, because initView applies it with COMPLEX_UNIT_SP; 18f becomes 18sp.
         */
        private var _titleTextSize: Float = 18f
        /**
         * The default colors are resolved when the Builder is constructed, from
         * DFContextPotion.currentApplication, so that must be available before any Builder exists.
         */
        private var _titleTextColor: Int = colorById(
            DFContextPotion.currentApplication,
            R.color.color_df_text
        )

        fun setTitle(title: String) {
            this._title = title
        }

        fun setTitleTextSize(textSize: Float) {
            this._titleTextSize = textSize
        }

        fun setTitleTextColor(@ColorInt textColor: Int) {
            this._titleTextColor = textColor
        }

        /**
         * When the HTML flag is set, this is flattened with toString() and reparsed, so any spans
         * already on it are lost.
         */
        private var _content: CharSequence = ""
        private var _isHtmlContent: Boolean = false
        private var _contentTextSize: Float = 16f
        private var _contentTextColor: Int = colorById(
            DFContextPotion.currentApplication,
            R.color.color_df_text
        )
        /**
         * Assigned unchanged to the body TextView's gravity, so Gravity flags such as START or
         * CENTER apply.
         */
        private var _contentGravity: Int = Gravity.CENTER

        fun setContent(content: CharSequence) {
            this._content = content
        }

        fun isHtmlContent(isHtml: Boolean) {
            this._isHtmlContent = isHtml
        }

        fun setContentTextSize(textSize: Float) {
            this._contentTextSize = textSize
        }

        fun setContentTextColor(textColor: Int) {
            this._contentTextColor = textColor
        }

        fun setContentGravity(textGravity: Int) {
            this._contentGravity = textGravity
        }

        /**
         * An empty label hides this button and the vertical divider beside it.
         */
        private var _negativeBtnLabel: String = ""
        private var _negativeBtnColor: Int = colorById(
            DFContextPotion.currentApplication,
            R.color.color_df_gray_level1
        )
        private var _negativeCallBack: ((dialogFragment: DialogFragment) -> Unit)? = null

        /**
         * @param label 取消键的文本
         * @param callback 取消键按下的操作
         */
        fun setNegativeBtnLabel(label: String, callback: ((dialogFragment: DialogFragment) -> Unit)? = null) {
            this._negativeBtnLabel = label
            this._negativeCallBack = callback
        }

        fun setNegativeBtnColor(@ColorInt btnColor: Int) {
            this._negativeBtnColor = btnColor
        }

        /**
         * An empty label hides this button; the vertical divider is governed by the negative label
         * only.
         */
        private var _positiveBtnLabel: String = ""
        private var _positiveBtnColor: Int = colorById(
            DFContextPotion.currentApplication,
            R.color.color_df_theme_text
        )
        private var _positiveCallBack: ((dialogFragment: DialogFragment) -> Unit)? = null

        fun setPositiveBtnLabel(label: String, callback: ((dialogFragment: DialogFragment) -> Unit)? = null) {
            this._positiveBtnLabel = label
            this._positiveCallBack = callback
        }

        fun setPositiveBtnColor(@ColorInt btnColor: Int) {
            this._positiveBtnColor = btnColor
        }

        /**
         * Ends up in outCancel through initWindow.
         */
        private var _dialogCancelable: Boolean = true

        fun setDialogCancelable(dialogCancelable: Boolean) {
            this._dialogCancelable = dialogCancelable
        }

        /**
         * Each key written here must match the key read in initView; a renamed key on one side
         * silently falls back to the getter's default (empty text, 0, false).
         */
        fun build(): DialogBasicStyle {
            val dialog = DialogBasicStyle()
            dialog.arguments = Bundle().also {
                it.putString("title", _title)
                it.putFloat("titleTextSize", _titleTextSize)
                it.putInt("titleTextColor", _titleTextColor)

                it.putCharSequence("content", _content)
                it.putBoolean("isHtmlContent", _isHtmlContent)
                it.putFloat("contentTextSize", _contentTextSize)
                it.putInt("contentTextColor", _contentTextColor)
                it.putInt("contentGravity", _contentGravity)

                it.putString("negativeBtnLabel", _negativeBtnLabel)
                it.putInt("negativeBtnColor", _negativeBtnColor)
                it.putString("positiveBtnLabel", _positiveBtnLabel)
                it.putInt("positiveBtnColor", _positiveBtnColor)

                it.putBoolean("dialogCancelable", _dialogCancelable)
            }
            // The callbacks are plain fields, which no Bundle can carry: the instance is kept across
            // configuration changes so they survive; after a process restore the buttons only dismiss.
            dialog.retainInstance = true
            dialog.negativeBtnCallBack = _negativeCallBack
            dialog.positiveBtnCallBack = _positiveCallBack
            return dialog
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogBasicStyleBinding =
        DialogBasicStyleBinding.inflate(inflater, container, false)

    override fun initWindow() {
        // Defaults to true when there are no arguments or the key is absent.
        outCancel = arguments?.getBoolean("dialogCancelable", true) ?: true
    }

    override fun initView() {

        // Without arguments there is nothing to display, so the dialog closes itself before any
        // view is touched.
        val bundle = arguments ?: run {
            dismiss()
            return
        }

        val title = bundle.getString("title", "")
        // An empty title hides the title view; the same emptiness check later enlarges the body's
        // margins.
        title.takeIf { it.isNotEmpty() }
            ?.let { binding.tvDialogTitle.text = it }
            ?: run {
                binding.tvDialogTitle.visibility = View.GONE
            }

        // getFloat yields 0 for a missing key, but build always writes this key, so the Builder
        // default of 18 normally arrives.
        val pTitleTextSize = bundle.getFloat("titleTextSize")
        binding.tvDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, pTitleTextSize)

        val pTitleTextColor = bundle.getInt("titleTextColor")
        binding.tvDialogTitle.setTextColor(pTitleTextColor)

        val content = bundle.getCharSequence("content", "")
        // Set before the text so that links, such as anchors produced by the HTML parsing below,
        // respond to taps.
        binding.tvDialogBody.movementMethod = LinkMovementMethod.getInstance()
        // An empty body hides the view, but its gravity, size and color are still applied below.
        if (content.isNotEmpty()) {
            val isHtmlContent = bundle.getBoolean("isHtmlContent")
            if (isHtmlContent)
                // From API 24 the two-argument fromHtml is used in legacy mode. Older devices use
                // the one-argument overload.
                binding.tvDialogBody.text =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                        content.toString(),
                        Html.FROM_HTML_MODE_LEGACY
                    ) else Html.fromHtml(content.toString())
            else binding.tvDialogBody.text = content
        } else {
            binding.tvDialogBody.visibility = View.GONE
        }

        val contentGravity = bundle.getInt("contentGravity")
        binding.tvDialogBody.gravity = contentGravity

        val contentTextSize = bundle.getFloat("contentTextSize")
        binding.tvDialogBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize)

        val contentTextColor = bundle.getInt("contentTextColor")
        binding.tvDialogBody.setTextColor(contentTextColor)

        // Without a title the body gets larger top and bottom margins
        if (TextUtils.isEmpty(title)) {
            // The cast requires the body's parent in the layout to be a LinearLayout; any other
            // parent type throws ClassCastException here.
            val bodyViewParams = binding.tvDialogBody.layoutParams as LinearLayout.LayoutParams
            bodyViewParams.topMargin = mContext.dimenValPx(R.dimen.dp27).toInt()
            bodyViewParams.bottomMargin = mContext.dimenValPx(R.dimen.dp38).toInt()
            binding.tvDialogBody.layoutParams = bodyViewParams
        }

        // Reads the label again from the Bundle instead of caching it; the check at the end
        // repeats the same read.
        bundle.getString("negativeBtnLabel", "").takeIf { it.isNotEmpty() }
            ?.let { binding.negativeBtn.text = it }
            ?: run {
                binding.negativeBtn.visibility = View.GONE
                binding.alertVLine.visibility = View.GONE
            }

        val negativeBtnColor = bundle.getInt("negativeBtnColor")
        binding.negativeBtn.setTextColor(negativeBtnColor)
        // The dialog is dismissed first and then the callback receives this fragment, so the
        // callback should not count on the dialog still being on screen.
        binding.negativeBtn.setOnClickListener {
            dismiss()
            negativeBtnCallBack?.invoke(this)
        }

        bundle.getString("positiveBtnLabel", "").takeIf { it.isNotEmpty() }
            ?.let { binding.positiveBtn.text = it }
            ?: run {
                binding.positiveBtn.visibility = View.GONE
            }

        val pPositiveBtnColor = bundle.getInt("positiveBtnColor")
        binding.positiveBtn.setTextColor(pPositiveBtnColor)

        // Same order as the negative button: dismiss, then invoke the optional callback.
        binding.positiveBtn.setOnClickListener {
            dismiss()
            positiveBtnCallBack?.invoke(this)
        }

        // With both labels empty, e.g. a dialog built with only setContent, the whole button bar
        // and its horizontal divider are removed, leaving no buttons at all.
        if (TextUtils.isEmpty(bundle.getString("positiveBtnLabel", ""))
            && TextUtils.isEmpty(bundle.getString("negativeBtnLabel", ""))
        ) {
            binding.bottomLayout.visibility = View.GONE
            binding.alertHLine.visibility = View.GONE
        }
    }
}
