/*
 * Adapts a Retrofit Call into LiveData of Result, enqueuing the request in the invoked hook of an
 * AtomicLiveData. Every delivered response, successful or not, is wrapped whole by
 * Result.response. A failure is logged through ApiExceptionHandle, and the raw throwable is
 * wrapped by Result.error.
 */
package com.bramevia.libcommon.net.adapter

import androidx.lifecycle.LiveData
import com.bramevia.libcommon.net.error.ApiExceptionHandle
import com.orhanobut.logger.Logger
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

class LiveDataResultCallAdapter<T>(private val responseType: Type) : CallAdapter<T, LiveData<Result<T>>> {

    override fun responseType(): Type = responseType

    override fun adapt(call: Call<T>): LiveData<Result<T>> {
        return object : AtomicLiveData<Result<T>>(){
            override fun invoked() {
                call.enqueue(object : Callback<T> {
                    override fun onFailure(call: Call<T>, throwable: Throwable) {
                        val ex = ApiExceptionHandle.handleException(throwable)
                        Logger.e("${ex.code}:${ex.errMsg}")
                        postValue(Result.error<T>(throwable))
                    }

                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        // The HTTP status is not checked here; Result.response receives the full
                        // Response.
                        postValue(Result.response(response))
                    }
                })
            }

        }
    }


}
