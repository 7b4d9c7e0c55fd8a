/*
 * Dialog fragment that tracks its visibility through userVisibleHint and reports each dismissal to
 * a callback, with a flag saying whether it was manual. onCreateView resets dialogFlag to an empty
 * string, and onDestroyView sets it to null after a manual dismissal. If the dialog becomes
 * visible while dialogFlag is null, onDialogVisibleChange dismisses it with dismissManually false.
 * dismiss and dismissAllowingStateLoss always mark the dismissal as manual, while dismissSafely
 * lets the caller choose.
 */
package com.bramevia.libcommon.base

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding

abstract class BasePriorityDialogFragment<VB:ViewBinding> : BaseDialogFragment<VB>() {
    private var isDialogShowing = false
    private var isPrepared = false
    private var isDialogVisible = false
    private var dismissCallback: DismissCallback? = null
    /**
     * Read by onDestroyView and onDismiss; it is false only after dismissSafely(false).
     */
    private var dismissManually = true
    var dialogFlag: String? = ""

    open val isShowing: Boolean
        get() = isDialogShowing

    fun setDismissCallback(callback: DismissCallback) {
        dismissCallback = callback
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        dialogFlag = ""
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // isPrepared turns true only in setUserVisibleHint, so visibility is reported here only
        // while that setter has not been called.
        if (!isPrepared && userVisibleHint) {
            onDialogVisibleChange(true)
            isDialogVisible = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (dismissManually) {
            dialogFlag = null
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isPrepared = true
        if (isVisibleToUser) {
            onDialogVisibleChange(true)
            isDialogVisible = true
        } else if (isVisible) {
            onDialogVisibleChange(false)
            isDialogVisible = false
        }
    }


    protected open fun onDialogVisibleChange(isVisible: Boolean) {
        isDialogShowing = isVisible
        if (isVisible && dialogFlag == null) {
            Log.e("_DialogQueue_5", "convertListener is NULL, dismiss")
            // Passes false so the callback sees this dismissal as not manual.
            dismissSafely(false)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (dismissCallback != null) {
            dismissCallback!!.onDismiss(this, dismissManually)
        }
    }

    open fun dismissSafely(dismissManually: Boolean) {
        this.dismissManually = dismissManually
        // Calls super directly, skipping the override that would set dismissManually back to true.
        super.dismissAllowingStateLoss()
    }

    override fun dismiss() {
        // Goes through the override so dismissManually becomes true and the state-loss-allowing
        // path is used.
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        dismissManually = true
        super.dismissAllowingStateLoss()
    }

    interface DismissCallback {
        fun onDismiss(dialogFragment: DialogFragment, dismissManually: Boolean)
    }


}
