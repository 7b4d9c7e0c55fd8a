/*
 * Base dialog fragment that inflates a subclass-supplied view binding and sets its window's size,
 * position, dim and animation from fields filled by chainable with* setters. The theme is applied
 * in onCreate and the other settings in onStart (initWindow, then initParams), so setters must run
 * before those points. All eight settings are written to saved state and read back in onCreate, so
 * a recreated dialog keeps its layout. A shared loadingState LiveData is observed through a
 * LoadingObserver for the view's lifetime.
 */
package com.bramevia.libcommon.base

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding
import com.bramevia.libcommon.R
import com.bramevia.libcommon.observer.LoadingObserver

abstract class BaseDialogFragment<VB : ViewBinding> : DialogFragment() {

    private var _binding: VB? = null
    /**
     * Non-null access to the binding; it throws if read before onCreateView sets it or after
     * onDestroyView clears it.
     */
    protected val binding: VB get() = _binding!!

    /**
     * Subclasses may override this to force a theme; by default it returns the value from
     * withDialogTheme or from restored state.
     */
    open fun themeStyle(): Int = dialogTheme

    protected lateinit var mContext: Context

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //还原数据
        if (savedInstanceState != null) {
            // Each key is read with its type's default, so a missing key yields 0, 0f or false
            // rather than the field's own default.
            marginPx = savedInstanceState.getInt(MARGIN)
            widthPx = savedInstanceState.getInt(WIDTH)
            heightPx = savedInstanceState.getInt(HEIGHT)
            dimAmount = savedInstanceState.getFloat(DIM)
            gravity = savedInstanceState.getInt(GRAVITY)
            outCancel = savedInstanceState.getBoolean(CANCEL)
            dialogTheme = savedInstanceState.getInt(THEME)
            animStyle = savedInstanceState.getInt(ANIM)
        }
        // setStyle only takes effect before the dialog is created, so it has to run here rather
        // than in onStart, and after the restore so a recreated dialog keeps its theme.
        setStyle(STYLE_NO_TITLE, themeStyle())
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = getViewBinding(inflater, container)
        return _binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the observer is dropped with the view, and a value set
        // on loadingState earlier is still delivered once it is observed.
        loadingState.observe(viewLifecycleOwner, LoadingObserver(mContext))
        initView()
    }

    override fun onStart() {
        super.onStart()
        // initWindow runs first, so a dim, gravity, size or animation a subclass sets there can be
        // overwritten by the fields applied in initParams.
        initWindow()
        initParams()
    }

    abstract fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): VB

    abstract fun initWindow()

    abstract fun initView()

    protected val loadingState: MutableLiveData<Boolean> = MutableLiveData()//加载状态

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(MARGIN, marginPx)
        outState.putInt(WIDTH, widthPx)
        outState.putInt(HEIGHT, heightPx)
        outState.putFloat(DIM, dimAmount)
        outState.putInt(GRAVITY, gravity)
        outState.putBoolean(CANCEL, outCancel)
        // Saves the fragment's current theme, which setStyle set from themeStyle(), so an
        // overridden theme comes back as dialogTheme.
        outState.putInt(THEME, theme)
        outState.putInt(ANIM, animStyle)
    }

    private fun initParams() {
        dialog?.run {
            val window = this.window
            window?.run {
                val params = window.attributes
                params.dimAmount = dimAmount
                // NO_GRAVITY keeps the window's existing gravity.
                if (gravity != Gravity.NO_GRAVITY) {
                    params.gravity = gravity
                }
                // Width rule: -1 gives WRAP_CONTENT, 0 gives screen width minus the margin on both
                // sides, and any other value is used as is; with a 1080 px screen and marginPx 40,
                // width is 1080 - 80 = 1000.
                if (widthPx != -1) {
                    when (widthPx) {
                        0 -> params.width = getScreenWidth(mContext) - marginPx * 2
                        else -> params.width = widthPx
                    }
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                // Height has no screen-based case: 0, the default, wraps content and any other
                // value is set directly, so -1 gives MATCH_PARENT.
                if (heightPx != 0) {
                    params.height = heightPx
                } else {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                if (animStyle != 0) {
                    window.setWindowAnimations(animStyle)
                }
                // The edited params are assigned back so the window applies them.
                window.attributes = params
            }
            this@BaseDialogFragment.setCancelable(outCancel)
        }
    }

    protected var dialogTheme = R.style.popup_dialog_style// dialog theme

    /**
     * Each with* setter stores one field and returns this so calls can be chained before show.
     */
    fun withDialogTheme(dialogTheme: Int): BaseDialogFragment<VB> {
        this.dialogTheme = dialogTheme
        return this
    }

    protected var marginPx = 0// dialog margin by pixel

    fun withMarginPx(margin: Int): BaseDialogFragment<VB> {
        this.marginPx = margin
        return this
    }

    /**
     * The default 0 means full screen width minus margins, not wrap content.
     */
    protected var widthPx = 0 // dialog width by pixel

    fun withWidthPx(width: Int): BaseDialogFragment<VB> {
        this.widthPx = width
        return this
    }

    protected var heightPx = 0  // dialog height by pixel

    fun withHeightPx(height: Int): BaseDialogFragment<VB> {
        this.heightPx = height
        return this
    }

    protected var dimAmount = 0.6f// dialog dim amount
    fun withDimAmount(dimAmount: Float): BaseDialogFragment<VB> {
        this.dimAmount = dimAmount
        return this
    }

    protected var gravity = Gravity.CENTER

    fun withGravity(gravity: Int): BaseDialogFragment<VB> {
        this.gravity = gravity
        return this
    }

    protected var outCancel = true// whether touching outside diss dialog,default is true

    fun withOutCancel(outCancel: Boolean): BaseDialogFragment<VB> {
        this.outCancel = outCancel
        return this
    }

    protected var animStyle = 0// dialog animation default no animation


    fun withAnimStyle(animStyle: Int): BaseDialogFragment<VB> {
        this.animStyle = animStyle
        return this
    }

    /**
     * Adds the fragment under a tag taken from the current time, so repeated shows get distinct
     * tags. If it is already added, a separate remove transaction is committed before this add.
     * commitAllowingStateLoss does not throw if the host has already saved its state.
     */
    fun show(manager: FragmentManager) {
        val transaction = manager.beginTransaction()
        if (isAdded)
            manager.beginTransaction().remove(this).commit()
        transaction.add(this, System.currentTimeMillis().toString())
        transaction.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        // Cleared before super so the binding does not keep views past the view's lifetime.
        _binding = null
        super.onDestroyView()
    }

    companion object {
        private const val MARGIN = "margin"
        private const val WIDTH = "width"
        private const val HEIGHT = "height"
        private const val DIM = "dim_amount"
        private const val GRAVITY = "gravity"
        private const val CANCEL = "out_cancel"
        private const val THEME = "theme"
        private const val ANIM = "anim_style"

        /**
         * Returns the display width in pixels, the same unit as marginPx.
         */
        private fun getScreenWidth(context: Context): Int {
            val resources = context.resources
            val dm = resources.displayMetrics
            //同样返回px
            return dm.widthPixels
        }
    }
}
