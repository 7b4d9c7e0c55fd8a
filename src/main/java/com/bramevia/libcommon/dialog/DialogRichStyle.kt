/*
 * Builds and shows a configurable message dialog whose icon, title, body and up to two buttons are
 * all driven by a Bundle. Builder collects the settings, and build() writes them into the
 * fragment's arguments under string keys while attaching the two click callbacks to the instance
 * directly. When the view is set up, initWindow reads the cancelable flag and initView reads every
 * other key back, hiding views whose text is empty and adjusting margins for the views that
 * remain. The key names written in build() and read in initView and initWindow must match exactly,
 * since a missing key silently falls back to a Bundle default.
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
import com.bramevia.libcommon.databinding.DialogRichStyleBinding
import com.bramevia.libcommon.extension.colorById
import com.bramevia.libcommon.extension.dimenValPx

class DialogRichStyle : BasePriorityDialogFragment<DialogRichStyleBinding>() {

    /**
     * Set only by Builder.build(). When no callback was given, or after a process restore, it is
     * null, and a click just dismisses.
     */
    private var positiveBtnCallBack: ((DialogFragment) -> Unit)? = null
    private var negativeBtnCallBack: ((DialogFragment) -> Unit)? = null

    override fun initWindow() {
        // Falls back to true both when the key is absent and when the fragment has no arguments at
        // all.
        outCancel = arguments?.getBoolean("dialogCancelable", true) ?: true
    }

    override fun initView() {
        (arguments ?: run {
            // Without arguments there is nothing to show, so the dialog dismisses itself and skips
            // all view setup.
            dismiss()
            return
        }).also {
            // Encoded by setRichIconStyle: 0 keeps the layout's own image visible, -1 hides the
            // icon, and a positive value is a drawable resource id to load; for example Visible(0)
            // behaves exactly like Default, since it also stores 0.
            val richIcon = it.getInt("richIcon", 0)
            //带图片
            if (richIcon > 0) {
                binding.ivRichIcon.visibility = View.VISIBLE
                binding.ivRichIcon.setImageResource(richIcon)
            } else if (richIcon == 0) {
                binding.ivRichIcon.visibility = View.VISIBLE
            } else {
                binding.ivRichIcon.visibility = View.GONE
            }

            // Reading with a default of "" yields an empty string rather than null when the key is
            // missing, so the isNotEmpty check below is always valid.
            val title = it.getString("title", "")
            if (title.isNotEmpty()) {
                binding.tvDialogTitle.text = title
            } else {
                binding.tvDialogTitle.visibility = View.GONE
            }
            // Size and color are applied even when the title was hidden above, where they have no
            // visible effect.
            binding.tvDialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.getFloat("titleTextSize"))
            binding.tvDialogTitle.setTextColor(it.getInt("titleTextColor"))

            val content = it.getCharSequence("content", "")
            // Set before the empty check so that links inside HTML or spanned content respond to
            // taps.
            binding.tvDialogBody.movementMethod = LinkMovementMethod.getInstance()
            if (content.isNotEmpty()) {
                // The HTML is parsed from content.toString(), so any spans already present on a
                // CharSequence are dropped in this branch.
                val isHtml = it.getBoolean("isHtmlContent")
                if (isHtml) {
                    // The two-argument fromHtml overload exists only from API 24; older versions
                    // fall back to the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        binding.tvDialogBody.text = Html.fromHtml(content.toString(), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        binding.tvDialogBody.text = Html.fromHtml(content.toString())
                    }
                } else {
                    binding.tvDialogBody.text = content
                }
            } else {
                binding.tvDialogBody.visibility = View.GONE
            }

            // Builder always writes this key, with Gravity.CENTER as its default.
            binding.tvDialogBody.gravity = it.getInt("contentGravity")
            binding.tvDialogBody.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.getFloat("contentTextSize"))
            binding.tvDialogBody.setTextColor(it.getInt("contentTextColor"))
            if (TextUtils.isEmpty(title)) {
                // With no title, the body gets dp27 top and dp38 bottom margins; the cast requires
                // the body's parent to be a LinearLayout and throws otherwise.
                binding.tvDialogBody.layoutParams.let { params ->
                    (params as LinearLayout.LayoutParams).let { linePar ->
                        linePar.topMargin = mContext.dimenValPx(R.dimen.dp27).toInt()
                        linePar.bottomMargin = mContext.dimenValPx(R.dimen.dp38).toInt()
                        binding.tvDialogBody.layoutParams = linePar
                    }
                }
            }

            val negative = it.getString("negativeBtnLabel", "")
            if (negative.isNotEmpty()) {
                binding.negativeBtn.text = negative
            } else {
                binding.negativeBtn.visibility = View.GONE
            }
            // The color is applied even when the button is hidden.
            binding.negativeBtn.setTextColor(it.getInt("negativeBtnColor"))
            binding.negativeBtn.setOnClickListener {
                // Dismisses first and only then runs the callback, passing this fragment as its
                // argument.
                dismiss()
                negativeBtnCallBack?.invoke(this)
            }

            val positive = it.getString("positiveBtnLabel", "")
            if (positive.isNotEmpty()) {
                binding.positiveBtn.text = positive
            } else {
                binding.positiveBtn.visibility = View.GONE
            }
            binding.positiveBtn.setTextColor(it.getInt("positiveBtnColor"))
            binding.positiveBtn.setOnClickListener {
                dismiss()
                positiveBtnCallBack?.invoke(this)
            }

            if (TextUtils.isEmpty(negative)) {
                // When only the positive button remains, it gets dp45 margins on both sides; the
                // same LinearLayout cast requirement applies here.
                binding.positiveBtn.layoutParams.let { params ->
                    (params as LinearLayout.LayoutParams).let { linePar ->
                        linePar.leftMargin = mContext.dimenValPx(R.dimen.dp45).toInt()
                        linePar.rightMargin = mContext.dimenValPx(R.dimen.dp45).toInt()
                        binding.positiveBtn.layoutParams = linePar
                    }
                }
            }

            if (TextUtils.isEmpty(positive) && TextUtils.isEmpty(negative)) {
                // With neither label set, the whole button row is removed.
                binding.bottomLayout.visibility = View.GONE
            }
        }
    }


    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): DialogRichStyleBinding {
        // attachToRoot is false because the fragment framework adds the returned root view to the
        // container itself.
        return DialogRichStyleBinding.inflate(inflater, container, false)
    }

    /**
     * 建造者模型
     */
    class Builder {
        private var _title = ""
        private var _titleTextSize = 18f
        /**
         * Colors are resolved once, when the Builder is constructed, so
         * DFContextPotion.currentApplication must already be available at that point.
         */
        private var _titleTextColor = DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _content: CharSequence = ""
        private var _isHtmlContent = false
        private var _contentTextSize = 16f
        private var _contentTextColor = DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _contentGravity = Gravity.CENTER
        private var _negativeBtnLabel = ""
        private var _negativeBtnColor = DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _negativeCallBack: ((DialogFragment) -> Unit)? = null
        private var _positiveBtnLabel = ""
        private var _positiveBtnColor = DFContextPotion.currentApplication.colorById(R.color.color_df_text)
        private var _positiveCallBack: ((DialogFragment) -> Unit)? = null
        /**
         * 0 selects the layout's default icon; see setRichIconStyle for the full encoding.
         */
        private var _richIcon = 0
        private var _dialogCancelable = true

        /**
         * The setters return Unit and cannot be chained; they are meant to be called inside the
         * generate lambda.
         */
        fun setTitle(title: String) {
            this._title = title
        }

        fun setTitleTextSize(textSize: Float) {
            this._titleTextSize = textSize
        }

        fun setTitleTextColor(textColor: Int) {
            this._titleTextColor = textColor
        }

        fun setContent(content: CharSequence) {
            this._content = content
        }

        fun isHtmlContent(isHtmlContent: Boolean) {
            this._isHtmlContent = isHtmlContent
        }

        fun setContentTextSize(textSize: Float) {
            this._contentTextSize = textSize
        }

        fun setContentTextColor(textColor: Int) {
            this._contentTextColor = textColor
        }

        fun setContentGravity(gravity: Int) {
            this._contentGravity = gravity
        }

        /**
         * Each call replaces the callback as well, so calling again without one clears any
         * callback set earlier.
         */
        fun setNegativeBtnLabel(label: String, callBack: ((DialogFragment) -> Unit)? = null) {
            this._negativeBtnLabel = label
            this._negativeCallBack = callBack
        }

        fun setNegativeBtnColor(btnColor: Int) {
            this._negativeBtnColor = btnColor
        }

        fun setPositiveBtnLabel(label: String, callBack: ((DialogFragment) -> Unit)? = null) {
            this._positiveBtnLabel = label
            this._positiveCallBack = callBack
        }

        fun setPositiveBtnColor(btnColor: Int) {
            this._positiveBtnColor = btnColor
        }

        fun setDialogCancelable(cancelable: Boolean) {
            this._dialogCancelable = cancelable
        }

        /**
         * Translates the style into the single int stored under "richIcon", which initView decodes
         * by its sign.
         */
        fun setRichIconStyle(richIconStyle: RichIconStyle) {
            when (richIconStyle) {
                is RichIconStyle.Default -> {
                    this._richIcon = 0
                }
                is RichIconStyle.Invisible -> {
                    this._richIcon = -1
                }
                is RichIconStyle.Visible -> {
                    this._richIcon = richIconStyle.iconRes
                }
            }
        }

        fun build(): DialogRichStyle {
            return DialogRichStyle().also {
                it.arguments = Bundle().also {
                    // Each key here must match the name read back in initView or initWindow,
                    // otherwise that setting silently takes its Bundle default.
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
                    it.putInt("richIcon", _richIcon)
                    it.putBoolean("dialogCancelable", _dialogCancelable)
                }
                // The callbacks are attached to the instance itself, not to the arguments Bundle, so
                // the instance is kept across configuration changes.
                it.retainInstance = true
                it.positiveBtnCallBack = this._positiveCallBack
                it.negativeBtnCallBack = this._negativeCallBack
            }
        }

    }

    companion object {
        /**
         * Runs body with a fresh Builder as its receiver, so the setters can be called without a
         * qualifier, and then builds the dialog.
         */
        fun generate(body: Builder.() -> Unit): DialogRichStyle {
            return Builder().also { body(it) }.build()
        }
    }

}
