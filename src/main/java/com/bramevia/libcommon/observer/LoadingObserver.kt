/*
 * Shows or hides this observer's own loading dialog as a Boolean LiveData changes: true shows it,
 * false dismisses it, null is ignored.
 */
package com.bramevia.libcommon.observer

import android.content.Context
import androidx.lifecycle.Observer
import com.bramevia.libcommon.dialog.LoadingDialog

/**
 *    desc  : 加载观察者,只要显示加载的UI需要有这个观察者
 */
class LoadingObserver(context: Context) : Observer<Boolean> {
    private val loadingDialog = LoadingDialog(context = context)

    override fun onChanged(show: Boolean?) {
        if (show == null) {
            return
        }
        if (show) {
            loadingDialog.show()
        } else {
            loadingDialog.dismiss()
        }
    }
}
