/*
 * Builds and shows a simple dialog with an optional title, a body text and up to two buttons. A
 * Builder gathers the settings, and build() writes every plain value into the fragment's arguments
 * Bundle under string keys. The two click callbacks are stored straight on the instance instead.
 * initView later reads the same keys back and applies them to the binding's views, so a key
 * renamed on one side only is silently read as a default. An empty title, body or button label
 * hides its view, and when both labels are empty the whole button bar is hidden.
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
import androidx.fragment.app.DialogFragment
import com.bramevia.libcommon.R
import com.bramevia.libcommon.base.BasePriorityDialogFragment
import com.bramevia.libcommon.constant.DFContextPotion
import com.bramevia.libcommon.databinding.DialogDefaultStyleBinding
import com.bramevia.libcommon.extension.colorById
import com.bramevia.libcommon.extension.dimenValPx

class DialogDefaultStyle : BasePriorityDialogFragment<DialogDefaultStyleBinding>() {
    companion object {
        /**
         * Runs the lambda on a fresh Builder and then builds the dialog, e.g. generate {
         * setTitle("Hi"); setPositiveBtnLabel("OK") { } } gives a titled dialog with one button.
         */
        fun generate(
            body: Builder.() -> Unit
        ): DialogDefaultStyle {
            val builder = Builder()
            body.invoke(builder)
            return builder.build()
        }
    }

    /**
     * The callbacks live in fields rather than in the Bundle because build() assigns the lambdas
     * directly. Each is invoked with the dialog as its receiver.
     */
    private var negativeBtnCallBack: (DialogFragment.() -> Unit)? = null
    private var positiveBtnCallBack: (DialogFragment.() -> Unit)? = null

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): DialogDefaultStyleBinding {
        return DialogDefaultStyleBinding.inflate(inflater, container, false)
    }

    override fun initWindow() {
        // The flag defaults to true both when arguments are absent and when the key is missing, so
        // the dialog stays cancelable unless the Builder turned that off.
        outCancel = arguments?.getBoolean("dialogCancelable", true) ?: true
    }

    override fun initView() {
        val bundle = arguments

        // With no arguments there is nothing to show, so the dialog closes itself and skips all
        // view setup.
        bundle ?: run {
            dismiss()
            return
        }

        // title
        val title = bundle.getString("title", "").apply {
            // apply returns the string itself, so title keeps the value for the margin check
            // further down.
            if (isNotEmpty()) {
                binding.tvDialogTitle.text = this
            } else {
                binding.tvDialogTitle.visibility = View.GONE
            }
        }
        // Sizes are stored as plain floats and applied in sp, so the Builder default of 18f
        // becomes 18sp.
        bundle.getFloat("titleTextSize").apply {
            binding.tvDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, this);
        }
        bundle.getInt("titleTextColor").apply {
            binding.tvDialogTitle.setTextColor(this)
        }

        // content
        val content = bundle.getCharSequence("content", "")
        // This is set for every body, so links in HTML or spanned content respond to taps.
        binding.tvDialogBody.movementMethod = LinkMovementMethod.getInstance();
        if (content.isNotEmpty()) {
            // The HTML flag matters only for non-empty content. The text goes through toString
            // first, so any spans already on the CharSequence are dropped before parsing.
            if (bundle.getBoolean("isHtmlContent")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    binding.tvDialogBody.text =
                        Html.fromHtml(content.toString(), Html.FROM_HTML_MODE_LEGACY)
                } else {
                    // before Android7.0
                    binding.tvDialogBody.text = Html.fromHtml(content.toString())
                }
            } else {
                // Plain content is assigned as the CharSequence itself, so any spans it carries
                // are kept.
                binding.tvDialogBody.text = content
            }
        } else {
            binding.tvDialogBody.visibility = View.GONE
        }
        // Gravity, size and color are applied even when the body is hidden, which has no visible
        // effect.
        bundle.getInt("contentGravity").apply {
            binding.tvDialogBody.gravity = this
        }
        bundle.getFloat("contentTextSize").apply {
            binding.tvDialogBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, this);
        }
        bundle.getInt("contentTextColor").apply {
            binding.tvDialogBody.setTextColor(this)
        }

        // Without a title, the body gets fixed top and bottom margins from dimension resources.
        // Reassigning layoutParams makes the view pick up the change. The cast requires the body's
        // parent to be a LinearLayout.
        if (TextUtils.isEmpty(title)) {
            (binding.tvDialogBody.layoutParams as LinearLayout.LayoutParams).apply {
                topMargin = mContext.dimenValPx(R.dimen.dp27).toInt()
                bottomMargin = mContext.dimenValPx(R.dimen.dp38).toInt()
            }.let {
                binding.tvDialogBody.layoutParams = it
            }
        }

        // negative btn
        val negativeBtnLabel = bundle.getString("negativeBtnLabel", "").apply {
            if (this.isNotEmpty()) {
                binding.negativeBtn.text = this
            } else {
                binding.negativeBtn.visibility = View.GONE
            }
        }
        bundle.getInt("negativeBtnColor").apply {
            binding.negativeBtn.setTextColor(this)
        }
        // Inside this listener, this is the dialog fragment, so the callback receives the dialog.
        // dismiss runs first, so the callback runs while the dialog is already closing.
        binding.negativeBtn.setOnClickListener {
            dismiss()
            negativeBtnCallBack?.invoke(this)
        }

        // positive btn
        val positiveBtnLabel = bundle.getString("positiveBtnLabel", "").apply {
            if (this.isNotEmpty()) {
                binding.positiveBtn.text = this
            } else {
                binding.positiveBtn.visibility = View.GONE
            }
        }
        bundle.getInt("positiveBtnColor").apply {
            binding.positiveBtn.setTextColor(this)
        }
        binding.positiveBtn.setOnClickListener {
            dismiss()
            positiveBtnCallBack?.invoke(this)
        }

        // When only the positive button remains, it gets dp45 margins on both sides.
        if (TextUtils.isEmpty(negativeBtnLabel)) {
            (binding.positiveBtn.layoutParams as LinearLayout.LayoutParams).apply {
                leftMargin = mContext.dimenValPx(R.dimen.dp45).toInt()
                rightMargin = mContext.dimenValPx(R.dimen.dp45).toInt()
            }.let {
                binding.positiveBtn.layoutParams = it
            }
        }

        // With neither label set, the bottom bar is removed entirely and the dialog can only be
        // closed by cancelling it.
        if (TextUtils.isEmpty(positiveBtnLabel) &&
            TextUtils.isEmpty(negativeBtnLabel)) {
            binding.bottomLayout.visibility = View.GONE
        }
    }

    /**
     * The color defaults are resolved from DFContextPotion.currentApplication when the Builder is
     * created, so that application must be set before any Builder exists.
     */
    class Builder {
        private var _title: String = ""
        private var _titleTextSize: Float = 18f
        private var _titleTextColor: Int =
            DFContextPotion.currentApplication.colorById(R.color.color_df_text)

        private var _content: CharSequence = ""
        private var _isHtmlContent: Boolean = false
        private var _contentTextSize: Float = 16f
        private var _contentTextColor: Int =
            DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _contentGravity: Int = Gravity.CENTER

        private var _negativeBtnLabel: String = ""
        private var _negativeBtnColor: Int =
            DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _negativeCallBack: (DialogFragment.() -> Unit)? = null

        private var _positiveBtnLabel: String = ""
        private var _positiveBtnColor: Int =
            DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _positiveCallBack: (DialogFragment.() -> Unit)? = null

        private var _dialogCancelable: Boolean = true

        fun setTitle(title: String) { this._title = title }
        fun setTitleTextSize(textSize: Float) { this._titleTextSize = textSize }
        fun setTitleTextColor(textColor: Int) { this._titleTextColor = textColor }

        fun setContent(content: CharSequence) { this._content = content }
        fun isHtmlContent(value: Boolean) { this._isHtmlContent = value }
        fun setContentTextSize(textSize: Float) { this._contentTextSize = textSize }
        fun setContentTextColor(textColor: Int) { this._contentTextColor = textColor }
        fun setContentGravity(gravity: Int) { this._contentGravity = gravity }

        /**
         * The label and callback are set together. Calling this again replaces both, and leaving
         * out the callback clears any earlier one.
         */
        fun setNegativeBtnLabel(label: String, callback: (DialogFragment.() -> Unit)? = null) {
            this._negativeBtnLabel = label
            this._negativeCallBack = callback
        }
        fun setNegativeBtnColor(btnColor: Int) { this._negativeBtnColor = btnColor }

        /**
         * This works like the negative setter: an empty label hides the button even when a
         * callback is given.
         */
        fun setPositiveBtnLabel(label: String, callback: (DialogFragment.() -> Unit)? = null) {
            this._positiveBtnLabel = label
            this._positiveCallBack = callback
        }
        fun setPositiveBtnColor(btnColor: Int) { this._positiveBtnColor = btnColor }

        fun setDialogCancelable(cancelable: Boolean) { this._dialogCancelable = cancelable }

        /**
         * Only primitives and text go into the Bundle. The callbacks are assigned to the new
         * instance's fields.
         */
        fun build(): DialogDefaultStyle {
            return DialogDefaultStyle().apply {
                arguments = Bundle().apply {
                    this.putString("title", _title)
                    this.putFloat("titleTextSize", _titleTextSize)
                    this.putInt("titleTextColor", _titleTextColor)

                    this.putCharSequence("content", _content)
                    this.putBoolean("isHtmlContent", _isHtmlContent)
                    this.putFloat("contentTextSize", _contentTextSize)
                    this.putInt("contentTextColor", _contentTextColor)
                    this.putInt("contentGravity", _contentGravity)

                    this.putString("negativeBtnLabel", _negativeBtnLabel)
                    this.putInt("negativeBtnColor", _negativeBtnColor)

                    this.putString("positiveBtnLabel", _positiveBtnLabel)
                    this.putInt("positiveBtnColor", _positiveBtnColor)

                    this.putBoolean("dialogCancelable", _dialogCancelable)
                }
                // Kept across configuration changes, so the callback fields survive them.
                retainInstance = true
                negativeBtnCallBack = _negativeCallBack
                positiveBtnCallBack = _positiveCallBack
            }
        }
    }
}
