/*
 * Runs request coroutines in viewModelScope, with the request block on the IO dispatcher. Any
 * Throwable it throws is converted by ApiExceptionHandle into an ApiError for the error callback,
 * and complete runs in a finally step. When isShowDialog is true, launchGo fires showDialog before
 * launching and dismissDialog during completion, so views observing defUI can show and hide a
 * loading indicator.
 */
package com.bramevia.libcommon.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bramevia.libcommon.event.SingleLiveEvent
import com.bramevia.libcommon.net.error.ApiError
import com.bramevia.libcommon.net.error.ApiExceptionHandle
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseViewModel : ViewModel(), LifecycleObserver {

    // ui采用延迟属性加载
    val defUI: UIChange by lazy { UIChange() }

    /**
     * 请求 IO Dispatchers， 捕获异常，解析异常
     * @param block 请求体
     * @param error 失败回调
     * @param complete 完成回调（无论成功失败都会调用）
     * @param isShowDialog 是否显示加载框
     */
    fun launchGo(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend CoroutineScope.(ApiError) -> Unit = {},
        complete: suspend CoroutineScope.() -> Unit = {},
        isShowDialog: Boolean = true
    ) {
        // This fires synchronously, before the coroutine is even scheduled.
        if(isShowDialog) defUI.showDialog.call()
        viewModelScope.launch {
            // 在这里根据自己的需求将共同处理的逻辑写入  handleException
            // The block runs on IO; error and complete come back on the main thread.
            val ioBlock: suspend CoroutineScope.() -> Unit = { withContext(Dispatchers.IO, block) }
            // Inside apply, this is ioBlock, so handleException runs the IO-wrapped block rather
            // than the raw one.
            ioBlock.apply {
                handleException(
                    this,
                    { apiError ->
                        Logger.e("${apiError.code}:${apiError.errMsg}")
                        error(apiError)
                    },
                    {
                        if (isShowDialog) {
                            defUI.dismissDialog.call()
                        }
                        complete()
                    }
                )
            }
        }
    }

    /**
     * 执行请求体，异常统一转换为 ApiError 交给 error 处理，最后调用 complete
     */
    private suspend fun handleException(
        block: suspend CoroutineScope.() -> Unit,
        error: suspend CoroutineScope.(ApiError) -> Unit,
        complete: suspend CoroutineScope.() -> Unit
    ) {
        // coroutineScope supplies the CoroutineScope receiver that all three lambdas require.
        coroutineScope {
            // 捕获异常统一处理
            try {
                block()
            } catch (e: Throwable) {
                // Catching Throwable also catches CancellationException, so a cancelled request
                // reaches error as an ApiError too.
                error(ApiExceptionHandle.handleException(e))
            } finally {
                complete()
            }
        }
    }

    inner class UIChange {
        val showDialog by lazy { SingleLiveEvent<String>() }

        /**
         * The Void type means call() carries no payload; observers only react to the event itself.
         */
        val dismissDialog:SingleLiveEvent<Void> by lazy { SingleLiveEvent<Void>() }

        val promptDialog by lazy { SingleLiveEvent<String>()}
    }
}
