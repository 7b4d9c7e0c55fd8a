/*
 * Holds the request and the callbacks that launchUI and launchBackground read. Callers set them
 * inside the DSL lambda through the public functions. The stored blocks can be read only within
 * the module. Each setter replaces any block set earlier.
 */
package com.bramevia.libcommon.net.coroutine

import com.bramevia.libcommon.base.BaseViewModel
import com.bramevia.libcommon.net.ApiResponse
import retrofit2.Call

/**
 * DESC: 异步请求回调数据
 */
class RetrofitCoroutineDSL<T> {

    /**
     * When this is set, launchUI shows its dialog before the request and dismisses it afterwards.
     */
    var uiChange: BaseViewModel.UIChange? = null

    var api: Call<ApiResponse<T>>? = null

    /**
     * The private setter means the block can only be assigned through apiBlock(). A null return
     * from it is reported as a failure.
     */
    internal var apiBlock: (suspend () -> ApiResponse<T>?)? = null
        private set

    internal var successBlock: ((ApiResponse<T>) -> Unit)? = null
        private set

    /**
     * Receives either ERROR.UNKNOWN or the code and message from ApiExceptionHandle.
     */
    internal var failBlock: ((code: Int, errMsg: String) -> Unit)? = null
        private set

    internal var completeBLock: (() -> Unit)? = null
        private set

    /**
     * 请求API
     */
    fun apiBlock(block: suspend () -> ApiResponse<T>?) {
        this.apiBlock = block
    }

    /**
     * 请求成功
     */
    fun onSuccess(block: (ApiResponse<T>) -> Unit) {
        successBlock = block
    }

    /**
     * 请求失败
     */
    fun onFail(block: (code: Int, error: String) -> Unit) {
        failBlock = block
    }

    /**
     * 请求完成
     */
    fun onComplete(block: () -> Unit) {
        completeBLock = block
    }

    /**
     * 清除回调
     */
    internal fun clean() {
        // The request block and uiChange are kept, and only the result callbacks are dropped.
        successBlock = null
        failBlock = null
        completeBLock = null
    }
}
