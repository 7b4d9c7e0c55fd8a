/*
 * Runs a network request in a coroutine and routes its outcome to callbacks. The DSL lambda first
 * fills a RetrofitCoroutineDSL with the request and its callbacks. The request block then runs on
 * the IO dispatcher, and its result goes to the success or fail callback. The complete callback
 * runs last in every case. launchUI works on the main dispatcher within the receiver scope and
 * wraps the call in a dialog, while launchBackground runs on GlobalScope with no dialog.
 */
package com.bramevia.libcommon.net.coroutine

import com.bramevia.libcommon.net.error.ApiExceptionHandle
import com.bramevia.libcommon.net.error.ERROR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * DESC: 协程扩展使用
 */
//启动有生命周期的协程 生命周期取决于页面 ui
fun <T> CoroutineScope.launchUI(dsl: RetrofitCoroutineDSL<T>.() -> Unit) {
    val rcd = RetrofitCoroutineDSL<T>()
    // The callbacks must be registered here, before launch, because the dialog is shown right away
    // on the calling thread.
    dsl(rcd)
    rcd.uiChange?.showDialog?.call()

    launch(Dispatchers.Main) {
        coroutineScope {
            try {
                // Only the request block leaves the main thread, so the callbacks after it run
                // back on Main.
                val result = withContext(Dispatchers.IO) {
                    rcd.apiBlock?.invoke()
                }
                // The result is null both when the request returned null and when no request block
                // was set, and both cases are reported as UNKNOWN.
                if (result == null) {
                    rcd.failBlock?.invoke(ERROR.UNKNOWN.code, ERROR.UNKNOWN.message)
                } else {
                    rcd.successBlock?.invoke(result)
                }
            } catch (error: Throwable) {
                // Any Throwable, cancellation included, is mapped by ApiExceptionHandle to a code
                // and a message.
                val exception = ApiExceptionHandle.handleException(error)
                rcd.failBlock?.invoke(exception.code, exception.errMsg)
            } finally {
                // This sits in finally, so the dialog closes after success, failure or
                // cancellation, before the complete callback runs.
                rcd.uiChange?.dismissDialog?.call()
                rcd.completeBLock?.invoke()
            }
        }
    }
}


/**
 * GlobalScope：生命周期是process级别的，即使Activity或Fragment已经被终止，协程依然是在工作
 */
fun <T> CoroutineScope.launchBackground(dsl: RetrofitCoroutineDSL<T>.() -> Unit) {
    // The callbacks here run on an IO thread, so they must not touch views.
    GlobalScope.launch(Dispatchers.IO) {
        val rcd = RetrofitCoroutineDSL<T>()
        dsl(rcd)
        try {
            val result = withContext(Dispatchers.IO) {
                rcd.apiBlock?.invoke()
            }
            if (result == null) {
                rcd.failBlock?.invoke(ERROR.UNKNOWN.code, ERROR.UNKNOWN.message)
            } else {
                rcd.successBlock?.invoke(result)
            }
        } catch (error: Throwable) {
            val exception = ApiExceptionHandle.handleException(error)
            rcd.failBlock?.invoke(exception.code, exception.errMsg)
        } finally {
            rcd.completeBLock?.invoke()
        }
    }
}
